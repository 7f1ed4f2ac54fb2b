/*
 * Fetches the logged-in user's personal details from the user-info API and shows name, mobile,
 * identity type and number for confirmation; the next button forwards the received intent to
 * SignActivity. The token comes from the "Token" extra when present, which is then saved to prefs,
 * and otherwise from prefs. The system back key, the top-bar left button and the back button all
 * call handleBack. handleBack chooses the return screen from the static
 * SignConfirmActivity.skipActivityClass that the caller set, and does nothing when the stored
 * MustRegHuarui flag is "Y".
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.widget.NameValeLayout;

import java.util.HashMap;

public class ConfirmPersonalMsgActivity extends QkActivity implements View.OnClickListener{

    private TopbarView topBar;
    private NameValeLayout nameLayout;
    private NameValeLayout phoneLayout;
    private NameValeLayout typeLayout;
    private NameValeLayout numberLayout;
    private Button backBt;
    private Button nextBt;
    private Context mContext;
    private String token;
    /**
     * Set from the "ISFROMTHIRD" extra, default false. It decides whether handleBack's fallback
     * goes to RechargeActivity or MainActivity.
     */
    private boolean fromThird;
    /**
     * When this equals "Y", every back path returns early and the screen stays.
     */
    private String huaruiFlag;

    @Override
    public void initViews() {
        mContext=this;
        topBar = (TopbarView) findViewById(R.id.tbv_top_2);
        nameLayout = (NameValeLayout) findViewById(R.id.nv_name);
        phoneLayout = (NameValeLayout) findViewById(R.id.nv_phone);
        typeLayout = (NameValeLayout) findViewById(R.id.nv_type);
        numberLayout = (NameValeLayout) findViewById(R.id.nv_num);
        backBt = (Button) findViewById(R.id.btn_back);
        nextBt = (Button) findViewById(R.id.btn_next);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initData() {
        huaruiFlag = PrefsStore.getString2("USER_INFO",this,"MustRegHuarui");
        topBar.setTopbarTitle("确认个人信息");
        fromThird=getIntent().getBooleanExtra("ISFROMTHIRD",false);
        // getExtras is null when the activity was started without extras. The token then stays
        // null and is read from prefs below.
        if (getIntent().getExtras() != null) {
            token = getIntent().getExtras().getString("Token", "");
        }
        // Example: a "Token" extra of "abc" is stored under "token" and used. A missing or empty
        // extra falls back to the stored value.
        if(token!=null&&!token.equals("")){
            PrefsStore.putString("USER_INFO", this, "token",token);
        }else {
            token = PrefsStore.getString2("USER_INFO",this, "token");
        }
        loadPersonalInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void addListeners() {
        backBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        topBar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                handleBack();
            }

            @Override
            public void rightButtonClick() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_next){
            Intent intent =getIntent();
            intent.setClass(this,SignActivity.class);
            startActivity(intent);
        }else if(view.getId()==R.id.btn_back){
            handleBack();
        }
    }

    private void loadPersonalInfo(){
        // Without a network nothing happens: no request, no toast, and the layouts keep their
        // defaults.
        if(CommonUtil.isNetworkAvailable(this)){
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender requestSender=new RequestSender(this);
            String perPathStr = ServerConfig.getInstance().getApiUrl();
            String personalUrl = perPathStr + ApiPaths.userInfoPath;
            HashMap<String, Object> map = new HashMap<>();
            HashMap<String, Object> header = new HashMap<>();
            // The token authenticates the request; the parameter map stays empty.
            header.put("Authorization",token);
            header.put("Host","");
            requestSender.post(AppPaths.Logs.logDir,
                    "qk_api_log.txt",personalUrl,map,header,new ResponseCallback(){
                        @Override
                        public void onResult(ResponseResult result) {
                            // The dialog is dismissed before the code is checked, so it closes on
                            // both success and failure.
                            dissmissProgressDialog();
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                PersonalMsg personalMsg=JSON.parseObject(result.data,PersonalMsg.class);
                                nameLayout.getValue().setText(personalMsg.getName());
                                phoneLayout.getValue().setText(personalMsg.getMobile());
                                typeLayout.getValue().setText(personalMsg.getIdentityType());
                                numberLayout.getValue().setText(personalMsg.getIdentityNumber());
                            } else {
                                CommonUtil.showToast(ConfirmPersonalMsgActivity.this, result.message);
                            }
                        }
                    });

        }
    }

    private void handleBack() {
        Intent intent;

        if(huaruiFlag!=null && huaruiFlag.equals("Y")){
            return;
        }

        // These are identity comparisons on Class objects. For WithdrawCashActivity and
        // QkPayAccountActivity, finishing returns to whatever activity lies underneath.
        if(SignConfirmActivity.skipActivityClass==WithdrawCashActivity.class){
            finish();
        }else if(SignConfirmActivity.skipActivityClass==QkPayAccountActivity.class){
            finish();
        }else if(SignConfirmActivity.skipActivityClass==RechargeActivity.class){
            // The current intent, with its extras, relaunches RechargeActivity. CLEAR_TOP removes
            // the activities above an existing RechargeActivity instance in the task.
            intent =getIntent();
            intent.setClass(mContext,RechargeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            // Any other value lands here, including null and ConsumeActivity, which
            // ConsumeActivity.showRegisterDialog sets.
            if(fromThird){
                intent =getIntent();
                intent.getDoubleExtra("need_money",0.00f);
                intent.setClass(this,RechargeActivity.class);
            }else {
               intent = new Intent(this,MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }
}
