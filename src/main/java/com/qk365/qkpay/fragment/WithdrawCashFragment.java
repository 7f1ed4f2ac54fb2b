/*
 * Shows the signed-in user's withdrawal history as a paged pull-to-refresh list, optionally
 * narrowed to a start/end time range. fetchHistory uses gRPC when AppPaths.enabled is set and the
 * device runs Lollipop or newer, and HTTP otherwise. A gRPC reply with a non-OK status is retried
 * over HTTP. Both transports turn their rows into MineEntity objects and pass them to showList,
 * which either replaces or appends to the adapter's backing list. pageIndex is the shared paging
 * state: pull-down and setDateRange reset it to 1, pull-up advances it, and failed loads step it
 * back. initViews must run before initData and initListeners, since both use listView.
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
import com.qk365.qkpay.adapter.MineWithdrawAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.pay.AppPaths;

import io.grpc.Status;
import io.grpc.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description:提现
 */
public class WithdrawCashFragment extends BaseV4Fragment {
    /**
     * showList switches its mode: BOTH while pages keep returning rows, and PULL_FROM_START once a
     * page comes back empty, which turns off further pull-up paging.
     */
    private PullToRefreshListView listView;
    /**
     * When a reply arrives or the offline check fails, the callbacks hide the parent LinearLayout
     * of this bar, not the bar itself.
     */
    private ProgressBar progressBar;
    private MineWithdrawAdapter adapter;
    /**
     * Backing list handed to the adapter. showList changes it in place and then notifies the
     * adapter, so it must not be replaced with a new list instance.
     */
    private List<MineEntity> entries;
    /**
     * Read once in initData from the USER_INFO prefs and sent as the Authorization header on both
     * transports.
     */
    private String token; //用户验证
    private Context context;
    /**
     * Both bounds stay null until setDateRange runs, and the filter is sent only when both are
     * non-null. gRPC parses them as longs, while HTTP appends the strings as given.
     */
    private String startTime;
    private String endTime;

    private LinearLayout noDataLayout;
    /**
     * One-based page number, read by both request builders at the moment they build a request.
     */
    private int pageIndex = 1;
    @Override
    protected int getLayoutId() {
        return R.layout.layout_mine;
    }

    @Override
    public void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_mine);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_ll);

    }

    @Override
    public void initData() {
        context = getActivity();

        token = PrefsStore.getString2("USER_INFO",context,"token");
        entries = new ArrayList<MineEntity>();
        // This is the same entries instance as the field, so later in-place changes appear after
        // notifyDataSetChanged.
        adapter = new MineWithdrawAdapter(getActivity(),entries,"");
        listView.setAdapter(adapter);
        // The first load asks for page 1 with no date filter unless setDateRange has already run.
        fetchHistory();
    }

    @Override
    public void initListeners() {
        listView.setOnRefreshListener(refreshListener);
    }
    /**
     * Resetting to page 1 makes showList clear the old rows instead of appending the filtered
     * ones.
     */
    public void setDateRange(String startTime, String endTime){
        this.startTime = startTime;
        this.endTime = endTime;
        pageIndex = 1;
        fetchHistory();
    }
    private PullToRefreshBase.OnRefreshListener2 refreshListener  = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Page 1 makes showList replace the whole list.
            pageIndex = 1;
            fetchHistory();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Incremented before the request. A failed load decrements it again, so the next
            // pull-up asks for the same page.
            pageIndex ++;
            fetchHistory();
        }
    };
    // gRPC needs Lollipop or newer; otherwise the HTTP API is used
    private void fetchHistory() {
        // pageIndex and the date range are read later, when grpcCallback.invoke builds the
        // request, not captured here.
        if(AppPaths.enabled && Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){

            HashMap<String,Object> headers = new HashMap<>();
            headers.put("Authorization",token);
            // The token is passed as the Authorization header, and grpcCallback builds and sends
            // the actual call.
            GrpcAsyncTask task = GrpcAsyncTask.create(context, headers, grpcCallback);
            task.execute();
        }else{
            fetchHistoryHttp();
        }
    }
    private GrpcAsyncTask.GrpcCallback grpcCallback  = new GrpcAsyncTask.GrpcCallback(){

        @Override
        public Object invoke(Channel channel) {
            TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc.newStub(channel);
            ReceiptHistoryProto.WithdrawHistoryRequest.Builder request =  ReceiptHistoryProto.WithdrawHistoryRequest.newBuilder().setPageIndex(pageIndex);
            // A single bound on its own is ignored. Long.parseLong throws NumberFormatException if
            // either string is not a decimal number.
            if(startTime!=null && endTime!=null){

                request.setStartTime(Long.parseLong(startTime)).setEndTime(Long.parseLong(endTime));
            }
            LogUtil.writeToFile("[---------send-----grpc----]:getWithdrawHistory(request)", AppPaths.Logs.logDir, "qk_api_log.txt");
            return stub.getWithdrawHistory(request.build());
        }

        @Override
        public void onResult(GrpcAsyncTask.GrpcResult result) {
            ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
            listView.onRefreshComplete();
            // A non-OK gRPC status retries the same page over HTTP, whose callback resets the
            // progress and refresh UI again.
            if(result.code== Status.Code.OK){
                ReceiptHistoryProto.WithdrawHistoryResponse data = (ReceiptHistoryProto.WithdrawHistoryResponse) result.data;
                LogUtil.writeToFile("[---------result-----grpc----]:WithdrawHistoryResponse():"+result.data.toString(), AppPaths.Logs.logDir, "qk_api_log.txt");
                // A non-zero application code with a message counts as a failure: the message is
                // shown as a toast and the page steps back. Example: pull-up moves the page from 2
                // to 3, the server refuses, and pageIndex returns to 2.
                if(data.getCode()!=0 && data.getMessage()!=null){
                    CommonUtil.showToast(context, data.getMessage());
                    if(pageIndex > 1){
                        pageIndex--;
                    }
                }else{
                    List<ReceiptHistoryProto.WithdrawHistoryResponse.WithdrawItem> list = data.getItemsList();
                    List<MineEntity> mineList = new ArrayList<MineEntity>();
                    if(list!=null && list.size()>0){

                        // Copies amount, creation time, memo, status and executor, so gRPC rows
                        // have the same MineEntity shape that the HTTP path produces.
                        for(int i=0;i<list.size();i++){
                            MineEntity mine = new MineEntity();
                            mine.setAmount(list.get(i).getAmount());
                            mine.setCTime(list.get(i).getCTime());
                            mine.setMemo(list.get(i).getMemo());
                            mine.setStatus(list.get(i).getStatus());
                            mine.setExecutor(list.get(i).getExecutor());

                            mineList.add(mine);
                        }
                    }
                    // Runs even when there are no items, so an empty first page still shows the
                    // no-data layout.
                    showList(mineList);
                }
            }else{
                fetchHistoryHttp();
            }
        }
    };
    private void fetchHistoryHttp(){
        StringBuilder param = new StringBuilder();
        // Example: page 2 with bounds "100" and "200" gives
        // ?PageIndex=2&StartTime=100&EndTime=200.
        param.append("?PageIndex=").append(pageIndex);

        if(startTime != null && endTime!= null){
            param.append("&StartTime=").append(startTime).append("&EndTime=").append(endTime);
        }
        // When offline, this ends the refresh UI and undoes any pull-up increment without sending
        // a request or showing a message.
        if(!CommonUtil.isNetworkAvailable(context)){
            ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
            listView.onRefreshComplete();
            if(pageIndex > 1){
                pageIndex--;
            }
            return;
        }
        String url = ServerConfig.getInstance().getApiUrl()+ ApiPaths.withdrawHistoryPath + param.toString();
        RequestSender sender = new RequestSender(context);

        HashMap<String,Object> headers = new HashMap<>();
        headers.put("Host","");
        headers.put("Authorization", token);
        headers.put("Content-Type", "application/json");

        sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt",url,new HashMap<String,Object>(), headers, new ResponseCallback() {
            @Override
            public void onResult(ResponseResult result) {
                ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
                listView.onRefreshComplete();

                if (result.code == ResponseResult.SUCESS_CODE) {
                    // The body is parsed as a map. A missing WithdrawHistoryList key becomes an
                    // empty list, which showList treats as no more data.
                    HashMap<String,Object> data = JSON.parseObject(result.data,HashMap.class);
                    Object history = data.get("WithdrawHistoryList");
                    List<MineEntity> list = history == null ? new ArrayList<MineEntity>() : JSON.parseArray(history.toString(),MineEntity.class);
                    showList(list);

                }else{

                    // Same page rollback rule as the gRPC error branch.
                    CommonUtil.showToast(context, result.message);
                    if(pageIndex > 1){
                        pageIndex--;
                    }
                }
            }
        });
    }
    private void showList(List<MineEntity> list){

        // An empty page 1 swaps the list for the no-data layout. An empty later page keeps the
        // rows already shown but disables pull-up.
        if (list == null || list.isEmpty()) {
            if(pageIndex ==1){
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        }else{
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < list.size(); i++) {
        }
        // Page 1 replaces the list and later pages append to it. Example: 10 rows on page 1
        // followed by 5 on page 2 leaves 15 entries.
        if(pageIndex!=1){

            entries.addAll(list);
        }else{
            entries.clear();
            entries.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

}
