/*
 * Stand-in for UnionPay's payment plug-in entry com.unionpay.UPPayAssistEx (billing service, not
 * served). The plug-in is the activity UPPayActivity, started for a result from the paying
 * activity; it answers unpaid, pay_result "cancel", through that activity's onActivityResult, as
 * the plug-in does when the user cancels. Only test code may set paid, which answers "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {
    /** Answer paid instead of cancelled. Default false; set by tests only. */
    public static boolean paid = false;

    /** The request code of the plug-in's activity result. */
    public static final int REQUEST_CODE = 10;

    private UPPayAssistEx() {
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        activity.startActivityForResult(new Intent(activity, UPPayActivity.class), REQUEST_CODE);
    }

    /** Pays through the phone maker's wallet (Samsung "02", Huawei "04", Mi "25"). */
    public static void startSEPay(Activity activity, String spId, String sysProvider, String orderInfo,
            String mode, String seType) {
        startPay(activity, spId, sysProvider, orderInfo, mode);
    }

    /** Answers, on the main thread, which maker's wallet this device has, from its maker. */
    public static void getSEPayInfo(Context context, final UPQuerySEPayInfoCallback callback) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        final String seType;
        final String seName;
        if (maker.contains("samsung")) {
            seType = "02";
            seName = "Samsung Pay";
        } else if (maker.contains("huawei")) {
            seType = "04";
            seName = "Huawei Pay";
        } else if (maker.contains("xiaomi")) {
            seType = "25";
            seName = "Mi Pay";
        } else {
            seType = null;
            seName = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (seType != null) {
                    callback.onResult(seName, seType, 0, new Bundle());
                } else {
                    callback.onError("", "", "01", "no phone-maker pay on this device");
                }
            }
        });
    }
}
