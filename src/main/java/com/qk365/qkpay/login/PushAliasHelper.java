/*
 * Pairs a JPush alias with the server record of the logged-in user. setAlias is the only entry
 * point: its JPush callback either calls bindPushAlias on success or posts a delayed Runnable to a
 * main-looper Handler that calls setAlias again. This repeats until JPush accepts the alias or the
 * activity is finishing. Each attempt's outcome is appended to qk_api_log.txt in the app log
 * directory.
 */
package com.qk365.qkpay.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.support.uuid.UuidUtil;

import java.util.HashMap;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Sets the push alias of the user who just logged in ("uuid_loginName"), as LoginActivity's own
 * alias code does: once JPush accepts it, the alias and the registration id go to the server
 * (SignInJiguang); a refusal or time-out is tried again after 20 s.
 */
public class PushAliasHelper {
    /**
     * 20 000 ms between a refused attempt and the next one.
     */
    private static final long RETRY_MS = 20 * 1000;
    private final Activity activity;
    private final String loginName;
    /**
     * Bound to the main looper, so the retry Runnable runs on the UI thread whichever thread
     * delivers the JPush callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PushAliasHelper(Activity activity, String loginName) {
        this.activity = activity;
        this.loginName = loginName;
    }

    public void setAlias() {
        // Rebuilt on every attempt, retries included, from the uuid and the login name given to
        // the constructor.
        String alias = UuidUtil.generateUuid(activity, "") + "_" + loginName;
        JPushInterface.setAliasAndTags(activity.getApplicationContext(), alias, null, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                if (code == 0) {
                    logs = "Set tag and alias success";
                    // Sends the alias that JPush reports back, with the registration id read at
                    // the moment of success.
                    bindPushAlias(alias, JPushInterface.getRegistrationID(activity));
                } else {
                    // Code 6002 only changes the log text; every nonzero code is retried the same
                    // way.
                    logs = code == 6002 ? "Failed to set alias and tags due to timeout."
                            : "Failed with errorCode = " + code;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Once the activity is finishing, no new attempt is made, which ends
                            // the retry chain.
                            if (!activity.isFinishing()) {
                                setAlias();
                            }
                        }
                    }, RETRY_MS);
                }
                // Written for both outcomes, after any retry has been scheduled.
                LogUtil.writeToFile("[-------push--message---------]:" + logs, AppPaths.Logs.logDir, "qk_api_log.txt");
            }
        });
    }

    private void bindPushAlias(String alias, String registerId) {
        // Without a network the binding is skipped and not retried, although the JPush alias stays
        // set.
        if (CommonUtil.isNetworkAvailable(activity)) {
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.signInJiguangPath;
            HashMap<String, Object> paramValues = new HashMap<>();
            HashMap<String, Object> headerMap = new HashMap<>();
            headerMap.put("Host", "");
            // The stored login token from USER_INFO authorizes the binding request.
            headerMap.put("Authorization", PrefsStore.getString2("USER_INFO", activity, "token"));
            paramValues.put("Alias", alias);
            paramValues.put("RegistrationId", registerId);
            paramValues.put("DeviceType", "android");
            new RequestSender(activity).post(AppPaths.Logs.logDir, "qk_api_log.txt", url, paramValues, headerMap,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // 绑定结果不做处理
                        }
                    });
        }
    }
}
