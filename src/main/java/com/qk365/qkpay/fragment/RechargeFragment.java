/*
 * Shows a paged deposit history in a pull-to-refresh list, fetching one page at a time over gRPC
 * where possible and over HTTP GET otherwise. loadDeposits picks the transport, and a gRPC call
 * that ends with a non-OK status calls loadDepositsOverHttp for the same page. Both paths turn the
 * reply into MineEntity rows and pass them to showEntities, which replaces the rows on page 1 and
 * appends them on later pages. pageIndex, startTime and endTime are shared by every request
 * builder, and a failed page load steps pageIndex back so the next pull-up asks for that page
 * again.
 */
package com.qk365.qkpay.fragment;

import trading.grpc.ReceiptHistoryProto;
import trading.grpc.TradingServiceGrpc;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.qk365.qkpay.adapter.MineTransactionAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.entity.MineListEntity;
import com.qk365.qkpay.pay.AppPaths;

import io.grpc.Status;
import io.grpc.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeFragment extends BaseV4Fragment {

    private PullToRefreshListView listView;
    private MineTransactionAdapter adapter;
    private List<MineEntity> entities;
    private Context context;
    private ProgressBar progressBar;
    private LinearLayout noDataLayout;
    private String token;

    /**
     * 1-based page number sent with each request. Pull-down resets it to 1, pull-up adds 1, and a
     * failed load of a later page subtracts 1. For example, after pages 1 and 2 load and page 3
     * fails, it is back at 2, so the next pull-up asks for page 3 again.
     */
    private int pageIndex = 1;
    /**
     * Optional range bounds, kept as strings. Either one is sent only when both are non-null, and
     * the gRPC path parses them with Long.parseLong, so they must hold whole numbers.
     */
    private String startTime;
    private String endTime;

    /**
     * Pull-down reloads from page 1, which replaces the rows. Pull-up asks for the next page,
     * which showEntities appends.
     */
    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageIndex = 1;
            loadDeposits();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageIndex = pageIndex + 1;
            loadDeposits();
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
        entities = new ArrayList<>();
        adapter = new MineTransactionAdapter(context, entities,"\u4ed8\u6b3e");
        listView.setAdapter(adapter);
        token = PrefsStore.getString2("USER_INFO", context, "token");
        // The first load asks for page 1, with a date range only if setDateRange already ran.
        loadDeposits();
    }

    @Override
    public void setListeners() {
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * A new range restarts at page 1, so showEntities clears the old rows when the reply arrives.
     * Passing null for either bound drops the range from the request.
     */
    public void setDateRange(String sTime,String eTime) {
        startTime = sTime;
        endTime = eTime;
        pageIndex = 1;
        loadDeposits();
    }

    /**
     * Used when the stored cuid is 0 or less. invoke builds and sends the request, and onResult
     * maps the reply into rows.
     */
    private GrpcAsyncTask.GrpcCallback depositHistoryCallback = new GrpcAsyncTask.GrpcCallback() {
        @Override
        public Object invoke(Channel connection) {
            TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc.newStub(connection);
            // pageIndex and the dates are read when invoke runs, so a change made before that
            // point goes into this request.
            ReceiptHistoryProto.DepositHistoryRequest.Builder request = ReceiptHistoryProto.DepositHistoryRequest.newBuilder().setPageIndex(pageIndex);
            if (startTime !=null && endTime != null) {
                request.setStartTime(Long.parseLong(startTime));
                request.setEndTime(Long.parseLong(endTime));
            }
            LogUtil.writeToFile("[---------send-----grpc----]:getDepositHistory(request)", AppPaths.Logs.logDir, "qk_api_log.txt");
            return stub.getDepositHistory(request.build());
        }

        @Override
        public void onResult(GrpcAsyncTask.GrpcResult result) {
            ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
            // The progress container is hidden and the refresh indicator stopped on every outcome,
            // before the result is checked.
            listView.onRefreshComplete();
            // Any non-OK transport status falls back to the HTTP request for the same page, and
            // that path resets the indicators itself.
            if (result.code == Status.Code.OK) {
                ReceiptHistoryProto.DepositHistoryResponse response = (ReceiptHistoryProto.DepositHistoryResponse) result.data;
                LogUtil.writeToFile("[---------result-----grpc----]:DepositHistoryResponse():" +   result.data.toString(), AppPaths.Logs.logDir, "qk_api_log.txt");
                // A nonzero business code with a message is shown as a toast and counts as a
                // failed page. A nonzero code with a null message goes to the else branch and is
                // treated as data.
                if (response.getCode() != 0 && response.getMessage() != null) {
                    CommonUtil.showToast(context, response.getMessage());
                    if (pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                } else {
                    List<ReceiptHistoryProto.DepositHistoryResponse.DepositItem> items = response.getItemsList();
                    List<MineEntity> list = new ArrayList<>();
                    // An empty item list still reaches showEntities, which shows the no-data
                    // layout on page 1 or turns off pull-up on later pages.
                    if (items != null && items.size() > 0) {
                        for (int i =0; i < items.size(); i++) {
                            MineEntity entity = new MineEntity();
                            entity.setAmount(items.get(i).getAmount());
                            entity.setCTime(items.get(i).getCTime());
                            entity.setMemo(items.get(i).getMemo());
                            list.add(entity);
                        }
                    }
                    showEntities(list);
                }
            } else {
                loadDepositsOverHttp();
            }
        }
    };

    /**
     * Company variant, chosen when the stored cuid is above 0. It follows the same flow as
     * depositHistoryCallback.
     */
    private GrpcAsyncTask.GrpcCallback companyDepositHistoryCallback = new GrpcAsyncTask.GrpcCallback() {
        @Override
        public Object invoke(Channel connection) {
            TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc.newStub(connection);
            ReceiptHistoryProto.CompanyDepositHistoryRequest.Builder request = ReceiptHistoryProto.CompanyDepositHistoryRequest.newBuilder().setPageIndex(pageIndex);
            if (startTime !=null && endTime != null) {
                request.setStartTime(Long.parseLong(startTime));
                request.setEndTime(Long.parseLong(endTime));
            }
            LogUtil.writeToFile("[---------send-----grpc----]:getCompanyDepositHistory(request)", AppPaths.Logs.logDir, "qk_api_log.txt");
            return stub.getCompanyDepositHistory(request.build());
        }

        @Override
        public void onResult(GrpcAsyncTask.GrpcResult result) {
            ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (result.code == Status.Code.OK) {
                ReceiptHistoryProto.CompanyDepositHistoryResponse response = (ReceiptHistoryProto.CompanyDepositHistoryResponse) result.data;
                LogUtil.writeToFile("[---------result-----grpc----]:CompanyDepositHistoryResponse():" +   result.data.toString(), AppPaths.Logs.logDir, "qk_api_log.txt");
                if (response.getCode() != 0 && response.getMessage() != null) {
                    CommonUtil.showToast(context, response.getMessage());
                    if (pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                } else {
                    List<ReceiptHistoryProto.CompanyDepositHistoryResponse.CompanyDepositItem> items = response.getItemsList();
                    List<MineEntity> list = new ArrayList<>();
                    if (items != null && items.size() > 0) {
                        for (int i =0; i < items.size(); i++) {
                            MineEntity entity = new MineEntity();
                            entity.setAmount(items.get(i).getAmount());
                            entity.setCTime(items.get(i).getCTime());
                            // Here the item's memo is stored as the entity's status, while the
                            // personal variant stores it as the memo.
                            entity.setStatus(items.get(i).getMemo());
                            list.add(entity);
                        }
                    }
                    showEntities(list);
                }
            } else {
                loadDepositsOverHttp();
            }
        }
    };

    /**
     * gRPC is used only when AppPaths.enabled is set and the device runs Android 5.0 (API 21) or
     * newer; otherwise the HTTP path runs. The token is sent as Authorization metadata, and a cuid
     * above 0 selects the company callback.
     */
    private void loadDeposits() {
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        int  cuid= PrefsStore.getInt2("USER_INFO", context, "cuid");
        if (AppPaths.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            HashMap<String, Object> metaData = new HashMap<>();
            metaData.put("Authorization", token);
            if (cuid > 0) {
                GrpcAsyncTask.create(context, metaData, companyDepositHistoryCallback).execute();
            } else {
                GrpcAsyncTask.create(context, metaData, depositHistoryCallback).execute();
            }
        } else {
            loadDepositsOverHttp();
        }
    }

    /**
     * With no network nothing is sent, and the progress layout and refresh indicator are stopped.
     */
    private void loadDepositsOverHttp() {
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        int  cuid= PrefsStore.getInt2("USER_INFO", context, "cuid");
        StringBuilder headerBuilder = new StringBuilder();
        // Builds the query string. For example, page 2 with the range "100" to "200" gives
        // ?PageIndex=2&StartTime=100&EndTime=200.
        headerBuilder.append("?PageIndex=").append(pageIndex);
        if (startTime!=null && endTime != null) {
            headerBuilder.append("&StartTime=").append(startTime);
            headerBuilder.append("&EndTime=").append(endTime);
        }
        String url = "";
        if (CommonUtil.isNetworkAvailable(context)) {
            // This follows the same cuid rule as the gRPC path: a cuid above 0 uses the company
            // endpoint.
            if (cuid > 0) {
                url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/getdeposithistory" + headerBuilder.toString();
            } else {
                url = ServerConfig.getInstance().getApiUrl() +  ApiPaths.depositHistoryPath + headerBuilder.toString();
            }
            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> map = new HashMap<>();
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host","");
            headers.put("Authorization",token);
            headers.put("Content-Type", "application/json");
            sender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt",url, map, headers,new ResponseCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    // On success the JSON body is read into MineListEntity and its deposit history
                    // list is shown. On failure the message is shown as a toast and pageIndex
                    // steps back.
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        String data = responseResult.data;
                        MineListEntity mineListEntity = JSON.parseObject(data, MineListEntity.class);
                        List<MineEntity> list = mineListEntity.getDepositHistoryList();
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
            ((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
            listView.onRefreshComplete();
            // Without a network the page counts as failed, so pageIndex steps back and a later
            // pull-up asks for the same page.
            if (pageIndex > 1) {
                pageIndex = pageIndex - 1;
            }
        }
    }

    /**
     * Sets visibility and pull mode from the page, then merges its rows. A non-empty page enables
     * both pull directions. An empty page allows only pull-down, so reaching the end of the data
     * stops further pull-ups. The no-data layout is shown only for an empty page 1, so an empty
     * later page keeps the rows already shown.
     */
    private void showEntities(List<MineEntity> list ) {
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
        // Page 1 replaces all rows, and any later page appends its rows. A null list adds nothing,
        // but on page 1 it still clears the old rows.
        if (pageIndex != 1) {
            if (list != null) {
                entities.addAll(list);
            }
        } else {
            entities.clear();
            if (list != null) {
                entities.addAll(list);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
