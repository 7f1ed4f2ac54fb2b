/*
 * Supplies a notification builder for each download stage; DownloadNotifier posts what these
 * return, and a null builder or isEnabled() returning false makes it cancel the notification
 * instead.
 */
package com.qk365.upgrade.notification;

import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * 通知功能接口
 * <p>
 *     可以自定义通知样式,活动更新不同样式通知
 * </p>
 */
public interface NotificationProvider {
    NotificationCompat.Builder getBuilder();

    NotificationCompat.Builder buildProgress(long progress, long total, boolean continuing);

    NotificationCompat.Builder buildComplete(File file);

    NotificationCompat.Builder buildError(Exception e);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    NotificationCompat.Builder getCancelBuilder();
}
