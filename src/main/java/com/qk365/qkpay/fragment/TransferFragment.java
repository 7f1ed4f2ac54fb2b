/*
 * Shows a paged fund-transfer history in a pull-to-refresh list. gRPC is used when
 * AppPaths.enabled is set and the device runs API 21 or newer, and HTTP is used otherwise or after
 * a non-OK gRPC status. Both paths build MineEntity rows and pass them to showEntities, which
 * replaces the rows on page 1 and appends them on later pages. pageIndex, startTime and endTime
 * are shared by both request builders, and a failed later page steps pageIndex back so a pull-up
 * retries it. Unlike deposits, there is a single endpoint and no cuid check.
 */
package com.qk365.qkpay.fragment;

import trading.grpc.ReceiptHistoryProto;
import trading.grpc.TradingServiceGrpc;

import android.content.Context;
import android.os.Build;
import android.view.View;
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
import com.qk365.qkpay.adapter.MineTransferAdapter;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.pay.AppPaths;

import io.grpc.Status;
import io.grpc.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferFragment extends BaseV4Fragment {

    private Context context;
    private PullToRefreshListView listView;
    private MineTransferAdapter adapter;
    private List<MineEntity> entities;
    private ProgressBar progressBar;
    private LinearLayout noDataLayout;

    /**
     * 1-based page number. Pull-down sets it to 1, pull-up adds 1, and a failed later page
     * subtracts 1 so the next pull-up asks for the same page.
     */
    private int pageIndex = 1;
    /**
     * Optional bounds, sent only when both are non-null. The gRPC path parses them as long
     * numbers, so they must hold whole numbers.
     */
    private String startTime;
    private String endTime;

    /**
     * Pull-down reloads page 1, which replaces the rows. Pull-up asks for the next page, which
     * gets appended.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            pageIndex = 1;
            loadTransfers();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            pageIndex = pageIndex + 1;
            loadTransfers();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mine;
    }

    @Override
    public void initView(View view) {
        listView = view.findViewById(R.id.lv_mine);
        progressBar = view.findViewById(R.id.progressBar);
        noDataLayout = view.findViewById(R.id.no_data_ll);
    }



    @Override
    public void initData() {
        context = getActivity();
        // The progress container is hidden before the first load, so it is not shown while this
        // fragment loads; the result handlers hide it again.
        LinearLayout layout = (LinearLayout) progressBar.getParent();
        layout.setVisibility(View.GONE);
        entities = new ArrayList<>();
        adapter = new MineTransferAdapter(getActivity(), entities,"\u8f6c\u8d26");
        listView.setAdapter(adapter);
        // The first load asks for page 1, with a range only if setDateRange already ran.
        loadTransfers();
    }

    @Override
    public void setListeners() {
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * A new range restarts at page 1 so the old rows are replaced. Passing null for either bound
     * sends no range.
     */
    public void setDateRange(String sTime,String eTime) {
        startTime = sTime;
        endTime = eTime;
        pageIndex = 1;
        loadTransfers();
    }

    /**
     * The token goes into the gRPC Authorization metadata. If AppPaths.enabled is off or the
     * device is older than API 21, HTTP is used instead.
     */
    private void loadTransfers() {
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        if (AppPaths.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put("Authorization", token);
            GrpcAsyncTask.create(context, metaData, transferCallback).execute();
        } else {
            loadTransfersOverHttp();
        }

    }

    /**
     * With no network nothing is sent, and the refresh indicator is stopped.
     */
    private void loadTransfersOverHttp() {
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        StringBuilder headerBuilder = new StringBuilder();
        // Query string. For example, page 3 with the range "100" to "200" gives
        // ?PageIndex=3&StartTime=100&EndTime=200.
        headerBuilder.append("?PageIndex=").append(pageIndex);
        if (startTime!=null && endTime != null) {
            headerBuilder.append("&StartTime=").append(startTime);
            headerBuilder.append("&EndTime=").append(endTime);
        }
        String url = "";
        if (CommonUtil.isNetworkAvailable(context)) {
            url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/FundsTransferHistory" + headerBuilder.toString();
            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> map = new HashMap<>();
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host","");
            headers.put("Authorization",token);
            headers.put("Content-Type", "application/json");

            sender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt",url, map, headers,new ResponseCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    LinearLayout layout = (LinearLayout) progressBar.getParent();
                    layout.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    // On success the parsed page goes to showEntities. On failure the message is
                    // shown as a toast and pageIndex steps back.
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        String data = responseResult.data;
                        HashMap<String, Object> map = JSON.parseObject(data, HashMap.class);
                        // The "FundsTransferHistoryList" value is turned back into a string and
                        // parsed as MineEntity entries; a missing one gives an empty page.
                        Object history = map.get("FundsTransferHistoryList");
                        List<MineEntity>list = history == null ? new ArrayList<MineEntity>() : JSON.parseArray(history.toString(), MineEntity.class);
                        showEntities(list);

                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                    }
                }
            });
        } else {
            // Without a network no request is sent. Only the refresh indicator is stopped and the
            // page is rolled back; the progress container is left as it is.
            listView.onRefreshComplete();
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
        }
    }

    /**
     * invoke reads pageIndex and the dates when it runs and sends the request. onResult maps the
     * reply or falls back to HTTP.
     */
    private GrpcAsyncTask.GrpcCallback transferCallback = new GrpcAsyncTask.GrpcCallback() {
        @Override
        public Object invoke(Channel connection) {
            TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc.newStub(connection);
            ReceiptHistoryProto.FundsTransferHistoryRequest.Builder request = ReceiptHistoryProto.FundsTransferHistoryRequest.newBuilder().setPageIndex(pageIndex);
            if (startTime !=null && endTime != null) {
                request.setStartTime(Long.parseLong(startTime));
                request.setEndTime(Long.parseLong(endTime));
            }
            LogUtil.writeToFile("[---------send-----grpc----]:getFundsTransferHistory(request)", AppPaths.Logs.logDir, "qk_api_log.txt");
            return stub.getFundsTransferHistory(request.build());
        }

        @Override
        public void onResult(GrpcAsyncTask.GrpcResult result) {
            LinearLayout layout = (LinearLayout) progressBar.getParent();
            layout.setVisibility(View.GONE);
            listView.onRefreshComplete();
            // A non-OK transport status repeats the same page over HTTP, which handles its own
            // indicators and page rollback.
            if (result.code == Status.Code.OK) {
                ReceiptHistoryProto.FundsTransferHistoryResponse response = (ReceiptHistoryProto.FundsTransferHistoryResponse) result.data;
                LogUtil.writeToFile("[---------result-----grpc----]:FundsTransferHistoryResponse()" +   result.data.toString(), AppPaths.Logs.logDir, "qk_api_log.txt");
                // A nonzero business code with a message counts as a failed page. A nonzero code
                // with a null message is treated as data.
                if (response.getCode() != 0 && response.getMessage() != null) {
                    CommonUtil.showToast(context, response.getMessage());
                    if (pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                } else {
                    List<ReceiptHistoryProto.FundsTransferHistoryResponse.FundsTransferItem> items = response.getItemsList();
                    List<MineEntity> list = new ArrayList<>();
                    if (items != null && items.size() > 0) {
                        for (int i =0; i < items.size(); i++) {
                            MineEntity entity = new MineEntity();
                            // Each item's amount, time, status, transfer type, username and remark
                            // are copied into one MineEntity row.
                            entity.setAmount(items.get(i).getAmount());
                            entity.setCTime(items.get(i).getCTime());
                            entity.setStatus(items.get(i).getStatus());
                            entity.setTransferType(items.get(i).getTransferType());
                            entity.setUsername(items.get(i).getUsername());
                            entity.setRemark(items.get(i).getRemark());
                            list.add(entity);
                        }
                    }
                    showEntities(list);
                }
            } else {
                loadTransfersOverHttp();
            }
        }
    };

    /**
     * An empty page allows pull-down only, which stops further pull-ups at the end of the data.
     * The no-data layout is shown only for an empty page 1. Page 1 clears the old rows before
     * adding, and later pages append their rows.
     */
    private void showEntities(List<MineEntity> list) {
        if (list != null && !list.isEmpty()) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (pageIndex == 1) {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
        for (int i =0; i< list.size(); i++) {

        }
        if (pageIndex != 1) {
            entities.addAll(list);
        } else {
            entities.clear();
            entities.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}
