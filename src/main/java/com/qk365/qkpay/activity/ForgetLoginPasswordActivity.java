/*
 * Resets a login password using a phone number, an SMS code and a new password entered twice.
 * initData needs a RegNoEntity extra: its mobile pre-fills the phone field, and its user type (1
 * or any other value) chooses between two endpoints for both the code send and the reset. Code
 * sends are gated by canSendCode. The flag is cleared after the server accepts a send and set
 * again by a 60-second countdown that also restyles the button; onDestroy cancels any running
 * countdown. After a successful reset, the loginName extra is saved to prefs and this screen's
 * intent is forwarded with the new password to PasswordOperationalStateActivity, and this screen
 * finishes.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.qk365.qkpay.entity.RegNoEntity;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;

/**
 * 忘记登录密码页面
 *
 */
public class ForgetLoginPasswordActivity extends QkActivity {

    private TopbarView topbarView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private EditText loginPasswordEdit;
    private EditText confirmLoginPasswordEdit;
    private TextView verificationTipText;
    private Button commitButton;

    /**
     * Written by the send-code click and read by sendVerifyCode, which takes no parameter, so it
     * must be assigned before that call.
     */
    private String phone;

    private Activity activity;

    boolean isThirdApp;
    /**
     * Required: initData and both request methods dereference it, so the launching intent must
     * carry a regNoEntity extra.
     */
    private RegNoEntity regNoEntity;
    /**
     * Taken from the loginName extra, empty by default, and saved to prefs only after a successful
     * reset.
     */
    private String loginName;
    /**
     * True at start and again after each countdown; false while a countdown runs, which blocks
     * repeat sends.
     */
    private boolean canSendCode; // 是否可以发送验证码
    private SendCodeCountdownTimer sendCodeTimer;

    private ButtonClickListener topBarListener = new ButtonClickListener() {
        @Override
        public void leftButtonClick() {
            ForgetLoginPasswordActivity.this.finish();
        }

        @Override
        public void rightButtonClick() {

        }
    };

    @Override
    public void initViews() {
        topbarView = (TopbarView) findViewById(R.id.top_bar_rl);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        codeEdit = (EditText) findViewById(R.id.code_et);
        sendCodeButton = (Button) findViewById(R.id.send_code_bt);
        loginPasswordEdit = (EditText) findViewById(R.id.login_password_et);
        confirmLoginPasswordEdit = (EditText) findViewById(R.id.confirm_login_password_et);
        verificationTipText = (TextView) findViewById(R.id.verification_password_tv);
        commitButton = (Button) findViewById(R.id.commit_bt);
    }

    @Override
    public int getLayoutId() {
        return R.layout.forget_login_password;
    }

    /**
     * Reads all four fields afresh on each tap; the phone number is the field's current text, not
     * the one captured when the code was sent.
     */
    private View.OnClickListener commitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = codeEdit.getText().toString();
            String loginPassword = loginPasswordEdit.getText().toString();
            String confirmLoginPassword = confirmLoginPasswordEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            boolean boo = validateInputs(phone, loginPassword, confirmLoginPassword, code);

            if (boo) {
                resetPassword(phone, code, loginPassword);
            }
        }
    };

    /**
     * 验证输入框的数据格式
     *
     * @param phone
     * @param newPassword
     * @param againPassword
     * @param code
     * @return
     */
    private boolean validateInputs(String phone, String newPassword, String againPassword, String code) {
        // Checks run in a fixed order and stop at the first failure. Every failure except a
        // mismatch is reported by toast; a mismatch goes into verificationTipText. The phone must
        // have at least 11 characters and pass isMobileNumber. The code only needs to be
        // non-empty. Both passwords need six or more characters before they are compared.
        boolean boo = false;
        if (CommonUtil.isEmpty(phone)) {
            CommonUtil.showToast(activity, "手机号不能为空");
        } else if (phone.length() < 11) {
            CommonUtil.showToast(activity, "手机号格式不对");
        } else if (!CommonUtil.isMobileNumber(phone)) {
            CommonUtil.showToast(ForgetLoginPasswordActivity.this, "手机号格式不正确");
        } else if (CommonUtil.isEmpty(newPassword)) {
            CommonUtil.showToast(activity, getString(R.string.login_password_is_not_empty));
        } else if (CommonUtil.isEmpty(againPassword)) {
            CommonUtil.showToast(activity, getString(R.string.confirm_login_password_is_not_empty));
        } else if(CommonUtil.isEmpty(code)) {
            CommonUtil.showToast(activity, getString(R.string.code_is_not_empty));
        } else if(newPassword.length() < 6) {
            CommonUtil.showToast(activity, "");
        } else if(againPassword.length() < 6) {
            CommonUtil.showToast(activity, "");
        } else if (!newPassword.equals(againPassword)) {
            verificationTipText.setText(getString(R.string.login_password_is_not_match));
        } else {
            boo = true;
        }
        return boo;
    }

    /**
     * 验证手机号
     *
     * @param phone
     * @return
     */
    private boolean validatePhone(String phone) {
        // Applies the same phone rules as validateInputs; for example, a 10-character entry fails
        // at the length check with a toast.
        boolean boo = false;
        if (CommonUtil.isEmpty(phone)) {
            CommonUtil.showToast(activity, "输入手机号不能为空");
        } else if (phone.length() < 11) {
            CommonUtil.showToast(activity, "手机号格式不对");
        } else if (!CommonUtil.isMobileNumber(phone)) {
            CommonUtil.showToast(ForgetLoginPasswordActivity.this, "手机号格式不正确");
        } else {
            boo = true;
        }
        return boo;
    }

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phone = phoneEdit.getText().toString();
            // Validation runs first, so an invalid number still shows a toast during a countdown,
            // while a valid tap does nothing until canSendCode is true again.
            if (validatePhone(phone) && canSendCode) {
                sendVerifyCode();
            }
        }
    };

    /**
     * 获取验证码
     *
     */
    private void sendVerifyCode() {

        // Without a network nothing is sent and no message is shown.
        if (CommonUtil.isNetworkAvailable(activity)) {

            showProgressDialog(null, "服务正在玩命加载中");
            StringBuilder url = new StringBuilder();
            url.append(ServerConfig.getInstance().getApiUrl());
            // User type 1 uses the ApiPaths route; every other type uses the Company route.
            if (regNoEntity.getUserType() == 1) {
                url.append(ApiPaths.sendResetLoginPasswordCodePath);
            } else {
                url.append("/Api/Company/SendVerifyCodeForResetLoginPassword");
            }
            RequestSender requestSender = new RequestSender(activity);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Mobile", phone);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");

            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
                    url.toString(), params, headers, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult response) {
                            dissmissProgressDialog();
                            if (response.code == ResponseResult.SUCESS_CODE) {
                                // The flag is cleared only after the server accepts the send, so a
                                // failed request can be retried at once.
                                canSendCode = false;
                                // The countdown runs 60000 ms with 1000 ms ticks, showing the
                                // remaining whole seconds until onFinish re-enables sending.
                                sendCodeTimer = new SendCodeCountdownTimer(60000, 1000);
                                sendCodeTimer.start();
                                sendCodeButton.setBackgroundResource(R.drawable.gray_rect_selector);
                                sendCodeButton.setTextColor(activity.getResources()
                                        .getColor(R.color.gray));

                            } else {
                                CommonUtil.showToast(activity, response.message);
                            }
                        }
                    });
        }
    }

    /**
     * 发送修改密碼的请求
     *
     */
    private void resetPassword(String phone, String code, final String password) {

        if (CommonUtil.isNetworkAvailable(activity)) {

            showProgressDialog(null, "");
            String baseUrl = ServerConfig.getInstance().getApiUrl();
            String url = "";
            // Uses the same user-type split as sendVerifyCode, so the code and the reset go to the
            // same group of routes.
            if (regNoEntity.getUserType() == 1) {
                url = baseUrl + ApiPaths.resetLoginPasswordPath;
            } else {
                url = baseUrl + "/Api/Company/ResetLoginPassword";
            }

            RequestSender requestSender = new RequestSender(activity);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Mobile", phone);
            params.put("VerifyCode", code);
            params.put("Password", password);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");

            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
                    url, params, headers, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult response) {
                            dissmissProgressDialog();
                            if (response.code == ResponseResult.SUCESS_CODE) {
                                // The saved name comes from the intent extra, not from the phone
                                // number typed on this screen.
                                PrefsStore.putString("USER_INFO", activity, "login_name", loginName);
                                // Reusing this screen's intent carries its extras, including
                                // regNoEntity and loginName, forward together with the new
                                // password and operate_statu 1.
                                Intent intent = getIntent();
                                intent.setClass(activity, PasswordOperationalStateActivity.class);
                                intent.putExtra("password", password);
                                intent.putExtra("operate_title", "");
                                intent.putExtra("top_bar_title", "");
                                intent.putExtra("operate_statu", 1);
                                startActivity(intent);
                                // Finishing here means back from the result screen does not return
                                // to this form.
                                finish();
                            } else {
                                CommonUtil.showToast(activity, response.message);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise update this screen's button after it
        // is destroyed.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void addListeners() {
        topbarView.setTopBarClickListener(topBarListener);
        sendCodeButton.setOnClickListener(sendCodeClickListener);
        commitButton.setOnClickListener(commitClickListener);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        activity = this;
        canSendCode = true;
        isThirdApp = getIntent().getBooleanExtra("ISFROMTHIRD", false);
        topbarView.setTopbarTitle(getString(R.string.login_password_set));
        // getExtras() must be non-null here; the loginName lookup falls back to an empty string.
        Bundle bundle = getIntent().getExtras();
        loginName = bundle.getString("loginName", "");
        // The regNoEntity extra must be present, because its mobile pre-fills the phone field at
        // once.
        regNoEntity = (RegNoEntity) getIntent().getSerializableExtra("regNoEntity");
        phoneEdit.setText(regNoEntity.getMobile());
    }

    /**
     * 获取验证码倒计时
     */
    private class SendCodeCountdownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SendCodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Integer division drops the remainder, so 45999 ms left displays 45.
         */
        @Override
        public void onTick(long millisUntilFinished) { // 过程
            sendCodeButton.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() { // 结束
            // Re-enabling happens here only, so canSendCode stays false for the full countdown
            // after each accepted send.
            canSendCode = true;
            sendCodeButton.setText(getString(R.string.send_code));
            sendCodeButton.setBackgroundResource(R.drawable.blue_rect_selector);
            sendCodeButton.setTextColor(activity.getResources()
                    .getColor(R.color.white));
        }
    }
}
