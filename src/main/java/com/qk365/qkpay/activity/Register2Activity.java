/*
 * Second registration step for the mobile number passed in the "mobile" extra: the user requests
 * an SMS code, then enters the code and a password twice. Tapping the code button starts a
 * 60-second countdown and posts a send-code request. Tapping the confirm button validates the
 * fields, then posts mobile, code and password. On success the activity saves a login session and
 * forwards the same intent to CreatePayPasswordActivity. Errors appear in tipView, which any edit
 * clears. initData and addListeners use views that initViews looks up, so they need it to run
 * first.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.UserInfo;
import com.qk365.qkpay.login.LoginNavigator;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;

public class Register2Activity extends QkActivity implements View.OnClickListener {

    private TopbarView topbar;
    private EditText codeEditText;
    private EditText passwordEditText;
    private EditText surePasswordEditText;
    private TextView tipView;
    private TextView codeButton;
    private Button sureButton;

    /**
     * Read from the "mobile" extra in initData and sent with both requests; it is null if the
     * extra is absent.
     */
    private String mobile;

    private Context mContext;

    @Override
    public void initViews() {
        codeEditText = (EditText) findViewById(R.id.et_code);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        surePasswordEditText = (EditText) findViewById(R.id.et_sure_password);
        sureButton = (Button) findViewById(R.id.btn_sure);
        topbar = (TopbarView) findViewById(R.id.tbv_top);
        tipView = (TextView) findViewById(R.id.tv_tip);
        codeButton = (TextView) findViewById(R.id.tv_code);
    }

    @Override
    public void initData() {
        mobile = getIntent().getStringExtra("mobile");
        mContext = this;
        topbar.setTopbarTitle("示例对账登录密码设置");
    }

    /**
     * Runs 60000 ms in 1000 ms ticks. Integer division shows whole seconds, so 59999 ms left shows
     * 59. The button stays disabled until onFinish re-enables it, so taps during the countdown
     * cannot restart it.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setEnabled(false);
            codeButton.setBackgroundResource(R.drawable.bg_code_select);
            codeButton.setTextColor(Color.BLACK);
            codeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            codeButton.setEnabled(true);
            codeButton.setBackgroundResource(R.drawable.bg_code_normal);
            codeButton.setTextColor(Color.WHITE);
            codeButton.setText("获取验证码");
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_register2;
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so no further ticks update the views of a destroyed
        // activity.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void addListeners() {
        codeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        // One shared watcher on all three fields, so editing any of them clears the current error
        // message.
        codeEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        surePasswordEditText.addTextChangedListener(textWatcher);
        topbar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void rightButtonClick() {

            }

            @Override
            public void leftButtonClick() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (checkInput()) {
                    submitRegister();
                }
                break;
            case R.id.tv_code:
                // The countdown starts before the request and runs even when requestVerifyCode
                // sends nothing because the network is unavailable.
                timer.start();
                requestVerifyCode();
                break;

        }
    }

    /**
     * 校验输入
     */
    private boolean checkInput() {
        // Checks run in order and the first failure sets its message and returns false. Empty code
        // is reported before empty passwords, and length before mismatch.
        String code = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String surePassword = surePasswordEditText.getText().toString();
        if (code.isEmpty()) {
            tipView.setText("验证码不能为空");
            return false;
        }

        if (password.isEmpty() || surePassword.isEmpty()) {
            tipView.setText("输入密码不可为空");
            return false;
        }

        // Only a minimum of 6 characters is enforced here: "abc12" (5 chars) fails, while any
        // longer string passes this check.
        if (!(password.length() >= 6)) {
            tipView.setText("请输入6-20位数字字母混合的密码");
            return false;
        }

        if (!password.equals(surePassword)) {
            tipView.setText("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // When offline nothing is sent and no message is shown.
        if (CommonUtil.isNetworkAvailable(this)) {
            RequestSender manager = new RequestSender(this);
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.sendRegisterVerifyCodePath;
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("Mobile", mobile);
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            // The response is logged to qk_api_log.txt under AppPaths.Logs.logDir. Only a
            // non-success result changes the UI, by showing the server message.
            manager.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, content,headers,new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    if (result.code != ResponseResult.SUCESS_CODE) {
                        tipView.setText(result.message);
                    }
                }
            });
        }
    }

    /**
     * 提交数据
     */
    private void submitRegister() {
        if (CommonUtil.isNetworkAvailable(this)) {
            // The progress dialog only appears when a request is actually sent, and the callback
            // dismisses it first on every result.
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender manager = new RequestSender(this);
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.registerPath;
            HashMap<String, Object> content = new HashMap<String, Object>();
            content.put("Mobile", mobile);
            content.put("VerifyCode", codeEditText.getText().toString());
            content.put("Password", passwordEditText.getText().toString());
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            manager.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, content,headers,new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    dissmissProgressDialog();
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        //填写注册信息之后登录
                        UserInfo info = JSON.parseObject(result.data,UserInfo.class);
                        // Marks the parsed user as registered before it is stored in the session
                        // below.
                        info.setRegStatus(1);
                        // The raw token gets a "bearer " prefix. The same prefixed string is also
                        // sent as the Token extra.
                        LoginNavigator.saveLoginSession(mobile, info, "bearer " + result.token, mContext);
                        PrefsStore.putString("USER_INFO", mContext, "user_mobile", mobile);

                        // Reusing the incoming intent carries its extras, including "mobile",
                        // forward alongside password, Token and RegStatus. This activity is not
                        // finished, so going back returns here.
                        Intent intent = getIntent();
                        intent.setClass(Register2Activity.this, CreatePayPasswordActivity.class);
                        intent.putExtra("password", passwordEditText.getText().toString());
                        intent.putExtra("Token", "bearer " + result.token);
                        intent.putExtra("RegStatus", 1);
                        startActivity(intent);

                    } else {
                        tipView.setText(result.message);
                    }
                }
            });
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            tipView.setText("");
        }
    };
}
