/*
 * Shows the signed-in user's phone number with its middle digits masked. Tapping the change button
 * opens a pay-password dialog. The entered password is sent to the server for validation, and only
 * a success response starts ChangeMobileActivity. initData uses the views found by initViews, so
 * it must run after it. The token it reads from the USER_INFO preferences is reused for the
 * validation request.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;

import java.util.HashMap;

public class MobileMsgActivity extends QkActivity{
	private Context context;
	private TopbarView topbar;
	private Button  changeButton;
	private TextView mobileText;
	private PayPasswordDialog payDialog;
	/**
	 * Read once in initData and reused for every password check, so a token stored later while
	 * this screen is open is not picked up.
	 */
	private String token;
	
	@Override
	public void initViews() {
		super.initViews();
		topbar=(TopbarView) findViewById(R.id.tbv_top);
		mobileText=(TextView) findViewById(R.id.tv_moble);
		changeButton=(Button) findViewById(R.id.btn_change_moblie);
	}

	@Override
	public void initData() {
		super.initData();
		context=this;
		token=PrefsStore.getString2("USER_INFO", context, "token");
		topbar.setTopbarTitle("更换手机号");
		topbar.setTopBarClickListener(new ButtonClickListener(){

			@Override
			public void leftButtonClick() {
				MobileMsgActivity.this.finish();
			}

			@Override
			public void rightButtonClick() {
			}
		});
		// Masks the fourth to seventh digits: "12345678901" becomes "123****8901". The substring
		// bounds need at least 11 characters, and a null value leaves the text view as the layout
		// set it.
		String mobile=PrefsStore.getString2("USER_INFO", context, "user_mobile");
		if(mobile != null) {
			mobile=mobile.substring(0,3)+"****"+mobile.substring(7,11);
			mobileText.setText(mobile);
		}
	}
	
	@Override
	public void addListeners() {
		super.addListeners();
		changeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPayDialog();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_update_phone_number1;
	}
	
	private void showPayDialog() {
		// A new dialog is built on every tap. The listener callbacks below dismiss it and set the
		// field back to null.
		payDialog = new PayPasswordDialog(this, getPayViewDialog());
		payDialog.show();
	}
	
	protected View getPayViewDialog() {
		return PayPasswordView.getInstance("", this, new PayPasswordView.OnPayListener() {
			
			@Override
			public void onPayFinish(String pswd_str) {
				// The dialog is closed and released before the server check, so a failed check
				// leaves no dialog open and the user taps the button again to retry.
				payDialog.dismiss();
				payDialog=null;
				verifyPayPassword(pswd_str);
			}
			
			@Override
			public void onCancelPay() {
				payDialog.dismiss();
				payDialog=null;
			}

			@Override
			public void onForgotPassword() {
				// Reuses this activity's own intent, so any extras it was started with travel on
				// to SetPayPasswordStepOneActivity. setClass changes only the target, and the
				// static returnActivity is set to MainActivity before the start.
				Intent intent=getIntent();
				intent.setClass(context, SetPayPasswordStepOneActivity.class);
				PasswordOperationalStateActivity.returnActivity = MainActivity.class;
				startActivity(intent);
			}
		}).getView();
	}
	
	/**
	 * 校验支付密码
	 */
	private void verifyPayPassword(final String password) {
		// Without a network nothing is sent and no message is shown.
		if (CommonUtil.isNetworkAvailable(context)) {
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.validatePaymentPasswordPath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", token);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("PaymentPassword", password);
			requestSender.post(AppPaths.Logs.logDir,"qk_api_log.txt", url, params, headers, new ResponseCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					// On success the password just verified is passed on as the "payPassword"
					// extra, and this screen stays underneath. Any other code shows the server's
					// message as a toast.
					if (result.code == ResponseResult.SUCESS_CODE) {
						Intent intent=new Intent(context,ChangeMobileActivity.class);
						intent.putExtra("payPassword", password);
						startActivity(intent);
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
}
