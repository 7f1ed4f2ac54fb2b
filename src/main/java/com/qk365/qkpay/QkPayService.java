/*
 * Runs in the foreground with a low-importance notification while waiting for one pay-finish
 * broadcast. Remote clients reach it through the bound ISearchBalance stub: searchBalance returns
 * null, and the other two calls add or remove callbacks in a RemoteCallbackList. When the
 * broadcast arrives, the receiver unregisters itself, reports to every callback, drops the
 * notification and stops the service; onDestroy clears the same state if the service ends first.
 */
package com.qk365.qkpay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

/**
 * The pay plug-in's service. A partner app binds it (by its component name, as
 * PayPluginMiddleActivity starts it) with the ISearchBalance interface it binds
 * SearchBalanceService with, and registers its IRemoteServiceCallback. Once
 * PayPluginMiddleActivity has started it for a payment, it runs in the foreground until the
 * payment's result comes as the pay_finish_action broadcast ("{code};{text}"), hands that result
 * on to the partner with payEnd (true only for 9000, paid) and stops.
 */
public class QkPayService extends Service {
    private static final String TAG = "QkPayService";
    private static final String CHANNEL_ID = "channel_qk365_pay";
    private static final int NOTIFICATION_ID = 9000;

    private final RemoteCallbackList<IRemoteServiceCallback> callbacks = new RemoteCallbackList<>();
    /**
     * True while payFinishReceiver is registered; it prevents a second registration and an
     * unregister of a receiver that is not registered, which throws.
     */
    private boolean receiving;

    private final ISearchBalance.Stub binder = new ISearchBalance.Stub() {
        /** The lookup is SearchBalanceService's; here, as there, the answer is null. */
        @Override
        public String searchBalance(String json) throws RemoteException {
            return null;
        }

        @Override
        public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
            if (callback != null) {
                // Null callbacks are ignored; RemoteCallbackList also drops an entry once its
                // client process dies.
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    private final BroadcastReceiver payFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            Log.d(TAG, "pay_finish_action: " + result);
            // Unregistered first, so the result is handled once even if the broadcast is sent
            // again.
            stopReceiving();
            // Paid only when the text starts with the {9000} code: "{9000};ok" gives true, while
            // any other code or a missing extra gives false, with an empty string in place of
            // null.
            payEnd(result != null && result.startsWith("{9000}"), result == null ? "" : result);
            // The int flag from API 24 removes the notification, as true does on older versions.
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        if (!receiving) {
            IntentFilter filter = new IntentFilter("pay_finish_action");
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 a runtime receiver must declare whether it is exported; as not
                // exported, it gets only this app's broadcasts.
                registerReceiver(payFinishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(payFinishReceiver, filter);
            }
            receiving = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopReceiving();
        // Unregisters every remaining callback so none is held after the service is gone.
        callbacks.kill();
        super.onDestroy();
    }

    private void stopReceiving() {
        if (receiving) {
            unregisterReceiver(payFinishReceiver);
            receiving = false;
        }
    }

    private void payEnd(boolean paid, String result) {
        // beginBroadcast takes a snapshot that must be closed by finishBroadcast; a failing client
        // is logged and skipped, so the rest still get the result.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).payEnd(paid, result);
            } catch (RemoteException e) {
                Log.e(TAG, "payEnd", e);
            }
        }
        callbacks.finishBroadcast();
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id only updates it, so repeating this on each
            // start is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "支付",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // An app without its own icon falls back to a platform sync icon, since a notification
        // needs a small icon.
        int icon = getApplicationInfo().icon;
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_sync)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("正在等待支付结果")
                .build();
    }
}
