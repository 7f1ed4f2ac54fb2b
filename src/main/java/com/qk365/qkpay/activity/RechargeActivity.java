/*
 * Runs the payment screen for an order: it shows how much is still owed, lets the user choose a
 * payment channel and amount, and sends the payment. initData reads the amounts and flags from the
 * intent. Channel rows are then built either from the cached or fetched tip message (normal flow)
 * or after an SSL config fetch and an order payment-type query (third-party flow). The sure button
 * validates the input, then either opens an SMS code dialog (Huarui bank, type "3") or posts the
 * deposit directly; the server data goes to the selected PaymentItem. Outcomes come back through
 * the PayResultListener methods into onPayFinished. Shared state is needMoney, payAmount,
 * inputAmount and selectedPayMethod, which several callbacks read and rewrite.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.util.SslCertManager;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.ActivityStack;
import com.qk365.qkpay.login.LoginHelper;
import com.qk365.qkpay.login.OrderPayHandler;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.activity.pay.AlipayPayment;
import com.qk365.qkpay.activity.pay.BankHuaruiPayment;
import com.qk365.qkpay.activity.pay.HuaweiPayment;
import com.qk365.qkpay.activity.pay.MiPayment;
import com.qk365.qkpay.activity.pay.OnCheckedChangeListener;
import com.qk365.qkpay.activity.pay.PayResultListener;
import com.qk365.qkpay.activity.pay.PaymentAdapter;
import com.qk365.qkpay.activity.pay.PaymentItem;
import com.qk365.qkpay.activity.pay.SamsungPayment;
import com.qk365.qkpay.activity.pay.UnionPayPayment;
import com.qk365.qkpay.activity.pay.WeixinPayment;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click listener for the sure button, top-bar listener, checked-change listener of every
 * payment row it creates, and receiver of payment outcomes.
 */
public class RechargeActivity extends QkActivity implements View.OnClickListener,ButtonClickListener,OnCheckedChangeListener, PayResultListener {
	@BindView(R.id.recharge_top_bar)
	TopbarView mTopBar;
	@BindView(R.id.recharge_account_balance)
	TextView mAccountBalance;
	private TextView paymentInstructionsText;
	@BindView(R.id.recharge_pay_method_list)
	ListView mPayMethodListView;
	private Button sureButton;
	private LinearLayout totalRechargeLayout;
	private RelativeLayout currentMoneyLayout;

	private TextView customMoneyText;
	private TextView totalTitleText;

	private EditText rechargeInput;
	private TextView totalMoneyText;
	private TextView orderMoneyText;

	private TextView rechargeText;

	private TextView brokerageText;
	private TextView tipText;

	private DecimalFormat decimalFormat;

	//欠款金额
	private double needMoney;
	//订单金额
	private double payAmount;
	
	public static final String TAG = "RechargeActivity";
	
	private TextView channelText;
	/**
	 * Fee rates are percentages: updateFeeDisplay computes fee = input * rate / 100, so 0 means no
	 * fee until a tip message supplies a rate.
	 */
	private double alipayRate = 0;
	private double wechatRate = 0;
	/**
	 * Set by updateBalanceViews; true when nothing is owed (needMoney <= 0), which turns the sure
	 * button into an order confirmation instead of a payment.
	 */
	private boolean balanceSufficient = false;
	
	private String token;
	
	/**
	 * 3 is the value validateInput accepts as registered; it comes from stored prefs in the normal
	 * flow and from the "RegStatus" extra (default -1) in the third-party flow.
	 */
	private int regStatus;
	
	private PersonalMsg personalMsg;
	
	/**
	 * Amount parsed from the input box; updateFeeDisplay uses it for fees, and onPayFinished
	 * subtracts it from needMoney after a successful payment.
	 */
	private double inputAmount = 0;
	// 付款订单id
	private String payOrderId;
	private TextView negativeTipText;

	private ImageView questionIcon;
	private PaymentAdapter payMethodAdapter = new PaymentAdapter();
	/**
	 * Last row reported as checked; getSelectedPayMethod returns it only while it is still
	 * checked, so unchecking needs no extra bookkeeping here.
	 */
	private PaymentItem selectedPayMethod;
	private boolean isFromThird,payTypeLoaded;
	/**
	 * Source code of the caller, default 4000; 4003 adds a "¥" prefix to the order amount and
	 * makes back navigation finish with a cancel result.
	 */
	private int rechargeFromSource;
	private TipMessage tipMessage;
	/**
	 * Comma-separated channel codes allowed for this order; sortPayMethod shows only codes present
	 * both here and in the tip message's channel order.
	 */
	private String childPayChannel = "";
	private OrderPayHandler orderPresenter;

	@Override
	public void initViews() {
		// Must run before any @BindView field is used, such as the list view on the next line.
		ButterKnife.bind(this);
		mPayMethodListView.setAdapter(payMethodAdapter);

		totalTitleText = (TextView) findViewById(R.id.total_title_tv);
		totalMoneyText = (TextView) findViewById(R.id.tv_total_money);
		rechargeInput = (EditText) findViewById(R.id.et_recharge);

		rechargeText = (TextView) findViewById(R.id.tv_recharge);
		brokerageText = (TextView) findViewById(R.id.tv_brokerage);
		tipText = (TextView) findViewById(R.id.tv_tip);
		sureButton = (Button) findViewById(R.id.btn_sure);

		channelText = (TextView) findViewById(R.id.tv_channel);
		customMoneyText = (TextView) findViewById(R.id.tv_custom_money);
		paymentInstructionsText = (TextView) findViewById(R.id.look_payment_instructions_tv);

		orderMoneyText = (TextView) findViewById(R.id.tv_order_money);

		totalRechargeLayout = (LinearLayout)findViewById(R.id.total_recharge_Li);
		currentMoneyLayout = (RelativeLayout) findViewById(R.id.current_money_rl);

		questionIcon = (ImageView) findViewById(R.id.iv_question);
		negativeTipText = (TextView) findViewById(R.id.tv_negative_tip);
		// Hidden until refreshAmountViews finds a negative balance; setCompoundDrawables draws
		// with the drawable's own bounds, so the 40x40 pixel bounds must be set first.
		negativeTipText.setVisibility(View.GONE);
		Drawable redDrawable = getResources().getDrawable(R.drawable.about_order_detail);  
		redDrawable.setBounds(0, 0, 40, 40);  
		negativeTipText.setCompoundDrawables(redDrawable, null, null, null);  
	}

	private void loadPayChannels() {
		// Fee rates come from the cached message, or from the message fetched below when one is
		// fetched.
		tipMessage = PrefsStore.getObject(
				"USER_INFO",this, "tip_message", TipMessage.class);
		if (tipMessage != null) {
			alipayRate =tipMessage.getAlipayRate();
			wechatRate = tipMessage.getWechatRate();
		}
		// sortPayMethod reads getPayChannelSort directly, so a cached message without a channel
		// order triggers a fresh fetch; the rows are then built asynchronously in the callback.
		if (tipMessage==null||tipMessage.getPayChannelSort()==null) {
			LoginHelper lp=new LoginHelper(this);
			lp.fetchSettings(this, token, new LoginHelper.TipMessageCallback() {
				@Override
				public void  onTipMessage(TipMessage message) {
					tipMessage=message;
					alipayRate = message.getAlipayRate();
					wechatRate = message.getWechatRate();
					sortPayMethod();
				}
			});
		}else{
			sortPayMethod();
		}
	}

	/**
	 * Builds the channel rows in the tip message's order, filtered by childPayChannel, dropping
	 * duplicates and "71". Example: order "1,2,72,3" and allowed "2,72,1" give the list 1, 2, 72.
	 * That yields Alipay and WeChat rows, and index 2 is reserved for a device wallet row that the
	 * SE query may add later.
	 */
	public void sortPayMethod() {
		String[] payChannelSort = tipMessage.getPayChannelSort().trim().split(",");
		String[] c_payChannelSort;

		if (!CommonUtil.isEmpty(childPayChannel)) {
		
			c_payChannelSort=childPayChannel.trim().split(",");
			
		}else{
			c_payChannelSort=null;
		}

		List<String>payChannelSortList=new ArrayList<>();
		int countSE=0;
		// 云闪付手机Pay在列表中的插入位置
		int needSeQuery = -1;

		// When no allowed channels are known, a toast asks for configuration and no rows or
		// default selection are made.
		if (payChannelSort.length>0&&(c_payChannelSort!=null&&c_payChannelSort.length>0)) {
			for (String s:payChannelSort) {	
				if (!payChannelSortList.contains(s)&&!s.equals("71")) { 
					for (String e:c_payChannelSort) {	
						if (s.equals(e)) {	
							if (!payChannelSortList.contains(e)) {
								payChannelSortList.add(e);
							}		
						}
					}
				}
			}

			// Codes other than 1, 2, 3, 7 and 72 leave payment null and add no row.
			for(int i = 0; i <payChannelSortList.size(); i ++){
				String payChannel=payChannelSortList.get(i);
				System.out.println(payChannel);
				PaymentItem payment = null;		
				switch (payChannel) {      
				case "1":      
					payment = new AlipayPayment(this, this);
					break;      
				case "2":      
					payment = new WeixinPayment(this, this);
					break;
				case "3":      
					payment = new BankHuaruiPayment(this, this);
					break;    
				case "7":      
					payment = new UnionPayPayment(this, this);
					break;  
				case "72":
					// "72" adds no row. It only records its position so the SE wallet row found
					// later can be inserted there. The position counts the rows already added:
					// for "1","5","72" it is 1, matching the adapter's one item.
					needSeQuery = payMethodAdapter.getCount();
					countSE = 1;
					break;
				}         

				if (payment != null) {
					payment.setChecked(false);
					payment.setOnCheckedChangeListener(this);
					payMethodAdapter.addItem(payment);
				}
			}
		} else {
			CommonUtil.showToast(this, "请配置支付付款顺序：1代表支付宝,2代表微信,3代表华瑞银行,7代表云闪付");
			return;
		}
		// Without "72" the selection step runs at once; with it, the selection step waits for the
		// UnionPay SE query so the first row is checked only after any wallet row is inserted.
		if (countSE==0) {
			onPayChannelsSorted();
		}else if(countSE==1){
			final int seQueryIndex = needSeQuery;
			// Asks the UnionPay SDK which secure-element wallet the device has; both onResult and
			// onError end in onPayChannelsSorted, so the default selection is made either way.
			UPPayAssistEx.getSEPayInfo(this, new UPQuerySEPayInfoCallback() {
				@Override
				public void onResult(String SEName, String seType, int cardNumbers, Bundle extData) {
					Log.e("Android Pay", "Found SEName:" + SEName + " seType:" + seType
							+ " cardNumbers:" + cardNumbers);
					PaymentItem payment = null;

					// Each of the three seType codes maps to its own wallet class; any other type
					// adds no row but still completes the sort.
					switch (seType) {
					case "02":
						payment = new SamsungPayment(RechargeActivity.this, RechargeActivity.this);
						break;
					case "04":
						payment = new HuaweiPayment(RechargeActivity.this, RechargeActivity.this);
						break;
					case "25":
						payment = new MiPayment(RechargeActivity.this, RechargeActivity.this);
						break;
					}
					if (payment != null) {
						payment.setChecked(false);
						payment.setOnCheckedChangeListener(RechargeActivity.this);
						// Inserting at the recorded index puts the wallet row where "72" stood in
						// the configured order rather than at the end.
						payMethodAdapter.insertItem(seQueryIndex, payment);
					}
					onPayChannelsSorted();
				}

				@Override
				public void onError(String SEName, String seType, String errCode, String errDesc) {
					Log.e("Android Pay", "Not Found SEName:" + SEName + " seType:" + seType
							+ " errorCode:" + errCode + " errorDesc:" + errDesc);
					onPayChannelsSorted();
				}
			});
		}
	}

	/**
	 * Marks the first list row checked only when there is at least one row and money is still
	 * owed; with nothing owed the list stays unselected.
	 */
	private void onPayChannelsSorted() {
		Log.i(TAG, "onPayMethodSortFinish");
		int payMethodCount = payMethodAdapter.getCount();
		if (payMethodCount > 0 && needMoney > 0) {
			mPayMethodListView.setItemChecked(0, true);
		}
	}

	@Override
	public void initData() {
		mTopBar.setTopbarTitle("付款");
		mTopBar.getTopbarRightBt().setText("我的付款");
		// This flag decides the third-party path: regStatus source, how channels are loaded, and
		// how back navigation and success confirmation behave.
		isFromThird = getIntent().getBooleanExtra("ISFROMTHIRD", false);
		if(isFromThird){
			mTopBar.getTopbarRightBt().setVisibility(View.GONE);
		}else{
			mTopBar.getTopbarRightBt().setVisibility(View.VISIBLE);
		}
		
		// In the third-party flow this value is replaced by the server's payment_type in
		// onPayTypeResult when the response carries one.
		childPayChannel=getIntent().getStringExtra("child_pay_channel");

		// Two decimals with HALF_UP: 3 formats as "3.00" and 0.125 as "0.13". refreshAmountViews
		// also uses it to round needMoney itself.
		decimalFormat = new DecimalFormat("0.00");
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		payAmount = getIntent().getDoubleExtra("pay_amount", 0);
		needMoney = getIntent().getDoubleExtra("need_money", 0);
		// 4000 is the default when the caller passes no source; 4003 is checked in
		// refreshAmountViews and onBackPressed.
		rechargeFromSource = getIntent().getIntExtra("recharge_from_source", 4000);
		refreshAmountViews();
		
		token =getIntent().getStringExtra("Token");
		// Falls back to the token stored at login when the caller supplied none.
		if(CommonUtil.isEmpty(token)){
			token =  PrefsStore.getString2("USER_INFO",RechargeActivity.this, "token");
		}
		
		// Normal users also fetch personal info, which validateInput uses to check whether the
		// Huarui bank account is open.
		if(!isFromThird){
			regStatus =  PrefsStore.getInt2("USER_INFO",RechargeActivity.this, "reg_status");
			fetchPersonalMsg();
		}else{
			regStatus = getIntent().getIntExtra("RegStatus", -1);
		}
		
		payOrderId = getIntent().getStringExtra("PayOrderId");
		tipText.setText("电子账户每日最高交易金额为十五万元，请前往华瑞银行开通实体卡或多次进行付款");

		// The third-party flow fetches the SSL config first; its callback queries the order's
		// payment types, which then loads the channels. The normal flow loads channels directly.
		if(isFromThird){
			mTopBar.getTopbarRightBt().setVisibility(View.GONE);
			fetchPayConfig();
		}else{
			mTopBar.getTopbarRightBt().setVisibility(View.VISIBLE);
			loadPayChannels();
		}
		
		// Runs after refreshAmountViews so it compares against the rounded needMoney.
		updateBalanceViews();
		orderPresenter = new OrderPayHandler();
		// Sixty-second countdown ticking each second for the SMS code button; showVerifyCodeDialog
		// starts it, so that dialog needs initData to have run.
		countDownTimer = new SendCodeTimer(1000 * 60, 1000);
	}

	private void refreshAmountViews() {
		customMoneyText.setVisibility(View.VISIBLE);
		totalMoneyText.setVisibility(View.GONE);
		// Example with payAmount 88.5: source 4003 shows "¥88.50 元", any other source "88.50 元".
		if (rechargeFromSource == 4003) {
			orderMoneyText.setText("¥" + decimalFormat.format(payAmount)
					+ " 元");
		} else {
			orderMoneyText.setText(decimalFormat.format(payAmount) + " 元");
		}

		// The balance uses needMoney before it is rounded to two decimals on the next lines.
		// Example: payAmount 100 and needMoney 30 give balance "70.00", the input prefilled with
		// "30.00" and inputAmount 30.
		double accountMoney = payAmount - needMoney;
		totalTitleText.setText("账户金额：");
		// Rounds needMoney by formatting and parsing back: 30.456 becomes "30.46" and then 30.46,
		// so later comparisons match the amount shown.
		needMoney = Double.parseDouble(""
				+ decimalFormat.format(needMoney));
		mAccountBalance.setText(decimalFormat.format(accountMoney));

		rechargeText.setText(decimalFormat.format(needMoney));
		rechargeInput.setText(decimalFormat.format(needMoney));
		
		// Shown when the owed amount exceeds the order amount; nothing in this class hides it
		// again once shown.
		if (accountMoney < 0)
			negativeTipText.setVisibility(View.VISIBLE);

		// Must come after setText. An attached text watcher has already parsed the prefilled
		// amount into inputAmount, and this sets it to the amount still owed.
		inputAmount =  needMoney;
	}
	
	/**
	 * Held so the password view's callbacks can dismiss it; it is cleared to null after finish or
	 * cancel.
	 */
	protected PayPasswordDialog payPasswordDialog;

	/**
	 * Builds the pay-password input view. On finish it converts the entered yuan amount to fen
	 * with Math.round, so "12.34" gives 1234 rather than a truncated 1233, and submits it with the
	 * password. A parse failure is printed and nothing is sent.
	 */
	protected View getPayViewDialog() {
		// 初始化密码输入框View
		return PayPasswordView.getInstance("", this,
				new PayPasswordView.OnPayListener() {
					/**
					 * 
					 * @param password
					 *            用户输入的密码;
					 */
					@Override
					public void onPayFinish(String password) {
						if (payPasswordDialog != null)
							payPasswordDialog.dismiss();
						payPasswordDialog = null;
						try {

							double str = Double.parseDouble(rechargeInput
									.getText().toString().trim());

							long l = Math.round(str * 100);
							submitPassword(l + "", password, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancelPay() {
						if (payPasswordDialog != null)
							payPasswordDialog.dismiss();
						payPasswordDialog = null;
					}

					@Override
					public void onForgotPassword() {
						// 忘记密码
						Intent intent = new Intent(
								RechargeActivity.this,
								SetPayPasswordStepOneActivity.class);

						// Records this class in a static field of PasswordOperationalStateActivity
						// before starting the password reset flow.
						PasswordOperationalStateActivity.returnActivity = RechargeActivity.class;
						startActivity(intent);
					}
				}).getView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_recharge;
	}

	@Override
	public void addListeners() {
		mTopBar.setTopBarClickListener(this);
		sureButton.setOnClickListener(this);

		// Every edit of the amount box goes through textWatcher, which trims extra decimals and
		// refreshes the fee and total.
		rechargeInput.addTextChangedListener(textWatcher);

		paymentInstructionsText.setOnClickListener(depositExplainListener);
		// 冻结金额说明
		questionIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(RechargeActivity.this, MyWebActivity.class);
				// Opens the frozen-amount explanation page under the mobile site base URL.
				intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl()+"/Home/FrozeExplain");
				startActivity(intent);
			}
		});
	}

	private AlertDialog registerDialog;
	private AlertDialog verifyCodeDialog;

	/**
	 * Non-cancelable prompt to open an account. The open button reuses this activity's intent,
	 * keeping all its extras, and retargets it to ConfirmPersonalMsgActivity, setting
	 * SignConfirmActivity.skipActivityClass first.
	 */
	public void showRegisterDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_rigister_tip, null);
		TextView tipText2=(TextView) view.findViewById(R.id.tv_tip2);
		tipText2.setText("付款,消费尽享优惠");
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false)
				.create();
		Button openCardBt = (Button) view.findViewById(R.id.btn_open_card);
		Button laterBt = (Button) view.findViewById(R.id.btn_later);

		openCardBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getIntent returns this activity's own intent, so setClass changes it in place;
				// later getIntent calls still see the same extras.
				Intent intent = getIntent();
				intent.setClass(RechargeActivity.this,
						ConfirmPersonalMsgActivity.class);

				SignConfirmActivity.skipActivityClass = RechargeActivity.class;
				startActivity(intent);
				dialog.dismiss();
			}
		});

		laterBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * With autoRetry false (single wrong password) "re-enter" clicks the sure button again,
	 * rerunning validation and the pay flow. With true (three failures) it only closes. Either way
	 * "forgot password" starts the reset flow.
	 */
	private void showRetryDialog(String message, final boolean autoRetry) {
		new AlertDialog.Builder(this).setTitle("温馨提示")
		.setMessage(message).setCancelable(false)
		.setNegativeButton("重新输入", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(!autoRetry){
					sureButton.callOnClick();
				}
			}
		})
		.setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = getIntent();
				intent.setClass(RechargeActivity.this,
						SetPayPasswordStepOneActivity.class);

				PasswordOperationalStateActivity.returnActivity = RechargeActivity.class;
				startActivity(intent);
			}
		})
		.show();
	}

	/**
	 * Maps a failed deposit to a reaction. 2105 offers SMS verification; wrong-password codes go
	 * to showRetryDialog. 7006 and 7010 open the failure screen and keep this activity. Any other
	 * code opens the failure screen with full order extras, cancels a pending code if its dialog
	 * is showing, and finishes.
	 */
	private void handlePayFailure(final ResponseResult result) {
		if(result.code==2105){
			registerDialog = new AlertDialog.Builder(RechargeActivity.this)
			.setTitle("温馨提示").setMessage(result.message)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Cancelling also tells the server to cancel the pending code, but only when a
					// verify dialog was created.
					if(verifyCodeDialog!=null){
						sendVerifyCode(true);
						verifyCodeDialog.dismiss();
					}
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Avoids stacking a second verify dialog when one is already on screen.
					if(verifyCodeDialog==null||(verifyCodeDialog!=null&&!verifyCodeDialog.isShowing())){
						showVerifyCodeDialog();
					}
					dialog.dismiss();
				}
			}).show();
		}else if(result.code==ResponseResult.FAIL_PASSWORD){
			showRetryDialog(result.message, false);
		}else if(result.code==ResponseResult.FAIL_PASSWORD_THREE_TIME){
			showRetryDialog(result.message, true);
		}else if(result.code==7006){
			Intent intent = getIntent();
			if(intent!=null){
				intent.setClass(RechargeActivity.this, RechargeOperationStateActivity.class);
			}else{
				intent = new Intent(RechargeActivity.this, RechargeOperationStateActivity.class);
			}
			
			intent.putExtra("top_bar_title", "付款");
			intent.putExtra("operate_title", "付款失败");
			PaymentItem item = getSelectedPayMethod();
			// Marks the failure screen as a Huarui bank failure when the checked channel is type
			// "3".
			if (item != null && "3".equals(item.getPayType())) {
				intent.putExtra("isHuarui", true);
			}
			intent.putExtra("recharge_from_source", rechargeFromSource);
			intent.putExtra("operate_statu", 2);
			startActivity(intent);
		
		}else if (result.code==7010) {
			Intent intent = getIntent();
			if(intent!=null){
				intent.setClass(RechargeActivity.this, RechargeOperationStateActivity.class);
			}else{
				intent = new Intent(RechargeActivity.this, RechargeOperationStateActivity.class);
			}

			intent.putExtra("top_bar_title", "付款");
			intent.putExtra("operate_title", "付款失败");
			intent.putExtra("operate_statu", 2);
			intent.putExtra("recharge_from_source", rechargeFromSource);

			startActivity(intent);
		} else{
			Intent intent = getIntent();
			intent.setClass(RechargeActivity.this,
					RechargeOperationStateActivity.class);
			// Passes everything the failure screen needs to reopen payment, since this activity
			// finishes right after.
			intent.putExtra("pay_amount", payAmount);
			intent.putExtra("need_money", needMoney);
			intent.putExtra("RegStatus", regStatus);
			intent.putExtra("PayOrderId", payOrderId);
			intent.putExtra("Token", token);
			intent.putExtra("top_bar_title", "付款");
			intent.putExtra("operate_title", "付款失败");
			intent.putExtra("operate_faild_error", result.message);
			intent.putExtra("operate_statu", 2);
			intent.putExtra("recharge_from_source", rechargeFromSource);
			startActivity(intent);
			if(verifyCodeDialog!=null&&verifyCodeDialog.isShowing()){
				sendVerifyCode(true);
			}
			finish();
		}
	}

	/**
	 * Third-party flow: posts the order id to learn which payment types this order allows.
	 * Authorization uses AppPaths.cachedValue when set, otherwise the "Token" extra. With no
	 * network nothing is sent and no channels get loaded.
	 */
	private void payWithOrderId(String payOrderId){
		if (CommonUtil.isNetworkAvailable(RechargeActivity.this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl()+ApiPaths.placeOrderInnerPath;
			RequestSender requestSender = new RequestSender(RechargeActivity.this);
			HashMap<String, Object> valuesMap = new HashMap<String, Object>();
			HashMap<String, Object> valuesMap2 = new HashMap<String, Object>();
			valuesMap.put("payment_order_id", payOrderId);
			valuesMap2.put("Host", "");
			if(!CommonUtil.isEmpty(AppPaths.cachedValue)){
				valuesMap2.put("Authorization", AppPaths.cachedValue);
			}else{
				valuesMap2.put("Authorization", getIntent().getExtras().getString("Token", ""));
			}
			// Logs only a mask, never the token value.
			LogUtil.writeToFile("recharege_pay_token:"+(CommonUtil.isEmpty(token) ? "" : "***"), AppPaths.Logs.logDir,
					"qk_api_log.txt");
			valuesMap2.put("Content-Type", "application/json");
			requestSender.post(AppPaths.Logs.logDir,
					"qk_api_log.txt", url, valuesMap, valuesMap2,
					new ResponseCallback() {
						@Override
						public void onResult(ResponseResult result) {
							onPayTypeResult(result);
						}
					});
		}
	}
	/**
	 * On success the data's payment_type replaces childPayChannel; an empty or missing object
	 * keeps the intent value. Either way, channels are then loaded. Errors go to
	 * handleErrorResult.
	 */
	private void onPayTypeResult(ResponseResult result) {
		dissmissProgressDialog();
		if (result.code != ResponseResult.SUCESS_CODE) {
			handleErrorResult(result);
		} else  {
			payTypeLoaded=true;			
			JSONObject jo =  JSON.parseObject(result.data);
				
			if (jo!=null&&!jo.isEmpty()) {
				childPayChannel=jo.getString("payment_type");
			}
			loadPayChannels();
		}
	}
	
	/**
	 * Shared error handling: an expired token sends the user to login. 5001 asks to open an
	 * account. 6003 shows a blocking message and then returns to login with CLEAR_TOP and
	 * finishes. Other codes show the server message.
	 */
	private void handleErrorResult(ResponseResult result) {
		switch (result.code) {
		case ResponseResult.TOKEN_EXPIRED:
			dissmissProgressDialog();
			CommonUtil.showToast(RechargeActivity.this,
					"token过期,请重新登录");
			Intent it2 = new Intent(RechargeActivity.this,
					LoginActivity.class);
			startActivity(it2);
			break;

		case 5001:
			showRegisterDialog();
			break;

		case 6003:
			dissmissProgressDialog();
			new AlertDialog.Builder(RechargeActivity.this)
			.setTitle("温馨提示").setMessage(result.message)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = getIntent();
					intent.setClass(RechargeActivity.this, LoginActivity.class); 
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
					finish();
				}
			})
			.show();
			break;
		default:
			dissmissProgressDialog();
			CommonUtil.showToast(RechargeActivity.this,
					result.message);
			break;
		}
	}
	
	/**
	 * Hands the server's payment data to the checked channel's pay2; if no row is checked the data
	 * is dropped.
	 */
	private void dispatchPayData(ResponseResult result) {
		PaymentItem item = getSelectedPayMethod();
		if (item != null) {
			item.pay2(result.data);
		}
	}

	/**
	 * Logs the code and message, then on success starts the channel's payment. An unopened-card
	 * code asks to open an account; any other failure clears a typed SMS code and goes to
	 * handlePayFailure.
	 */
	private void handleSubmitResult(ResponseResult result) {
		LogUtil.writeToFile(result.code + "" + 
				",message:"+result.message, AppPaths.Logs.logDir, "qk_api_log.txt");
	
		dissmissProgressDialog();
		if (result.code == ResponseResult.SUCESS_CODE) {
			dispatchPayData(result);
		} else {			
			if (result.code == ResponseResult.RECHARGE_UNOPENCARD_CODE) {
				showRegisterDialog();
			} else {
				if(codeInput!=null){
					codeInput.setText("");
				}
				handlePayFailure(result);
			}
		}
	}
	
	/**
	 * Posts the deposit. orderMonery is the amount in fen as a string. password carries the pay
	 * password, the SMS code, or "" depending on the caller. The passed dialog is closed only on
	 * success, so the user can correct a wrong code. With no network nothing is sent.
	 */
	private void submitPassword(String orderMonery, String password,
			final AlertDialog dialog) {
		if (CommonUtil.isNetworkAvailable(RechargeActivity.this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl()
					+ ApiPaths.depositingPath;

			RequestSender requestSender = new RequestSender(
					RechargeActivity.this);
			HashMap<String, Object> valuesMap = new HashMap<>();

			PaymentItem item = getSelectedPayMethod();
			if (item != null) {
				// charAt(0) puts a Character, so a type "1" sends '1' and a two-character type
				// sends only its first character.
				valuesMap.put("channel", item.getPayType()
						.charAt(0));

				// Every channel except Huarui bank is tagged with payMethod "androidPay".
				if (!item.getPayType().equals("3")) {
					valuesMap.put("payMethod", "androidPay");
				}
			}
			valuesMap.put("order_id", payOrderId);
			valuesMap.put("amount", orderMonery);
			valuesMap.put("Password", password);

			HashMap<String, Object> valuesMap2 = new HashMap<>();
			valuesMap2.put("Host", "");
			valuesMap2.put("Authorization", token);
			requestSender.post(AppPaths.Logs.logDir,
					"qk_api_log.txt", url, valuesMap, valuesMap2,
					new ResponseCallback() {

						@Override
						public void onResult(ResponseResult result) {
							if (result.code == ResponseResult.SUCESS_CODE
									&& dialog != null) {
								dialog.dismiss();
							}
							handleSubmitResult(result);
						}
					});
		}
	}
	
	/**
	 * Posts to the deposit verify-code endpoint: iscancle false requests a code, true cancels the
	 * pending one. Failures are shown as a toast and success is silent.
	 */
	private void sendVerifyCode(boolean iscancle){
		if (CommonUtil.isNetworkAvailable(RechargeActivity.this)) {
		
			String url = ServerConfig.getInstance().getApiUrl()+"/api/user/SendVerifyCodeForDeposit";

			RequestSender requestSender = new RequestSender(RechargeActivity.this);
			HashMap<String, Object> valuesMap = new HashMap<String, Object>();
			valuesMap.put("iscancle", iscancle);
			HashMap<String, Object> valuesMap2 = new HashMap<String, Object>();
			valuesMap2.put("Host", "");
			valuesMap2.put("Authorization", token);
			requestSender.post(AppPaths.Logs.logDir,
					"qk_api_log.txt", url, valuesMap, valuesMap2,
					new ResponseCallback() {
						@Override
						public void onResult(ResponseResult result) {
							if (result.code != ResponseResult.SUCESS_CODE) {
								if (result.code == 2104) {
									CommonUtil.showToast(RechargeActivity.this,
											result.message);
								} else {
									CommonUtil.showToast(RechargeActivity.this,
											result.message);
								}
							}
						}
					});
		}
	}
	
	private void showVerifyCodeDialog() {		
		// Third-party callers pass the mobile number as an extra; the normal flow overrides it
		// with the number stored at login.
		String mobile=getIntent().getStringExtra("Mobile");	
		AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_input_code2, null);
		builder.setView(view);
		codeInput = (EditText) view.findViewById(R.id.et_code);
		
		TextView tvInputTitle=(TextView)view.findViewById(R.id.tv_input_title);	
		if(!getIntent().getBooleanExtra("ISFROMTHIRD", false)){
			mobile=PrefsStore.getString2("USER_INFO",RechargeActivity.this, "user_mobile");
		}
		
		// Only an 11-character number is masked into the title, e.g. "abcdefghijk" becomes
		// "abc****hijk"; otherwise the layout's default title stays.
		if (!CommonUtil.isEmpty(mobile)&&mobile.length()==11) {	
			// Masks the characters at index 3 to 6.
			String mobile_c=mobile.substring(0, 3)+"****"+mobile.substring(7);
			tvInputTitle.setText("短信验证码已发送至"+mobile_c);
		}
		ImageView btDelete = (ImageView) view.findViewById(R.id.iv_input_delete);

		// Kept in a field because SendCodeTimer updates whichever dialog's button was created
		// last.
		sendCodeButton  = (Button) view.findViewById(R.id.bt_send_code);
		Button btSure = (Button) view.findViewById(R.id.bt_sure_code);	
	
		// Non-cancelable so it closes only through confirm success or the delete icon; opening it
		// starts the countdown and requests a code immediately.
		verifyCodeDialog=builder.create();
		verifyCodeDialog.setCancelable(false);
		verifyCodeDialog.show();
		countDownTimer.start();

		sendVerifyCode(false);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manual resend requests a code at once and resets resendCount so the next
				// expiry only counts.
				sendVerifyCode(false);
				resendCount=0;
				countDownTimer.start();
			}
		});
		
		// 确认
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeInput.getText().toString();
				String price = rechargeInput.getText().toString().trim();
				double str = Double.parseDouble(price);
				// Converts the amount to fen the same way as the password path: "50.5" gives 5050.
				long l = Math.round(str * 100);
				if (!CommonUtil.isEmpty(code)) {
					// Sends the SMS code in the password field and passes the dialog so it closes
					// once the deposit succeeds.
					submitPassword(l + "", code, verifyCodeDialog);

				} else {
					CommonUtil.showToast(RechargeActivity.this, "请输入验证码");
				}
			}
		});
		
		btDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dialog also tells the server to cancel the pending code.
				verifyCodeDialog.dismiss();
				sendVerifyCode(true);
			}
		});
	}
	
	private SendCodeTimer countDownTimer;
	private Button sendCodeButton;
	private EditText codeInput;
	
	/**
	 * Countdown for the resend button: each tick disables it and shows the remaining seconds, so
	 * 59999 ms left shows 59. On finish it re-enables the button.
	 */
	class SendCodeTimer extends CountDownTimer {
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setEnabled(false);
			sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
			sendCodeButton.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
		}
		
		@Override
		public void onFinish() {
			sendCodeButton.setText("发送验证码");
			sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
			sendCodeButton.setEnabled(true);

			// After each reset of resendCount, the first expiry only counts; every later expiry
			// requests a new code. The send button requests a code at once and resets
			// resendCount before restarting the countdown.
			if(resendCount==0){
				resendCount++;
			}else{
				sendVerifyCode(false);	
			}
		}
	}
	
	/**
	 * Counts countdown expiries since the last reset; see SendCodeTimer.onFinish.
	 */
	private int resendCount;

	/**
	 * When money is owed, the sure button validates first. Huarui bank (type "3") then goes
	 * through the SMS code dialog, resetting resendCount. Other types submit the amount in fen
	 * with an empty password. When nothing is owed, it instead confirms the order: operate type
	 * 3001 for third-party callers, 3000 otherwise, and only with a known order id.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_sure) {
			if(!balanceSufficient){
				if (!validateInput()) {
					return;
				}
				
				PaymentItem item = getSelectedPayMethod();
				if (item != null) {
					if (item.getPayType().equals("3")) {
						resendCount=0;
						if (verifyCodeDialog == null
								|| (verifyCodeDialog != null && !verifyCodeDialog.isShowing()))
							showVerifyCodeDialog();

					} else {
						try {

							double str =Double.parseDouble(rechargeInput.getText().toString().trim());

							long l = Math.round(str * 100);
							submitPassword(l + "","", null);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					CommonUtil.showToast(RechargeActivity.this, "请选择支付方式");
				}
			}else if(balanceSufficient){
				if (getIntent().getBooleanExtra("ISFROMTHIRD", false)) {
					// 交易确认订单
					if (!CommonUtil.isEmpty(payOrderId)) {
					orderPresenter.setOperateType(3001);
					orderPresenter.startOrderVerify(RechargeActivity.this, payOrderId, token, "", false);
					}
				} else {
					// 交易确认订单
					if (!CommonUtil.isEmpty(payOrderId)) {
						orderPresenter.setOperateType(3000);
						orderPresenter.startOrderVerify(RechargeActivity.this, payOrderId, token, "", false);
					}
				}
			}
		}
	}

	/**
	 * Checks the amount and channel before paying. Empty input and no chosen channel are rejected.
	 * While money is owed, an amount above needMoney is rejected, so with needMoney 30 an input of
	 * 30.01 fails. Huarui bank additionally needs regStatus 3 plus an opened bank account.
	 */
	private boolean validateInput() {
		String payment = rechargeInput.getText().toString().trim();

		if (CommonUtil.isEmpty(payment)) {
			tipText.setText("输入金额不能为空");
			tipText.setTextColor(Color.RED);
			return false;
		} else {
			tipText.setText("");
			tipText.setTextColor(Color.parseColor("#999999"));
		}
		
		// This local shadows the field; this.payAmount below is the order amount and payAmount
		// here is the entered amount.
		double payAmount = Double.parseDouble(payment);

		PaymentItem pay = getSelectedPayMethod();
		if (pay == null) {
			CommonUtil.showToast(RechargeActivity.this, "请选择付款方式");
			return false;
		} else {
			// The condition is true exactly when needMoney <= 0, in which case no upper limit
			// applies.
			if ((this.payAmount - needMoney) >= this.payAmount) {
				tipText.setText("");
				tipText.setTextColor(Color.parseColor("#999999"));
			} else if (payAmount > needMoney) {
				tipText.setText("付款金额不得高于订单缺额");
				tipText.setTextColor(Color.RED);
				return false;
			}
		}
		
		if (isFromThird) {
			
			boolean huaruiRegFlag = getIntent().getBooleanExtra("HuaruiRegFlag", false);

			if (getSelectedPayMethod().getPayType().equals("3")){
				if (regStatus != 3) {
					showRegisterDialog();
					return false;
				} else if (regStatus == 3 && !huaruiRegFlag) {
					CommonUtil.showToast(RechargeActivity.this,"对不起，您还未开通华瑞银行，无法通过华瑞银行进行付款");
					return false;
					}
			}
		} else {
			// Re-reads the stored status each time so a registration finished in another screen is
			// picked up.
			regStatus = PrefsStore.getInt2("USER_INFO", RechargeActivity.this, "reg_status");

			if (getSelectedPayMethod().getPayType().equals("3")){

				if (regStatus != 3) {
					showRegisterDialog();
					return false;
				} else if (regStatus == 3 && personalMsg != null && personalMsg.getIsHuarui() != 1) {
					CommonUtil.showToast(RechargeActivity.this,"对不起，您还未开通华瑞银行，无法通过华瑞银行进行付款");
					return false;
				}
			}
		}
		return true;
	}

	// 以下输入金额事件处理
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				String pay = s.toString();
				// Empty input resets the amount and display to zero instead of failing to parse.
				if (CommonUtil.isEmpty(pay)) {
					totalMoneyText.setText("¥0.00");
					inputAmount = 0;
					brokerageText.setText("0.00元");
					return;
				}

				int posDot = pay.indexOf(".");
				if (posDot >= 0) {
					// Deletes one character after the second decimal: "12.345" becomes "12.34".
					// The edit calls this watcher again, so pasted "1.2345" goes to "1.235" and
					// then "1.23".
					if (s.length() - posDot - 1 > 2) {// 如果输入了小数点后第三位
						s.delete(posDot + 3, posDot + 4);
					}
				}

				// Input such as "." fails to parse and lands in the catch, which shows the format
				// error and zero amounts.
				inputAmount = Double.parseDouble(s.toString().trim());
				tipText.setText("");
				// The int cast truncates, so 10000000 shows the limit warning; this only warns,
				// and validateInput does not check it.
				if ((int) inputAmount > 9999999) {
					tipText.setText("输入金额超限");
					tipText.setTextColor(Color.RED);
				} else {
					tipText.setText("");
					tipText.setTextColor(Color.parseColor("#999999"));
				}

				// Same rule as validateInput: with money owed, an amount above needMoney turns the
				// tip red; the later setText calls override the earlier limit message.
				if ((payAmount - needMoney) >= payAmount) {
					tipText.setText("");
					tipText.setTextColor(Color.parseColor("#999999"));
				} else if (inputAmount > needMoney) {
					tipText.setText("付款金额不得高于订单缺额");
					tipText.setTextColor(Color.RED);
				}
				 updateFeeDisplay();
			} catch (Exception e) {
				e.printStackTrace();
				brokerageText.setText("0.00元");
				totalMoneyText.setText("¥0.00");
				tipText.setText("输入金额格式有误");
				tipText.setTextColor(Color.RED);
			}
		}
	};

	@Override
	public void leftButtonClick() {
		// Logs the flow type, then uses the same back handling as the system back key.
		LogUtil.writeToFile("RechargeActivity_isThird:"+isFromThird, 
				AppPaths.Logs.logDir, "qk_api_log.txt");
		onBackPressed();
	}


	/**
	 * Opens the order detail for the intent's order id, always tagging it as source 4003 whatever
	 * this screen's own source is.
	 */
	@Override
	public void rightButtonClick() {

		String payOrderId = getIntent().getStringExtra("PayOrderId");
		Intent intent = new Intent(RechargeActivity.this, OrderDetailActivity.class);
		intent.putExtra("PayOrderId", payOrderId);
		intent.putExtra("Token", token);
		intent.putExtra("recharge_from_source", 4003);
		startActivity(intent);
	}


	@Override
	public void onBackPressed() {
		// Third-party and source-4003 callers get a cancel result (7000) instead of a plain back
		// step.
		if (isFromThird || rechargeFromSource == 4003) {
			finishWithResult(7000);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Broadcasts "pay_finish_action" with a result such as "{7000};{交易取消}", starts
	 * Register1Activity with CLEAR_TOP carrying the same string, then finishes this activity and
	 * every activity in ActivityStack.
	 */
	private void finishWithResult(int resultCode){
		Intent intent=new Intent();
		intent.setAction("pay_finish_action");
		intent.putExtra("result", "{"+resultCode+"};{交易取消}");
		sendBroadcast(intent);
		
		Intent intent2 = new Intent(this, Register1Activity.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.putExtra("result", "{"+resultCode+"};{交易取消}");
		startActivity(intent2);
		
		finish();
		ActivityStack.getInstance().finishAll();
	}

	/**
	 * Switches the amount area between modes. When nothing is owed (payAmount 100 and needMoney 0
	 * give 100 >= 100), it shows the fixed order amount, disables row selection and sets
	 * balanceSufficient. Otherwise it shows the editable input. The fee row and total are hidden
	 * in both modes.
	 */
	private void updateBalanceViews() {

		channelText.setVisibility(View.GONE);
		brokerageText.setVisibility(View.GONE);
		totalRechargeLayout.setVisibility(View.GONE);
		currentMoneyLayout.setVisibility(View.VISIBLE);
		
		if ((payAmount-needMoney)>=payAmount) {
			rechargeText.setText("¥"+decimalFormat.format(payAmount));
			tipText.setText("");
			rechargeInput.setVisibility(View.GONE);
			rechargeText.setVisibility(View.VISIBLE);
			payMethodAdapter.disableSelection();
			mPayMethodListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			balanceSufficient = true;
		}else{
			rechargeInput.setVisibility(View.VISIBLE);
			rechargeText.setVisibility(View.GONE);
			balanceSufficient = false;
		}

		mTopBar.setVisibility(View.VISIBLE);
		mTopBar.getTopbarRightBt().setVisibility(View.VISIBLE);
		// Turns the top bar's right button into a 20dip square icon with no text, replacing the
		// text set in initData.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTopBar.getTopbarRightBt().getLayoutParams();
		layoutParams.width = (int) getResources().getDimension(R.dimen.dimen_20_dip);
		layoutParams.height = (int) getResources().getDimension(R.dimen.dimen_20_dip);
		mTopBar.getTopbarRightBt().setLayoutParams(layoutParams);
		mTopBar.getTopbarRightBt().setBackgroundResource(R.drawable.about_order_detail);
		mTopBar.getTopbarRightBt().setText("");
	}
	
	/**
	 * Returns null when nothing was chosen or the chosen row has since been unchecked.
	 */
	private PaymentItem getSelectedPayMethod() {
		return (selectedPayMethod != null && selectedPayMethod.isChecked())
				? selectedPayMethod : null;
	}

	/**
	 * Outcome codes passed on: success 1, pending confirmation 3, and both error and cancel 2.
	 */
	@Override
	public void onPaySuccess() {
		onPayFinished("付款成功", 1);
	}

	@Override
	public void onPayToBeConfirmed() {
		onPayFinished("付款结果待确认", 3);
	}

	@Override
	public void onPayError() {
		onPayFinished("付款失败",2);
	}

	@Override
	public void onPayCancel() {
		onPayFinished("付款失败",2);
	}

	
	
	/**
	 * On success it subtracts the paid amount: needMoney 30 with inputAmount 20 leaves 10, and
	 * refreshAmountViews prefills "10.00" for a further payment. When the order is covered it
	 * switches to the nothing-owed mode and confirms the order, passing the UnionPay order id for
	 * UnionPay payments. Any other outcome opens the result screen and finishes.
	 */
	private void onPayFinished(String message, int operateState) {
		if (getIntent().getBooleanExtra("ISFROMTHIRD", false)&&(operateState==1)) {
			Intent intent3 = getIntent();
			// Clears flags on the reused intent; the new amounts are written into its extras.
			intent3.setFlags(0);
			needMoney = needMoney - inputAmount;
			intent3.putExtra("pay_amount", payAmount);
			intent3.putExtra("need_money", needMoney);
			
			if(needMoney <= 0){
				// 更新金额信息
				refreshAmountViews();
				updateBalanceViews();

				//交易确认订单
				String payOrderId = getIntent().getStringExtra("PayOrderId");
				if (!CommonUtil.isEmpty(payOrderId)) {
					orderPresenter.setOperateType(3001);
					boolean isUnionPay = false;
					PaymentItem item = getSelectedPayMethod();
					if (item != null && item instanceof UnionPayPayment) {
						isUnionPay = true;
						orderPresenter.setOrderId(((UnionPayPayment)item).getOrderId());
					}
					
					orderPresenter.startOrderVerify(RechargeActivity.this, payOrderId, token, "", isUnionPay);
				}
			} else{

				refreshAmountViews();
			}
			
		} else if(operateState==1) {
			Intent intent = getIntent();
			needMoney = needMoney - inputAmount;
			intent.putExtra("pay_amount", payAmount);
			intent.putExtra("need_money", needMoney);
	
			if(needMoney <= 0){
				// 更新金额信息
				refreshAmountViews();
				updateBalanceViews();
				
				// With the order exactly covered, the input box is set to the full order amount.
				if (needMoney == 0) {
					rechargeInput.setText(decimalFormat.format(payAmount));
				}
				
				//交易确认订单
				if (!CommonUtil.isEmpty(payOrderId)) {
					orderPresenter.setOperateType(3000);
					
					boolean isUnionPay = false;
					PaymentItem item = getSelectedPayMethod();
					if (item != null && item instanceof UnionPayPayment) {
						isUnionPay = true;
						orderPresenter.setOrderId(((UnionPayPayment)item).getOrderId());
					}
					
					orderPresenter.startOrderVerify(RechargeActivity.this, payOrderId, token, "", isUnionPay);
				}
			} else{

				refreshAmountViews();
			}
			
		}else{
			// Pending, failed or cancelled payments hand all order extras to the result screen
			// with CLEAR_TOP, then finish.
			Intent intent = getIntent();
			intent.setClass(RechargeActivity.this,
					RechargeOperationStateActivity.class);
			intent.putExtra("operate_title", message);
			intent.putExtra("top_bar_title", "付款");
			intent.putExtra("recharge_from_source", rechargeFromSource);
			intent.putExtra("operate_statu", operateState);
			intent.putExtra("pay_amount", payAmount);
			intent.putExtra("need_money",needMoney);
			intent.putExtra("PayOrderId", payOrderId);
			intent.putExtra("Token", token);
			intent.putExtra("RegStatus", regStatus);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			finish();
		}
	}

	/**
	 * Only check events update the selection; unchecks are handled by getSelectedPayMethod reading
	 * isChecked.
	 */
	@Override
	public void onCheckedChanged(PaymentItem payment, boolean isChecked) {
		if (isChecked) {
			selectedPayMethod = payment;
			updateFeeDisplay();
		}
	}

	/**
	 * Shows the selected channel's fee and the total. Example: inputAmount 100 with alipayRate 0.6
	 * gives fee 0.6, shown as "0.60元", and a total of "¥100.60". Types 3, 6 and 7 have no fee, and
	 * any other type leaves the fee text as it was; in both cases the total equals the input.
	 */
	private void updateFeeDisplay() {
		PaymentItem selectedItem = getSelectedPayMethod();
		if (selectedItem != null) {
			double fee;
			double orderPrice = inputAmount;

			switch (selectedItem.getPayType()) {
			case "3":// 华瑞银行
				// 无手续费
				channelText.setText("华瑞银行手续费：");
				brokerageText.setText("0.00元");
				tipText.setTextColor(Color.parseColor("#999999"));
				break;
			case "1":
				channelText.setText("支付宝手续费：");				
				fee = inputAmount * alipayRate / 100;
				fee = fee * 100 / 100;
				brokerageText.setText(decimalFormat.format(fee) + "元");
				orderPrice = inputAmount + fee;
				break;
			case "2":
				channelText.setText("微信手续费：");
				fee = inputAmount * wechatRate / 100;
				fee = fee * 100 / 100;
				brokerageText.setText(decimalFormat.format(fee) + "元");
				orderPrice = inputAmount + fee;
				break;
			case "6":// 建设银行
				// 无手续费
				channelText.setText("建设银行手续费：");
				brokerageText.setText("0.00元");
				tipText.setTextColor(Color.parseColor("#999999"));
				break;
			case "7": // 云闪付
				// 无手续费
				channelText.setText("云闪付手续费：");
				brokerageText.setText("0.00元");
				tipText.setTextColor(Color.parseColor("#999999"));
				break;

			}
			totalMoneyText.setText("¥" + decimalFormat.format(orderPrice));
		}
	}

	/**
	 * The UnionPay channel's result arrives through this activity, so it is forwarded to that item
	 * when it is the checked one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PaymentItem item = getSelectedPayMethod();
		if (item instanceof UnionPayPayment) {
			((UnionPayPayment) item).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Dismisses open dialogs and cancels the countdown so its ticks do not touch the button after
	 * destroy; the order handler's polling is stopped as well.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(registerDialog!=null&&registerDialog.isShowing()){
			registerDialog.dismiss();
		}
		if(verifyCodeDialog!=null&&verifyCodeDialog.isShowing()){
			verifyCodeDialog.dismiss();
		}
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		if(orderPresenter != null) {
			orderPresenter.stopPolling();
		}
	}	
	
	//####以下查询个人信息，用于判断是否开通华瑞银行
	private void fetchPersonalMsg() {
		if (!CommonUtil.isNetworkAvailable(RechargeActivity.this)) {
			return;
		}

		showProgressDialog(null, "服务正在玩命加载中");
		RequestSender requestSender = new RequestSender(RechargeActivity.this);
		String url = ServerConfig.getInstance().getApiUrl()+ApiPaths.userInfoPath;
		HashMap<String, Object> valuesMap = new HashMap<>();
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Authorization", token);
		headers.put("Host", "");
		requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url,
				valuesMap, headers, new ResponseCallback() {

					@Override
					public void onResult(ResponseResult result) {
						dissmissProgressDialog();
						if (result.code == ResponseResult.SUCESS_CODE) {
							personalMsg = (PersonalMsg) JSON.parseObject(
									result.data, PersonalMsg.class);
						}
					}
				});
	}
	
	//####以下进行支付商通用配置的获取
	
	private void fetchPayConfig() {
		if (!CommonUtil.isNetworkAvailable(RechargeActivity.this)) {
			return;
		}

		showProgressDialog(null, "服务正在玩命加载中");
		String url = ServerConfig.getInstance().getHttpApiUrl()+ApiPaths.sslVersionsPath;

		RequestSender p = new RequestSender(this);

		HashMap<String, Object> jsonObject = new HashMap<String, Object>();
		p.get(AppPaths.Logs.logDir, "qk_api_log.txt",url, jsonObject,
				
				new ResponseCallback() {

					@Override
					public void onResult(ResponseResult result) {
						dissmissProgressDialog();
						SslCertManager.setSslInfo(ServerConfig
								.getInstance().getHttpApiUrl());
						SslCertManager.setSslPath(ServerConfig
								.getInstance().getPayUrl()+ApiPaths.configPath);
						if (result.code == ResponseResult.SUCESS_CODE) {	
							SslCertManager.loadSslConfig(RechargeActivity.this,result.data,false);
						}
						
						if (!CommonUtil.isEmpty(payOrderId)&&isFromThird) {
							payWithOrderId(payOrderId);
						}					
					}
				});
	}
	
	/**
	 * Opens the deposit explanation page under the mobile site base URL.
	 */
	private View.OnClickListener depositExplainListener=new View.OnClickListener() {


		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(RechargeActivity.this, MyWebActivity.class);
			intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/Payment/DepositExplain");
			startActivity(intent);
		}
	};
}
