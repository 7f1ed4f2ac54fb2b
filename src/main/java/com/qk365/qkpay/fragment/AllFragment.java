/*
 * Shows a pageable trading history list with pull-to-refresh and loads one page per request.
 * initView binds the views, initData creates the shared entities list and its adapter, and
 * initListener registers the refresh listener and starts the first load, so the three must run in
 * that order. loadHistory uses gRPC when AppPaths.enabled is set and the device runs API 21 or
 * later, and an HTTP GET otherwise; a gRPC result with a non-OK status falls back to HTTP for the
 * same page. Both paths hide the loaders, end the refresh and pass a MineEntity list to
 * showHistory, which replaces or appends the rows according to pageIndex.
 */
package com.qk365.qkpay.fragment;

import trading.grpc.ReceiptHistoryProto;
import trading.grpc.TradingServiceGrpc;

import android.content.Context;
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
import com.qk365.qkpay.adapter.MineDetailAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.GrpcAsyncTask;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineEntity;
import com.qk365.qkpay.entity.MineListEntity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.LoadingView;

import io.grpc.Status;
import io.grpc.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllFragment extends BaseV4Fragment implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private ProgressBar progressBar;
	private MineDetailAdapter adapter;
	private Context context;
	private List<MineEntity> entities;
	private LoadingView loadingView;
	private LinearLayout noDataLayout;
	/**
	 * The page index is 1-based. A pull-up raises it before the request, and a failed request
	 * lowers it again, so the next pull-up asks for the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Null means no time filter. Both values must be set for a filter to be sent, and the gRPC
	 * path parses them with Long.parseLong, so they must be numeric strings.
	 */
	private String startTime, endTime;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_mine;
	}

	@Override
	public void initView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_mine);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		loadingView = (LoadingView) view.findViewById(R.id.loading);
		noDataLayout = (LinearLayout) view.findViewById(R.id.no_data_ll);
	}

	@Override
	public void initData() {
		// loadHistory reads this context, so initData must run before initListener triggers the
		// first load.
		context = getActivity();
		entities = new ArrayList<MineEntity>();
		// The adapter wraps the same list that showHistory mutates, so notifyDataSetChanged is
		// enough to refresh the rows.
		adapter = new MineDetailAdapter(getActivity(), entities, null);
		listView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		listView.setOnRefreshListener(refreshListener);
		listView.setOnItemClickListener(this);
		// Starts the first load, which uses page 1 unless pageIndex was changed earlier.
		loadHistory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Resetting to page 1 makes showHistory replace the rows instead of appending to them.
			pageIndex = 1;
			loadHistory();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// For example, pageIndex goes from 2 to 3 here; if the request for page 3 fails, the
			// failure handlers bring it back to 2.
			++pageIndex;
			loadHistory();
		}
	};

	/**
	 * Resets to page 1 and reloads. The time range stays in place for later pull-ups and
	 * pull-downs.
	 */
	public void setTimeRange(String startTime, String endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		pageIndex = 1;
		loadHistory();
	}
	private void loadHistory() {

		// The token from the USER_INFO prefs is sent as the Authorization header on both the gRPC
		// and the HTTP path.
		String token = PrefsStore.getString2("USER_INFO", context, "token");

		if (AppPaths.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// gRPC request
			HashMap<String, Object> header = new HashMap<String, Object>();
			header.put("Authorization", token);
			// historyCallback is a single shared field, so the request uses pageIndex and the time
			// range as they stand when invoke runs.
			GrpcAsyncTask.create(context, header, historyCallback).execute();
		}else
		{
			loadHistoryHttp();
		}
	}
	private GrpcAsyncTask.GrpcCallback historyCallback = new GrpcAsyncTask.GrpcCallback() {
		@Override
		public Object invoke(Channel channel) {
			TradingServiceGrpc.TradingServiceStub stub = TradingServiceGrpc.newStub(channel);
			ReceiptHistoryProto.TradingHistoryRequest.Builder builder = ReceiptHistoryProto.TradingHistoryRequest.newBuilder()
					.setPageIndex(pageIndex);
			// Both bounds must be present; with one or neither set, the request carries no time
			// filter.
			if (startTime != null && endTime != null)
			{

				builder.setStartTime(Long.parseLong(startTime));
				builder.setEndTime(Long.parseLong(endTime));
			}
			LogUtil.writeToFile("[---------send-----grpc----]:getTradingHistory(request)",AppPaths.Logs.logDir,"qk_api_log.txt");
			return stub.getTradingHistory(builder.build());
		}

		@Override
		public void onResult(GrpcAsyncTask.GrpcResult result) {
			((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
			// The progress bar's parent must be a LinearLayout, or the cast before this line
			// throws ClassCastException. The loaders are hidden whatever the outcome.
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// Any non-OK gRPC status retries the same page over HTTP, which hides the loaders
			// again when it finishes.
			if (result.code == Status.Code.OK) {
				ReceiptHistoryProto.TradingHistoryResponse data = (ReceiptHistoryProto.TradingHistoryResponse) result.data;
				LogUtil.writeToFile("[---------result-----grpc----]:TradingHistoryResponse:" + result.data.toString(),AppPaths.Logs.logDir,"qk_api_log.txt");
				// A nonzero error code is shown as a toast, and a pull-up page is rolled back so
				// it can be requested again.
				if (data.getErrorCode() != 0 && data.getErrorMessage() != null)
				{
					CommonUtil.showToast(context,
							data.getErrorMessage());
					if (pageIndex > 1) {
						pageIndex--;
					}
				}else
				{
					// Each record is copied field by field into a MineEntity, so both paths give
					// showHistory the same type.
					List<ReceiptHistoryProto.TradingHistoryResponse.TradingRecord> records = data.getRecordsList();
					List<MineEntity> mineHistories = new ArrayList<MineEntity>();
					// No records gives an empty list, which showHistory treats as the end of the
					// data.
					if (records!= null && records.size() > 0)
					{
						for (int idx = 0; idx < records.size(); idx++)
						{
							MineEntity entity = new MineEntity();
							entity.setTransactionType(records.get(idx).getTransactionType());
							entity.setAmount(records.get(idx).getAmount());
							entity.setCTime(records.get(idx).getCTime());
							entity.setCurrentBalance(records.get(idx).getCurrentBalance());
							entity.setMemo(records.get(idx).getMemo());
							entity.setStatus(records.get(idx).getStatus());
							mineHistories.add(entity);
						}
					}
					showHistory(mineHistories);
				}
			}else
			{
				loadHistoryHttp();
			}
		}
	};

	private void loadHistoryHttp()
	{
		String token = PrefsStore.getString2("USER_INFO", context, "token");

		StringBuilder param = new StringBuilder();
		// For example, page 2 with times 100 and 200 gives ?PageIndex=2&StartTime=100&EndTime=200;
		// the values are appended without encoding.
		param.append("?PageIndex=" + pageIndex);
		if (startTime != null && endTime != null) {
			param.append("&StartTime=" + startTime)
					.append("&EndTime=" + endTime);
		}
		// When offline no request is sent, so the loaders and refresh state are ended here.
		if (CommonUtil.isNetworkAvailable(context)) {
			String url = ServerConfig.getInstance().getApiUrl()
					+ ApiPaths.tradingHistoryPath
					+ param.toString();
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> header = new HashMap<String, Object>();
			header.put("Host", "");
			header.put("Authorization", token);
			header.put("Content-Type", "application/json");
			// The response comes back through the callback below; this method returns before it
			// arrives.
			requestSender.getWithHeaders(
					AppPaths.Logs.logDir,
					"qk_api_log.txt", url, new HashMap<String, Object>(),
					header,
					new ResponseCallback() {

						@Override
						public void onResult(ResponseResult result) {
							((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
							loadingView.setVisibility(View.GONE);
							listView.onRefreshComplete();
							if (result.code == ResponseResult.SUCESS_CODE) {
								// On success the JSON data is parsed into MineListEntity and its
								// trading history list is shown; showHistory also accepts a null
								// list.
								MineListEntity entity = JSON.parseObject(
										result.data,
										MineListEntity.class);
								List<MineEntity> mDetails = entity
										.getTradingHistory();
								showHistory(mDetails);
							} else {
								CommonUtil.showToast(context, result.message);
								// A failed pull-up returns to the previous page so the same page
								// is requested next time.
								if (pageIndex > 1) {
									pageIndex--;
								}
							}
						}
					});
		} else {
			((LinearLayout) progressBar.getParent()).setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// Offline, a pull-up is rolled back in the same way as on a failed request.
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}
	/**
	 * Page 1 replaces the rows and later pages append. For example, if page 1 brings 20 rows,
	 * entities holds 20 and both pull directions are enabled; if page 2 then comes back empty,
	 * only pull-down stays enabled, the no-data view stays hidden, entities keeps its 20 rows and
	 * pageIndex stays at 2 until the next pull-down.
	 */
	private void showHistory(List<MineEntity> list)
	{
		if (list != null && !list.isEmpty()) {
			// The views are switched only when the list was hidden, for instance after an earlier
			// empty first page.
			if (listView.getVisibility() == View.GONE) {
				noDataLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			// An empty page turns off pull-up, since no further pages are expected.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// The no-data view is shown only for an empty first page; an empty later page keeps
			// the rows already loaded.
			if (pageIndex == 1) {
				noDataLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		if (pageIndex != 1) {
			if (list != null) {
				entities.addAll(list);
			}
		} else {
			// Clears the old rows before adding page 1, so a refresh or a new time range does not
			// leave stale entries.
			entities.clear();
			if (list != null) {
				entities.addAll(list);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
}
