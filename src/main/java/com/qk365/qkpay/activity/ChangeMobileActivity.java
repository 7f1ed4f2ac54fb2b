/*
 * Changes the account's mobile number in two server steps. sendVerifyCode posts the new number
 * with the payment password from the launching Intent, and on success starts a 60-second resend
 * countdown. submitMobileChange then posts the number with the entered code. On success the number
 * is stored in USER_INFO preferences and through ProviderUtil, and the result screen opens. Both
 * requests send the token read in initData, and errors appear either in the single codeErrorWarn
 * label or as toasts.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;

import java.util.HashMap;

public class ChangeMobileActivity extends QkActivity {

	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageView clearCodeButton;
	private TextView codeErrorWarn;
	private Button sendCodeButton;
	private Button submitButton;
	private Context context;
	private String token;
	/**
	 * Read from the extras under payPassword and sent only with the code request.
	 */
	private String payPassword;

    private TopbarView topbar;

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();
			// Only an empty code blocks submission; the phone field is not validated again at this
			// step.
			if(code.equals("")){
				codeErrorWarn.setText("验证码不能为空");
				return;
			}

			if(!CommonUtil.isEmpty(code)){
				codeErrorWarn.setText("");
			}
			submitMobileChange(phone,code);
		}
	};

	View.OnClickListener sendCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = phoneEdit.getText().toString();

			if (!isValidPhone(phone)) {
				return;
			}

			sendVerifyCode(phone);
		}
	};

	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling the button on every tick keeps it locked for the whole 60 seconds. The
			// label shows whole seconds, so 42700 ms left gives 42秒.
			sendCodeButton.setEnabled(false);
			sendCodeButton.setBackgroundResource(R.drawable.bg_code_select);
			sendCodeButton.setTextColor(Color.BLACK);
			sendCodeButton.setText(millisUntilFinished/1000 + "秒");
		}

		@Override
		public void onFinish() {
			sendCodeButton.setEnabled(true);
			sendCodeButton.setBackgroundResource(R.drawable.bg_btn_login);
			sendCodeButton.setTextColor(Color.WHITE);
			sendCodeButton.setText("获取验证码");
		}
	};

	@Override
	public void initViews() {
		super.initViews();
        topbar = (TopbarView) findViewById(R.id.tbv_top);
		phoneEdit = (EditText) findViewById(R.id.phone_et);
		codeEdit = (EditText) findViewById(R.id.code_et);
		clearCodeButton = (ImageView) findViewById(R.id.clear_code_bt);
		codeErrorWarn = (TextView) findViewById(R.id.code_error_warn);
		sendCodeButton = (Button) findViewById(R.id.send_code_bt);
		submitButton = (Button) findViewById(R.id.submit_bt);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initData() {
		super.initData();
		context = this;
		token = PrefsStore.getString2("USER_INFO",context,"token");
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the Intent has no extras, so this screen must be started
		// with a bundle. A missing payPassword key becomes an empty string.
		payPassword = bundle.getString("payPassword","");
        topbar.setTopbarTitle("更换手机号");
        topbar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {

            }
        });
	}

	@Override
	public void addListeners() {
		super.addListeners();

		clearCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeEdit.setText("");
			}
		});

		sendCodeButton.setOnClickListener(sendCodeListener);
		phoneEdit.addTextChangedListener(textWatcher);
		submitButton.setOnClickListener(submitListener);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_update_phone_number2;
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Writes the reason into codeErrorWarn and returns false for a null, empty or badly formatted
	 * number, so callers only need to return.
	 */
	private boolean isValidPhone(String phone) {
		if (phone == null || phone.equals("")) {
			codeErrorWarn.setText("请输入手机号");
			return false;
		}

		if (!CommonUtil.isMobileNumber(phone)) {
			codeErrorWarn.setText("手机号格式有误");
			return false;
		}

		return true;
	}

	//发送验证码
	private void sendVerifyCode(final String phone){
		// Without network nothing is sent and no message appears. The countdown that locks the
		// button starts only after the server accepts the request, so the button stays clickable
		// while the request is pending.
		if(CommonUtil.isNetworkAvailable(context)){
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.sendChangeMobileCodePath;
			RequestSender biz = new RequestSender(context);
			HashMap<String, Object> param = new HashMap<>();
			HashMap<String, Object> header = new HashMap<>();
			header.put("Host", "");
			header.put("Authorization",token);
			param.put("PaymentPassword", payPassword);
			param.put("Mobile", phone);
			biz.post(AppPaths.Logs.logDir, "qk_api_log.txt",url, param, header, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult responseResult) {
					if(responseResult.code == ResponseResult.SUCESS_CODE){
						timer.start();
					}else{
						CommonUtil.showToast(context,responseResult.message);
					}
				}
			});
		}
	}

	//提交更换手机号
	private void submitMobileChange(final String mobile, String verifyCode){
		if(CommonUtil.isNetworkAvailable(context)){
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.checkChangeMobileCodePath;
			RequestSender biz = new RequestSender(context);
			HashMap<String, Object> param = new HashMap<>();
			HashMap<String, Object> header = new HashMap<>();
			header.put("Host", "");
			header.put("Authorization",token);
			param.put("Mobile", mobile);
			param.put("VerifyCode", verifyCode);
			biz.post(AppPaths.Logs.logDir, "qk_api_log.txt",url, param, header, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult responseResult) {
					if(responseResult.code == ResponseResult.SUCESS_CODE){
						// On success the new number replaces user_mobile in USER_INFO and is saved
						// through ProviderUtil before the result screen starts; this screen is
						// left open.
						PrefsStore.putString("USER_INFO", context, "user_mobile", mobile);
						ProviderUtil.saveUserLogin(context,mobile);
						Intent intent = new Intent(context,ChangeMobileResultActivity.class);
						startActivity(intent);
					}else{
						CommonUtil.showToast(context,responseResult.message);
					}
				}
			});
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the phone number clears whatever error is shown, including one about the
			// code.
			codeErrorWarn.setText("");
		}
	};
}
