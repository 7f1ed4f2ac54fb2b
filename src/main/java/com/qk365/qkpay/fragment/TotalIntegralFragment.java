/*
 * Loads the list of redeemable items with one authenticated HTTP GET and shows it in a
 * pull-to-refresh list that supports pull-down only. Each load fetches the whole list with no
 * paging, and a successful reply replaces every row. Pulling down just runs the same load again.
 * On a failed reply the server message is shown as a toast and the current rows stay as they are.
 */
package com.qk365.qkpay.fragment;

import android.content.Context;
import android.view.View;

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

public class TotalIntegralFragment extends BaseV4Fragment {

    private PullToRefreshListView listView;
    private List<IntegralItem> integralItems;
    private IntegralExchangeAdapter adapter;
    private Context context;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_integral_list;
    }

    @Override
    public void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_integral);
    }

    @Override
    public void initData() {
        context = getActivity();
        integralItems = new ArrayList<>();
        adapter = new IntegralExchangeAdapter(getActivity(), integralItems);
        listView.setAdapter(adapter);
        // Only pull-down is enabled, which matches the empty pull-up handler below.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadIntegralList();
    }

    @Override
    public void setListeners() {
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * With no network no request is made, and the refresh indicator is completed.
     */
    private void loadIntegralList() {
        if (CommonUtil.isNetworkAvailable(context)) {
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.redeemItemsPath;
            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> header = new HashMap<>();
            // The token is read from preferences on each load, so the latest stored value is sent.
            String token = PrefsStore.getString2("USER_INFO", context, "token");
            header.put("Host","");
            header.put("Authorization",token);
            header.put("Content-Type", "application/json");
            sender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt",url, params, header,new ResponseCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    // The indicator is stopped first, so it ends on every outcome, including
                    // errors.
                    listView.onRefreshComplete();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        String data = responseResult.data;
                        HashMap<String, Object> map = JSON.parseObject(data, HashMap.class);
                        // The reply is parsed as a map, and the "RedeemItems" value is turned back
                        // into a string and parsed as IntegralItem entries. When that key is
                        // missing, the current rows are left unchanged.
                        if (map.get("RedeemItems") != null) {
                            List<IntegralItem> list = JSON.parseArray(map.get("RedeemItems").toString(), IntegralItem.class);
                            // The list is cleared and refilled in place, then the adapter is
                            // notified.
                            integralItems.clear();
                            integralItems.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        } else {
            // Without a network no request is made; only the pull-down indicator is stopped.
            listView.onRefreshComplete();
        }
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            loadIntegralList();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        }
    };
}
