/*
 * Posts and updates one system notification per download URL, using url.hashCode() as the
 * notification id so each event replaces the previous one. Each call looks up the URL's
 * NotificationProvider for a builder and posts it. It cancels the notification instead when the
 * builder is null or the provider is disabled. Progress posts are throttled to one every 500 ms
 * per URL. registerProvider should run before the first show call, and removeProvider clears both
 * maps when a download ends.
 */
package com.qk365.upgrade.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载器的通知管理器
 */
public class DownloadNotifier {

    private final String TAG = "NotificationManager";
    private final String channelId = "channel_qk365_download";

    private Context context;
    private NotificationManager notificationManager;
    private Map<String, NotificationProvider> providers;
    /**
     * Time of the last posted progress notification for each URL, used only by the throttle in
     * updateProgress.
     */
    private Map<String, Long> lastUpdateTimes;

    public DownloadNotifier(Context context) {
        this.context = context.getApplicationContext();
        this.providers = new HashMap<>();
        lastUpdateTimes = new HashMap<>();

        //获取设置notification的管理类
        notificationManager = getNotificationManager();

        // Builders post to this channel id, and on API 26 and later a notification whose channel
        // does not exist is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {     //判断API版本，26为android/O
            NotificationChannel channel = new NotificationChannel(channelId, "", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

    }

    public void showStarted(String url) {
        NotificationProvider provider = getProvider(url);
        postNotification(provider.getBuilder(), provider.isEnabled(), url);
    }

    public void updateProgress(String url, long progress, long total, boolean continuing) {
        NotificationProvider provider = getProvider(url);

        if (!provider.isEnabled()) {
            notificationManager.cancel(url.hashCode());
            return;
        }

        Long lastTime = lastUpdateTimes.get(url);
        long now = System.currentTimeMillis();

        // A missing entry counts as 0, so the first update always posts; e.g. after a post at
        // t=1000 ms, an update at 1300 is dropped and one at 1500 is posted.
        if (now >= (lastTime == null ? 0 : lastTime) + 500) {
            postNotification(provider.buildProgress(progress, total, continuing), provider
                    .isEnabled(), url);
            lastUpdateTimes.put(url, now);
        }
    }

    public void showCancelled(String url) {
        NotificationProvider provider = getProvider(url);
        postNotification(provider.getCancelBuilder(), provider.isEnabled(), url);
    }

    public void showError(String url, Exception e) {
        NotificationProvider provider = getProvider(url);
        postNotification(provider.buildError(e), provider.isEnabled(), url);
    }

    public void showComplete(String url, File file) {
        NotificationProvider provider = getProvider(url);
        postNotification(provider.buildComplete(file), provider.isEnabled(), url);
    }

    private void postNotification(NotificationCompat.Builder builder, boolean enabled, String
            url) {
        if (builder == null || !enabled) {
            // Two URLs with the same hash code would share one notification and overwrite each
            // other.
            notificationManager.cancel(url.hashCode());
        } else {
            notificationManager.notify(url.hashCode(), builder.build());
        }
    }

    public void registerProvider(String url, NotificationProvider provider) {
        providers.put(url, provider);
    }

    public NotificationProvider getProvider(String url) {
        NotificationProvider provider = providers.get(url);
        if (provider == null) {
            // Falling back keeps every show call non-null: an unknown URL gets a default provider
            // titled with the URL itself, which stays registered until removeProvider.
            Log.e(TAG, "provider of url not found! use DefaultNotificationProvider!");
            provider = new DefaultNotificationProvider(context, url);
            registerProvider(url, provider);
        }
        return provider;
    }

    public void removeProvider(String url) {
        providers.remove(url);
        lastUpdateTimes.remove(url);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
