/*
 * Lists the items that can be redeemed with points, loaded in one HTTP request with no paging.
 * initData turns off pull-up and starts the first load, and each pull-down reloads the whole list
 * with the stored token as Authorization. The response's RedeemItems array replaces the list
 * contents, or switches to the empty layout when it has no entries.
 */
package com.qk365.qkpay.fragment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.fragment.BaseV4Fragment;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshBase;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.IntegralExchangeAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.IntegralItem;
import com.qk365.qkpay.pay.AppPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExchangeIntegralFragment extends BaseV4Fragment {

    private PullToRefreshListView listView;

    private List<IntegralItem> items;

    private IntegralExchangeAdapter adapter;

    private Context context;

    private LinearLayout emptyLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_integral_list;
    }

    @Override
    public void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_integral);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_integral_less);
    }

    @Override
    public void initData() {
        context = getActivity();
        items = new ArrayList<>();
        adapter = new IntegralExchangeAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        // Only pull-down is enabled; the list has no further pages to load.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadItems();
    }

    @Override
    public void initListener() {
        listView.setOnRefreshListener(refreshListener);
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            loadItems();
        }

        // Left empty because the items come in a single response.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    };

    private void loadItems() {
        // When offline, no request is sent, the list stays as it is and the refresh is ended.
        if (CommonUtil.isNetworkAvailable(context)) {
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.availableItemsPath;

            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> param = new HashMap<>();
            HashMap<String, Object> header = new HashMap<>();

            // The token is read from the USER_INFO prefs on every load, so a changed token is used
            // on the next refresh.
            String token = PrefsStore.getString2("USER_INFO", context, "token");
            header.put("Host", "");
            header.put("Authorization", token);
            header.put("Content-Type", "application/json");
            sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, param, header, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The refresh indicator is ended before the result is checked, so it stops on
                    // success and on failure alike.
                    listView.onRefreshComplete();
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        HashMap<String, Object> map = JSON.parseObject(result.data, HashMap.class);
                        // A response with no RedeemItems field changes nothing on screen.
                        if (map.get("RedeemItems") != null) {
                            List<IntegralItem> list = JSON.parseArray(
                                    map.get("RedeemItems").toString(), IntegralItem.class);
                            // A non-empty array replaces the items; an empty one only swaps in the
                            // empty layout, so the previous items stay in the adapter while the
                            // list is hidden.
                            if (list != null && !list.isEmpty()) {
                                emptyLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                items.clear();
                                items.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // On failure the result message is shown as a toast and the list is kept.
                        CommonUtil.showToast(context, result.message);
                    }
                }
            });
        } else {
            listView.onRefreshComplete();
        }
    }
}
