/*
 * Shows the signed-in user's consumption history in a pull-to-refresh list, one page at a time,
 * with an optional date range and keyword set through search. Each load goes over gRPC when
 * AppPaths.enabled is set and the device runs API 21 or later. It goes over HTTP otherwise, and
 * also when the gRPC call ends with a non-OK status. The shared pageIndex drives both paths:
 * pull-down resets it to 1, pull-up advances it, and a failed or offline load steps it back. Both
 * paths end in updateList, which replaces the list for page 1 and appends for later pages.
 */
package com.qk365.qkpay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.fragment.BaseV4Fragment;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshBase;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ConsumeDetailActivity;
import com.qk365.qkpay.adapter.MineConsumeAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.pay.AppPaths;

import io.grpc.Status;
import io.grpc.Channel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import trading.grpc.ReceiptHistoryProto;
import trading.grpc.TradingServiceGrpc;

public class ConsumeFragment extends BaseV4Fragment implements AdapterView.OnItemClickListener {
    private PullToRefreshListView listView;
    private MineConsumeAdapter adapter;
    private List<MineEntity> entities;
    private Context context;
    /**
     * Page to request next; starts at 1 and is the only paging state, shared by both request paths
     * and updateList.
     */
    private int pageIndex = 1;
    private ProgressBar progressBar;
    /**
     * Filters sent with each request; startTime and endTime are sent only as a pair, and all three
     * stay null until search sets them.
     */
    private String startTime, endTime, keyword;
    private LinearLayout noDataLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mine;
    }

    @Override
    public void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_mine);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_ll);
    }

    @Override
    public void initData() {
        // context is set here, before loadData reads prefs with it; initView must already have run
        // so listView exists.
        context = getActivity();
        entities = new ArrayList<>();
        adapter = new MineConsumeAdapter(getActivity(), entities, "消费");
        listView.setAdapter(adapter);
        loadData();
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public void initListener() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(refreshListener);
    }

    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Refresh restarts from page 1 so updateList replaces the list rather than appending
            // to it.
            pageIndex = 1;
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Moves to the next page before loading; if that load fails, the failure branches step
            // pageIndex back, e.g. 3 becomes 2 again.
            pageIndex += 1;
            loadData();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored and the rest are shifted by one, so tapping position 3 opens the
        // entity at adapter index 2.
        if (position <= 0) {
            return;
        }
        MineEntity mineEntity = (MineEntity) adapter.getItem(position - 1);
        if (mineEntity != null && !CommonUtil.isEmpty(mineEntity.getOrderType())) {
            // Entries with order type "1" open no detail screen.
            if (mineEntity.getOrderType().equals("1")) {
                return;
            }
        }
        Intent intent = new Intent(context, ConsumeDetailActivity.class);
        // The detail screen receives the entry's consume id under the key "ConsumeId".
        intent.putExtra("ConsumeId", mineEntity.getConsumeId());
        startActivity(intent);
    }

    /**
     * Sets or clears the filters and reloads from page 1; a null date on either side drops the
     * date range, and a null keyword drops the keyword.
     */
    public void search(String startDate, String endDate, String keyWord) {
        startTime = startDate;
        endTime = endDate;
        pageIndex = 1;
        keyword = keyWord;
        loadData();
    }

    private void loadData() {
        // The token is read from the USER_INFO prefs and sent as the Authorization value in the
        // task bundle.
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        if (AppPaths.enabled) {
            // The gRPC path is taken only when it is enabled and the SDK level is at least 21;
            // otherwise control falls through to HTTP.
            if (Build.VERSION.SDK_INT >= 21) {
                HashMap<String, Object> bundle = new HashMap<>();
                bundle.put("Authorization", token);
                GrpcAsyncTask.create(context, bundle, consumeCallback).execute();
                return;
            }
        }

        // gRPC unavailable: use the HTTP interface
        loadByHttp();
    }

    /**
     * Works in two stages: invoke builds and sends the request on the channel it is given, and
     * onResult handles the outcome, reading result.data as the response.
     */
    private GrpcAsyncTask.GrpcCallback consumeCallback = new GrpcAsyncTask.GrpcCallback() {
        @Override
        public Object invoke(Channel channel) {
            TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc.newStub(channel);
            ReceiptHistoryProto.ConsumeHistoryRequest.Builder builder = ReceiptHistoryProto.ConsumeHistoryRequest
                    .newBuilder().setPageIndex(pageIndex);
            // Dates must hold decimal numbers here, since Long.parseLong throws on anything else;
            // both must be set for either to be sent.
            if (startTime != null && endTime != null) {
                builder.setStartTime(Long.parseLong(startTime));
                builder.setEndTime(Long.parseLong(endTime));
            }
            if (keyword != null) {
                builder.setKeyWord(keyword);
            }
            LogUtil.writeToFile("[---------send-----grpc----]:getConsumeHistory(request)", AppPaths.Logs.logDir, "qk_api_log.txt");
            return stub.getConsumeHistory((ReceiptHistoryProto.ConsumeHistoryRequest) builder.build());
        }

        @Override
        public void onResult(GrpcAsyncTask.GrpcResult result) {
            ((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (result.code == Status.Code.OK) {
                ReceiptHistoryProto.ConsumeHistoryResponse res = (ReceiptHistoryProto.ConsumeHistoryResponse) result.data;
                LogUtil.writeToFile("[---------result-----grpc----]:ConsumeHistoryResponse():" + result.data.toString(), AppPaths.Logs.logDir, "qk_api_log.txt");
                // Response code 0 counts as success; records are copied field by field into
                // MineEntity, and an empty item list still reaches updateList so the empty state
                // can show.
                if (res.getCode() == 0 || res.getMessage() == null) {
                    List<ReceiptHistoryProto.ConsumeHistoryResponse.Item> items = res.getItemsList();

                    List<MineEntity> list = new ArrayList<>();
                    if (items != null && items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            MineEntity user = new MineEntity();
                            user.setOrderType(items.get(i).getOrderType());
                            user.setAmount(items.get(i).getAmount());
                            // The numeric consume id becomes a string by concatenation, e.g. 42
                            // becomes "42".
                            user.setConsumeId(items.get(i).getConsumeId() + "");
                            user.setCTime(items.get(i).getCTime());
                            user.setMemo(items.get(i).getMemo());
                            user.setStatus(items.get(i).getStatus());
                            list.add(user);
                        }
                    }
                    updateList(list);
                } else {
                    // On an application error the page advance is undone and the server's message
                    // is shown; the list is left as it was.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    CommonUtil.showToast(context, res.getMessage());
                }
            } else {
                // A non-OK gRPC status repeats the same request over HTTP with the same pageIndex
                // and filters.
                loadByHttp();
            }
        }
    };

    /**
     * Builds the query from the same state as the gRPC request, e.g. page 2 with keyword "a b" and
     * no dates gives ?PageIndex=2&KeyWord=a+b.
     */
    private void loadByHttp() {
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        StringBuilder sb = new StringBuilder();
        sb.append("?PageIndex=");
        sb.append(pageIndex);
        if (startTime != null && endTime != null) {
            sb.append("&StartTime=");
            sb.append(startTime);
            sb.append("&EndTime=");
            sb.append(endTime);
        }
        if (keyword != null) {
            try {
                // URLEncoder with UTF-8 escapes the keyword for the query; if encoding throws, the
                // keyword is left out.
                sb.append("&KeyWord=" + URLEncoder.encode(keyword, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // With no network, nothing is sent and the loading state is cleared here.
        if (CommonUtil.isNetworkAvailable(context)) {
            // The query string is appended directly to the configured API URL and the
            // consume-history path.
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.consumeHistoryPath
                    + sb.toString();

            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> param = new HashMap<>();
            HashMap<String, Object> header = new HashMap<>();

            header.put("Host", "");
            header.put("Authorization", token);
            header.put("Content-Type", "application/json");
            sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, param, header, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    ((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    // On success the body is parsed as a JSON object, and its ConsumeHistoryList
                    // field is mapped onto MineEntity records.
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        HashMap<String, Object> map = JSON.parseObject(result.data, HashMap.class);
                        Object historyObj = map.get("ConsumeHistoryList");
                        // ConsumeHistoryList's value is parsed as a JSON array of records; a missing
                        // one gives no records.
                        List<MineEntity> list = historyObj == null ? null : JSON.parseArray(historyObj.toString(), MineEntity.class);
                        updateList(list);
                    } else {
                        // A failed HTTP call undoes the page advance and shows the result message,
                        // leaving the list unchanged.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        CommonUtil.showToast(context, result.message);
                    }

                }
            });
        } else {
            ((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
            listView.onRefreshComplete();
            // Offline, the page advance is undone so the next pull-up asks for the same page
            // again.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    /**
     * Merges a fetched page into entities and sets the pull modes: an empty or null page allows
     * only pull-down, which stops further paging, while a non-empty page allows both directions.
     */
    private void updateList(List<MineEntity> list) {
        if (list == null || list.isEmpty()) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // The empty layout replaces the list only for an empty first page; an empty later page
            // keeps the rows already shown.
            if (pageIndex == 1) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        for (int i = 0; i < list.size(); i++) {
        }
        // Later pages are appended, while page 1 replaces everything, e.g. a refresh that returns
        // 5 records after 30 were shown leaves 5.
        if (pageIndex != 1) {
            entities.addAll(list);
        } else {
            entities.clear();
            entities.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}
