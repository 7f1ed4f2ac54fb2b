/*
 * Second step of company registration. It greets the company named in the RegCompanyEntity extra,
 * shows the mobile number the code was sent to, and runs a 60-second resend countdown. Resending
 * calls CheckRegNumberForRegister. Submitting posts the entered code to
 * CheckVerifyCodeForRegister; on success it parses the data into the static companyRegInfo and
 * forwards the incoming intent to ConfirmCompanyInfoActivity. canResend and countDownTimer
 * together gate the resend button, and addListeners starts the countdown once on entry as if a
 * code had just been sent.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.CompanyRegInfo;
import com.qk365.qkpay.entity.RegCompanyEntity;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;
import java.util.Map;

public class CompanyInfoCheckedActivity extends QkActivity {
	private Context context;
	private TopbarView topbar;
	private Button nextButton;
	private TextView welcomeText;
	private Button sendCodeButton;
	private EditText codeInput;
	private boolean canResend = true;
	private String regNumber;
	private RegCompanyEntity companyEntity;
	private TextView sendMobileText;
	/**
	 * This public static field holds the last successful verification data, shared beyond this
	 * instance.
	 */
	public static CompanyRegInfo companyRegInfo;
	/**
	 * The interval is 1 ms, and each tick shows whole seconds left, so 45,300 ms left shows "45秒".
	 * The callbacks use sendCodeButton and context, so the timer must only start after initViews
	 * and initData have set them.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1) {
		@Override
		public void onTick(long l) {
			sendCodeButton.setText(l / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			canResend = true;
			sendCodeButton.setText("重新发送");
			sendCodeButton.setBackgroundResource(R.drawable.blue_rect_selector);
			sendCodeButton.setTextColor(context.getResources().getColor(R.color.white));
		}
	};

	@Override
	public void initViews() {
		topbar = (TopbarView) this.findViewById(R.id.tbv_top);
		nextButton = (Button) this.findViewById(R.id.btn_next);
		welcomeText = (TextView) this.findViewById(R.id.tv_welcome);
		sendCodeButton = (Button) this.findViewById(R.id.btn_send_code);
		codeInput = (EditText) this.findViewById(R.id.et_code);
		sendMobileText = (TextView) this.findViewById(R.id.tv_send_mobile);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initData() {
		context = this;
		// getExtras() must not be null here; a missing "RegNumber" becomes "".
		regNumber = this.getIntent().getExtras().getString("RegNumber", "");
		companyEntity = (RegCompanyEntity) this.getIntent().getExtras()
				.getSerializable("RegCompanyEntity");
		topbar.setTopbarTitle("信息校验");
		topbar.setTopBarClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonClick() {

			}

			@Override
			public void leftButtonClick() {
				CompanyInfoCheckedActivity.this.finish();
			}
		});
		if (companyEntity != null) {
			if (companyEntity.getCompanyName() != null) {
				welcomeText.setText(Html.fromHtml("尊敬的<font color='blue'>"
						+ companyEntity.getCompanyName() + "</font>"));
			}
			if (companyEntity.getMobile() != null) {
				sendMobileText.setText("短信验证码已发送至"
						+ companyEntity.getMobile());
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_company_info_checked;
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so that pending ticks stop touching this activity's views
		// once it is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void addListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an empty field is rejected; whitespace still goes to the server.
				if (codeInput.getText().toString().equals("")) {
					CommonUtil.showToast(context, "验证码不能为空");
				} else {
					submitVerifyCode();
				}
			}
		});

		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// canResend blocks further requests until onFinish sets it back after 60 seconds.
				if (canResend) {
					canResend = false;
					countDownTimer.start();
					sendCodeButton
							.setBackgroundResource(R.drawable.gray_rect_selector);
					sendCodeButton.setTextColor(context.getResources().getColor(
							R.color.gray));
					checkRegNumber();
				}
			}
		});

		// The countdown starts on entry, treating the code as already sent by the previous screen.
		canResend = false;
		countDownTimer.start();
		sendCodeButton.setBackgroundResource(R.drawable.gray_rect_selector);
		sendCodeButton.setTextColor(context.getResources().getColor(R.color.gray));
	}

	private void submitVerifyCode() {
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(context);
			String url = ServerConfig.getInstance().getApiUrl()
					+ "/api/Company/CheckVerifyCodeForRegister";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("CompanyRegNumber", regNumber);
			params.put("VerifyCode", codeInput.getText().toString());
			Map<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
					url, params, headers, new ResponseCallback() {
						@Override
						public void onResult(ResponseResult responseResult) {
							dissmissProgressDialog();
							if (responseResult.code == ResponseResult.SUCESS_CODE) {
								companyRegInfo = JSON.parseObject(
										responseResult.data, CompanyRegInfo.class);
								// Reusing the incoming intent passes RegNumber and
								// RegCompanyEntity on. CompanyRegNumber and VerifyCode are added
								// only when companyEntity is not null.
								Intent intent = getIntent();
								intent.setClass(context,
										ConfirmCompanyInfoActivity.class);
								if (companyEntity != null) {
									intent.putExtra("CompanyRegNumber", regNumber);
									intent.putExtra("VerifyCode", codeInput.getText()
											.toString());
								}
								startActivity(intent);
							} else {
								CommonUtil.showToast(context, responseResult.message);
							}
						}
					});
		}
	}

	private void checkRegNumber() {
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(context);
			String url = ServerConfig.getInstance().getApiUrl()
					+ "/api/Company/CheckRegNumberForRegister";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("RegNumber", regNumber);
			Map<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
					url, params, headers, new ResponseCallback() {
						@Override
						public void onResult(ResponseResult responseResult) {
							dissmissProgressDialog();
							// A failure shows the response's data rather than its message, and
							// success shows nothing. The countdown keeps running either way, even
							// when no request was sent for lack of a network.
							if (responseResult.code != ResponseResult.SUCESS_CODE) {
								CommonUtil.showToast(context, responseResult.data);
							}
						}
					});
		}
	}
}
