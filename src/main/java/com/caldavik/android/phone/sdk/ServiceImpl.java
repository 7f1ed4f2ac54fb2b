/*
 * Implements IService. getMetaInfo delegates to ZIMFacade, and startService runs at most once per
 * instance: it installs a chaining crash handler, calls SdkLog.event, and posts creation of a
 * ContainerDialog to MainThread. If building or showing the dialog throws, the error is logged and
 * the callback receives an empty map instead.
 */
package com.caldavik.android.phone.sdk;

import android.app.Activity;
import android.content.Context;

import com.alipay.mobile.security.zim.api.ZIMFacade;
import com.caldavik.android.phone.logging.LogUtil;
import com.caldavik.android.phone.sdk.tracking.SdkLog;
import com.caldavik.android.phone.sdk.interfaces.ICallback;
import com.caldavik.android.phone.sdk.interfaces.IService;

import java.util.HashMap;

public class ServiceImpl implements IService {

    private ContainerDialog container;
    private boolean started = false;

    ServiceImpl() {
    }

    @Override
    public String getMetaInfo(final Context context) {
        return ZIMFacade.getMetaInfos(context);
    }

    @Override
    public synchronized void startService(final Activity context, final String params, final ICallback callback) {
        if (started) {
            return;
        }
        CrashHandler crashHandler = new CrashHandler();
        crashHandler.install();

        SdkLog.event("startZMSDK");
        // The flag is set before the post, so a later call returns early even if the dialog fails;
        // nothing here resets it.
        started = true;

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    container = new ContainerDialog(context, params, callback);
                    container.show();
                } catch (Exception e) {
                    LogUtil.tag(ServiceImpl.class.getSimpleName()).error(e, "start container got error");
                    SdkLog.event("zmCallback");
                    SdkLog.result(null);
                    callback.onResponse(new HashMap<String, String>());
                }
            }
        });
    }
}
