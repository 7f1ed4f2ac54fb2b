/*
 * Shows one pending order at a cashier screen and pays it from the account balance. onResume
 * fetches the order detail (by the id read in initData) and the no-password flag. The callbacks
 * fill payAmount, currentBalance, orderDetail and noPasswordFlag, which the confirm button then
 * reads. Confirm either opens the insufficient-balance dialog, pays at once with an empty
 * password, or opens the password dialog whose onPayFinish calls payOrder. payOrder posts the
 * payment and branches on the result code. If confirm is pressed before loading finishes, both
 * amounts are 0, so the balance check passes and payOrder stops on the null orderDetail.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.OrderDetail;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;
import com.qk365.qkpay.widget.SlideSwitch;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 收银台：显示待支付订单并完成支付
 */
public class ConsumerCashierActivity extends ConsumeActivity {
	/**
	 * Read from the "order_Id" extra; when it is null or empty, onResume skips loading the order
	 * but still loads the flag.
	 */
	private String orderId;

	/**
	 * Stays null until a successful load; payOrder refuses to send while it is null.
	 */
	private OrderDetail orderDetail;
	private boolean noPasswordFlag = false;	//默认需要输入支付密码
	/**
	 * Yuan value, derived by dividing the server's amount by 100; 0 until loaded.
	 */
	private double payAmount;	//支付金额
	private double currentBalance;	
	/**
	 * Kept in a field so dismissTimer can close the hint dialog shown from onNewIntent.
	 */
	AlertDialog alertDialog;
	/**
	 * Runs 3 seconds with ignored ticks, then closes alertDialog, so the hint hides itself; it is
	 * cancelled in onDestroy.
	 */
	private CountDownTimer dismissTimer = new CountDownTimer(3 * 1000, 1 * 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if(alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	};
	@Override
	public void initData() {
		super.initData();
		// Requires the launching intent to carry extras, since getExtras() returns null otherwise.
		orderId = this.getIntent().getExtras().getString("order_Id");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a new intent with isShowDialog=true shows the hint and starts the auto-dismiss
		// timer.
		boolean isShowDialog=intent.getBooleanExtra("isShowDialog", false);
		if(isShowDialog){
			alertDialog =new AlertDialog.Builder(mContext).setMessage("您的账户金额充足，请在收银台点击“确认”按钮进行消费！").
					setNegativeButton("OK", null).show();
			alertDialog.show();
			dismissTimer.start();
		}
	}

	@Override
	protected void onDestroy() {
		dismissTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes amount and balance when the user comes back from
		// another screen, such as recharge.
		if (orderId != null && !orderId.isEmpty()) {
			loadOrderDetail(orderId, true);
		}
		loadNoPasswordFlag();	//设置免密支付开关状态
	}

	/**
	 * 加载订单详情
	 */
	private void loadOrderDetail(String orderId, boolean showDialog) {
		// With no network nothing happens: no dialog, no toast, and the fields keep their old
		// values.
		if (CommonUtil.isNetworkAvailable(mContext)) {
			if (showDialog)
				showProgressDialog(null, "服务正在玩命加载中");
			// Builds apiUrl + payingOrderPath + "/" + orderId as a GET path; params stays empty.
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.payingOrderPath + "/" + orderId;
			RequestSender sender = new RequestSender(mContext);
			HashMap<String, Object> params = new HashMap<String, Object>();

			// Stored login token, sent unchanged as the Authorization header; the same pattern
			// repeats in each request below.
			String token = PrefsStore.getString2("USER_INFO", this.mContext, "token");

			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type", "application/json");

			// The callback hands every result to showOrderDetail, which dismisses the progress
			// dialog even when showDialog was false.
			sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers,
					new ResponseCallback() {

						@Override
						public void onResult(ResponseResult result) {
							showOrderDetail(result);
						}
					});
		}
	}

	/**
	 * 显示订单详情
	 */
	private void showOrderDetail(ResponseResult result) {
		dissmissProgressDialog();
		// On a failure code the server message is toasted and the screen keeps its previous
		// values.
		if (result.code == ResponseResult.SUCESS_CODE) {
			orderDetail = JSON.parseObject(result.data, OrderDetail.class);
			summaryValueTv.setText(orderDetail.getPayingOrder().getSubject());
			orderNumberValueTv.setText(orderDetail.getPayingOrder().getOutTradeNo());
			businessmanValueTv.setText(orderDetail.getPayingOrder().getMerchantName());
			orderAccountValueTv.setText(orderDetail.getPayingOrder().getAccount());
			// Two decimals with HALF_UP; for example 5 fen becomes 0.05 and shows "0.05".
			DecimalFormat df = new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.HALF_UP);
			//转成元为单位
			payAmount = (double) orderDetail.getPayingOrder().getAmount() / 100;
			currentBalance = (double) orderDetail.getCurrentBalance() / 100;
			consumeMoneyTv.setText(df.format(payAmount));
			accountMoneyTv.setText("账户金额：" + df.format(currentBalance) + " 元");
		} else {
			CommonUtil.showToast(mContext, result.message);
		}
	}

	private void loadNoPasswordFlag() {	//获取免密标志
		if (CommonUtil.isNetworkAvailable(mContext)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl() + "/api/user/GetNoPaymentPasswordFlag";
			RequestSender sender = new RequestSender(mContext);
			HashMap<String, Object> params = new HashMap<String, Object>();

			String token = PrefsStore.getString2("USER_INFO", this.mContext, "token");

			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type", "application/json");

			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						// Only a NoPasswordFlag value of 1 turns password-free paying on; any
						// other integer turns it off, and the switch is synced to match.
						HashMap<String,Integer> map=JSON.parseObject(result.data, HashMap.class);
						int switchStatu = map.get("NoPasswordFlag");
						noPasswordFlag = switchStatu == 1 ? true : false;
						slideSwitch.setState(noPasswordFlag);
					} else {
						CommonUtil.showToast(mContext, result.message);
					}
				}
			});
		}
	}

	/**
	 * Takes 1 or 0 from the slide switch. The field changes only after the server accepts; on
	 * failure the switch shows the new position while the field keeps the old one.
	 */
	private void setNoPasswordFlag(final int noPasswordFlag) {	//设置免密标志
		if (CommonUtil.isNetworkAvailable(mContext)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl() + "/api/user/SetNoPaymentPasswordFlag";
			RequestSender sender = new RequestSender(mContext);
			HashMap<String, Object> headers = new HashMap<String, Object>();

			String token = PrefsStore.getString2("USER_INFO", this.mContext, "token");

			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type", "application/json");
			HashMap<String,Object> body=new HashMap<String,Object>();
			body.put("NoPasswordFlag", noPasswordFlag);
			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url,body, headers, new ResponseCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						ConsumerCashierActivity.this.noPasswordFlag = noPasswordFlag == 1 ? true : false;
					} else {
						CommonUtil.showToast(mContext, result.message);
					}
				}
			});
		}
	}
	

	private View.OnClickListener sureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Compared in yuan; an equal balance is enough to pay.
			if(currentBalance < payAmount) {
				showInsufficientBalanceDialog();	//弹出余额不足提示框
				return;
			}
			if (noPasswordFlag) {	//免密支付
				// Converts yuan back to fen; the cast to long truncates any fraction toward zero.
				long amount = (long) (Double.valueOf(payAmount)*100);
				// Password-free payment sends an empty password.
				payOrder(orderDetail,amount + "" , "");
			} else {
				showPayPasswordDialog();
			}
		}
	};
	private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	/**
	 * The left top-bar button closes the cashier; the right one does nothing.
	 */
	ButtonClickListener topListener = new ButtonClickListener() {

		@Override
		public void rightButtonClick() {

		}

		@Override
		public void leftButtonClick() {
			ConsumerCashierActivity.this.finish();
		}
	};

	/**
	 * 显示余额不足提示信息
	 */
	private void showInsufficientBalanceDialog() {
		// Uses the platform AlertDialog with a custom layout; the local dialog is captured by both
		// buttons so each can close it.
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		View cashLessView = LayoutInflater.from(this).inflate(R.layout.layout_cash_less, null);
		builder.setView(cashLessView);
		
		final android.app.AlertDialog dialog = builder.show();
		TextView tvTip = (TextView) cashLessView.findViewById(R.id.tv_tip);
		Button btnRecharge = (Button) cashLessView.findViewById(R.id.btn_recharge);
		Button btnFinish =  (Button) cashLessView.findViewById(R.id.btn_finish);
		tvTip.setText(Html.fromHtml("<font color='#fa0a08'>对不起，</font><font>您的账户余额不足！</font>"));
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the order amount and the shortfall to RechargeActivity, for example 50.0
				// - 20.0 = 30.0 as need_money, with source tag 4001 and the order's payment type.
				Intent intent = new Intent(ConsumerCashierActivity.this.mContext, RechargeActivity.class);
				intent.putExtra("pay_amount", ConsumerCashierActivity.this.payAmount);
				intent.putExtra("need_money", ConsumerCashierActivity.this.payAmount - ConsumerCashierActivity.this.currentBalance);
				intent.putExtra("recharge_from_source", 4001);
				intent.putExtra("child_pay_channel", orderDetail.getPayment_type());
				ConsumerCashierActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
		
		btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds the password-entry view. The amount is passed as ""+payAmount, so 30.0 appears as
	 * "30.0", not "30.00".
	 */
	protected View getPayViewDialog() {
		final View dialogView = PayPasswordView.getInstance("" + payAmount, this, new PayPasswordView.OnPayListener() {

			@Override
			public void onPayFinish(String payPassword) {
				// Closes the inherited payPasswordDialog and clears it before paying, so a later
				// showPayPasswordDialog builds a new one.
				ConsumerCashierActivity.this.payPasswordDialog.dismiss();
				ConsumerCashierActivity.this.payPasswordDialog = null;
				long amount = (long) (Double.valueOf(payAmount)*100);
				payOrder(orderDetail,amount + "" , payPassword);
			}

			@Override
			public void onCancelPay() {
				ConsumerCashierActivity.this.payPasswordDialog.dismiss();
				ConsumerCashierActivity.this.payPasswordDialog = null;
			}

			@Override
			public void onForgotPassword() {
				Intent intent = new Intent(ConsumerCashierActivity.this.mContext,SetPayPasswordStepOneActivity.class);
				// Sets the static returnActivity to this class before starting the password-reset
				// screen.
				PasswordOperationalStateActivity.returnActivity = ConsumerCashierActivity.class;
				startActivity(intent);
			}

		}).getView();
		return dialogView;
	}
	
	private void payOrder(OrderDetail orderDetail,String amount , String password) {
		// Local check: with no loaded order no request is sent.
		if(orderDetail == null) {
			CommonUtil.showToast(mContext, "无待支付订单");	//本地校验tips
			return;
		}
		if (CommonUtil.isNetworkAvailable(mContext)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.paymentPath;
			RequestSender sender = new RequestSender(mContext);
			HashMap<String, Object> headers = new HashMap<String, Object>();

			String token = PrefsStore.getString2("USER_INFO", this.mContext, "token");

			headers.put("Host", "");
			headers.put("Authorization", token);
			headers.put("Content-Type", "application/json");
			HashMap<String, Object> body = new HashMap<String, Object>();
			// Body carries only the order id, the password and a fixed SourceType of "1".
			body.put("OrderId", orderDetail.getPayingOrder().getOrderId());	//订单id
			body.put("Password", password);	//支付密码
			body.put("SourceType", "1");	//订单来源
			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, body, headers, new ResponseCallback() {

				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					// On success it opens the result screen with fixed extras and finishes, so
					// Back does not return to a paid order.
					if (result.code == ResponseResult.SUCESS_CODE) {
						Intent intent = new Intent(mContext, ConsumeOperationStateActivity.class);
						intent.putExtra("operate_title", "交易成功");
						intent.putExtra("top_bar_title", "收银台");
						intent.putExtra("operate_statu", 1);
						intent.putExtra("consume_from_source", 3000);
						startActivity(intent);
						ConsumerCashierActivity.this.finish();
					} else if(result.code == 5001) {
						showRegisterDialog();
					} else if(result.code == ResponseResult.FAIL_PASSWORD) {	//密码错误
						new android.app.AlertDialog.Builder(mContext)
						.setTitle("温馨提示")
						.setMessage(result.message)
						.setCancelable(false)
						.setNegativeButton("重新输入", new DialogInterface.OnClickListener(){
				    		// callOnClick needs API 15, hence the annotation. Re-entering reruns
				    		// the confirm logic: balance check, then the password dialog or a
				    		// direct payment.
				    		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								sureBt.callOnClick();
							}
				    	}).setPositiveButton("忘记密码", new DialogInterface.OnClickListener(){
				    		@Override
							public void onClick(DialogInterface dialog, int which) {
				    			Intent intent = new Intent(mContext,SetPayPasswordStepOneActivity.class);
				    			PasswordOperationalStateActivity.returnActivity = ConsumerCashierActivity.class;
				    			ConsumerCashierActivity.this.startActivity(intent);
							}
				    	}).show();
					} else if(result.code == ResponseResult.FAIL_PASSWORD_THREE_TIME) {
						new android.app.AlertDialog.Builder(mContext)
						.setTitle("温馨提示")
						.setMessage(result.message)
						.setCancelable(false)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();								
							}
						}).setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(mContext,SetPayPasswordStepOneActivity.class);
				    			PasswordOperationalStateActivity.returnActivity = ConsumerCashierActivity.class;
				    			ConsumerCashierActivity.this.startActivity(intent);
							}
						}).show();
					} else {
						CommonUtil.showToast(mContext, result.message);
					}
				}
			});
		}
	}

	/**
	 * Stores the dialog in the shared field so the listeners from getPayViewDialog can close it.
	 */
	private void showPayPasswordDialog() {
		payPasswordDialog = new PayPasswordDialog(this, getPayViewDialog());
		payPasswordDialog.show();
	}

	@Override
	public void addListeners() {
		rechargeTv.setOnClickListener(rechargeClickListener);
		rechargeTv.setOnClickListener(rechargeClickListener);
		topBar.setTopBarClickListener(topListener);
		sureBt.setOnClickListener(sureClickListener);
		// Opening the switch sends flag 1 and closing it sends 0 through setNoPasswordFlag.
		slideSwitch.setSlideListener(new SlideSwitch.SlideListener() { //用于监听开关事件
			
			@Override
			public void open() {
				setNoPasswordFlag(1);
			}
			
			@Override
			public void close() {
				setNoPasswordFlag(0);
			}
		});
	}
}
