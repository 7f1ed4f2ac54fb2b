/*
 * Final step of company sign-up: takes the registration number and verify code from the launching
 * intent, asks for a login password twice and posts all three to the register API. On success it
 * logs in with LoginHelper, and once the login callback fires it reuses the incoming intent,
 * extras included, to open UploadLicenceActivity. Leaving the screen by going back is blocked: the
 * back key does nothing and the top-bar back icon is hidden.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.LoginHelper;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;

public class CreateLoginPasswordActivity extends QkActivity implements View.OnClickListener {
    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;
    private TopbarView topBar;
    private TextView tipText;

    private String companyRegNumber;
    private String verifyCode;

    private Activity activity;
    /**
     * Clears the error tip whenever either field is edited, so an old message does not stay after
     * the user corrects the input.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            tipText.setText("");
        }
    };

    @Override
    public void initViews() {
        passwordInput = (EditText) findViewById(R.id.et_password);
        confirmInput = (EditText) findViewById(R.id.et_sure_password);
        submitButton = (Button) findViewById(R.id.btn_sure);
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        tipText = (TextView) findViewById(R.id.tv_tip);
    }

    @TargetApi(21)
    @Override
    public void initData() {
        activity = this;
        // Requires the launching intent to carry extras; missing keys become empty strings and are
        // sent that way.
        companyRegNumber = getIntent().getExtras().getString("CompanyRegNumber", "");
        verifyCode = getIntent().getExtras().getString("VerifyCode", "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_login_pwd;
    }

    @Override
    public void addListeners() {
        submitButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);
        topBar.setTopbarTitle("设置登录密码");
        topBar.getTopbarBackIv().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (validateInputs()) {
                    registerCompany();
                }
                break;
        }
    }

    /**
     * Left empty, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Stops at the first failed check and shows its message: either field empty, password shorter
     * than six characters, then mismatch. The confirmation's length needs no check of its own
     * because it must equal the password.
     */
    private boolean validateInputs() {
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmInput.getText().toString();
        if (password.isEmpty() || confirmPassword.isEmpty()) {
            tipText.setText("输入密码不可为空");
            return false;
        }
        if (password.length() < 6) {
            tipText.setText("请输入6-20位数字字母混合的密码");
            return false;
        }
        if (!password.equals(confirmPassword)) {
            tipText.setText("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    private void registerCompany() {
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String path = "/api/Company/Register";
            String url = ServerConfig.getInstance().getApiUrl() + path;

            HashMap<String, Object> bizMap = new HashMap<>();
            bizMap.put("CompanyRegNumber", companyRegNumber);
            bizMap.put("VerifyCode", verifyCode);
            bizMap.put("Password", passwordInput.getText().toString());
            HashMap<String, Object> headerMap = new HashMap<>();
            headerMap.put("Host", "");
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, bizMap, headerMap,
                    new ResponseCallback() {

                        @Override
                        public void onResult(ResponseResult respData) {
                            dissmissProgressDialog();
                            if (respData.code == ResponseResult.SUCESS_CODE) {
                                // Logs in with the registration number and the password just set;
                                // the value passed to onCuid is not checked before moving on.
                                LoginHelper helper = new LoginHelper(activity, companyRegNumber, passwordInput.getText().toString());
                                helper.login(new LoginHelper.CuidListener() {
                                    @Override
                                    public void onCuid(int result) {
                                        // getIntent still holds CompanyRegNumber and VerifyCode,
                                        // so they reach UploadLicenceActivity with only the target
                                        // class changed.
                                        Intent intent = getIntent();
                                        intent.setClass(activity, UploadLicenceActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                // Server errors go to tipText rather than a toast, and the user
                                // stays here to try again.
                                tipText.setText(respData.message);
                            }
                        }
                    });
        }
    }
}
