/*
 * Collects the name and ID number of the account operator and verifies them, either through the
 * Zhima flow or by sending the user to UploadIDCardActivity. The next button reads the TipMessage
 * from preferences; if the Zhima flag is enabled, it runs a chain: requestBizNo, then
 * requestZhimaStatus, then startZhimaAuth, which opens the SDK service, whose callback calls
 * queryZhimaResult. Each step shows a progress dialog and posts the trimmed name and ID number
 * with the stored token. Each callback dismisses the dialog before branching on the result. The
 * bizNo field, set by the first step, links the later calls. The back key is blocked.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.bean.ZhimaCreditResponse;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.PermissionRequester;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.entity.MetaInfoEntity;
import com.qk365.qkpay.entity.ZhimaEntity;
import com.caldavik.android.phone.sdk.ServiceFactory;
import com.caldavik.android.phone.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class CheckPersonInfoActivity extends QkActivity {

    /**
     * Set to this activity in initData; the request and SDK callbacks use it for intents and
     * toasts.
     */
    private Activity activity;

    /**
     * Reloaded from preferences on every tap of the next button, so a changed flag takes effect on
     * the next tap.
     */
    TipMessage tipMessage;
    private String logTag = "Log";

    private TopbarView topbarView;
    private Button nextButton;            // 确认按钮
    private EditText nameEditText;
    private EditText identityNoEditText;

    //支付宝认证
    String meta ;
    /**
     * Set from the GetZhimaBizNo response and sent as BizNo in the status, URL and query requests.
     */
    String bizNo;
    /**
     * Parsed from the SDK meta info only when that string is not empty; otherwise it stays null.
     */
    MetaInfoEntity metaInfoEntity;
    /**
     * Reset to false on each tap of the next button and set to true just before the result query
     * that follows the SDK callback.
     */
    boolean isTryCreditFlag = false;
    @Override
    public void initViews() {
        topbarView = (TopbarView) findViewById(R.id.tbv_top);
        nextButton = (Button) findViewById(R.id.btn_next);
        nameEditText = (EditText) findViewById(R.id.et_name);
        identityNoEditText = (EditText) findViewById(R.id.et_identity_no);
    }

    @Override
    public void initData() {
        activity = this;

        topbarView.setTopbarTitle("绑定账户操作人");
        // The back icon is hidden; together with onBackPressed, this keeps the user on this screen
        // until the flow moves on.
        topbarView.getTopbarBackIv().setVisibility(View.GONE);

        //获取相机权限
        PermissionRequester.requestPermissions(this, new String[] { Manifest.permission.CAMERA });

        //支付宝认证
        meta = ServiceFactory.build().getMetaInfo(this);
        // Parsing is skipped for an empty meta string, which avoids handing fastjson nothing to
        // parse.
        if(!CommonUtil.isEmpty(meta)) {
            metaInfoEntity = JSONObject.parseObject(meta, MetaInfoEntity.class);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_personal_info;
    }

    @Override
    public void addListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time rather than in initData, so each attempt uses the current
                // stored value.
                tipMessage = PrefsStore.getObject("USER_INFO", activity, "tip_message", TipMessage.class);

                // 是否多次尝试认证标志
                isTryCreditFlag = false;

                // 是否芝麻信用认证通道可用标志
                if (tipMessage.getIsEnableZhimaCredit() == 1) {
                    // A value of 1 starts the server chain; any other value goes straight to the
                    // ID card upload screen without a request.
                    requestBizNo();
                }else {
                    Intent intent = new Intent(activity, UploadIDCardActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取芝麻信用商户请求唯一标识
     */
    private void requestBizNo()
    {
        // With no network nothing happens. Otherwise the dialog is shown before posting, and the
        // callback dismisses it first whatever the result code.
        if(CommonUtil.isNetworkAvailable(this)){
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/GetZhimaBizNo";

            HashMap<String, Object> headers = new HashMap<String, Object>();
            String token = PrefsStore.getString2("USER_INFO", this, "token");
            headers.put("Host", "");
            headers.put("Authorization", token);

            HashMap<String, Object> params = new HashMap<String, Object>();
            // The name and ID number are read and trimmed when each request is built. Every later
            // step reads the fields again, so an edit made between steps changes what is sent.
            params.put("CertName", nameEditText.getText().toString().trim());
            params.put("CertNo", identityNoEditText.getText().toString().trim());

            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {

                        // bizNo must be stored before requestZhimaStatus is called, because that
                        // method reads the field rather than taking a parameter.
                        ZhimaCreditResponse zhimaCreditResponse = JSON.parseObject(responseResult.data, ZhimaCreditResponse.class);
                        bizNo = zhimaCreditResponse.getBizNo();
                        requestZhimaStatus();
                    } else {
                        CommonUtil.showToast(activity, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * 获取芝麻信用认证状态
     */
    private void requestZhimaStatus()
    {
        if(CommonUtil.isNetworkAvailable(this)){
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/GetZhimaStatus";

            HashMap<String, Object> headers = new HashMap<String, Object>();
            String token = PrefsStore.getString2("USER_INFO", this, "token");
            headers.put("Host", "");
            headers.put("Authorization", token);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("CertName", nameEditText.getText().toString().trim());
            params.put("CertNo", identityNoEditText.getText().toString().trim());
            params.put("BizNo", bizNo);
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {

                        ZhimaEntity zhimaEntity = JSON.parseObject(responseResult.data, ZhimaEntity.class);
                        // A validated value of 2 starts the SDK authentication with the stored
                        // bizNo, and 3 sends the user to ID card upload. Any other value shows the
                        // server message and stops the chain.
                        if (zhimaEntity.getValidated() == 2){

                            startZhimaAuth(bizNo);
                        }
                        else if (zhimaEntity.getValidated() == 3){
                            Intent intent = new Intent(activity, UploadIDCardActivity.class);
                            startActivity(intent);
                        }
                        else {
                            CommonUtil.showToast(activity, responseResult.message);
                        }
                    } else {
                        CommonUtil.showToast(activity, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * 芝麻信用查询
     */
    private void queryZhimaResult()
    {
        // Called only from the SDK callback in startZhimaAuth, after a result that was not a
        // cancel.
        if(CommonUtil.isNetworkAvailable(this)){
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/GetZhimaQuery";

            HashMap<String, Object> headers = new HashMap<String, Object>();
            String token = PrefsStore.getString2("USER_INFO", this, "token");
            headers.put("Host", "");
            headers.put("Authorization", token);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("CertName", nameEditText.getText().toString().trim());
            params.put("CertNo", identityNoEditText.getText().toString().trim());
            params.put("BizNo", bizNo);
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {

                        ZhimaEntity zhimaEntity = JSON.parseObject(responseResult.data, ZhimaEntity.class);

                        // Here 3 again leads to ID card upload, but 2 shows a fixed local message
                        // instead of starting authentication as in requestZhimaStatus.
                        if (zhimaEntity.getValidated() == 3){
                            Intent intent = new Intent(activity, UploadIDCardActivity.class);
                            startActivity(intent);
                        }
                        else if (zhimaEntity.getValidated() == 2){
                            CommonUtil.showToast(activity, "账号已被禁用，请更换联系人");
                        }
                        else {
                            CommonUtil.showToast(activity, responseResult.message);
                        }
                    } else {
                        CommonUtil.showToast(activity, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * 开启芝麻信用认证
     * @param bizNo 商户请求唯一标识
     */
    private void startZhimaAuth(String bizNo){
        // Called with the bizNo field, so the parameter and the field hold the same value.
        if(CommonUtil.isNetworkAvailable(this)){
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/GetZhimaUrl";

            HashMap<String, Object> headers = new HashMap<String, Object>();
            String token = PrefsStore.getString2("USER_INFO", this, "token");
            headers.put("Host", "");
            headers.put("Authorization", token);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("CertName", nameEditText.getText().toString().trim());
            params.put("CertNo", identityNoEditText.getText().toString().trim());
            params.put("BizNo", bizNo);

            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {

                        ZhimaCreditResponse zhimaCreditResponse = JSON.parseObject(responseResult.data, ZhimaCreditResponse.class);
                        // The URL from the GetZhimaUrl response is handed to the SDK, and its
                        // outcome comes back as a string map in onResponse.
                        ServiceFactory.build().startService(activity, zhimaCreditResponse.getUrl(), new ICallback() {
                            @Override
                            public void onResponse(Map<String, String> response) {

                                Log.e("dev", response.toString());
                                try {
                                    // Boolean.parseBoolean is true only for "true" ignoring case,
                                    // so any other "passed" value counts as a failure and its
                                    // "reason" is shown.
                                    if (response.containsKey("passed")) {
                                        boolean passed = Boolean.parseBoolean(response.get("passed"));

                                        Log.e("dev-passed", "" + passed);

                                        if (!passed) {
                                            String reason = response.get("reason");
                                            CommonUtil.showToast(activity, reason);
                                        }

                                    }

                                    // A "cancel" key ends the flow with a message. Any other
                                    // response, including a failed "passed", goes on to the server
                                    // query. For example, passed=false with no cancel key shows
                                    // the reason and then still calls queryZhimaResult.
                                    if (response.containsKey("cancel")) {
                                        String reason = response.get("reason");
                                        CommonUtil.showToast(activity, "用户已取消");

                                    } else {

                                        isTryCreditFlag = true;
                                        queryZhimaResult();
                                    }
                                } catch (Exception e) {

                                    // Any exception while reading the map is printed and ignored,
                                    // so the query is skipped if the exception comes before it.
                                    e.printStackTrace();
                                }

                                // The full SDK response is logged as JSON after the branches run,
                                // even when an exception occurred.
                                Log.d("dev", "调用者获得的数据: " + JSON.toJSONString(response));
                            }
                        });

                    } else {
                        CommonUtil.showToast(activity, responseResult.message);
                    }
                }
            });
        }
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
        // Returns without calling super, so the system back key never closes this screen.
        return;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
