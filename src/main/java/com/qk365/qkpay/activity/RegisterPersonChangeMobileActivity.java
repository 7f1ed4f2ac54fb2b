/*
 * Lets a signed-in user move their account to a new mobile number in two server round trips. The
 * send-code button checks the typed number, then posts it with the stored token and the payment
 * password from the launching intent; on success a 60-second countdown locks the button. The
 * submit button posts the number and the typed code; on success the new number is saved locally
 * and the result page opens. Both requests share the token read in initData, and every local error
 * goes to one shared error view that any edit of the phone field clears.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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

public class RegisterPersonChangeMobileActivity extends QkActivity{
	private TopbarView topBar;
	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageView clearCodeImage;
	private TextView codeErrorView;
	private Button sendCodeButton;
	private Button submitButton;
	private Context context;
	/**
	 * Auth token from the USER_INFO preferences, sent as the Authorization header on both
	 * requests.
	 */
	private String token;
	/**
	 * Defaults to an empty string when the extra is absent; only the send-code request carries it.
	 */
	private String payPassword;

	@Override
	public int getLayoutId() {
		return R.layout.activity_update_phone_number2;
	}

	@Override
	public void initViews() {
		super.initViews();
		this.topBar  = (TopbarView)findViewById(R.id.tbv_top);
		this.phoneEdit = (EditText)findViewById(R.id.phone_et);
		this.codeEdit = (EditText)findViewById(R.id.code_et);
		this.clearCodeImage = (ImageView)findViewById(R.id.clear_code_bt);
		this.codeErrorView = (TextView)findViewById(R.id.code_error_warn);
		this.sendCodeButton = (Button)findViewById(R.id.send_code_bt);
		this.submitButton = (Button)findViewById(R.id.submit_bt);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initData() {
		super.initData();
		this.context = this;
		this.token = PrefsStore.getString2("USER_INFO", context, "token");
		// The launching intent must carry an extras bundle for this call to work.
		this.payPassword = getIntent().getExtras().getString("payPassword", "");
		this.topBar.setTopbarTitle("更换手机号");
		this.topBar.setTopBarClickListener(new ButtonClickListener() {

			@Override
			public void leftButtonClick() {
				RegisterPersonChangeMobileActivity.this.finish();
			}

			@Override
			public void rightButtonClick() {

			}
		});
	}

	@Override
	public void addListeners() {
		super.addListeners();
		this.clearCodeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterPersonChangeMobileActivity.this.codeEdit.setText("");
			}
		});
		this.sendCodeButton.setOnClickListener(sendCodeListener);
		this.phoneEdit.addTextChangedListener(textWatcher);
		this.submitButton.setOnClickListener(submitListener);
	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so its callbacks no longer restyle the button once the
		// activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	View.OnClickListener submitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final String phone = RegisterPersonChangeMobileActivity.this.phoneEdit.getText().toString();
			final String code = RegisterPersonChangeMobileActivity.this.codeEdit.getText().toString();
			// Only an empty code is caught here; the mobile is sent as typed and the server judges
			// both values.
			if (code.equals("")) {
				RegisterPersonChangeMobileActivity.this.codeErrorView.setText("验证码不能为空");
				return;
			}
			
			RegisterPersonChangeMobileActivity.this.verifyAndChangeMobile(phone, code);
		}
	};
	View.OnClickListener sendCodeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final String phone = RegisterPersonChangeMobileActivity.this.phoneEdit.getText().toString();
			// validateMobile writes its own message on failure, so no request is made.
			if (RegisterPersonChangeMobileActivity.this.validateMobile(phone)) {
				RegisterPersonChangeMobileActivity.this.requestVerifyCode(phone);
			}
		}
	};
	// 60-second countdown that locks the send-code button until a new code may be requested
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long arg0) {
			// Every tick disables and restyles the button. The label shows whole seconds left by
			// integer division, e.g. 45300 ms left gives "45秒".
			RegisterPersonChangeMobileActivity.this.sendCodeButton.setEnabled(false);

			RegisterPersonChangeMobileActivity.this.sendCodeButton
					.setBackgroundResource(R.drawable.bg_code_select);
			RegisterPersonChangeMobileActivity.this.sendCodeButton
					.setTextColor(Color.BLACK);
			RegisterPersonChangeMobileActivity.this.sendCodeButton
					.setText(arg0 / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// Restores the enabled state, look and label so a new code can be requested.
			RegisterPersonChangeMobileActivity.this.sendCodeButton.setEnabled(true);
			
			RegisterPersonChangeMobileActivity.this.sendCodeButton
					.setBackgroundResource(R.drawable.bg_btn_login);
			RegisterPersonChangeMobileActivity.this.sendCodeButton
					.setTextColor(Color.WHITE);
			RegisterPersonChangeMobileActivity.this.sendCodeButton
					.setText("获取验证码");
		}
	};
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clears any shown error, including the empty-code message, because both checks share
			// this view.
			RegisterPersonChangeMobileActivity.this.codeErrorView.setText("");
		}
	};
	/**
	 * Returns false after setting a message for null or empty input, or for input that
	 * CommonUtil.isMobileNumber rejects; otherwise returns true.
	 */
	private boolean validateMobile(String mobile){
		if (mobile==null||mobile.equals("")) {
			RegisterPersonChangeMobileActivity.this.codeErrorView.setText("请输入手机号");
			return false;
		}else{
			if (!CommonUtil.isMobileNumber(mobile)) {
				RegisterPersonChangeMobileActivity.this.codeErrorView.setText("手机号格式有误");
				return false;
			}
		}
		return true;
	}
	private void requestVerifyCode(final String mobile){
		// With no network, nothing is sent and no message appears.
		if (CommonUtil.isNetworkAvailable(this.context)) {
			final String verifyCodeUrl = ServerConfig.getInstance().getApiUrl()+ ApiPaths.sendChangeMobileCodePath;
			RequestSender verifyCodeSender = new RequestSender(context);
			final HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", this.token);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("PaymentPassword", this.payPassword);
			params.put("Mobile", mobile);
			// The log directory and file name are passed to RequestSender along with the URL, body
			// and headers.
			verifyCodeSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",verifyCodeUrl, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult rs) {
					if (rs.code==ResponseResult.SUCESS_CODE) {
						// The countdown starts only after the server accepts. A failure shows the
						// server's message and leaves the button usable.
						timer.start();
					}else {
						CommonUtil.showToast(context, rs.message);
					}
				}
			});
		}
	}
	/**
	 * Submits the mobile and code for checking. The mobile is captured final so the callback can
	 * save it.
	 */
	private void verifyAndChangeMobile(final String mobile,String code){
		if (CommonUtil.isNetworkAvailable(this.context)) {
			final String verifyUrl = ServerConfig.getInstance().getApiUrl()+ ApiPaths.checkChangeMobileCodePath;
			RequestSender verifyCodeSender = new RequestSender(context);
			final HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", this.token);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("Mobile", mobile);
			params.put("VerifyCode", code);
			verifyCodeSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",verifyUrl, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult rs) {
					if (rs.code==ResponseResult.SUCESS_CODE) {
						// On success the new number is stored both in preferences and through
						// ProviderUtil before the result page opens. This activity is not finished
						// here.
						PrefsStore.putString("USER_INFO",context,"user_mobile",mobile);
						ProviderUtil.saveUserLogin(RegisterPersonChangeMobileActivity.this.context,mobile);
						Intent intent = new Intent(RegisterPersonChangeMobileActivity.this.context,ChangeMobileResultActivity.class);
						startActivity(intent);
					}else {
						CommonUtil.showToast(context, rs.message);
					}
				}
			});
		}
	}
}
