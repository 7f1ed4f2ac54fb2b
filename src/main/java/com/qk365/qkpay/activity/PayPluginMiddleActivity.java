/*
 * A short-lived loading screen between the pay plugin and the payment service. onCreate registers
 * the activity in ActivityStack, starts fetching the SSL configuration and sets the theme. It then
 * inflates the layout, broadcasts "not cancelled", binds the views and starts QkPayService.
 * onResume requests storage permissions and arms a 30-second timer that closes the screen if it is
 * still alive. Back, or the top bar's left button, broadcasts a cancel result, finishes the screen
 * and exits the app.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.OSUtils;
import com.qk.applibrary.util.SslCertManager;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.ActivityStack;
import com.qk365.qkpay.login.PermissionRequester;
import com.qk365.qkpay.pay.AppPaths;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PayPluginMiddleActivity extends Activity {
    @BindView(R.id.loadingGif)
    ImageView loadingGif;
    @BindView(R.id.tbv_top)
    TopbarView bar;
    /**
     * Upper limit, in seconds, that this screen may stay up after its first resume.
     */
    public final int maxLoadingTime = 30;
    private Disposable loadingTimer;

    @Override
    public void onBackPressed() {
        // cancelPay already finishes the screen and exits the app before the default back handling
        // runs. 7000 is the error code placed in the result broadcast.
        cancelPay(7000);
        super.onBackPressed();
    }

    public void initViews() {
        // Binding must happen before bar is used, since the fields stay null until
        // PayPluginMiddleActivity_ViewBinding fills them.
        ButterKnife.bind(this);
        bar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                onBackPressed();
            }

            @Override
            public void rightButtonClick() {

            }
        });
        Glide.with(this)
                .load(R.drawable.loading_gif)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loadingGif);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        //最大加载时间，超过时间，自动销毁界面
        if (loadingTimer == null || loadingTimer.isDisposed()) {
            // Observable.timer emits once on RxJava's computation scheduler by default. The
            // isFinishing check avoids closing a screen that is already finishing.
            loadingTimer = Observable.timer(maxLoadingTime, TimeUnit.SECONDS).subscribe(aLong -> {
                //倒计时30秒，直接关闭
                if (!isFinishing()) {
                    ActivityStack.getInstance().finishActivity(PayPluginMiddleActivity.class);
                    Log.e(PayPluginMiddleActivity.class.getSimpleName(), "maxLoadingTime:" + maxLoadingTime + "--destory");
                }
            });
        }
        Log.e(PayPluginMiddleActivity.class.getSimpleName(), "onResume");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView because it calls setTheme, which has to be applied
        // before the layout is inflated.
        initData();
        setContentView(getLayoutId());
        // Sends false so the service learns the middle screen is up and has not been cancelled.
        operaterPayByUser(false);
        initViews();
        Intent intent = new Intent();
        // An explicit component, so the Intent reaches only this service class inside this
        // package.
        intent.setComponent(new ComponentName("com.qk365.qkpay", "com.qk365.qkpay.QkPayService"));
        // Both ROM branches follow the same rule: above API 25 the service starts with
        // startForegroundService, otherwise with startService.
        if (OSUtils.getRomType() == OSUtils.ROM_TYPE.FLYME && Build.VERSION.SDK_INT != 26) {
            if (Build.VERSION.SDK_INT > 25) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            if (Build.VERSION.SDK_INT > 25) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    public void initData() {
        ActivityStack.getInstance().addActivity(this);
        fetchPluginConfig(this);
        // From API 26 a dialog theme is used; older versions get a translucent theme.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(android.R.style.Theme_Holo_Dialog);
        } else {
            setTheme(android.R.style.Theme_Translucent);
        }
    }

    public int getLayoutId() {
        return R.layout.activity_payplugin_middle;
    }

    @Override
    protected void onDestroy() {
        // Null-checked because onResume may never have run before destruction.
        if (loadingTimer != null) {
            loadingTimer.dispose();
        }
        super.onDestroy();
        Log.e(PayPluginMiddleActivity.class.getSimpleName(), "onDestory");
    }

    private void fetchPluginConfig(Context context) {
        if (CommonUtil.isNetworkAvailable(context)) {
            // Asks the HTTP API for the SSL version information; nothing is sent without network.
            String url = ServerConfig.getInstance().getHttpApiUrl() + ApiPaths.sslVersionsPath;
            RequestSender requestSender = new RequestSender(context);
            Map<String, Object> userParmsMap = new HashMap<String, Object>();
            requestSender.get(AppPaths.Logs.logDir, "qk_api_log.txt", url, userParmsMap, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The SSL info and config path are set on every response. The returned data is
                    // loaded only on success.
                    SslCertManager.setSslInfo(ServerConfig.getInstance().getHttpApiUrl());
                    SslCertManager.setSslPath(ServerConfig.getInstance().getPayUrl() + ApiPaths.configPath);
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        //预加载ssl配置
                        SslCertManager.loadSslConfig(context, result.data, false);
                    }
                }
            });
        }
    }

    private void cancelPay(int errorCode) {
        Intent intent2 = new Intent();
        intent2.setAction("pay_finish_action");
        // The result has the form "{code};{交易取消}"; for example, 7000 gives "{7000};{交易取消}".
        intent2.putExtra("result", "{" + errorCode + "};{交易取消}");
        sendBroadcast(intent2);
        // Then tells the service, with true, that the user cancelled.
        operaterPayByUser(true);
        Log.e(PayPluginMiddleActivity.class.getSimpleName(), "cancelPay");
        finish();
        ActivityStack.getInstance().exitApp(this);
    }

    /**
     * Broadcasts the cancel flag to the payment service: false when the screen starts and true on
     * cancel.
     */
    public void operaterPayByUser(boolean isCancel) {
        Intent intent = new Intent();
        intent.setAction("pay_service_plugin_middle_action");
        intent.putExtra("pay_plugin_middle_result", isCancel);
        sendBroadcast(intent);
    }
}
