/*
 * Requests Android runtime permissions, but only on API 23 and above; on older versions it does
 * nothing. Each permission not yet granted is collected. When the system says a rationale should
 * be shown for one, the rationale text is toasted. All collected permissions then go into one
 * request with the given code.
 */
package com.qk365.qkpay.pay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.qk.applibrary.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请动态权限
 */
public class PermissionUtil {

    /**
     * 申请动态权限
     *
     * @param activity     页面
     * @param permissions 需要申请的权限列表
     */
    public static void requestPermissions(Activity activity, String[] permissions) {
        // Passes no rationale and request code 0, so the result arrives in
        // onRequestPermissionsResult with code 0.
        requestPermissionsWithRationale(activity, permissions, null, 0);
    }

    /**
     * 申请动态权限
     *
     * @param activity     页面
     * @param permissions 需要申请的权限列表
     * @param rationale   解释（为什么需要这几个权限）
     * @param requestCode 申请码
     */
    public static void requestPermissionsWithRationale(Activity activity,
                                                       String[] permissions, String rationale, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        // The toast is shown once for every permission that needs a rationale, so
                        // several identical toasts can be queued.
                        if (rationale != null) {
                            CommonUtil.showToast(activity,rationale);
                        }
                    }
                    permissionList.add(permissions[i]);
                }
            }
            // When every permission is already granted, no request is made and no result callback
            // follows.
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(activity,
                        permissionList.toArray(new String[0]), requestCode);
            }
        }
    }
}
