/*
 * Shows the outcome of an operation, using the title, result text, status code and optional error
 * text that the launching Intent supplies. initViews looks up the views. initData fills them and
 * picks a success, pending or failure image from the status. addListeners wires two links. The
 * explain link fetches the user's profile with the stored token, opens a web page that carries the
 * name, account and mobile, and then closes this screen. The download link opens a fixed web path.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;
import java.util.Map;

public class OperationalStateActivity extends QkActivity {
    protected TextView tvHref;
    protected TopbarView bar;
    /**
     * Set in initData and read by the click handlers and the network callback to build Intents, so
     * initData must run before any click.
     */
    protected Context mContext;
    protected ImageView ivResult;
    protected TextView tvResult;
    protected TextView tvExplain;
    protected TextView tvDownLoadApp;
    @Override
    public void initViews() {
        bar = (TopbarView) findViewById(R.id.tbv_top);
        ivResult = (ImageView) findViewById(R.id.iv_result);
        tvResult = (TextView) findViewById(R.id.tv_result);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        tvHref = (TextView) findViewById(R.id.tv_href);
        tvDownLoadApp = (TextView) findViewById(R.id.tv_download_app);
    }

    @Override
    public void initData() {
         mContext=this;
        String topBarTitle = getIntent().getStringExtra("top_bar_title");
        String operateTitle = getIntent().getStringExtra("operate_title");
        String operate_faild_error = getIntent().getStringExtra("operate_faild_error");

        bar.setTopbarTitle(topBarTitle);
        // The right top-bar button reads "完成" and is made visible, but this class attaches no
        // handler to it; PasswordOperationalStateActivity does.
        bar.getTopbarRightBt().setText("完成");
        bar.getTopbarRightBt().setVisibility(View.VISIBLE);
        // A missing extra defaults to 2, which falls into the failure branch below. 1 shows the
        // success image, 3 the waiting image, and any other value the failure image.
        int statu = getIntent().getIntExtra("operate_statu", 2);
        // The explain text stays visible only when the title is exactly "提交". For any other title
        // it is hidden, even if the failure branch below sets error text on it.
        if(!topBarTitle.equals("提交")){
            tvExplain.setVisibility(View.GONE);
        }
        if (statu == 1) {
            ivResult.setImageResource(R.drawable.success);
            tvResult.setText(operateTitle);
        } else if (statu == 3) {
            ivResult.setImageResource(R.drawable.success_wait);
            tvResult.setText(operateTitle);
        } else {
            ivResult.setImageResource(R.drawable.fail);
            tvResult.setText(operateTitle);
            // The error text replaces the layout's explain text only when it is non-empty.
            if(!CommonUtil.isEmpty(operate_faild_error)){
                tvExplain.setText(operate_faild_error);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drawcash_finish;
    }

    @Override
    public void addListeners() {
        super.addListeners();

        tvHref.setOnClickListener(view -> openExplainPage());
        //下载app

        tvDownLoadApp.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, MyWebActivity.class);
            // The target is the mobile base URL followed by the download path, shown inside
            // MyWebActivity.
            intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + ApiPaths.huaruiDownloadPath);
            startActivity(intent);
        });
    }
    /**
     * 获取用户信息后打开使用说明页面
     */
    private void openExplainPage() {
        // With no network, the tap does nothing at all: no progress dialog and no toast.
        if(CommonUtil.isNetworkAvailable(this)){
            showProgressDialog(null,"服务正在玩命加载中");
            RequestSender requestSender = new RequestSender(this);

            String url = ServerConfig.getInstance().getApiUrl()  + ApiPaths.userInfoPath;
            Map<String, Object> userParmsMap = new HashMap<String, Object>();
            Map<String, Object> map = new HashMap<>();
            // The login token saved under USER_INFO goes out as the Authorization header.
            map.put("Authorization", PrefsStore.getString2("USER_INFO", this, "token"));
            map.put("Host", "");
            // Posts an empty parameter map and logs the exchange to qk_api_log.txt under the app
            // log directory.
            requestSender.post(AppPaths.Logs.logDir,"qk_api_log.txt",url, userParmsMap, map, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The progress dialog is dismissed first, so it closes on both success and
                    // failure.
                    dissmissProgressDialog();
                    if(result.code== ResponseResult.SUCESS_CODE){
                        PersonalMsg personalMsg = JSON.parseObject(result.data, PersonalMsg.class);
                        Intent intent = new Intent(mContext, MyWebActivity.class);
                        // Each field goes through Uri.encode, so characters such as '&' or spaces
                        // in a name cannot split the query string; for example "A&B" becomes
                        // "A%26B".
                        intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() +"/payment/explain?name="+Uri.encode(personalMsg.getName())+"&account="+Uri.encode(personalMsg.getBankAccountNo())+"&mobile="+Uri.encode(personalMsg.getMobile()) );
                        startActivity(intent);
                        // The result screen closes once the explain page has been launched.
                        finish();
                    }else{
                        CommonUtil.showToast(mContext,result.message);
                    }
                }
            });
        }
    }
}
