/*
 * Collects identifying facts about the app and the device into one string map for a report: the
 * package name and version come from the PackageManager, and the hardware and OS values come from
 * Build.
 */
package com.qk365.qkpay.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app and device facts that go with a log or crash report.
 */
public class DeviceInfo {

    public static Map<String, String> getInfo(Context context) {
        // A LinkedHashMap keeps insertion order, so the keys reach the report in the order they
        // are put here.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("package", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }
}
