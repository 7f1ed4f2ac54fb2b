/*
 * Shows the receipt history as a paged pull-to-refresh list. loadRecords uses gRPC when
 * AppPaths.enabled is set and the device runs API 21 or later, and uses HTTP otherwise. A gRPC
 * call whose status is not OK is retried once over HTTP. Both paths convert records to MineEntity
 * and pass them to showRecords. showRecords replaces the list on page 1 and appends on later
 * pages. pageIndex is the shared paging state: pull-down and setFilter reset it to 1, pull-up
 * increments it, and failed loads step it back so the same page is requested again.
 */
package com.qk365.qkpay.fragment;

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
import com.qk365.qkpay.adapter.MineIncomeAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.pay.AppPaths;

import io.grpc.Channel;
import io.grpc.Status;

import trading.grpc.ReceiptHistoryProto;
import trading.grpc.TradingServiceGrpc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收款记录界面
 */
public class MakeCollectionsFragment extends BaseV4Fragment {
	private PullToRefreshListView listView;
	private MineIncomeAdapter adapter ;
	private List<MineEntity> mineEntities ;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * One-based page number sent with every request, in both the HTTP and gRPC paths.
	 */
	private int pageIndex = 1;
	/**
	 * Passed unchanged in the HTTP query, but parsed with Long.parseLong for gRPC, so they must be
	 * numeric when gRPC is used. Both must be set for either to be sent.
	 */
	private String startTime,endTime;
	private String keyWord;
	//无交易记录
	private LinearLayout noDataLayout;
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_mine;
	}
	@Override
	public void initViews(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_mine);	
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		noDataLayout=(LinearLayout) view.findViewById(R.id.no_data_ll);

	}
	@Override
	public void initData() {
		context = getActivity();
		((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);	
		mineEntities = new ArrayList<MineEntity>();
		adapter = new MineIncomeAdapter(getActivity(), mineEntities, "");
		listView.setAdapter(adapter);
		loadRecords();
	}
	@Override
	public void initListeners() {
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	 * Pull-down restarts from page 1. Pull-up asks for the next page, and a failed load rolls the
	 * increment back.
	 */
	private PullToRefreshBase.OnRefreshListener2 refreshListener=new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			pageIndex=1;
			loadRecords();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			pageIndex++;
			loadRecords();
		}
	};

	/**
	 * Changing the filter always restarts at page 1, so showRecords replaces rather than appends.
	 */
	public void setFilter(String starTime,String endTime,String keyWord){
		this.startTime=starTime;
		this.endTime=endTime;
		this.pageIndex=1;
		this.keyWord=keyWord;
		loadRecords();
	}
	public String getKeyWord(){
		return  keyWord;
	}
	
	private void loadRecords(){
		String token = PrefsStore.getString2("USER_INFO", context, "token");

		if(AppPaths.enabled && Build.VERSION.SDK_INT >= 21){
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Authorization", token);
			GrpcAsyncTask.create(context, headers, grpcCallback).execute();
		}else{
			this.loadRecordsHttp();
		}
	}

	/**
	 * Builds the query string by hand. For example, page 2 with keyword "a b" and no times gives
	 * ?PageIndex=2&KeyWord=a+b, because URLEncoder encodes spaces as plus signs.
	 */
	private void loadRecordsHttp(){
		String token = PrefsStore.getString2("USER_INFO", context, "token");

		StringBuilder builder=new StringBuilder();
        builder.append("?PageIndex=");
        builder.append(pageIndex);
        if(startTime!=null &&endTime!=null){
            builder.append("&StartTime=");
            builder.append(startTime);
            builder.append("&EndTime=");
            builder.append(endTime);
        }
        if(keyWord!=null){
            try {
                builder.append("&KeyWord="+ URLEncoder.encode(keyWord,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
		// With no network the refresh spinner is stopped and a pull-up increment is undone before
		// returning.
		if(!CommonUtil.isNetworkAvailable(context)){
			listView.onRefreshComplete();
			if(pageIndex > 1){
				pageIndex--;
			}
			return ;
		}
		String url = ServerConfig.getInstance().getApiUrl()+ ApiPaths.receiptHistoryPath+builder.toString();
		RequestSender sender = new RequestSender(context);
		HashMap<String, Object> headers = new HashMap<String, Object>();

		headers.put("Host", "");
		headers.put("Authorization", token);
		headers.put("Content-Type", "application/json");

		sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, new HashMap<String, Object>(), headers, new ResponseCallback() {
			@Override
			public void onResult(ResponseResult result) {
				((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
				listView.onRefreshComplete();
				if(result.code == ResponseResult.SUCESS_CODE){
					// A missing ReceiptHistoryList becomes an empty list, which showRecords treats
					// as the end of data.
					Map<String,Object> stringObjectMap=JSON.parseObject(result.data, HashMap.class);
					Object data=stringObjectMap.get("ReceiptHistoryList");
					List<MineEntity> body=data == null ? new ArrayList<MineEntity>() : JSON.parseArray(data.toString(), MineEntity.class);
					showRecords(body);
				}else{
					CommonUtil.showToast(context, result.message);
					// A server error also undoes the page increment, so the next pull-up requests
					// the same page.
					if(pageIndex > 1){
						pageIndex--;
					}
				}

			}
		});
	}

	/**
	 * An empty page switches the list to PULL_FROM_START, which stops further pull-up loads. On
	 * page 1 it also swaps in the no-data layout. A non-empty page restores both directions and
	 * shows the list.
	 */
	private void showRecords(List<MineEntity> list){
		if(list == null || list.isEmpty()){

			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(pageIndex == 1){
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}else{
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		for (int i = 0; i < list.size(); i++) {
		}
		// mineEntities is changed in place and the adapter is then notified.
		if(pageIndex != 1){
			mineEntities.addAll(list);
		}
		else{
			mineEntities.clear();
			mineEntities.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}


	private GrpcAsyncTask.GrpcCallback grpcCallback = new GrpcAsyncTask.GrpcCallback() {
		@Override
		public Object invoke(Channel channel) {
			final TradingServiceGrpc.TradingServiceStub tradingServiceStub = TradingServiceGrpc.newStub(channel);
			ReceiptHistoryProto.ReceiptHistoryRequest.Builder builder = ReceiptHistoryProto.ReceiptHistoryRequest.newBuilder()
					.setPageIndex(pageIndex);
			if(startTime!=null &&endTime!=null){
				builder.setStartTime(Long.parseLong(startTime));
				builder.setEndTime(Long.parseLong(endTime));
			}
			if(keyWord!=null){
				builder.setKeyWord(keyWord);
			}

			LogUtil.writeToFile("[---------send-----grpc----]:getReceiptHistory(request)" + builder.getClass().toString(), AppPaths.Logs.logDir, "qk_api_log.txt");

			return tradingServiceStub.getReceiptHistory(builder.build());
		}

		@Override
		public void onResult(GrpcAsyncTask.GrpcResult result) {
			((LinearLayout)progressBar.getParent()).setVisibility(View.GONE);
			listView.onRefreshComplete();
			// A response counts as success when its code is 0 or its message is null. Only the
			// amount, time, memo and amount type of each record are copied into MineEntity.
			if(result.code == Status.Code.OK){
				ReceiptHistoryProto.ReceiptHistoryResponse response = (ReceiptHistoryProto.ReceiptHistoryResponse)result.data;

				LogUtil.writeToFile("[---------result-----grpc----]:ReceiptHistoryResponse()" + result.data.toString(), AppPaths.Logs.logDir, "qk_api_log.txt");
				if(response.getCode() == 0 || response.getMessage() == null){
					List<ReceiptHistoryProto.ReceiptHistoryResponse.Record> recordList = response.getRecordsList();
					List<MineEntity> mineEntityList = new ArrayList<MineEntity>();
					if(recordList != null && recordList.size() > 0){
						for(int i = 0; i < recordList.size(); i++){
							MineEntity entity = new MineEntity();

							entity.setAmount(recordList.get(i).getAmount());
							entity.setCTime(recordList.get(i).getCTime());
							entity.setMemo(recordList.get(i).getMemo());
							entity.setAmountType(recordList.get(i).getAmountType());

							mineEntityList.add(entity);
						}
					}

					showRecords(mineEntityList);
				}else{
					CommonUtil.showToast(context, response.getMessage());
					if(pageIndex > 1){
						pageIndex--;
					}
				}
			}else{
				// Non-OK gRPC status falls back to HTTP with the current pageIndex unchanged.
				loadRecordsHttp();//grpc请求失败，改用http请求

			}
		}
	};

}
