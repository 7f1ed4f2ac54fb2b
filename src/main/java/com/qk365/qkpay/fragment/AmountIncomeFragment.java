/*
 * Shows a paged account change history, requested with IsCredit set to 1, in a pull-to-refresh
 * list. The first load starts in setListeners. loadData sends the request over gRPC when
 * AppPaths.enabled is set and the API level is 21 or higher, and over HTTP otherwise; a non-OK
 * gRPC status sends the same page again over HTTP. Each callback hides the loading views and
 * passes its rows to showList, which replaces the rows for page 1 and appends them for later
 * pages. pageIndex is shared by all paths: pull-down sets it to 1, pull-up increments it and
 * failures decrement it; initViews and initData have to run before setListeners, because loading
 * uses context, listView and entities.
 */
package com.qk365.qkpay.fragment;

import trading.grpc.ReceiptHistoryProto.ChangeHistoryRequest;
import trading.grpc.ReceiptHistoryProto.ChangeHistoryResponse;
import trading.grpc.ReceiptHistoryProto.ChangeHistoryResponse.ChangeHistoryItem;
import trading.grpc.TradingServiceGrpc;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.qk365.qkpay.adapter.MineAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.LoadingView;

import io.grpc.Status;
import io.grpc.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//收入明细
public class AmountIncomeFragment extends BaseV4Fragment implements
		OnItemClickListener {

	private PullToRefreshListView listView;
	private MineAdapter adapter;

	/**
	 * The adapter holds this same list, so it shows the changes made here once
	 * notifyDataSetChanged is called.
	 */
	private List<MineEntity> entities;
	private String startTime;
	private String endTime;
	/**
	 * 1-based page sent in each request; showList checks it to clear or extend the rows.
	 */
	private int pageIndex = 1;
	private int isCredit = 1;// 0是支出 1是收入
	private Context context;

	private ProgressBar progressBar;
	private LoadingView loadingView;
	private LinearLayout noDataLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_mine;
	}

	@Override
	public void initViews(View rootView) {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_mine);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		loadingView = (LoadingView) rootView.findViewById(R.id.loading);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data_ll);
	}

	@Override
	public void initData() {
		context = getActivity();
		entities = new ArrayList<MineEntity>();
		adapter = new MineAdapter(getActivity(), entities, null);
		listView.setAdapter(adapter);
	}

	@Override
	public void setListeners() {
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void loadData() {
		// The USER_INFO token goes into the Authorization header for both gRPC and HTTP.
		String token = PrefsStore.getString2("USER_INFO", context, "token");
		// gRPC is used only when both checks pass; otherwise the page goes over HTTP.
		if (AppPaths.enabled && Build.VERSION.SDK_INT >= 21) {
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Authorization", token);
			GrpcAsyncTask task = GrpcAsyncTask.create(context, headers,
					grpcCallback);
			task.execute();
		} else {
			loadDataByHttp();
		}
	}

	private void loadDataByHttp() {

		String token = PrefsStore.getString2("USER_INFO", context, "token");
		// Query example: pageIndex 3 and isCredit 1 give "?PageIndex=3&IsCredit=1"; StartTime and
		// EndTime are appended only if both are non-null.
		StringBuilder sb = new StringBuilder();
		sb.append("?PageIndex=");
		sb.append(pageIndex);
		sb.append("&IsCredit=");
		sb.append(isCredit);
		if (startTime != null && endTime != null) {
			sb.append("&StartTime=");
			sb.append(startTime);
			sb.append("&EndTime=");
			sb.append(endTime);
		}
		// Without a network connection nothing is sent and the loading views and refresh are ended
		// here.
		if (CommonUtil.isNetworkAvailable(context)) {
			String url = ServerConfig.getInstance().getApiUrl()
					+ ApiPaths.changeHistoryPath + sb.toString();
			RequestSender requestSender = new RequestSender(context);
			// 使用自定义单独头部请求
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type", "application/json");

			HashMap<String, Object> params = new HashMap<String, Object>();
			requestSender.getWithHeaders(AppPaths.Logs.logDir,
					"qk_api_log.txt", url, params, headers,
					new ResponseCallback() {

						@Override
						public void onResult(ResponseResult result) {
							((LinearLayout) progressBar.getParent())
									.setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							listView.onRefreshComplete();

							// The loading views were hidden above whatever the result, so neither
							// branch needs to close them.
							if (result.code == ResponseResult.SUCESS_CODE) {
								HashMap map = JSON.parseObject(result.data,
										HashMap.class);
								// Without a "ChangeHistory" key the list is null, and showList
								// treats that as an empty page.
								Object history = map.get("ChangeHistory");
								final List<MineEntity> list = history == null ? null : JSON
										.parseArray(
												history
														.toString(),
												MineEntity.class);
								showList(list);
							} else {
								// Reverts the pull-up increment so the failed page is requested
								// again next time, e.g. a failed page 2 sets pageIndex back to 1;
								// page 1 is never lowered.
								if (pageIndex > 1) {
									pageIndex--;
								}
								CommonUtil.showToast(context, result.message);
							}
						}
					});
		} else {
			((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// No page was loaded, so the pull-up increment is reverted as on a failed response.
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

	/**
	 * Only pageIndex and isCredit go into the gRPC request; the time range is sent only on the
	 * HTTP path.
	 */
	private GrpcAsyncTask.GrpcCallback grpcCallback = new GrpcAsyncTask.GrpcCallback() {
		@Override
		public Object invoke(Channel channel) {
			TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc
					.newStub(channel);
			ChangeHistoryRequest request = ChangeHistoryRequest.newBuilder()
					.setPageIndex(pageIndex).setIsCredit(isCredit).build();
			//记录grpc api请求
			LogUtil.writeToFile(
					"[---------send-----grpc----]:getChangeHistory(request)",
					AppPaths.Logs.logDir, "qk_api_log.txt");
			return stub.getChangeHistory(request);
		}

		@Override
		public void onResult(GrpcAsyncTask.GrpcResult result) {
			((LinearLayout) progressBar.getParent())
					.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();

			if (result.code == Status.Code.OK) {
				ChangeHistoryResponse response = (ChangeHistoryResponse) result.data;
				//记录grpc api响应
				LogUtil.writeToFile(
						"[---------result-----grpc----]:ChangeHistoryResponse:"
								+ result.data.toString(), AppPaths.Logs.logDir,
						"qk_api_log.txt");
				// Accepted when the code is 0 or the message is null; the items are then mapped
				// field by field into MineEntity objects.
				if ((response.getCode() == 0) || (response.getMessage() == null)) {
					List<ChangeHistoryItem> itemsList = response.getItemsList();
					List<MineEntity> mes = new ArrayList<MineEntity>();
					if (itemsList != null && itemsList.size() > 0) {
						for (int i = 0; i < itemsList.size(); i++) {
							MineEntity mineEntity = new MineEntity();
							mineEntity.setAmount(itemsList.get(i).getAmount());
							mineEntity.setTransactionType(itemsList.get(i)
									.getTransactionType());
							mineEntity.setCurrentBalance(itemsList.get(i)
									.getCurrentBalance());
							mineEntity.setCTime(itemsList.get(i).getCTime());
							mineEntity.setMemo(itemsList.get(i).getMemo());
							mineEntity.setStatus(itemsList.get(i).getStatus());
							mineEntity.setAmountType(itemsList.get(i)
									.getAmountType());
							mes.add(mineEntity);
						}
					}
					// Even with no items showList is called, so an empty first page switches to
					// the no-data layout.
					showList(mes);
				} else {
					if (pageIndex > 1) {
						pageIndex--;
					}
					CommonUtil.showToast(context, response.getMessage());
				}

			} else {
				// A non-OK status repeats the page over HTTP with pageIndex unchanged; the HTTP
				// callback handles success or the rollback.
				loadDataByHttp();
			}
		}
	};

	private void showList(List<MineEntity> list) {
		if (list == null || list.isEmpty()) {
			// No rows leaves only pull-down enabled, which stops pull-up paging at the end of the
			// data; the list is swapped for the no-data view only on page 1.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if (pageIndex == 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else {
			if (listView.getVisibility() == View.GONE) {
				noDataLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			// Rows came back, so pull-up paging is allowed again.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// Page 1 clears the rows before adding them; later pages append, e.g. 8 rows on page 2
		// after 10 on page 1 give 18 entries.
		if (pageIndex != 1) {
			if (list != null) entities.addAll(list);
		} else {
			entities.clear();
			if (list != null) entities.addAll(list);
		}

		adapter.notifyDataSetChanged();
	}

	// 设置监听器
	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			pageIndex = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// On failure the loaders decrement this again.
			pageIndex++;
			loadData();
		}

	};

}
