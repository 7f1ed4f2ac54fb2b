/*
 * Collects a six-digit pay password twice through a popup keypad dialog and posts it, with the
 * verify code from the launching intent, to a reset-payment-password endpoint. Tapping either
 * password field clears it and opens a PayPasswordDialog, whose finish callback writes the entered
 * digits back into the tapped field. The confirm button validates both fields before submitting.
 * The back key and the top bar's left button instead submit an empty password and code, and a
 * success with both empty just finishes the screen. A successful real submission reuses the
 * incoming intent to open the result screen, then pops this activity from ActivityStack.
 */
package com.qk365.qkpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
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
import com.qk365.qkpay.login.ActivityStack;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;

import java.util.HashMap;

public class SetPayPasswordStepTwoActivity extends QkActivity {

    private TopbarView topBar;
    private TextView passwordInput;
    private TextView confirmPasswordInput;
    private Button sureButton;
    /**
     * Read from the USER_INFO prefs in initData; a positive value selects the company reset path
     * in submitPayPassword.
     */
    private int cuid;
    private String token;
    /**
     * Taken from the "code" extra; sent only on a real submission, since the back paths pass an
     * empty string instead.
     */
    private String verifyCode;
    private String userMobile;
    private Activity activity;
    private TextView tipView;
    /**
     * Dialog currently open for one of the two fields; both the finish and cancel callbacks
     * dismiss it and reset this to null.
     */
    private PayPasswordDialog payPasswordDialog;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        passwordInput = (TextView) findViewById(R.id.et_password);
        confirmPasswordInput = (TextView) findViewById(R.id.et_confirm_password);
        sureButton = (Button) findViewById(R.id.btn_sure);
        topBar.setTopbarTitle(getString(R.string.set_pay_password));
        tipView = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    public void initData() {
        topBar.setTopbarTitle("设置支付密码");
        activity = this;
        cuid = PrefsStore.getInt2("USER_INFO", activity, "cuid");
        token = PrefsStore.getString2("USER_INFO", activity, "token");
        userMobile = PrefsStore.getString2("USER_INFO", activity, "user_mobile");
        verifyCode = getIntent().getStringExtra("code");
    }


    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. It posts an empty password and code, and the
        // screen closes only when that call succeeds. With no network nothing happens and the
        // screen stays.
        submitPayPassword("", "", userMobile);
    }

    private ButtonClickListener topBarListener = new ButtonClickListener() {

        @Override
        public void leftButtonClick() {
            submitPayPassword("", "", userMobile);
        }

        @Override
        public void rightButtonClick() {

        }

    };

    private View.OnClickListener passwordClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Clearing the tip and the tapped field first means a cancelled dialog leaves the
            // field empty, which validatePasswords then rejects.
            tipView.setText("");
            TextView textView = (TextView) view;
            textView.setText("");

            // One listener serves both fields; the tapped view is handed on so the dialog's result
            // lands in the field that opened it.
            payPasswordDialog = new PayPasswordDialog(activity, getPayViewDialog(view));
            payPasswordDialog.show();
        }

    };

    /**
     * Builds the keypad view shown in the dialog. On finish the dialog is dismissed and the digits
     * are written into the given view; on cancel it is only dismissed, so the field stays cleared.
     */
    protected View getPayViewDialog(final View view) {
        return PayPasswordView.getInstance("", SetPayPasswordStepTwoActivity.this, false,
                new PayPasswordView.OnPayListener() {

                    @Override
                    public void onPayFinish(String pwd) {
                        if (payPasswordDialog != null) {
                            payPasswordDialog.dismiss();
                        }
                        payPasswordDialog = null;
                        TextView textView = (TextView) view;
                        textView.setText(pwd);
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
                }).getView();
    }

    private View.OnClickListener sureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();
            // Only a pair that passes every check is sent, together with the verify code kept from
            // the intent.
            if (validatePasswords(password, confirmPassword)) {
                submitPayPassword(password, verifyCode, userMobile);
            }
        }

    };

    /**
     * The password and verifyCode parameters shadow the field of the same name, so the result
     * callback compares the values passed here, not the stored ones.
     */
    private void submitPayPassword(String password, String verifyCode, String mobile) {

        if (CommonUtil.isNetworkAvailable(activity)) {
            showProgressDialog(null, "处理中");
            String serviceUrl = ServerConfig.getInstance().getApiUrl();
            // For example, cuid 1024 posts to the company path, while 0 or a negative value uses
            // ApiPaths.resetPaymentPasswordPath.
            String url = cuid > 0 ? serviceUrl + "/Api/Company/ResetPaymentPassword" : serviceUrl
                    + ApiPaths.resetPaymentPasswordPath;
            RequestSender sender = new RequestSender(activity);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Password", password);
            params.put("VerifyCode", verifyCode);
            params.put("Mobile", mobile);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Authorization", token);
            headers.put("Host", "");
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult result) {
                    // The progress dialog is dismissed before either branch, so it closes on
                    // failure too.
                    dissmissProgressDialog();
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        // A real submission always has a non-empty password, so the && stops at
                        // the first test and verifyCode is not dereferenced then. Only the back
                        // paths, which pass two empty strings, reach finish().
                        if (password.equals("") && verifyCode.equals("")) {
                            finish();
                        } else {
                            // Reusing the launching intent carries its extras, including "code",
                            // over to the result screen along with the three added here.
                            Intent intent = getIntent();
                            intent.setClass(activity, PasswordOperationalStateActivity.class);
                            intent.putExtra("operate_title", "设置成功");
                            intent.putExtra("top_bar_title", "安全设置");
                            intent.putExtra("operate_statu", 1);
                            startActivity(intent);
                            ActivityStack.getInstance().popActivity(SetPayPasswordStepTwoActivity.this);
                        }
                    } else {
                        // On failure the server's message is shown in the tip line and the screen
                        // stays open for another try.
                        tipView.setText(result.message);
                    }
                }

            });
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.set_pay_password_step_two;
    }

    @Override
    public void addListeners() {

        topBar.setTopBarClickListener(topBarListener);

        sureButton.setOnClickListener(sureClickListener);
        passwordInput.setOnClickListener(passwordClickListener);
        confirmPasswordInput.setOnClickListener(passwordClickListener);
    }

    /**
     * Checks run in order and only the first failure is shown. For example, "12345" twice passes
     * both empty checks but fails the length check. Only a minimum of six characters is enforced.
     */
    private boolean validatePasswords(String password, String confirmPassword) {
        boolean valid = false;
        if (CommonUtil.isEmpty(password)) {
            tipView.setText(getString(R.string.pay_password_is_not_empty));
        } else if (CommonUtil.isEmpty(confirmPassword)) {
            tipView.setText(getString(R.string.confirm_pay_password_is_not_empty));
        } else if (password.length() < 6 || confirmPassword.length() < 6) {
            tipView.setText("请输入6位数字密码");
        } else if (!password.equals(confirmPassword)) {
            tipView.setText("两次密码输入不一致");
        } else {
            valid = true;
        }
        return valid;
    }
}
