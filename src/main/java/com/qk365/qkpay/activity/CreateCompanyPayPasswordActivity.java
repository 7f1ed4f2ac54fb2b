/*
 * Lets a company user set a payment password on a screen that cannot be left by going back: both
 * the top-bar back button and the system back key only show a toast. Tapping either password field
 * clears the tip and that field, then opens a PayPasswordDialog whose finished input is written
 * back into the tapped field. The submit button runs checkPasswords and, if it passes, sends the
 * password with the stored token. On success it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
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
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;

import java.util.HashMap;

public class CreateCompanyPayPasswordActivity extends QkActivity implements View.OnClickListener {

    private TopbarView topBar;
    private TextView passwordInput;
    private TextView confirmInput;
    private Button submitButton;
    private Activity activity;

    ButtonClickListener topbarListener = new ButtonClickListener() {
        @Override
        public void leftButtonClick() {
            CommonUtil.showToast(activity, "设置支付密码不可返回");
        }

        @Override
        public void rightButtonClick() {
        }
    };

    private TextView tipText;
    /**
     * The dialog currently shown, if any; replaced on each field tap and set to null when entry
     * finishes or is cancelled.
     */
    private PayPasswordDialog passwordDialog;

    /**
     * One listener serves both fields, and the tapped view is passed on so the entered digits go
     * back into the right field.
     */
    private View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            tipText.setText("");
            ((TextView) v).setText("");
            passwordDialog = new PayPasswordDialog(activity,
                    getPayViewDialog(v));
            passwordDialog.show();
        }
    };

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        passwordInput = (TextView) findViewById(R.id.et_password);
        confirmInput = (TextView) findViewById(R.id.et_confirm_password);
        submitButton = (Button) findViewById(R.id.btn_sure);
        topBar.setTopbarTitle(getString(R.string.set_pay_password));
        tipText = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    public void onBackPressed() {
        CommonUtil.showToast(activity, "设置支付密码不可返回");
    }

    @Override
    public void initData() {
        activity = this;
        topBar.setTopbarTitle("设置支付密码");
    }

    /**
     * Returns without any message when there is no network. The password goes in the request body,
     * with the USER_INFO token in the Authorization header; on a failed code the server's message
     * is shown and the user stays here.
     */
    private void submitPassword(String password) {
        if (!CommonUtil.isNetworkAvailable(activity)) {
            return;
        }
        showProgressDialog(null, "服务正在玩命加载中");
        String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/SetupPaymentPassword";
        RequestSender requestSender = new RequestSender(activity);
        HashMap<String, Object> bizMap = new HashMap<String, Object>();

        bizMap.put("PaymentPassword", password);

        HashMap<String, Object> headerMap = new HashMap<String, Object>();
        headerMap.put("Authorization", PrefsStore.getString2("USER_INFO", this, "token"));
        headerMap.put("Host", "");

        requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, bizMap, headerMap,
                new ResponseCallback() {

                    @Override
                    public void onResult(ResponseResult respData) {
                        dissmissProgressDialog();
                        if (respData.code == ResponseResult.SUCESS_CODE) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            CommonUtil.showToast(activity, respData.message);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    public void addListeners() {
        topBar.setTopBarClickListener(topbarListener);
        submitButton.setOnClickListener(this);
        passwordInput.setOnClickListener(passwordClickListener);
        confirmInput.setOnClickListener(passwordClickListener);
    }

    /**
     * Stops at the first failed check and writes its message to tipText, in this order: password
     * empty, confirmation empty, either shorter than six, then mismatch. E.g. "12345" fails on
     * length, while "123456" with "123465" passes length but fails the match.
     */
    private boolean checkPasswords(final String password,
                                   final String confirmPassword) {
        if (CommonUtil.isEmpty(password)) {
            tipText.setText(getString(R.string.pay_password_is_not_empty));
            return false;
        }
        if (CommonUtil.isEmpty(confirmPassword)) {
            tipText.setText(getString(R.string.confirm_pay_password_is_not_empty));
            return false;
        }
        if (password.length() < 6 || confirmPassword.length() < 6) {
            tipText.setText("请输入6位数字密码");
            return false;
        }
        if (!password.equals(confirmPassword)) {
            tipText.setText("两次密码输入不一致");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                String password = passwordInput.getText().toString();
                if (checkPasswords(password, confirmInput.getText().toString())) {
                    submitPassword(password);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the keypad view for one field. On finish the dialog is dismissed and cleared and the
     * entered text is written into view; cancel only dismisses and clears, and forgot-password
     * does nothing.
     */
    protected View getPayViewDialog(final View view) {
        PayPasswordView payPasswordViewDialog = PayPasswordView.getInstance(
                "", this, false, new PayPasswordView.OnPayListener() {

                    @Override
                    public void onPayFinish(String password) {
                        if (passwordDialog != null) {
                            passwordDialog.dismiss();
                        }
                        passwordDialog = null;
                        ((TextView) view).setText(password);
                    }

                    @Override
                    public void onCancelPay() {
                        if (passwordDialog != null) {
                            passwordDialog.dismiss();
                        }
                        passwordDialog = null;
                    }

                    @Override
                    public void onForgotPassword() {
                    }
                });
        return payPasswordViewDialog.getView();
    }
}
