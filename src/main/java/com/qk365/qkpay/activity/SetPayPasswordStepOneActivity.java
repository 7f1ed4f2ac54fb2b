/*
 * First step of setting the payment password, which checks identity by name, ID number and an SMS
 * code. initData reads cuid, token and the stored mobile, and loadUserMobile resolves the
 * account's mobile; that number is masked into the SMS hint and sent with both later requests.
 * Sending a code needs a non-empty name and ID number plus the canSendCode flag, which a
 * successful send clears for sixty seconds. A failed send keeps its message in errorMessage, which
 * blocks the commit until a later send succeeds. A successful commit opens
 * SetPayPasswordStepTwoActivity with the code.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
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
import com.qk365.qkpay.login.ActivityStack;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.entity.RegNoEntity;
import com.qk365.qkpay.widget.LimitInputTextWatcher;

import java.util.HashMap;

/**
 * 第一步设置支付密码—验证身份
 */
public class SetPayPasswordStepOneActivity extends QkActivity {
    private Context context;
    private EditText idNameEdit;
    private EditText idNumberEdit;
    private TextView verifyErrorText;
    private EditText codeEdit;
    private Button commitButton;
    private Button sendCodeButton;
    private TopbarView topBar;
    private String token;
    private int cuid;
    /**
     * Filled only by a successful loadUserMobile; until then it is null.
     */
    private String mobile;
    private TextView smsRemindText;
    /**
     * Holds the last send failure message. checkVerifyCode refuses to submit while it is
     * non-empty, and a successful send clears it.
     */
    private String errorMessage;
    /**
     * Starts true, turns false after a successful send and returns to true when the countdown
     * finishes. The send button itself is never disabled, so this flag is what stops repeat sends.
     */
    private boolean canSendCode; // 是否可以发送验证码
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private PayCodeCountDownTimer payCodeTimer;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.top_bar_rl);
        sendCodeButton = (Button) findViewById(R.id.send_code_bt);
        idNameEdit = (EditText) findViewById(R.id.id_name_et);
        idNumberEdit = (EditText) findViewById(R.id.id_number_et);
        verifyErrorText = (TextView) findViewById(R.id.verification_id_tv);
        codeEdit = (EditText) findViewById(R.id.code_et);
        commitButton = (Button) findViewById(R.id.commit_bt);
        smsRemindText = (TextView) findViewById(R.id.sms_remind_tv);
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_pay_password_step_one;
    }

    private ButtonClickListener topBarClickListener = new ButtonClickListener() {

        @Override
        public void rightButtonClick() {

        }

        @Override
        public void leftButtonClick() {
            finish();
        }
    };

    /**
     * Both fields are checked separately, so when both are empty two toasts are shown and the
     * result is false.
     */
    private boolean checkNameAndIdNumber(String idName, String idNumber) {
        boolean result = true;
        if (CommonUtil.isEmpty(idName)) {
            CommonUtil.showToast(context, getString(R.string.id_name_is_not_empty));
            result = false;
        }

        if (CommonUtil.isEmpty(idNumber)) {
            CommonUtil.showToast(context, getString(R.string.id_number_is_not_empty));
            result = false;
        }

        return result;
    }

    private View.OnClickListener commitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 用户输入的验证码
            String verifyCode = codeEdit.getText().toString();

            // checkVerifyCode has already written the reason into verifyErrorText, which is shown
            // only on failure. On success the label is hidden as soon as the request starts,
            // before the server answers.
            if (checkVerifyCode(verifyCode)) {
                submitVerifyCode(verifyCode);
                verifyErrorText.setVisibility(View.GONE);
            } else {
                verifyErrorText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 设置支付密码第一步，验证手机号码
     *
     * @param code 验证码
     */
    private void submitVerifyCode(final String code) {
        // Skipped without network. Posts the code and the resolved mobile with the token as the
        // Authorization header, to the company path when cuid is above 0 or to
        // ApiPaths.resetPaymentPasswordPath otherwise.
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "处理中");
            String url = ServerConfig.getInstance().getApiUrl();

            if (cuid > 0) {
                url += "/Api/Company/ResetPaymentPassword";
            } else {
                url += ApiPaths.resetPaymentPasswordPath;
            }

            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Password", "");
            params.put("VerifyCode", code);
            params.put("Mobile", mobile);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Authorization", token);
            headers.put("Host", "");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        // Reuses the launching intent, so its extras carry over to step two along
                        // with the verified code.
                        Intent intent = getIntent();
                        intent.setClass(context, SetPayPasswordStepTwoActivity.class);
                        intent.putExtra("code", code);
                        startActivity(intent);

                        ActivityStack.getInstance().finishActivity(SetPayPasswordStepOneActivity.this);
                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when a code was entered and no send error is pending. Otherwise the reason
     * is written to verifyErrorText, with an empty code reported first, for the caller to show.
     */
    private boolean checkVerifyCode(String verifyCode) {
        boolean result = false;

        if (CommonUtil.isEmpty(verifyCode)) {
            verifyErrorText.setText("验证码不能为空");
        } else if (!CommonUtil.isEmpty(errorMessage)) {
            verifyErrorText.setText(errorMessage);
        } else {
            result = true;
        }

        return result;
    }

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String idName = idNameEdit.getText().toString();
            String idNumber = idNumberEdit.getText().toString();

            // checkNameAndIdNumber runs first and can toast even while canSendCode is false.
            // During the countdown a tap does nothing more.
            if (checkNameAndIdNumber(idName, idNumber) && canSendCode) {
                sendPaymentVerifyCode(idName, idNumber);
            }
        }
    };

    /**
     * @param Name       姓名
     * @param IdentityNo 身份证号码
     */
    private void sendPaymentVerifyCode(String Name, String IdentityNo) {

        // Skipped without network. Sends the ID number, name and resolved mobile with the token,
        // to the company code path when cuid is above 0.
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl();

            if (cuid > 0) {
                url += "/Api/Company/SendVerifyCodeForResetPaymentPassword";
            } else {
                url += ApiPaths.sendResetPaymentPasswordCodePath;
            }

            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("IdentityNo", IdentityNo);
            params.put("Name", Name);
            params.put("Mobile", mobile);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            headers.put("Authorization", token);
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        // Blocks further sends for 60 000 ms, ticking every 1 000 ms, and clears
                        // any earlier error so the commit can go ahead.
                        canSendCode = false;
                        payCodeTimer = new PayCodeCountDownTimer(60 * 1000, 1 * 1000);
                        payCodeTimer.start();
                        sendCodeButton.setBackgroundResource(R.drawable.gray_rect_selector);
                        sendCodeButton.setTextColor(context.getResources().getColor(R.color.gray));
                        errorMessage = null;
                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                        // Kept so that a commit shows this message inline instead of submitting.
                        errorMessage = responseResult.message;
                    }
                }
            });
        }
    }

    private class PayCodeCountDownTimer extends CountDownTimer {

        public PayCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down: 30 900 ms remaining displays 30.
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Allows another send and restores the blue style. The label becomes a resend prompt
            // instead of the original text.
            canSendCode = true;
            sendCodeButton.setText("重新发送");
            sendCodeButton.setBackgroundResource(R.drawable.blue_rect_selector);
            sendCodeButton.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void initData() {
        canSendCode = true;
        topBar.setTopbarTitle(getString(R.string.set_pay_password));
        context = SetPayPasswordStepOneActivity.this;
        cuid = PrefsStore.getInt2("USER_INFO", context, "cuid");
        token = PrefsStore.getString2("USER_INFO", context, "token");
        String phone = PrefsStore.getString2("USER_INFO", context, "user_mobile");
        // The stored mobile is only the lookup key; the number used in requests is the one the
        // server returns.
        loadUserMobile(phone);
    }

    /**
     * 根据手机号获取用户类型
     */
    private void loadUserMobile(String phone) {
        // Skipped without network. On success the server's mobile is stored in the field, and an
        // 11-character number is masked and appended to the SMS hint.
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
                        mobile = regNoEntity.getMobile();

                        if (!CommonUtil.isEmpty(mobile)) {
                            if (mobile.length() == 11) {
                                // 隐藏中间四位
                                String phone = mobile.substring(0, 3) + "****" + mobile.substring(7);
                                // Keeps the first three and last four characters, so 12345678901
                                // becomes 123****8901, and the hint gains a colon followed by that
                                // text.
                                smsRemindText.setText(smsRemindText.getText().toString() + ":" + phone);
                            }
                        }
                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its callbacks no longer touch the button after the
        // activity is destroyed.
        if (payCodeTimer != null) {
            payCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void addListeners() {
        // top bar click
        topBar.setTopBarClickListener(topBarClickListener);

        // next
        commitButton.setOnClickListener(commitClickListener);

        // sendCode
        sendCodeButton.setOnClickListener(sendCodeClickListener);

        // Attaches LimitInputTextWatcher to the name field with an empty callback.
        idNameEdit.addTextChangedListener(new LimitInputTextWatcher(idNameEdit, () -> {
        }));
    }
}
