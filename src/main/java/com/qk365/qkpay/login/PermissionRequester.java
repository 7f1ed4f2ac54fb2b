/*
 * Checks each requested permission on API 23 and above and gathers those not yet granted. It
 * toasts an optional rationale for any the system flags, then asks for the whole gathered set in a
 * single system request. Older versions have no runtime grants and return false.
 */
package com.qk365.qkpay.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请辅助类
 */
public class PermissionRequester {

    /**
     * 申请多个权限
     *
     * @param activity    宿主Activity
     * @param permissions 需要申请的权限列表
     * @return 是否发起了权限申请
     */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        // Shortcut with no rationale and request code 0.
        return requestMissingPermissions(activity, permissions, null, 0);
    }

    /**
     * 针对 Android 6.0 及以上版本，检查并申请危险权限。
     * 如果所有权限均已授权，返回 false。
     * 如果有权限需要申请，展示说明并发起系统授权流程，返回 true。
     * 调用方需在 onRequestPermissionsResult 中处理授权结果。
     *
     * @param activity        宿主 Activity
     * @param permissions     待检查的所有权限
     * @param rationale       首次拒绝后的说明（可为 null）
     * @param requestCode     系统权限申请请求码
     * @return 是否需要等待用户授权
     */
    public static boolean requestMissingPermissions(Activity activity,
                                                    String[] permissions,
                                                    String rationale,
                                                    int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // Each missing permission is collected; a permission listed twice in the input is
                // collected twice.
                if (ContextCompat.checkSelfPermission(activity, permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    // The toast can fire once per flagged permission, so several missing
                    // permissions may show the rationale several times.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
                            && rationale != null) {
                        com.qk.applibrary.util.CommonUtil.showToast(activity, rationale);
                    }
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                // Only the missing permissions go to the system, under the caller's request code.
                ActivityCompat.requestPermissions(activity,
                        deniedPermissions.toArray(new String[0]),
                        requestCode);
                return true;
            }
        }
        // Also returned for an empty array or when every permission is already granted.
        return false;
    }
}
