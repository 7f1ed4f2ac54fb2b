/*
 * Lists the user's orders page by page with pull-to-refresh, and sends a selected order to the
 * recharge screen. loadOrders fetches the page held in pageIndex. handleOrderResult merges that
 * page into the shared orders list according to loadMode: 1 for the first load, 2 for pull-down, 3
 * for pull-up. The consume button reads the adapter's selection, and openPayingOrder fetches that
 * order's paying details before starting RechargeActivity with the amount and the shortfall
 * against the stored balance. balance is read from preferences once in initData.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshBase;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.OrderAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.MineListEntity;
import com.qk365.qkpay.entity.OrderDetail;
import com.qk365.qkpay.entity.OrderEntity;
import com.qk365.qkpay.pay.AppPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 我的订单界面
 */
public class MyOrderActivity extends QkActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 订单列表
	private PullToRefreshListView orderListView;
	// 订单适配器
	private OrderAdapter orderAdapter;
	// 订单数据
	private List<OrderEntity> orders;
	// 下一步按钮
	private Button consumeButton;
	// 头部控件
	private TopbarView topbar;
	// 上下文
	private Context context;
	// 登录令牌
	private String token;
	// 页数
	private int pageIndex = 1;
	// 加载更多还是加载第一页 1为第一页 2为下拉刷新 3为上拉加载下一页
	private int loadMode;
	
	private LinearLayout noDataLayout;//无数据时显示
	

	/**
	 * 用户余额
	 */
	private double balance;

	/**
	 * 所选订单总金额
	 */
	private double payAmount;

	/**
	 * 下拉刷新监听器
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts at page 1, and mode 2 makes the result replace the whole list.
			loadMode = 2;
			pageIndex = 1;
			loadOrders();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up keeps pageIndex, which handleOrderResult already advanced past the last
			// loaded page. For example, after the first load of page 1 it is 2, so the first
			// pull-up requests page 2 and appends it.
			loadMode = 3;
			loadOrders();
		}
	};

	@Override
	public void initViews() {
		topbar = (TopbarView) findViewById(R.id.tbv_top);
		orderListView = (PullToRefreshListView) findViewById(R.id.lv_order);
		consumeButton = (Button) findViewById(R.id.btn_consume);
		noDataLayout=(LinearLayout) findViewById(R.id.no_data_ll);
	}

	@Override
	public void initData() {
		topbar.setTopbarTitle("我的订单");
		topbar.getTopbarRightBt().setVisibility(View.VISIBLE);
		topbar.getTopbarRightBt().setText("我的消费");
		orders = new ArrayList<OrderEntity>();
		orderAdapter = new OrderAdapter(this, orders);
		orderListView.setAdapter(orderAdapter);
		// Assigned before loadOrders, which uses context for the network check and the request.
		context = this;
		loadMode = 1;// 加载第一页
		token = PrefsStore.getString2("USER_INFO", context, "token");
		loadOrders();
		// The balance is stored in USER_INFO under a key equal to the uid value. If nothing is
		// stored, balance stays 0.0 and the whole order amount is passed as needed money.
		String uid = PrefsStore.getString2("USER_INFO", context, "uid");
		String strBalance = PrefsStore.getString2("USER_INFO", context, uid);
		if (!CommonUtil.isEmpty(strBalance)) {
			balance = Double.valueOf(strBalance);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_order;
	}

	@Override
	public void addListeners() {
		consumeButton.setOnClickListener(this);
		orderListView.setOnItemClickListener(this);
		topbar.setTopBarClickListener(topbarImplListener);
		orderListView.setOnRefreshListener(refreshListener);
	}

	/**
	 * 头部按钮监听器
	 */
	ButtonClickListener topbarImplListener = new ButtonClickListener() {

		// 左边按钮
		@Override
		public void leftButtonClick() {
			finish();
		}

		// 右边按钮
		@Override
		public void rightButtonClick() {
			Intent intent = new Intent(MyOrderActivity.this, MineActivity.class);
			intent.putExtra("currPage", 3);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// 下一步按钮监听设置
		switch (v.getId()) {
		case R.id.btn_consume:// 下一步按钮
			// 获取所有选择的订单数据
			Map<String, OrderEntity> selectMap = orderAdapter.getSelectedOrders();
			// A null or empty selection only shows a toast and sends nothing.
			if (selectMap == null || selectMap.isEmpty()) {
				CommonUtil.showToast(context, "您还未选择待支付订单");
			} else {// 进入选择支付平台
				ArrayList<OrderEntity> selectOrder = new ArrayList<OrderEntity>();
				Iterator<OrderEntity> orderIterator = selectMap.values().iterator();
				while (orderIterator.hasNext()) {
					OrderEntity orderItem = orderIterator.next();
					selectOrder.add(orderItem); // 将集合转换为 ArrayList
				}
				Intent intent = new Intent(context, RechargeActivity.class);
				intent.putExtra("recharge_from_source", 4001);
				// Only the first order yielded by the selection map's iterator is used. Its id is
				// both passed as PayOrderId and used to fetch the paying details.
				intent.putExtra("PayOrderId", selectOrder.get(0).getOrderId());
				openPayingOrder(selectOrder.get(0).getOrderId(),intent);
			}
			break;
		default:
			break;
		}
	};

	/**
	 * 加载订单数据
	 */
	private void loadOrders() {
		// 判断网络连接情况
		if (CommonUtil.isNetworkAvailable(context)) {
			// Only the first load shows a progress dialog; refresh gestures use the list's own
			// indicator instead.
			if(loadMode==1){
				showProgressDialog(null, "服务正在玩命加载中");
			}
			// The page number is the last path segment: page 2 gives the order list path followed
			// by "/2".
			String url = ServerConfig.getInstance().getApiUrl()+ApiPaths.myOrderListPath+"/"+pageIndex;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type","application/json");
			requestSender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt", url, new HashMap<String, Object>(), headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					handleOrderResult(result);
				}
			});
		} else {
			// Without a network the refresh indicator is still stopped, so a pull gesture does not
			// stay spinning.
			orderListView.onRefreshComplete();
		}
	}
	
	private void handleOrderResult(ResponseResult result) {
		dissmissProgressDialog();
		// The server message is toasted whenever it is non-empty, including on success.
		if (!CommonUtil.isEmpty(result.message)) {
			CommonUtil.showToast(context, result.message);
		}
		if (result.code == ResponseResult.SUCESS_CODE) {
			MineListEntity mineListEntity = JSON.parseObject(result.data, MineListEntity.class);
			List<OrderEntity> orderEntities = mineListEntity.getMyOrderList();
			consumeButton.setEnabled(true);
			if(orderEntities!=null&&orderEntities.size()>0){
				switch (loadMode) {
				case 1: // 加载第一页 下拉刷新时都是历史数据全部替换
				case 2:
					orders.clear();
					orders.addAll(orderEntities);
					break;
				case 3:
					orders.addAll(orderEntities);
					break;
				default:
					break;
				}
				orderListView.onRefreshComplete();
				// BOTH turns pull-up back on after a page that had orders.
				orderListView.setMode(PullToRefreshBase.Mode.BOTH);
				orderAdapter.notifyDataSetChanged();// 刷新数据
			}else{
				// An empty first page swaps the list for the no-data layout and disables the
				// button. An empty pull-down clears the list, while an empty pull-up keeps it.
				// Both limit the list to pull-down, so no further page is requested.
				if(loadMode==1){
					noDataLayout.setVisibility(View.VISIBLE);
					orderListView.setVisibility(View.GONE);
					consumeButton.setEnabled(false);
				}else{
					if(loadMode==2){
						orders.clear();
						orderAdapter.notifyDataSetChanged();
						consumeButton.setEnabled(false);
					}
					orderListView.onRefreshComplete();
					orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			// Advances on every success, even for an empty page. The first load of page 1 leaves
			// it at 2, a pull-up then fetches page 2 and leaves 3, and a pull-down fetches page 1
			// again and leaves 2.
			pageIndex++;
		} else if(result.code==1){
			orderListView.onRefreshComplete();
			orderListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			orderListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void openPayingOrder(String orderId, final Intent intent) {
		if (CommonUtil.isNetworkAvailable(context)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.payingOrderPath + "/" + orderId;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> headers = new HashMap<String, Object>();
			String token=PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type","application/json");
			requestSender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt", url, new HashMap<String, Object>(), headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					// The progress dialog shown before the request is dismissed first, whatever
					// the result code.
					dissmissProgressDialog();
					// Any non-success code shows the server message in an alert and stays on this
					// screen without starting the recharge screen.
					if (result.code != ResponseResult.SUCESS_CODE) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						dialog.setTitle("温馨提示").setMessage(result.message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						}).show();
					} else {// 请求支付正在支付的订单
						OrderDetail orderDetail = JSON.parseObject(result.data, OrderDetail.class);
						// The 100.0 literal keeps the division fractional: an amount of 12345
						// gives 123.45.
						payAmount = orderDetail.getPayingOrder().getAmount() / 100.0;
						intent.putExtra("pay_amount", payAmount);
						// The stored balance is subtracted from the order amount. With a balance
						// of 100.0 and an amount of 123.45, the needed money is 23.45; it goes
						// negative when the balance exceeds the amount.
						double needMoney = payAmount - balance;
						intent.putExtra("need_money", needMoney);
						intent.putExtra("child_pay_channel", orderDetail.getPayment_type());
						startActivity(intent);
					}
				}
			});
		}
	}
}
