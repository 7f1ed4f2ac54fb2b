/*
 * Lets the user enter a new mobile number and a verification code, then switch the account to that
 * number. The send-code button checks the number locally, then posts it with the payment password
 * from the launching intent; on success a 60-second countdown locks the button. The submit button
 * posts the number and code to the check endpoint; on success it saves the new number in
 * preferences and in ProviderUtil, then forwards this activity's intent to
 * RegisterConfirmPersonalMsgActivity. The view fields must be bound in initViews before initData
 * and addListeners run, because both use them directly.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;

import java.util.HashMap;

/**
 * 验证身份一个是code的验证 一个是发送新的
 */
public class ChangeMobileActivity2 extends QkActivity {

    /**
     * Set to this activity in initData; the request callbacks use it for toasts, preferences and
     * intents.
     */
    private Context context;

    private TopbarView topbarView;
    /**
     * Read once in initData from the USER_INFO preferences and sent as the Authorization header on
     * both requests.
     */
    private String token;

    private EditText phoneEditText;
    private EditText codeEditText;
    /**
     * One error line shared by the phone check and the code check; any edit of the phone field
     * clears it.
     */
    private TextView codeErrorView;
    private Button sendCodeButton;
    private ImageView clearCodeView;
    private Button cancelButton;
    private Button submitButton;

    /**
     * Taken from the launching intent and sent only with the send-code request, never with the
     * submit request.
     */
    private String payPassword ;

    @Override
    public void initViews() {
        super.initViews();
        topbarView = (TopbarView) findViewById(R.id.tbv_top);
        phoneEditText = (EditText) findViewById(R.id.phone_et);
        codeEditText = (EditText) findViewById(R.id.code_et);
        clearCodeView = (ImageView) findViewById(R.id.clear_code_bt);
        codeErrorView = (TextView) findViewById(R.id.code_error_warn);
        sendCodeButton = (Button) findViewById(R.id.send_code_bt);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_sure);
    }

    @TargetApi(21)
    @Override
    public void initData() {
        super.initData();

        context = this;

        token = PrefsStore.getString2("USER_INFO", context, "token");
        // When the intent has no "payPassword" key, the default of "" is used.
        payPassword = this.getIntent().getExtras().getString("payPassword","");

        topbarView.setTopbarTitle("更换手机号");
        topbarView.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                ChangeMobileActivity2.this.finish();
            }

            @Override
            public void rightButtonClick() {
            }
        });

    }

    @Override
    public void addListeners() {
        super.addListeners();
        clearCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                codeEditText.setText("");
            }
        });
        // The phone field gets the watcher, so only editing the number clears the error line;
        // editing the code does not.
        sendCodeButton.setOnClickListener(sendCodeListener);
        phoneEditText.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(submitListener);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               ChangeMobileActivity2.this.finish();
            }
        });
    }

    /**
     * Only the code is checked here; the mobile text goes to the server exactly as typed.
     */
    View.OnClickListener submitListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            String mobile = phoneEditText.getText().toString();
            String verifyCode = codeEditText.getText().toString();

            // An empty code shows the error and returns before any network call.
            if (verifyCode.equals("")) {
                codeErrorView.setText("验证码不能为空");
                return;
            }

            submitChange(mobile, verifyCode);
        }
    };

    /**
     * validatePhone writes its own error message, so a rejected number only needs to skip the
     * request.
     */
    View.OnClickListener sendCodeListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String mobile = phoneEditText.getText().toString();

            if(validatePhone(mobile)){
                sendVerifyCode(mobile);
            }

        }
    };

    /**
     * Counts down 60000 ms in 1000 ms steps. Each tick shows the remaining whole seconds by
     * integer division, so 59000 ms left gives 59000 / 1000 = 59 and the label "59秒". onFinish
     * restores the enabled state, background, white text and original label.
     */
    CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The button stays disabled for the whole countdown, so no second code can be
            // requested until onFinish runs.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.bg_code_select);
            sendCodeButton.setTextColor(Color.BLACK);
            sendCodeButton.setText((millisUntilFinished / 1000) + "秒");

        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.bg_btn_login);
            sendCodeButton.setTextColor(Color.WHITE);
            sendCodeButton.setText("获取验证码");
        }
    };

    /**
     * Only afterTextChanged does any work: it clears the shared error line after each change to
     * the phone field.
     */
    TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            codeErrorView.setText("");
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_phone_number2_1;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks or onFinish from updating the button after the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Returns false and sets a message when the number is null or empty, or when
     * CommonUtil.isMobileNumber rejects it. On success it returns true and leaves the error line
     * as it was.
     */
    private boolean validatePhone(String phone){
        if(phone == null || phone.equals("")){
            codeErrorView.setText("请输入手机号");
            return false;
        }else if(!CommonUtil.isMobileNumber(phone)){
            codeErrorView.setText("手机号格式有误");
            return false;
        }

        return true;
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(final String phone)
    {
        // With no network the method does nothing and shows no message.
        if(CommonUtil.isNetworkAvailable(context)){
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.sendChangeMobileCodePath;
            RequestSender sender = new RequestSender(context);

            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            headers.put("Authorization", token);

            HashMap<String, Object> params = new HashMap<String, Object>();
            // The payment password collected on the earlier screen is sent along with the number
            // the code goes to.
            params.put("PaymentPassword",payPassword);
            params.put("Mobile", phone);

            // The first two arguments are the log directory and log file name the sender writes
            // the API exchange to.
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers,  new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {

                        // The countdown starts only after the server accepts the request. On
                        // failure the server message is shown and the button stays enabled, so the
                        // user can retry at once.
                        timer.start();

                    }  else {
                        CommonUtil.showToast(context, responseResult.message);

                    }

                }
            });
        }
    }

    /**
     * 提交更改
     * @param mobile new mobile
     * @param verifyCode verification code
     */
    private void submitChange(final String mobile,final String verifyCode)
    {
        // Like sendVerifyCode, this does nothing and shows nothing when there is no network.
        if(CommonUtil.isNetworkAvailable(context)){
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.checkChangeMobileCodePath;
            RequestSender sender = new RequestSender(context);

            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            headers.put("Authorization", token);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Mobile", mobile);
            params.put("VerifyCode",verifyCode );

            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {

                    if (responseResult.code == ResponseResult.SUCESS_CODE) {

                        // Both stores are updated before navigating, so later screens and logins
                        // see the new number.
                        PrefsStore.putString("USER_INFO", context, "user_mobile", mobile);

                        ProviderUtil.saveUserLogin(context, mobile);

                        // The incoming intent is reused, so its extras, including payPassword, are
                        // passed on to the next screen. CLEAR_TOP removes activities above an
                        // existing instance of that screen, and this activity does not call finish
                        // here.
                        Intent intent = ChangeMobileActivity2.this.getIntent();
                        intent.setClass(context, RegisterConfirmPersonalMsgActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }  else {
                        CommonUtil.showToast(context, responseResult.message);
                    }

                }
            });
        }

    }

}
