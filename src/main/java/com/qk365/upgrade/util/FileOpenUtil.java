/*
 * Opens a downloaded APK in the system installer through an ACTION_VIEW intent with the
 * package-archive MIME type, using a content URI from Android N on and a file URI before it.
 */
package com.qk365.upgrade.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * 打开下载完成的安装包 (安装界面)
 */
public class FileOpenUtil {
    private static final String TAG = "FileOpenUtil";
    /**
     * getUriForFile throws IllegalArgumentException unless this authority matches a declared
     * FileProvider whose paths cover the file.
     */
    private static final String AUTHORITY = "com.qk365.qkpay.fileprovider";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void openFile(Context context, File file) {
        try {
            context.startActivity(getOpenIntent(context, file));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity opens " + file, e);
        }
    }

    public static Intent getOpenIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context, such as a service, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_TYPE);
        return intent;
    }
}
