/*
 * Shows a paged account change history, requested with IsCredit set to 0, in a pull-to-refresh
 * list. setListeners starts the first load. loadData uses gRPC when AppPaths.enabled is set and
 * the device runs API 21 or higher, and an HTTP GET otherwise; a gRPC call that ends with a non-OK
 * status is repeated over HTTP. Both paths hide the loading views and pass the parsed rows to
 * showList, which replaces the rows on page 1 and appends them on later pages. pageIndex is the
 * shared state: pull-down resets it to 1, pull-up raises it and a failed page lowers it again;
 * initViews and initData must run before setListeners, since loadData and its callbacks use
 * context, listView and entities.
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

//支出明细
public class AmountExpenditureFragment extends BaseV4Fragment implements OnItemClickListener {

	private PullToRefreshListView listView;
	private MineAdapter adapter;

	/**
	 * Same list instance the adapter was built with, so changing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<MineEntity> entities;
	private String startTime;
	private String endTime;
	/**
	 * 1-based page number sent with every request; showList also reads it to decide between
	 * replacing and appending rows.
	 */
	private int pageIndex = 1;
	private int isCredit = 0;// 0是支出 1是收入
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
		// Token from the USER_INFO prefs, sent as the Authorization header on either path.
		String token = PrefsStore.getString2("USER_INFO", context, "token");
		// Both checks must pass for gRPC; otherwise the same page is fetched over HTTP.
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
		// Builds the query, e.g. pageIndex 2 and isCredit 0 give "?PageIndex=2&IsCredit=0"; the
		// time range is added only when both bounds are non-null.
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
		// With no network available, no request is sent, and the loading views and the refresh
		// are ended here.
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

							// The loading views are hidden above before the outcome is checked, so
							// they close on success and failure alike.
							if (result.code == ResponseResult.SUCESS_CODE) {
								HashMap map = JSON.parseObject(result.data,
										HashMap.class);
								// A missing "ChangeHistory" key yields a null list, which showList
								// handles as an empty page.
								Object history = map.get("ChangeHistory");
								final List<MineEntity> list = history == null ? null : JSON
										.parseArray(
												history
														.toString(),
												MineEntity.class);
								showList(list);
							} else {
								// Undoes the pull-up increment so the next pull-up asks for the
								// same page again, e.g. a failed page 3 leaves pageIndex at 2; the
								// check keeps it at 1 or more.
								if (pageIndex > 1) pageIndex--;
								CommonUtil.showToast(context, result.message);
							}
						}
					});
		} else {
			// Same rollback as a failed response, because no page was loaded.
			if (pageIndex > 1) pageIndex--;
			((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
		}
	}

	/**
	 * The request carries only pageIndex and isCredit, so startTime and endTime are not sent on
	 * this path.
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
				// Counted as success when the code is 0 or the message is null; each item is then
				// copied field by field into a MineEntity.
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
					// An empty items list still reaches showList, so an empty first page shows the
					// no-data layout.
					showList(mes);
				} else {
					if (pageIndex > 1) pageIndex--;
					CommonUtil.showToast(context, response.getMessage());
				}
			} else {
				// A non-OK status repeats the same page over HTTP without a rollback; the HTTP
				// callback then does the success handling or the rollback.
				loadDataByHttp();
			}
		}

	};

	private void showList(List<MineEntity> list) {
		if (list == null || list.isEmpty()) {
			// With no rows only pull-down stays enabled, so pull-up cannot request pages past the
			// end; the no-data view replaces the list only when page 1 is empty.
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
			// Rows arrived, so pull-up paging is enabled again.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		// Loading page 2 with 10 rows after a 10-row page 1 leaves 20 entries, while page 1 clears
		// the rows first.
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
			// The loaders decrement this again if the page fails.
			pageIndex++;
			loadData();
		}

	};

}
