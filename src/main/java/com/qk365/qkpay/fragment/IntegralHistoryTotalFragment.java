/*
 * Shows one type of points history, chosen by the type argument, as a paged pull-to-refresh list
 * loaded over HTTP. The type is kept in the fragment arguments and read back in initData.
 * Pull-down resets pageIndex to 1 and pull-up advances it before calling loadHistory. Each
 * response's HistoryItems replace the list on page 1 or are appended on later pages, and failed or
 * offline loads step the page back.
 */
package com.qk365.qkpay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.qk365.qkpay.adapter.IntegralHistoryAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.IntegralHistory;
import com.qk365.qkpay.pay.AppPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's fragment-constructor check is silenced because of the constructor that takes a type; that
 * constructor stores the type in the arguments, where initData reads it.
 */
@SuppressLint("ValidFragment")
public class IntegralHistoryTotalFragment extends BaseV4Fragment {
    private PullToRefreshListView listView;

    private List<IntegralHistory> histories;

    private IntegralHistoryAdapter adapter;

    private int pageIndex = 1;

    private Context context;

    private int type;

    private LinearLayout emptyLayout;

    /**
     * Lets the framework recreate the fragment; type then comes from the restored arguments.
     */
    public IntegralHistoryTotalFragment() {
    }

    public IntegralHistoryTotalFragment(int type) {
        this.type = type;
        // Keeping type in the arguments Bundle lets it outlive recreation through the empty
        // constructor.
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_integral_history_list;
    }

    @Override
    public void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_integral_history);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_integral_history);
    }

    @Override
    public void initData() {
        context = getActivity();
        // Reads type from the arguments, so the fragment must be built with the type constructor
        // or be given a Bundle holding "type".
        type = getArguments().getInt("type");
        histories = new ArrayList<>();
        adapter = new IntegralHistoryAdapter(context, histories);
        listView.setAdapter(adapter);
        // Adds a header row to the inner ListView before the first load.
        View headView = LayoutInflater.from(context).inflate(R.layout.layout_list_head, null);
        listView.getRefreshableView().addHeaderView(headView);
        loadHistory();
    }

    @Override
    public void initListener() {
        listView.setOnRefreshListener(refreshListener);
    }

    private void loadHistory() {
        if (CommonUtil.isNetworkAvailable(context)) {
            // For example, type 2 on page 3 requests the history path with ?type=2&pageIndex=3.
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountPointsHistoryPath
                    + "?type=" + type + "&pageIndex=" + pageIndex;
            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> param = new HashMap<>();
            HashMap<String, Object> header = new HashMap<>();

            String token = PrefsStore.getString2("USER_INFO", context, "token");
            header.put("Host", "");
            header.put("Authorization", token);
            header.put("Content-Type", "application/json");
            sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, param, header, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The refresh indicator stops before the result is looked at.
                    listView.onRefreshComplete();
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        HashMap<String, Object> map = JSON.parseObject(result.data, HashMap.class);
                        // A response without HistoryItems leaves the list, its mode and pageIndex
                        // unchanged.
                        if (map.get("HistoryItems") != null) {
                            List<IntegralHistory> list = JSON.parseArray(
                                    map.get("HistoryItems").toString(), IntegralHistory.class);
                            // A non-empty page keeps pull-up enabled; an empty page allows only
                            // pull-down, so paging stops at the last page.
                            if (list != null && !list.isEmpty()) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // The empty layout shows only when nothing is listed yet and the
                            // fetched page is also empty.
                            if (histories.isEmpty() && (list == null || list.isEmpty())) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            // Page 1 replaces the histories and later pages append, e.g. two pages
                            // of 10 records each give 20 rows.
                            if (pageIndex != 1) {
                                histories.addAll(list);
                            } else {
                                histories.clear();
                                histories.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonUtil.showToast(context, result.message);
                        // On failure the page advance is undone, so pulling up again asks for the
                        // same page.
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                    }
                }
            });
        } else {
            // Offline, no request is made; the indicator stops and the page advance is undone.
            listView.onRefreshComplete();
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
        }
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            pageIndex = 1;
            loadHistory();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            pageIndex = pageIndex + 1;
            loadHistory();
        }
    };
}
