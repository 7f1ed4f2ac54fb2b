/*
 * Collects a new payment password twice, once in each of two fields, through a PayPasswordDialog
 * pad. It checks that both entries match and have at least six characters, then posts the password
 * to the server with the stored token. On success it stores reg_status 2 and the server's
 * MustRegHuarui value in USER_INFO prefs. If the launching intent carried a password, it also logs
 * in again in the background. It then fetches settings from the pay server, merges them into the
 * cached tip_message and starts the next screen. Leaving the screen is blocked from both the top
 * bar and the system back key, and the bind-card dialog routes to bank card binding, the
 * confirmation screen or the main screen.
 */
package com.qk365.qkpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ConfigMessage;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.LoginHelper;
import com.qk365.qkpay.login.LoginNavigator;
import com.qk365.qkpay.entity.UserInfo;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;
import com.qk365.qkpay.widget.ChooseBindCardTypeDialog;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;

import java.util.HashMap;
import java.util.List;

public class CreatePayPasswordActivity extends QkActivity implements View.OnClickListener {

	private TopbarView topbarView;
	private TextView passwordText;
	private TextView confirmPasswordText;
	private Button sureButton;
	/**
	 * Assigned in initData; the listeners, dialogs and response callbacks all use it as their
	 * context.
	 */
	private Activity activity;
	private TextView tipText; // 提示信息
	/**
	 * Points at the pad dialog that is open; it is set to null when the pad finishes or is
	 * cancelled, and a new one is built on each field tap.
	 */
	private PayPasswordDialog payPasswordDialog;
	private boolean isFromThird = false;
	/**
	 * Built on the first bindCard call and reused after that.
	 */
	private ChooseBindCardTypeDialog bindCardTypeDialog;

	ButtonClickListener topbarListener = new ButtonClickListener() {
		@Override
		public void rightButtonClick() {

		}

		// Shows the same toast as onBackPressed instead of closing, so the top bar cannot leave
		// the screen either.
		@Override
		public void leftButtonClick() {
			CommonUtil.showToast(activity, "设置支付密码不可返回");
		}
	};

	@Override
	public void initViews() {
		topbarView = (TopbarView) findViewById(R.id.tbv_top);
		passwordText = (TextView) findViewById(R.id.et_password);
		confirmPasswordText = (TextView) findViewById(R.id.et_confirm_password);
		sureButton = (Button) findViewById(R.id.btn_sure);
		topbarView.setTopbarTitle(getString(R.string.set_pay_password));
		tipText = (TextView) findViewById(R.id.tv_tip);
	}

	/**
	 * Does not call super, so the system back key never finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		CommonUtil.showToast(activity, "设置支付密码不可返回");
	}

	@Override
	public void initData() {
		activity = this;
		topbarView.setTopbarTitle("");
		isFromThird = getIntent().getBooleanExtra("ISFROMTHIRD", false);
	}

	/**
	 * 提交新的支付密码
	 *
	 * @param password
	 *
	 */
	private void submitNewPassword(String password) {
		// Without a network nothing is sent and no message is shown.
		if (CommonUtil.isNetworkAvailable(activity)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.setPaymentPasswordPath;
			RequestSender requestSender = new RequestSender(activity);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("NewPassword", password);
			HashMap<String, Object> headers = new HashMap<String, Object>();
			// The token stored in USER_INFO is sent unchanged as the Authorization header.
			headers.put("Authorization", PrefsStore.getString2("USER_INFO", this, "token"));
			headers.put("Host", "");

			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers,
					new ResponseCallback() {
						@Override
						public void onResult(ResponseResult response) {
							// Dismissed before the branch, so the dialog closes on both the
							// success and the failure paths.
							dissmissProgressDialog();
							// A JSON parse or cast failure is only printed, which leaves the user
							// on this screen with no message.
							try {
								if (response.code == ResponseResult.SUCESS_CODE) {
									HashMap<String, Object> dataMap = (HashMap<String, Object>) JSON.parseObject(response.data,
											HashMap.class);
									String mustRegHuarui = (String) dataMap.get("MustRegHuarui");

									// 保存注册状态
									PrefsStore.putInt("USER_INFO", activity, "reg_status", 2);
									PrefsStore.putString("USER_INFO", activity, "MustRegHuarui", mustRegHuarui);
									String mobile = PrefsStore.getString2("USER_INFO", activity,
											"user_mobile");
									DbHelper.putBoolean(activity, "", true);
									ProviderUtil.saveUserLogin(activity, mobile);

									String userMobile = PrefsStore.getString2("USER_INFO", activity,
											"user_mobile");
									// This local shadows the submitted payment password; it reads
									// the password extra from the launching intent.
									String password = activity.getIntent().getStringExtra("password");
									// The re-login runs only when both the stored mobile and the
									// extra are non-empty. Nothing waits for its response, so it
									// runs alongside the settings request below.
									if (!CommonUtil.isEmpty(userMobile) && !CommonUtil.isEmpty(password)) {
										login(userMobile, password);
									}

									// Navigation happens inside the settings response, so the next
									// screen starts only after that reply arrives.
									loadSettingsAndNavigate(getApplicationContext(), mustRegHuarui);
								} else {
									CommonUtil.showToast(activity, response.message);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_password;
	}

	@Override
	public void addListeners() {
		topbarView.setTopBarClickListener(topbarListener);
		sureButton.setOnClickListener(this);
		passwordText.setOnClickListener(payPasswordClickListener);
		confirmPasswordText.setOnClickListener(payPasswordClickListener);
	}

	/**
	 * Returns true only when both entries are non-empty, both have at least six characters, and
	 * they are equal. If either entry is shorter than six, the tip is cleared and false is
	 * returned with no message. For example, "12345"/"12345" gives false with an empty tip, while
	 * "123456"/"123457" shows the mismatch text.
	 */
	private boolean checkPassword(String password, String confirmPassword) {
		boolean isPass = false;
		if (CommonUtil.isEmpty(password)) {
			tipText.setText(getString(R.string.pay_password_is_not_empty));
		} else if (CommonUtil.isEmpty(confirmPassword)) {
			tipText.setText(getString(R.string.confirm_pay_password_is_not_empty));
		} else if (password.length() >= 6 && confirmPassword.length() >= 6) {
			if (!password.equals(confirmPassword)) {
				tipText.setText("两次密码输入不一致");
			} else {
				isPass = true;
			}
		} else {
			tipText.setText("");
		}
		return isPass;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure:
				String password = passwordText.getText().toString();
				String confirmPassword = confirmPasswordText.getText().toString();
				boolean isPass = checkPassword(password, confirmPassword);
				if (isPass) {
					submitNewPassword(password);

				}
				break;

			default:
				break;
		}
	}

	/**
	 * Opens the bind-card type dialog whatever bind_type holds.
	 */
	private void goToBindCard(String bind_type) {
		bindCard();

	}

	protected void bindCard() {
		// setCanceledOnTouchOutside(false) stops outside taps from closing the dialog, and the
		// isShowing check prevents showing it twice.
		if (bindCardTypeDialog == null) {
			bindCardTypeDialog = new ChooseBindCardTypeDialog(this);
			bindCardTypeDialog.setCanceledOnTouchOutside(false);
			bindCardTypeDialog.setOnChooseListener(chooseBindCardListener);
		}
		if (!bindCardTypeDialog.isShowing()) {
			bindCardTypeDialog.show();
		}
	}

	/**
	 * Clears the tip and the tapped field, then opens a new pad that writes its result back into
	 * that same field.
	 */
	private View.OnClickListener payPasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			tipText.setText("");
			((TextView) v).setText("");
			payPasswordDialog = new PayPasswordDialog(activity, getPayViewDialog(v));
			payPasswordDialog.show();
		}

	};

	/**
	 * clickedView is captured so that onPayFinish fills whichever field opened the pad. Both
	 * finish and cancel dismiss the dialog and set the shared field to null.
	 */
	protected View getPayViewDialog(final View clickedView) {
		PayPasswordView payPasswordView = PayPasswordView.getInstance("", this, false, new PayPasswordView.OnPayListener() {

			@Override
			public void onPayFinish(String password) {
				if (payPasswordDialog != null) {
					payPasswordDialog.dismiss();
				}
				payPasswordDialog = null;
				((TextView) clickedView).setText(password);
			}

			@Override
			public void onForgotPassword() {
			}

			@Override
			public void onCancelPay() {

				if (payPasswordDialog != null) {
					payPasswordDialog.dismiss();
				}
				payPasswordDialog = null;

			}
		});

		return payPasswordView.getView();
	}

	// 设置信息
	private void loadSettingsAndNavigate(final Context context, final String mustRegHuarui) {
		// Without a network no settings are fetched and no next screen is started.
		if (CommonUtil.isNetworkAvailable(context)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getPayUrl() + "/api/Setting/getitems";
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Authorization", PrefsStore.getString2("USER_INFO", activity, "token"));

			requestSender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, null, headers,
					new ResponseCallback() {
						@Override
						public void onResult(ResponseResult response) {
							dissmissProgressDialog();
							// Settings errors are only logged; the navigation step below runs
							// either way.
							if (response.code == ResponseResult.SUCESS_CODE) {
								try {
									HashMap<String, Object> dataMap = (HashMap<String, Object>) JSON
											.parseObject(response.data, HashMap.class);
									List<ConfigMessage> items = JSON.parseArray(dataMap.get("Settings").toString(),
											ConfigMessage.class);
									TipMessage tipMessage = LoginHelper.buildTipMessage(context, items);
									TipMessage oldTipMessage = PrefsStore.getObject("USER_INFO", activity,
											"tip_message", TipMessage.class);
									// Errors stored in a previously cached tip_message carry over
									// into the new message.
									if (oldTipMessage != null && oldTipMessage.getErrors() != null && oldTipMessage.getErrors().size() > 0) {
										tipMessage.setErrors(oldTipMessage.getErrors());
									}

									// When only the cached message has a flag, AppPaths.enabled
									// takes the new message's value. When the new message has a
									// flag, the second check assigns it.
									if (oldTipMessage != null && oldTipMessage.getEnableGrpc() != null) {
										AppPaths.enabled = tipMessage.getEnableGrpc();
									}
									if (tipMessage != null && tipMessage.getEnableGrpc() != null) {
										AppPaths.enabled = tipMessage.getEnableGrpc();
									}
									// The merged message replaces the cached tip_message.
									PrefsStore.putObject("USER_INFO", activity, "tip_message", tipMessage);
								} catch (Exception e) {
									Log.i("CreatePayPasswordActivity", "");
								}
							} else {
								Log.i("CreatePayPasswordActivity", "");
							}

							// An empty MustRegHuarui opens ConfirmPersonalMsgActivity and passes
							// the value along.
							if (mustRegHuarui.equals("")) {
								startActivity(new Intent(activity, ConfirmPersonalMsgActivity.class)
										.putExtra("MustRegHuarui", mustRegHuarui));

							} else {
								if (mustRegHuarui.equals("")) {
									goToBindCard(mustRegHuarui);
								}

							}
						}
					});
		}
	}

	/**
	 * Requests a token using the mobile, password, device type and IMEI. On success the session is
	 * saved with the token prefixed by "bearer ". A failed login is dropped silently.
	 */
	public void login(final String loginName, final String password) {
		if (CommonUtil.isNetworkAvailable(activity)) {
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.tokenPath;
			RequestSender requestSender = new RequestSender(activity);
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			params.put("LoginName", loginName);
			params.put("Password", password);
			params.put("DeviceType", "android");
			params.put("Imei", CommonUtil.getImei(activity));
			headers.put("Host", "");

			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers,
					new ResponseCallback() {
						@Override
						public void onResult(ResponseResult response) {
							boolean isFromThird = activity.getIntent().getBooleanExtra("ISFROMTHIRD", false);
							if (response.code == ResponseResult.SUCESS_CODE) {
								UserInfo userInfo = JSON.parseObject(response.data, UserInfo.class);
								LoginNavigator.saveLoginSession(loginName, userInfo, "bearer " + response.token,
										activity);

							}
						}
					});
		}
	}

	/**
	 * The bank card and account choices reuse this screen's intent, so all of its extras go to the
	 * next screen. Neither choice finishes this screen; only onCancel does, and it opens
	 * MainActivity with register_success set.
	 */
	private ChooseBindCardTypeDialog.OnChooseListener chooseBindCardListener = new ChooseBindCardTypeDialog.OnChooseListener() {

		@Override
		public void onChooseBankCard() {
			Intent intent = getIntent();
			intent.setClass(activity, BindBankCardActivity.class);
			intent.putExtra("bind_or_rebind_bank_flag", 1);
			startActivity(intent);
			// Sets the static MainActivity destination only after startActivity has been called.
			BindBankCardActivity.skipActivityClass = MainActivity.class;

		}

		@Override
		public void onChooseHuaRuiEAccount() {
			Intent intent = getIntent();
			intent.setClass(activity, ConfirmPersonalMsgActivity.class);
			// Here the static destination is set on SignConfirmActivity, not on the screen that is
			// started.
			SignConfirmActivity.skipActivityClass = MainActivity.class;
			startActivity(intent);
		}

		@Override
		public void onCancel() {
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("register_success", true);
			startActivity(intent);
			finish();
		}
	};

}
