/*
 * Stand-in for the Alipay pay SDK's com.alipay.sdk.app.PayTask (billing service, not served): the
 * Alipay app is not reached, so every payment answers unpaid, as the SDK does when the user cancels:
 * resultStatus 6001. Only test code may set paid, which answers 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Answer paid instead of cancelled. Default false; set by tests only. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's pay; call it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
