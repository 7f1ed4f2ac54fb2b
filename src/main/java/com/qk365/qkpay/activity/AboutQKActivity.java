/*
 * Shows an about screen with the app version, a tappable service phone number, and rows that open
 * the service agreement, the privacy policy, a user-manual page and a version check. The base
 * activity drives setup through initViews, initData and addListeners, so views are looked up
 * before data is bound and before listeners are attached. A version check posts the installed
 * version name with the stored token, caches the parsed reply in updateBean and shows an update
 * dialog. That dialog's listener either hands the download URL to the downloader or closes the
 * dialog, and closing a forced update ends this screen.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.UpdateBean;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.PermissionUtil;
import com.qk365.qkpay.widget.AppUpdateDialog;
import com.qk365.qkpay.widget.UpdateAppDialog;
import com.qk365.upgrade.downloader.Downloader;

import java.util.HashMap;
import java.util.Map;

public class AboutQKActivity extends QkActivity implements View.OnClickListener {


    private TopbarView topbar;
    private RelativeLayout protocolLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout privacyLayout;
    private TextView versionText;    //版本文字说明
    private TextView callNumberText;  //客服电话文字说明


    private UpdateAppDialog updateDialog;
    private TipMessage tipMessage;

    private Context context;
    /**
     * Result of the last successful version check. Once it is set, later taps on the version row
     * reuse it and send no further request.
     */
    private UpdateBean updateBean;
    /**
     * True while a version request is in flight, so repeated taps do not send overlapping
     * requests; the response callback clears it before parsing.
     */
    private boolean checking;


    @Override
    public void initViews() {
        super.initViews();
        context = this;
        topbar = (TopbarView) findViewById(R.id.tbv_top);

        protocolLayout = (RelativeLayout) findViewById(R.id.layout_protocol);
        helpLayout = (RelativeLayout) findViewById(R.id.layout_help);
        checkVersionLayout = (RelativeLayout) findViewById(R.id.layout_checkversion);
        privacyLayout = (RelativeLayout) findViewById(R.id.layout_privacy_procal);

        versionText = (TextView) findViewById(R.id.tv_version);
        callNumberText = (TextView) findViewById(R.id.tv_call_number);
    }

    @Override
    public void initData() {
        super.initData();
        topbar.setTopbarTitle("关于蓝湾对账");
        versionText.setText("版本：V"+CommonUtil.getVersionName(this));
        // Html.fromHtml renders the number in blue; the text view itself is the tap target that
        // opens the call dialog set up in addListeners.
        String str="客服电话：<font color='blue'>400-123-4567<font>";
        callNumberText.setText(Html.fromHtml(str));
        // Read from the USER_INFO preference store under the tip_message key and converted to a
        // TipMessage object.
        tipMessage = PrefsStore.getObject("USER_INFO", this, "tip_message", TipMessage.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_qk;
    }

    @Override
    public void addListeners() {
        super.addListeners();
        protocolLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        topbar.setTopBarClickListener(new ButtonClickListener() {

            @Override
            public void rightButtonClick() {

            }

            @Override
            public void leftButtonClick() {
                finish();
            }
        });
        //点击打电话布局
        callNumberText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //拨号前申请拨打电话权限
                PermissionUtil.requestPermissions(AboutQKActivity.this, new String[]{Manifest.permission.CALL_PHONE});
                // The confirmation dialog opens right away without waiting for the permission
                // result, so the call button has to work whether or not CALL_PHONE has been
                // granted by then.
                new AlertDialog.Builder(AboutQKActivity.this).setMessage("400-123-4567")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                // ACTION_CALL dials at once and throws SecurityException when
                                // CALL_PHONE is not granted; the catch then opens the dialer with
                                // the same tel: URI through ACTION_DIAL, which needs no permission
                                // and lets the user press call.
                                Intent callintent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + "4001234567");
                                callintent.setData(data);
                                try {
                                    startActivity(callintent);
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    startActivity(new Intent(Intent.ACTION_DIAL, data));
                                }

                            }
                        }).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Built before the switch for the protocol row only; the privacy row builds its own intent
        // without a title extra, and the version and help rows ignore this one.
        Intent intent = new Intent(AboutQKActivity.this, MyWebActivity.class);
        switch (v.getId()) {
            case R.id.layout_protocol://服务协议
                intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/home/contract?from=app");
                intent.putExtra("web_title", "蓝湾对账服务协议");
                startActivity(intent);
                break;
            case R.id.layout_privacy_procal://隐私条款
                Intent reput = new Intent(context, MyWebActivity.class);
                reput.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/home/privacypolicy?source=android");
                startActivity(reput);
                break;

            case R.id.layout_checkversion://检查版本更新
                // A cached result from an earlier check is shown again without another network
                // request.
                if (updateBean != null) {
                    showUpdateDialog();
                } else {
                    checkVersion();
                }
                break;
            case R.id.layout_help:
                Intent comintent = new Intent(this, ComingSoonActivity.class);
                comintent.putExtra("title", "用户使用手册");
                startActivity(comintent);
                break;
        }
    }

    //检查app更新版本
    private void checkVersion() {
        // Returns early while an earlier request has not answered yet.
        if (checking) {
            return;
        }
        checking = true;
        RequestSender requestSender = new RequestSender(this);
        String url = ServerConfig.getInstance().getApiUrl() + "/api/app/checkVersion";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appType", 1);
        params.put("appVersion", CommonUtil.getVersionName(this));
        Map<String, Object> headers = new HashMap<String, Object>();
        String token = PrefsStore.getString2("USER_INFO", this, "token");
        headers.put("Host", "");
        headers.put("Authorization", token);
        // The log directory and file name are handed to RequestSender together with the URL, body
        // and headers; the callback receives the server result.
        requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {

            @Override
            public void onResult(ResponseResult result) {
                checking = false;
                try {
                    // Only a success code is parsed. Any other code, or a JSON parse error that is
                    // caught and printed, leaves updateBean null, so the next tap on the version
                    // row checks again.
                    if (result.code == result.SUCESS_CODE) {
                        Gson gson = new Gson();
                        updateBean = gson.fromJson(result.data, UpdateBean.class);
                        showUpdateDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows nothing when needUpdate reports no newer version. The dialog is created on first use
     * and then reused across taps.
     */
    private void showUpdateDialog() {
        if (updateBean.needUpdate()) {
            if (updateDialog == null) {
                updateDialog = new UpdateAppDialog(this, dialogListener);
            }
            // A forced update makes the dialog non-cancelable, so back and outside taps cannot
            // dismiss it and only the listener's buttons can end it.
            if (updateBean.forceUpdate() == true) {
                updateDialog.setCancelable(false);
            }
            updateDialog.show();
        }
    }

    //app更新版本对话框事件
    private UpdateAppDialog.DialogListener dialogListener = new UpdateAppDialog.DialogListener() {

        // Dismisses the dialog, then passes the trimmed download URL to the shared Downloader
        // instance with this activity as context.
        @Override
        public void updateApp() {
            updateDialog.dismiss();
            String url = updateBean.getDownloadUrl().trim();
            String sdcardPath = CommonUtil.getExternalStoragePath() + "/qkpay/Apk";
            Downloader.getInstance().startUpgrade(AboutQKActivity.this,url);
        }

        @Override
        public void closeDialog() {
            final String message = "请升级后使用蓝湾对账";
            // For a forced update, closing the dialog finishes this activity and shows a toast
            // asking the user to upgrade; otherwise only the dialog is dismissed if it is still
            // showing.
            if (updateBean.forceUpdate()) {
                finish();
                CommonUtil.showToast(AboutQKActivity.this, message);
            } else {
                if (updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        }

        @Override
        public void setVersionCode(TextView versionText) {
            // 'V' is a char, but one operand is a String, so + concatenates the letter before the
            // version name instead of adding numbers.
            versionText.setText('V' + updateBean.getVersionName());
        }

        @Override
        public void setVersionMsg(TextView versionNote) {
            versionNote.setText(updateBean.getConvertUpdateNote());
        }
    };
    //更新下载回调
    private AppUpdateDialog.AppUpdateListener appUpdateListener = new AppUpdateDialog.AppUpdateListener() {

        @Override
        public void updateError(String info) {
        }

        @Override
        public void cancelUpdate() {
        }
    };

}
