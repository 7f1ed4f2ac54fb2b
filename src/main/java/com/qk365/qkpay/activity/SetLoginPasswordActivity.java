/*
 * Resets the login password with an SMS code. initData takes the phone number from the launching
 * intent on a hotel user's first login, or from the stored USER_INFO preferences otherwise, and
 * loadUserType looks that number up to prefill the phone field. The send-code button checks the
 * number and requests a code, then a LoginCodeCountDownTimer locks the button for sixty seconds.
 * The commit button checks every field and posts the reset. The cuid read from preferences chooses
 * company or ordinary endpoints for both requests, and the qkHotelUserFirstLogin extra decides
 * where back navigation and a successful reset lead.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.qk365.qkpay.login.LoginHelper;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.entity.RegNoEntity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改登录密码
 */
public class SetLoginPasswordActivity extends QkActivity {
    private TopbarView topBar;
    private EditText loginPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button commitButton;
    private Context context;
    private EditText phoneEdit;
    private Button sendCodeButton;
    private EditText codeEdit;
    private TextView verificationPasswordText;
    private String token;
    /**
     * Number taken from the intent or preferences at start. It seeds the lookup and, on first
     * login, the silent login, while both requests send whatever is in phoneEdit.
     */
    private String phone;
    /**
     * Stays 0 on the first-login path because it is only read from preferences otherwise. Any
     * value above 0 switches both requests to the /Api/Company endpoints.
     */
    private int cuid;
    /**
     * Kept so onDestroy can cancel a running countdown; it is replaced on each successful send.
     */
    private LoginCodeCountDownTimer countDownTimer;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.top_bar_rl);
        phoneEdit = (EditText) findViewById(R.id.phone_et);
        codeEdit = (EditText) findViewById(R.id.code_et);
        sendCodeButton = (Button) findViewById(R.id.send_code_bt);
        loginPasswordEdit = (EditText) findViewById(R.id.login_password_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_login_password_et);
        verificationPasswordText = (TextView) findViewById(R.id.verification_password_tv);
        commitButton = (Button) findViewById(R.id.commit_bt);
    }

    @Override
    public int getLayoutId() {
        return R.layout.forget_login_password;
    }

    private ButtonClickListener topBarClickListener = new ButtonClickListener() {

        @Override
        public void rightButtonClick() {

        }

        @Override
        public void leftButtonClick() {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        // On a hotel user's first login, back opens LoginActivity and closes this screen instead
        // of returning to the previous one; otherwise the default back behaviour applies. The top
        // bar's left button also routes here.
        boolean isHotelUserFirstLogin = getIntent().getBooleanExtra("qkHotelUserFirstLogin", false);

        if (isHotelUserFirstLogin) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast. The method returns
     * true only when every check passes and the phone is exactly 11 characters matching a 1
     * followed by ten digits. For example, 12345678901 passes, while a 12-character entry that
     * clears the earlier checks falls through to the final else and is rejected.
     */
    private boolean checkInputs(String phone, String loginPassword, String confirmPassword, String code) {
        boolean result = false;

        if (CommonUtil.isEmpty(phone)) {
            CommonUtil.showToast(context, "手机号不能为空");
        } else if (phone.length() < 11) {
            CommonUtil.showToast(context, "手机号格式不对");
        } else if (!CommonUtil.isMobileNumber(phone)) {
            CommonUtil.showToast(this, "手机号格式不正确");
        } else if (CommonUtil.isEmpty(loginPassword)) {
            CommonUtil.showToast(context, getString(R.string.login_password_is_not_empty));
        } else if (CommonUtil.isEmpty(confirmPassword)) {
            CommonUtil.showToast(context, getString(R.string.confirm_login_password_is_not_empty));
        } else if (CommonUtil.isEmpty(code)) {
            CommonUtil.showToast(context, getString(R.string.code_is_not_empty));
        } else if (loginPassword.length() < 6) {
            CommonUtil.showToast(context, "请输入6-20位数字字母混合的密码");
        } else if (confirmPassword.length() < 6) {
            CommonUtil.showToast(context, "请输入6-20位数字字母混合的密码");
        } else if (!loginPassword.equals(confirmPassword)) {
            CommonUtil.showToast(context, getString(R.string.login_password_is_not_match));
        } else if (phone.length() == 11) {
            String str = "^1[0-9]{10}$";
            Pattern p = Pattern.compile(str);
            Matcher m = p.matcher(phone);

            if (!m.find()) {
                CommonUtil.showToast(context, "手机号格式不正确");
            } else {
                result = true;
            }
        } else {
            CommonUtil.showToast(context, "手机号格式不正确");
        }

        return result;
    }

    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String code = codeEdit.getText().toString();
            String loginPassword = loginPasswordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();
            String phoneNo = phoneEdit.getText().toString();

            // Nothing is sent unless checkInputs passes, and it has already shown a toast for any
            // failure.
            if (checkInputs(phoneNo, loginPassword, confirmPassword, code)) {
                resetLoginPassword(phoneNo, code, loginPassword);
            }
        }
    };

    /**
     * 重置登录密码
     */
    private void resetLoginPassword(String phone, String code, final String password) {
        // Does nothing when no network is available. Posts the mobile, verify code and new
        // password to the company reset path when cuid is above 0, or to
        // ApiPaths.resetLoginPasswordPath otherwise. The progress dialog shown here is closed
        // first thing in the callback, whatever the result.
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl();

            if (cuid > 0) {
                url += "/Api/Company/ResetLoginPassword";
            } else {
                url += ApiPaths.resetLoginPasswordPath;
            }

            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Mobile", phone);
            params.put("VerifyCode", code);
            params.put("Password", password);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        // On first login the new password is used at once to sign in silently with
                        // the phone number from the intent, before the pay-password setup.
                        boolean qkHotelUserFirstLogin = getIntent().getBooleanExtra("qkHotelUserFirstLogin", false);

                        if (qkHotelUserFirstLogin)

                        {
                            LoginHelper loginHelper = new LoginHelper(SetLoginPasswordActivity.this,
                                    SetLoginPasswordActivity.this.phone, password);
                            // A second progress dialog covers the silent login and is closed in
                            // its callback.
                            showProgressDialog(null, "服务正在玩命加载中");
                            loginHelper.loginSilently(response -> {

                                dissmissProgressDialog();

                                // This phone is the method parameter, the number typed into
                                // phoneEdit, not the field used for the login above. It is stored
                                // as the user's mobile in USER_INFO.
                                PrefsStore.putString("USER_INFO", context, "user_mobile", phone);


                                Intent intent = new Intent(context, CreatePayPasswordActivity.class);
                                intent.putExtra("qkHotelUserFirstLogin", true);
                                // The new login password goes on to CreatePayPasswordActivity as
                                // an extra, together with the first-login flag.
                                intent.putExtra("password", password);
                                context.startActivity(intent);

                                finish();

                            });

                        } else {
                            // Reuses the launching intent, so its extras carry over to the result
                            // screen along with the titles and the status 1 added here.
                            Intent intent = getIntent();
                            intent.setClass(context, PasswordOperationalStateActivity.class);
                            intent.putExtra("operate_title", "设置成功");
                            intent.putExtra("top_bar_title", "安全设置");
                            intent.putExtra("operate_statu", 1);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // On failure the screen stays open and shows the server's message.
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        }
    }

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String phone = phoneEdit.getText().toString();

            // Only the phone checks apply before a code is requested, so the password and code
            // fields may still be empty.
            if (checkPhoneNumber(phone)) {
                sendVerifyCode(phone);
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        // context is assigned only here, and the toasts and requests in this class use it.
        context = SetLoginPasswordActivity.this;
        topBar.setTopbarTitle(getString(R.string.login_password_set));

        // The first-login flag selects where the number comes from: the intent's phone extra, or
        // token, mobile and cuid from USER_INFO preferences.
        boolean isQkHotelUserFirstLogin = getIntent().getBooleanExtra("qkHotelUserFirstLogin", false);

        if (isQkHotelUserFirstLogin) {
            phone = getIntent().getStringExtra("phone");
        } else {
            token = PrefsStore.getString2("USER_INFO", context, "token");
            phone = PrefsStore.getString2("USER_INFO", context, "user_mobile");
            cuid = PrefsStore.getInt2("USER_INFO", context, "cuid");
        }

        // The lookup runs on whichever number was found, to prefill phoneEdit.
        loadUserType(phone);
    }

    /**
     * 根据手机号获取用户类型
     */
    private void loadUserType(final String phone) {
        // Skipped without network. Posts the number with Ischeckreg false to
        // /api/user/checkusertype. On success the returned data is parsed as RegNoEntity and its
        // mobile fills phoneEdit; otherwise the server message is toasted.
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender requestSender = new RequestSender(context);
            String url = ServerConfig.getInstance().getApiUrl();

            url += "/api/user/checkusertype";

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("No", phone);
            params.put("Ischeckreg", false);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        String string = responseResult.data;
                        RegNoEntity regNoEntity = JSON.parseObject(string, RegNoEntity.class);
                        phoneEdit.setText(regNoEntity.getMobile());


                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(String phone) {

        // Skipped without network. The code request goes to the company path when cuid is above 0,
        // or to ApiPaths.sendResetLoginPasswordCodePath otherwise.
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl();

            if (cuid > 0) {
                url += "/Api/Company/SendVerifyCodeForResetLoginPassword";
            } else {
                url += ApiPaths.sendResetLoginPasswordCodePath;
            }

            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Mobile", phone);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        // A successful send starts a 60 000 ms countdown that ticks every 1 000
                        // ms, and it disables and greys the button until onFinish restores it. A
                        // failed send leaves the button usable.
                        countDownTimer = new LoginCodeCountDownTimer(60 * 1000, 1 * 1000);
                        countDownTimer.start();
                        sendCodeButton.setEnabled(false);
                        sendCodeButton.setBackgroundResource(R.drawable.gray_rect_selector);
                        sendCodeButton.setTextColor(context.getResources().getColor(R.color.gray));
                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * Applies the same first three checks as checkInputs and returns at the first failure after
     * its toast. The 1-plus-ten-digits pattern is not tested here.
     */
    private boolean checkPhoneNumber(String phone) {
        if (CommonUtil.isEmpty(phone)) {
            CommonUtil.showToast(context, "手机号不能为空");
            return false;
        }

        if (phone.length() < 11) {
            CommonUtil.showToast(context, "手机号格式不对");
            return false;
        }

        if (!CommonUtil.isMobileNumber(phone)) {
            CommonUtil.showToast(this, "手机号格式不正确");
            return false;
        }

        return true;
    }

    /**
     * 倒计时
     */
    private class LoginCodeCountDownTimer extends CountDownTimer {

        public LoginCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 45 300 ms remaining displays 45.
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its label and blue style so another code can be
            // requested.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getString(R.string.send_code));
            sendCodeButton.setBackgroundResource(R.drawable.blue_rect_selector);
            sendCodeButton.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is null until a send succeeds. Cancelling it stops ticks and onFinish from
        // touching the button after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void addListeners() {
        // top bar click
        topBar.setTopBarClickListener(topBarClickListener);

        // send verify code
        sendCodeButton.setOnClickListener(sendCodeClickListener);

        // commit
        commitButton.setOnClickListener(commitClickListener);
    }

}
