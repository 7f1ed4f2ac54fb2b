/*
 * Drives the wallet home screen: the animated balance, a grid of six shortcut entries, a points
 * label and a scrolling notice line. initData must run first. It sets context, builds the menu
 * intents in the order the grid positions use, starts the first balance request, registers
 * noticeReceiver and fills the notice text from the cached tip_message. Broadcasts and refreshData
 * later re-run the balance, transaction and points loads. The click listeners all return early
 * while MainActivity reports its left menu open, except the left-menu icon. onDestroy unregisters
 * the receiver that initData registered.
 */
package com.qk365.qkpay.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.bean.ConfigMessage;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.fragment.BaseFragment;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.MyGridView;
import com.qk.applibrary.widget.RiseNumberTextView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.AmountDetailActivity;
import com.qk365.qkpay.activity.ComingSoonActivity;
import com.qk365.qkpay.activity.IntegralExchangeActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MineActivity;
import com.qk365.qkpay.activity.MyIntegralActivity;
import com.qk365.qkpay.activity.MyOrderActivity;
import com.qk365.qkpay.activity.TransferContactActivity;
import com.qk365.qkpay.adapter.MainMenuAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.AccountComponent;
import com.qk365.qkpay.entity.Integral;
import com.qk365.qkpay.entity.db.TAB_Transaction_History;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.MenuItem;
import com.qk365.qkpay.widget.ADDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MainBodyFragment extends BaseFragment {

	private ImageView leftMenuIcon,rechargeIcon;
	private MyGridView menuGrid;
	private TextView integralText, moveText, noticeText, paymentTotalText, paymentCountText;
	private MainMenuAdapter menuAdapter;
	private RiseNumberTextView totalPriceView;
	private Context context;
	private List<MenuItem> menuItems;
	private AccountComponent accountComponent = null;
	private Handler handler;
	private RelativeLayout rechargeLayout,consumeLayout;
	private TipMessage tipMessage;
	private TAB_Transaction_History transactionHistory;
	private MainActivity mainActivity;
	public MainBodyFragment() {
    }
	/**
	 * handler receives message 1 when the left-menu icon is tapped, and mainActivity is asked
	 * whether that menu is open. The no-argument constructor leaves both unset.
	 */
	public MainBodyFragment(Handler handler, MainActivity lf){
		this.handler=handler;
		mainActivity = lf;
		
	}
	/**
	 * ACTION_NOTICE reloads the balance without a loading dialog and then the latest transaction.
	 * fresh_notice_count_action reloads only the transaction.
	 */
	private BroadcastReceiver noticeReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals("ACTION_NOTICE")) {
				loadBalance(false);
				loadLatestTransaction();
			}else if(action.equals("fresh_notice_count_action")){
				loadLatestTransaction();
			}
			
			
		}
	};
	/**
	 * Reads the stored transaction rows for the current uid from the local database and hands the
	 * first returned row to the menu adapter. A null or empty result leaves the previous
	 * transactionHistory and adapter state untouched.
	 */
	private void loadLatestTransaction(){
		
		String uid = PrefsStore.getString2("USER_INFO", context, "uid");
		
		DbHelper dBInstace = DbHelper.getInstance(context, "");
		HashMap<String, String> criteria = new HashMap<String, String>();
		
		criteria.put("uid", uid);
		
		List<TAB_Transaction_History> list = dBInstace.query(TAB_Transaction_History.class, criteria);
		if(list != null && list.size() > 0){
			this.transactionHistory = list.get(0);
			menuAdapter.setTransactionHistory(transactionHistory);			
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.main_body;
	}


	@Override
	public void onResume() {
		super.onResume();


	}

	/**
	 * Hands the value to the rising-number widget and starts its animation with no prefix text.
	 * Callers in handleBalanceResult decide whether a new animation is needed.
	 */
	public void showBalance(double balance){
		totalPriceView.withNumber(balance);
		//设置动画播放时间
		totalPriceView.setDuration(2000);
		// 设置开头的文字
		totalPriceView.setRenminbi("");
		totalPriceView.start();
	}
	
	@Override
	public void initViews(View view) {
		leftMenuIcon = (ImageView) view.findViewById(R.id.left_menu_iv);
		totalPriceView = (RiseNumberTextView) view.findViewById(R.id.total_price_tv);
		rechargeLayout = (RelativeLayout) view.findViewById(R.id.recharge_rl);
		consumeLayout = (RelativeLayout) view.findViewById(R.id.consume_rl);
		menuGrid = (MyGridView) view.findViewById(R.id.menu_gv);
		integralText = (TextView) view.findViewById(R.id.tv_integral);
		noticeText = (TextView) view.findViewById(R.id.tv_notice);
		paymentTotalText = (TextView) view.findViewById(R.id.tv_payment_total);
		paymentCountText = (TextView) view.findViewById(R.id.tv_payment_count);
		moveText = (TextView) view.findViewById(R.id.text_move);
		rechargeIcon = (ImageView) view.findViewById(R.id.recharge_icon_iv);
	}

	/**
	 * Assigned only in initData. Both the transfer menu entry (cuid > 0) and the balance click
	 * handler in initListeners (cuid == 0) branch on it.
	 */
	private int cuid;

	@Override
	public void initData() {
		// context must be set before anything else here, because every preference, intent and
		// request below uses it.
		context = getActivity();
		
		tipMessage = PrefsStore.getObject("USER_INFO",context, "tip_message", TipMessage.class);
		if(ADDialog.isLandlordUsers(context)){
			moveText.setText("");
			this.rechargeIcon.setImageResource(R.drawable.bg_ad_iv);
		}else{
			moveText.setText("");
			this.rechargeIcon.setImageResource(R.drawable.logo_exchange);
		}
		
		cuid = PrefsStore.getInt2("USER_INFO", context, "cuid");
		menuItems = new ArrayList<MenuItem>();
		
		// 积分
		MenuItem withdraw = new MenuItem("", R.drawable.my_income_icon);
		Intent intent=new Intent(context,MyIntegralActivity.class);
		// Without a cached tip_message, or when it disables the integral function, the points
		// entry opens ComingSoonActivity instead of MyIntegralActivity and the points label is
		// hidden.
		if(tipMessage == null || tipMessage != null && !tipMessage.isShowIntegralFunction()){
			integralText.setVisibility(View.INVISIBLE);
			intent=new Intent(context,ComingSoonActivity.class);
		}
		intent.putExtra("title", "");
		withdraw.setIntent(intent);
		menuItems.add(withdraw);

		// 收款
		MenuItem charge = new MenuItem("", R.drawable.my_receivables_icon);
		// The next four entries all open MineActivity and differ only in the currPage extra (1, 3,
		// 2, 4 in grid order).
		Intent chargeIntent = new Intent(context, MineActivity.class);
		chargeIntent.putExtra("currPage", 1);
		charge.setIntent(chargeIntent);
		menuItems.add(charge);

		// 消费
		MenuItem consume = new MenuItem("", R.drawable.my_consume_icon);
		Intent consumeIntent = new Intent(context, MineActivity.class);
		consumeIntent.putExtra("currPage", 3);
		consume.setIntent(consumeIntent);
		menuItems.add(consume);

		// 提现
		MenuItem transfers = new MenuItem("", R.drawable.my_withdraw_icon);
		Intent rechargeIntent = new Intent(context, MineActivity.class);
		rechargeIntent.putExtra("currPage", 2);
		transfers.setIntent(rechargeIntent);;
		menuItems.add(transfers);
		
		// 充值
		MenuItem recharge = new MenuItem("", R.drawable.my_recharge_icon);
		Intent transfersIntent = new Intent(context, MineActivity.class);
		transfersIntent.putExtra("currPage", 4);
		recharge.setIntent(transfersIntent);
		menuItems.add(recharge);
		
		// 转账
		MenuItem recharge2 = new MenuItem("", R.drawable.my_transfers_icon);
		Intent intent2 ;
		// Users without a positive cuid get the placeholder screen instead of the transfer contact
		// list.
		if (cuid > 0){
			intent2=new Intent(context, TransferContactActivity.class);
		}else{
			intent2=new Intent(context, ComingSoonActivity.class);
		}
		intent2.putExtra("title", "");
		recharge2.setIntent(intent2);
		menuItems.add(recharge2);

		// menuItemClickListener looks items up by grid position, so the order of the adds above is
		// the order of the grid.
		menuAdapter = new MainMenuAdapter(context, menuItems);
		menuGrid.setAdapter(menuAdapter);

		// The first balance load shows a loading dialog; later loads from the receiver and
		// refreshData do not.
		loadBalance(true);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("ACTION_NOTICE");
		intentFilter.addAction("fresh_notice_count_action");
		// Registered on the host activity, so onDestroy has to unregister it there.
		getActivity().registerReceiver(noticeReceiver, intentFilter);
		if(tipMessage == null || tipMessage != null && !tipMessage.isShowIntegralFunction()){
			integralText.setVisibility(View.GONE);
		}
		
		loadLatestTransaction();
		
		// Builds the notice line from the configured notices. An entry contributes its name and
		// value only if the current time lies strictly between its start and end times. For
		// example, an entry that started an hour ago and ends tomorrow is shown, while one that
		// starts tomorrow is skipped.
		if(tipMessage != null && tipMessage != null && tipMessage.getNoticeEntityList() != null && tipMessage.getNoticeEntityList().size() > 0){
			String strValue = "";
			try {
				for(ConfigMessage nE : tipMessage.getNoticeEntityList()){
					// Times must match yyyy-MM-dd HH:mm:ss. A parse failure on any entry hides the
					// whole notice line, even if earlier entries matched.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long startDate = simpleDateFormat.parse(nE.getStartTime()).getTime();
					long endDate = simpleDateFormat.parse(nE.getEndTime()).getTime();
					long now = System.currentTimeMillis();
					
					if(now > startDate && now < endDate){
						strValue += nE.getName() + "" +nE.getValue();
					}
				}
				
				if(CommonUtil.isEmpty(strValue)){
					noticeText.setVisibility(View.GONE);				
				}else{
					noticeText.setText(strValue);
					noticeText.setVisibility(View.VISIBLE);				
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
				noticeText.setVisibility(View.GONE);
			}
		}else{
			noticeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads the balance silently. Points are fetched only when a tip_message exists and enables
	 * the integral function.
	 */
	public void refreshData(){
		loadBalance(false);
		if(tipMessage != null && (tipMessage == null || tipMessage.isShowIntegralFunction())){
			loadIntegral();
		}
	}
	
	/**
	 * @description 事件监听器
	 */
	@Override
	public void initListeners() {
		leftMenuIcon.setOnClickListener(leftMenuClickListener);
		menuGrid.setOnItemClickListener(menuItemClickListener);
		rechargeLayout.setOnClickListener(rechargeClickListener);
		consumeLayout.setOnClickListener(orderClickListener);
		// Only users with cuid == 0 get a tappable balance. The tap parses the displayed text,
		// using Double when it contains a dot and Integer otherwise. When the total is
		// non-negative, it opens AmountDetailActivity.
		if (cuid == 0){
			this.totalPriceView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						double total = 0;
						String strTotalPrice = totalPriceView.getText().toString().trim().replace("", "");
						if(strTotalPrice.contains(".")){
							total = Double.parseDouble(strTotalPrice);
						}else{
							total = Integer.parseInt(strTotalPrice) * 1.0;
						}
						if(total >= 0){
							// Reuses MainActivity's own intent and only swaps its target class, so
							// the extras that intent already carries go along with
							// AccountComponent.
							Intent intent = mainActivity.getIntent();
							intent.setClass(context, AmountDetailActivity.class);
							intent.putExtra("AccountComponent", accountComponent);
							MainBodyFragment.this.startActivity(intent);							
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	

	/**
	 * @description 菜单项点击事件监听器
	 */
	private OnItemClickListener menuItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
			if (mainActivity.checkLeftMenuIsOpen()) {
				return;
			}
			// Positions come straight from the grid and index the list built in initData. Entries
			// without an intent are ignored.
			MenuItem menu = menuItems.get(position);
			if (menu.getIntent() != null)
				startActivity(menu.getIntent());
		}
	};

	/**
	 * @description 左侧菜单点击事件监听器
	 */
	private OnClickListener leftMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The host decides what message 1 means. Without a handler the tap does nothing.
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(1));
		}
	};
	
	/**
	 * @description 订单点击事件监听器
	 */
	private OnClickListener orderClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mainActivity.checkLeftMenuIsOpen()) {
				return;
			}
			Intent intent = new Intent(context, MyOrderActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * @description 充值点击事件监听器
	 */
	private OnClickListener rechargeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mainActivity.checkLeftMenuIsOpen()) {
				return;
			}
			
			// 判断是否为房东用户
			if(ADDialog.isLandlordUsers(context)){
				TipMessage tipMessage = PrefsStore.getObject("USER_INFO",context, "tip_message", TipMessage.class);
				String url = tipMessage != null ? tipMessage.getActivity_LandLord_AD201901_URL() : null;
				if(tipMessage == null || CommonUtil.isEmpty(url)){
					CommonUtil.showToast(context,  "配置接口Activity_LandLord_AD201901_URL为空，无法访问5!");
				}else{
					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
				    intent.setAction("android.intent.action.VIEW");
					MainBodyFragment.this.startActivity(intent);//如果想要打开手机浏览器
				}
				
				ADDialog.recordAdClickToService(context);
			}else{
				// Other users go to the points exchange, flagged isFromMain, only when tip_message
				// exists and enables the integral function. Otherwise they see the placeholder
				// screen.
				if(tipMessage != null && (tipMessage == null || tipMessage.isShowIntegralFunction())){
					Intent intent = new Intent(context, IntegralExchangeActivity.class);
					intent.putExtra("isFromMain", true);
					startActivity(intent);					
				}else{
					Intent intent=new Intent(context,ComingSoonActivity.class);
					intent.putExtra("title", "");
					startActivity(intent);
				}

			}
			
		}
	};

	/**
	 * @description 销毁时注销BroadcastReceiver
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver was never registered, so this relies on
		// initData having run.
		if (noticeReceiver != null) {
			getActivity().unregisterReceiver(noticeReceiver);
		}
	}

	/**
	 * Always dismisses the loading dialog first, even for silent loads. AvailableBalance is
	 * divided by 100, so 12345 becomes 123.45.
	 */
	private void handleBalanceResult(ResponseResult result) {
		dismissLoadingDialog();
		if (result.code == ResponseResult.SUCESS_CODE) {

			Map<String, Object> stringObjectMap = JSON.parseObject(result.data, HashMap.class);
			double balance = Double.valueOf(stringObjectMap.get("AvailableBalance").toString()) / 100;
			String strValue = "";
			double cacheBalance = 0;
			// The last shown balance is cached in USER_INFO under a key equal to the uid string
			// itself.
			String uid = PrefsStore.getString2("USER_INFO", context, "uid");
			try {
				strValue = PrefsStore.getString2("USER_INFO", context, uid);
				if (!CommonUtil.isEmpty(strValue))
					cacheBalance = Double.valueOf(strValue);
				// On first display (empty view) the balance is always animated and cached. After
				// that it animates only when it differs from the cache. For example, cache
				// "123.45" and server 12345 leave the view as it is.
				if (totalPriceView.getText().toString().equals("")) {
					showBalance(balance);
					PrefsStore.putString("USER_INFO", context, uid, ""+balance);
				} else if (cacheBalance != balance){
					PrefsStore.putString("USER_INFO", context, uid, ""+balance);
					showBalance(balance);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


		} else {
			CommonUtil.showToast(context, result.message);
		}
	}

	/**
	 * 读取用户账户余额信息
	 */
	private void loadBalance(boolean isShowDialog) {
		// Without a network the request is skipped silently and no dialog is shown.
		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}
		if (isShowDialog)
			showLoadingDialog(null, "服务正在玩命加载中");

		String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountInfoPath;
		RequestSender sender = new RequestSender(context);
		HashMap<String, Object> headers = new HashMap<String, Object>();
		String token = PrefsStore.getString2("USER_INFO", context, "token");
		headers.put("Host", "");
		headers.put("Authorization", token);
		HashMap<String, Object> postParams = new HashMap<String, Object>();

		// POSTs an empty parameter map with the stored token as Authorization and logs the call to
		// qk_api_log.txt. The result is handled in handleBalanceResult.
		sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, postParams, headers, new ResponseCallback() {
			@Override
			public void onResult(ResponseResult result) {
				handleBalanceResult(result);
			}
		});
	}

	/**
	 * 获取用户积分信息
	 */
	private void loadIntegral() {

		if (!CommonUtil.isNetworkAvailable(context)) {
			return;
		}

		String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountPointsPath;
		RequestSender sender = new RequestSender(context);
		HashMap<String, Object> headers = new HashMap<String, Object>();
		String token = PrefsStore.getString2("USER_INFO", context, "token");
		headers.put("Host", "");
		headers.put("Authorization", token);
		headers.put("Content-Type", "application/json");

		// GET request with a JSON content type. On success the parsed current points replace the
		// label text, and a null parse result leaves it as it was.
		sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, new HashMap<String, Object>(), headers,
				new ResponseCallback() {
					@Override
					public void onResult(ResponseResult result) {
						if (result.code == ResponseResult.SUCESS_CODE) {
							Integral accountComponent = JSON.parseObject(result.data, Integral.class);
							if (accountComponent == null)
								return;
							integralText.setText("" + accountComponent.getCurrentPoints());
						} else {
							CommonUtil.showToast(context, result.message);
						}
					}
				});
	}
}
