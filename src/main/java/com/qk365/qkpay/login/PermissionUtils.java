/*
 * Thin wrappers around support-library permission calls: a denial check, a direct request and an
 * API-level test for runtime permissions.
 */
package com.qk365.qkpay.login;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * 该权限未被授予时返回 true
     */
    public static boolean hasPermission(Context context, String permission) {
        // -1 is PackageManager.PERMISSION_DENIED, so a granted permission yields false.
        return ContextCompat.checkSelfPermission(context, permission) == -1;
    }

    /**
     * 申请权限
     */
    public static void requestPermissions(Activity activity, String[] permissionsList, int REQUEST_CODE) {
        // Requests the whole list as given, without filtering out permissions already granted.
        ActivityCompat.requestPermissions(activity,
                permissionsList,
                REQUEST_CODE);
    }


    public static boolean isRuntimePermissionSupported() {
        // API 23 is the first level with runtime permission grants.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
