/*
 * Builds notifications whose started, progress and error states open a caller-supplied activity
 * intent when tapped. Before each build it writes a "status" extra (2, 3 or 4) and "notification"
 * = true into that one shared intent. Completion and cancel keep the parent's behaviour, so a
 * finished download still opens the file.
 */
package com.qk365.upgrade.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

/**
 * 启动activity的通知栏
 */
public class ActivityNotificationProvider extends DefaultNotificationProvider {
    /**
     * Every build call changes this intent, so it carries the status of the most recent call.
     */
    private Intent intent;

    public ActivityNotificationProvider(@NonNull Context context, String title, Intent intent) {
        super(context, title);
        this.intent = intent;
    }

    @Override
    public NotificationCompat.Builder getBuilder() {
        intent.putExtra("status", 2);
        intent.putExtra("notification", true);
        return super.getBuilder().setContentIntent(createContentIntent(intent));
    }

    @Override
    public NotificationCompat.Builder buildProgress(long downloaded, long total, boolean continuing) {
        intent.putExtra("status", 3);
        intent.putExtra("notification", true);
        return super.buildProgress(downloaded, total, continuing).setContentIntent(createContentIntent
                (intent));
    }

    @Override
    public NotificationCompat.Builder buildError(Exception e) {
        intent.putExtra("status", 4);
        intent.putExtra("notification", true);
        return super.buildError(e).setContentIntent(createContentIntent(intent));
    }

    protected PendingIntent createContentIntent(Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap delivers the latest status.
        return PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
