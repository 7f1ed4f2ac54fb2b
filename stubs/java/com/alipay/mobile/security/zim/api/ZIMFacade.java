/*
 * Stand-in for Alipay's face-verification SDK entry com.alipay.mobile.security.zim.api.ZIMFacade
 * (not served): getMetaInfos describes this device and app as a JSON object.
 */
package com.alipay.mobile.security.zim.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a JSON object per call from Build fields and package info; an unfound package leaves
 * appVersion empty.
 */
public class ZIMFacade {
    private ZIMFacade() {
    }

    public static String getMetaInfos(Context context) {
        JSONObject meta = new JSONObject();
        try {
            meta.put("deviceType", "android");
            meta.put("deviceModel", Build.MODEL);
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("appName", context.getPackageName());
            try {
                meta.put("appVersion", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                meta.put("appVersion", "");
            }
        } catch (JSONException e) {
            return "";
        }
        return meta.toString();
    }
}
