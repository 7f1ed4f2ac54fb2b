/*
 * First registration step, where the user types a personal mobile number or a company registration
 * code. Tapping register validates the text locally, then asks the server for the number's user
 * type. Type 1 goes through a mobile check to Register2Activity, and type 2 goes through a
 * registration code check to CompanyInfoCheckedActivity. Both forward steps reuse this activity's
 * launching intent, so its extras, such as recharge_from_source, reach the next screen. Source
 * 4003 prefills the mobile, and backing out then broadcasts a cancel result on pay_finish_action.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.RegCompanyEntity;
import com.qk365.qkpay.entity.RegNoEntity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.TipDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册第一步输入手机号界面
 *
 */
public class Register1Activity extends QkActivity implements View.OnClickListener {

    private TopbarView topBar;
    private EditText phoneEdit;
    private TextView tipView;
    private Button registerButton;
    private TextView protocolView;
    /**
     * The caller's source, 4000 when missing; 4003 turns on the mobile prefill and the cancel
     * broadcast.
     */
    private int fromSource;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        tipView = (TextView) findViewById(R.id.tv_tip);
        registerButton = (Button) findViewById(R.id.btn_register);
        protocolView = (TextView) findViewById(R.id.qk_pay_service_protocol_tv);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        topBar.getTopbarRl().setBackgroundColor(Color.parseColor("#f8f8f8"));
        topBar.getTopbarBackIv().setImageResource(R.drawable.back_green);
        fromSource = getIntent().getIntExtra("recharge_from_source",
                4000);
        if (fromSource == 4003) {
            // An empty string when the extra is absent, so the field is left blank.
            String mobile = getIntent().getExtras().getString("Mobile", "");
            phoneEdit.setText(mobile);
        }
        // A non-empty result extra means this launch only forwards a result: it is broadcast
        // unchanged on pay_finish_action and the page closes at once.
        String result = getIntent().getStringExtra("result");
        if (!CommonUtil.isEmpty(result)) {
            Intent intent = new Intent();
            intent.setAction("pay_finish_action");
            intent.putExtra("result", result);
            sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register1;
    }

    @Override
    public void addListeners() {
        protocolView.setOnClickListener(protocolClickListener);
        registerButton.setOnClickListener(this);
        topBar.setTopBarClickListener(new ButtonClickListener() {

            // The right button has no action on this page.
            @Override
            public void rightButtonClick() {

            }

            @Override
            public void leftButtonClick() {
                // With source 4003, backing out reports a cancel on pay_finish_action; otherwise
                // the page just closes.
                if (fromSource == 4003) {
                    finishWithResult(7000);
                } else {
                    finish();
                }
            }
        });

        phoneEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Builds the result as {code};{交易取消}, so code 7000 gives {7000};{交易取消}. It then broadcasts the
     * result and closes the page.
     */
    private void finishWithResult(int code) {
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{" + code + "};{交易取消}");
        sendBroadcast(intent);
        finish();
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // Any edit clears the previous validation or server-check message.
            tipView.setText("");
        }
    };

    private View.OnClickListener protocolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Register1Activity.this,
                    MyWebActivity.class);
            // Opens the service agreement page, built from the mobile site base URL, in
            // MyWebActivity.
            intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/home/contract?from=app");
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the register button is handled here, and the request chain starts only when local
        // validation passes.
        if (v.getId() == R.id.btn_register) {
            if (validatePhone()) {
                checkUserType();
            }
        }
    }

    /**
     * 验证手机号码
     *
     * @return boolean
     */
    private boolean validatePhone() {
        String phone = phoneEdit.getText().toString();
        // Rules by length: empty text and text under 11 characters fail, exactly 11 must be 1
        // followed by ten digits, and 12 or more pass with no pattern check. For example,
        // 1381234567 (10 characters) fails, 13812345678 passes and 23812345678 fails.
        if (CommonUtil.isEmpty(phone)) {
            tipView.setText("手机号/企业验证码不可为空");
            return false;
        } else if (phone.length() < 11) {
            tipView.setText("个人手机号/企业注册码格式不正确");
            return false;
        } else if (phone.length() == 11) {
            // Because of the ^ and $ anchors, find matches only the whole string.
            Pattern p = Pattern.compile("^1[0-9]{10}$");
            Matcher m = p.matcher(phone);
            if (m.find()) {
                tipView.setText("");
                return true;
            } else {
                tipView.setText("个人手机号/企业注册码格式不正确");
                return false;
            }
        } else {
            // Longer text is accepted as it is; the server's user type check is the next test it
            // meets.
            tipView.setText("");
            return true;
        }
    }

    private void checkUserType() {
        // With no network nothing is sent and no tip is shown.
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String apiUrl = ServerConfig.getInstance().getApiUrl() + "/api/user/checkusertype";
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The entered text is sent as No for the server to classify, with Ischeckreg set to
            // false.
            params.put("No", phoneEdit.getText().toString());
            params.put("Ischeckreg", false);
            HashMap<String, Object> hashHeader = new HashMap<String, Object>();
            hashHeader.put("Host", "");
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", apiUrl,
                    params, hashHeader, new ResponseCallback() {
                        @Override
                        public void onResult(final ResponseResult response) {
                            // This dialog closes before the follow-up request opens its own.
                            dissmissProgressDialog();
                            if (response.code == ResponseResult.SUCESS_CODE) {
                                // getUserType decides the next request; any type other than 1 or 2
                                // ends the chain with no message.
                                RegNoEntity result = JSON.parseObject(response.data, RegNoEntity.class);
                                if (result.getUserType() == 1) {
                                    checkMobile();
                                } else if (result.getUserType() == 2) {
                                    checkCompanyRegNumber(result);
                                }
                            } else {
                                // A server failure shows response.message in a TipDialog, filled
                                // in through setTipMsg; the two checks below use the same pattern.
                                TipDialog dialog = new TipDialog(Register1Activity.this, new TipDialog.TipDialogListener() {
                                    @Override
                                    public void setTipMsg(TextView textView) {
                                        textView.setText(response.message);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        }
    }


    private void checkMobile() {
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            // The path comes from ApiPaths, and the entered text is sent as Mobile.
            String apiUrl = ServerConfig.getInstance().getApiUrl() + ApiPaths.checkMobileForRegisterPath;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Mobile", phoneEdit.getText().toString());
            HashMap<String, Object> hashHeader = new HashMap<String, Object>();
            hashHeader.put("Host", "");
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", apiUrl,
                    params, hashHeader, new ResponseCallback() {
                        @Override
                        public void onResult(final ResponseResult response) {
                            dissmissProgressDialog();
                            if (response.code == ResponseResult.SUCESS_CODE) {
                                // Reuses the launching intent so its extras reach
                                // Register2Activity, adding the mobile; setFlags(0) drops the
                                // flags it arrived with. This page is not finished, so back
                                // returns here.
                                Intent intent = getIntent();
                                intent.putExtra("mobile", phoneEdit.getText().toString());
                                intent.setClass(Register1Activity.this, Register2Activity.class);
                                intent.setFlags(0);
                                startActivity(intent);
                            } else {
                                TipDialog dialog = new TipDialog(Register1Activity.this, new TipDialog.TipDialogListener() {
                                    @Override
                                    public void setTipMsg(TextView textView) {
                                        textView.setText(response.message);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        }
    }

    /**
     * entity is the checkusertype result, declared final so the callback can read its mobile.
     */
    private void checkCompanyRegNumber(final RegNoEntity entity) {
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String apiUrl = ServerConfig.getInstance().getApiUrl() + "/api/Company/CheckRegNumberForRegister";
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("RegNumber", phoneEdit.getText().toString());
            HashMap<String, Object> hashHeader = new HashMap<String, Object>();
            hashHeader.put("Host", "");
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", apiUrl,
                    params, hashHeader, new ResponseCallback() {
                        @Override
                        public void onResult(final ResponseResult response) {
                            dissmissProgressDialog();
                            if (response.code == ResponseResult.SUCESS_CODE) {
                                // The company result takes its mobile from the user type check,
                                // then travels with the entered code to CompanyInfoCheckedActivity
                                // in the reused intent. Unlike checkMobile, this keeps the
                                // intent's flags.
                                RegCompanyEntity result = JSON.parseObject(response.data, RegCompanyEntity.class);
                                result.setTotalMobile(entity.getMobile());
                                Intent intent = getIntent();
                                intent.setClass(Register1Activity.this, CompanyInfoCheckedActivity.class);
                                intent.putExtra("RegCompanyEntity", result);
                                intent.putExtra("RegNumber", phoneEdit.getText().toString());
                                startActivity(intent);
                            } else {
                                TipDialog dialog = new TipDialog(Register1Activity.this, new TipDialog.TipDialogListener() {
                                    @Override
                                    public void setTipMsg(TextView textView) {
                                        textView.setText(response.message);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        }
    }
}
