/*
 * Builds the download notification from a single NotificationCompat.Builder created in the
 * constructor. Every build method changes that same builder, so each stage alters the existing
 * notification rather than starting a fresh one. The base builder shows the app icon, or a bundled
 * fallback, and an indeterminate bar. buildProgress switches to a 0–100 bar, while buildError and
 * buildComplete remove the bar and let a tap dismiss the notification. getCancelBuilder returns
 * null, which makes DownloadNotifier cancel the notification.
 */
package com.qk365.upgrade.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.qk365.upgrade.resources.DownloadResources;
import com.qk365.upgrade.util.AppIconUtil;
import com.qk365.upgrade.util.FileOpenUtil;
import com.qk365.upgrade.util.SizeConverter;

import java.io.File;

/**
 * 默认通知栏样式
 */
public class DefaultNotificationProvider implements NotificationProvider {
    private NotificationCompat.Builder builder;

    private Context context;
    /**
     * Starts enabled; when false, DownloadNotifier cancels the notification instead of posting it.
     */
    private boolean enabled = true;
    private String title;

    public DefaultNotificationProvider(@NonNull Context context, String title) {
        this.context = context.getApplicationContext();
        this.title = title;
        builder = createBuilder();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public NotificationCompat.Builder getBuilder() {
        return builder;
    }

    @Override
    public NotificationCompat.Builder getCancelBuilder() {
        return null;
    }

    @Override
    public NotificationCompat.Builder buildError(Exception e) {
        builder.setContentText("").setAutoCancel(true)
                .setSmallIcon(DownloadResources.ic_download_error_small)
                .setProgress(0, 0, false);
        return builder;
    }

    @Override
    public NotificationCompat.Builder buildProgress(long downloaded, long total, boolean continuing) {

        // When continuing is true the bar is full; otherwise it shows a rounded percentage, e.g.
        // 512 of 2048 bytes gives 0.25 * 100 = 25.
        int progress = continuing ? 100 : Math.round((float) downloaded / total * 100);
        String downloadedSize = SizeConverter.convertBytes(downloaded, true);
        String totalSize = SizeConverter.convertBytes(total, true);

        // When continuing is true the text is just the total size; otherwise it reads
        // "downloaded/total", both formatted by SizeConverter.
        String msg = continuing ? totalSize : downloadedSize + "/" + totalSize;
        builder.setProgress(100, progress, false).setContentText(msg);
        return builder;
    }

    @Override
    public NotificationCompat.Builder buildComplete(File file) {
        Intent intent = FileOpenUtil.getOpenIntent(context, file);
        // Tapping the completed notification launches the intent FileOpenUtil builds for the
        // downloaded file.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentText("").setContentIntent(pendingIntent)
                .setSmallIcon(DownloadResources.ic_download_done_small).setAutoCancel(true)
                .setProgress(0, 0, false);
        return builder;
    }

    private NotificationCompat.Builder createBuilder() {
        Bitmap bitmap = AppIconUtil.getAppIcon(context);
        Bitmap bm = (bitmap == null ? BitmapFactory.decodeResource(context.getResources(),
                DownloadResources.ic_default_app_icon) : bitmap);
        // The channel id must match the one DownloadNotifier creates, or Android 8.0 and later
        // will not show the notification.
        return new NotificationCompat.Builder(context,"channel_qk365_download")
                .setSmallIcon(DownloadResources.ic_download_small).setLargeIcon(bm)
                .setContentTitle(title).setAutoCancel(false).setSound(null)
                .setVibrate(new long[] {0})
                .setPriority(Notification.PRIORITY_DEFAULT).setContentText("")
                .setProgress(100, 0, true); // 直到获取到文件大小前，都显示不确定大小的下载进度
    }

    protected Context getContext() {
        return context;
    }
}
