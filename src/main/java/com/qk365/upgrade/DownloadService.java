/*
 * Downloads files by URL in the background, running one DownloadThread per URL on a fixed thread
 * pool and tracking running tasks in a map keyed by URL. A download can be requested through
 * startService intent extras or through the DownloadBinder returned to bound clients, and both
 * paths end in startDownload. Each new task gets a NotificationDownloadListener that registers its
 * notification provider with the shared DownloadNotifier when the task starts and forwards
 * progress to it. When the task is cancelled, succeeds or fails, the listener removes the task and
 * its provider, which lets the same URL be downloaded again.
 */
package com.qk365.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qk365.upgrade.downloader.DownloadListener;
import com.qk365.upgrade.downloader.DownloadThread;
import com.qk365.upgrade.downloader.Downloader;
import com.qk365.upgrade.notification.DefaultNotificationProvider;
import com.qk365.upgrade.notification.DownloadNotifier;
import com.qk365.upgrade.notification.NotificationProvider;
import com.qk365.upgrade.util.FileOpenUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载后台服务
 */
public class DownloadService extends Service {
    /**
     * Intent extra keys read by onStartCommand; url and file are required, title names the
     * notification and openAfterDone defaults to false.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FILE = "file";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_OPEN_AFTER_DONE = "openAfterDone";

    private DownloadBinder binder;
    /**
     * The pool size comes from Downloader's thread count, so at most that many DownloadThreads run
     * at once and later ones wait in the pool's queue.
     */
    private ExecutorService executor;
    // 存放下载任务列表
    private Map<String, DownloadThread> tasks;
    /**
     * Shared by every task's listener; it maps each URL to its provider and keeps one notification
     * per URL.
     */
    private DownloadNotifier notifier;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        tasks = new HashMap<>();

        notifier = new DownloadNotifier(getApplicationContext());

        executor = Executors.newFixedThreadPool(Downloader.getInstance().getThreadCount());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra(EXTRA_URL);
        String file = intent.getStringExtra(EXTRA_FILE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        boolean openAfterDone = intent.getBooleanExtra(EXTRA_OPEN_AFTER_DONE, false);

        // Without url or file nothing can be downloaded; START_NOT_STICKY keeps the system from
        // restarting the service for this intent.
        if (url == null || file == null) {
            return START_NOT_STICKY;
        }

        // An empty title passes a null provider, so startDownload titles the notification with the
        // file name, e.g. "app.apk" for /sdcard/app.apk.
        startDownload(url, new File(file), TextUtils.isEmpty(title) ? null : new DefaultNotificationProvider(getApplicationContext(), title), null, openAfterDone);

        // START_REDELIVER_INTENT asks the system to deliver this intent again if the process is
        // killed, which requests the same download again.
        return START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startDownload(String url, File file, NotificationProvider provider, DownloadListener listener, boolean openAfterDone) {

        if (TextUtils.isEmpty(url) || file == null) {
            return;
        }

        // While a task for the URL is still in the map, a new request is ignored, together with
        // its provider, listener and openAfterDone flag.
        DownloadThread task = tasks.get(url);

        if (task == null) {
            task = new DownloadThread(url, file);

            if (provider == null) {
                provider = new DefaultNotificationProvider(getApplicationContext(), file
                        .getName());
            }
            // This listener is what removes the task from the map on cancel, success or failure;
            // without it a finished URL could never be downloaded again.
            task.addListener(new NotificationDownloadListener(url, provider, openAfterDone));

            if (listener != null) {
                task.addListener(listener);
            }

            tasks.put(url, task);

            // The task is in the map before it is queued, so a repeat request made while it waits
            // for a pool thread is still ignored.
            executor.execute(task);
        }
    }

    /**
     * Returned from onBind; each method looks the task up by URL, and cancel and the listener
     * methods do nothing when no task is tracked.
     */
    public class DownloadBinder extends Binder {

        /**
         * @param url  下载路径
         * @param file 存储位置
         */
        public void download(String url, File file) {
            startDownload(url, file, null, null, false);
        }

        /**
         * @param url            下载路径
         * @param file           存储位置
         * @param provider       提供专属通知栏
         * @param listener       下载监听
         * @param openAfterDone  下载完成是否打开
         */
        public void download(String url, File file, NotificationProvider provider, DownloadListener listener,
                             boolean openAfterDone) {
            startDownload(url, file, provider, listener, openAfterDone);
        }

        public void cancel(String url) {
            DownloadThread task = tasks.get(url);
            if (task != null) {
                task.cancel();
            }
        }

        public void addDownloadListener(String url, DownloadListener listener) {
            DownloadThread task = tasks.get(url);
            if (task != null) {
                task.addListener(listener);
            }
        }

        public void removeDownloadListener(String url, DownloadListener listener) {
            DownloadThread task = tasks.get(url);
            if (task != null) {
                task.removeListener(listener);
            }
        }

        /**
         * If no provider is registered for url, the notifier creates and registers a
         * DefaultNotificationProvider titled with the URL, so this call can have that side effect.
         */
        public NotificationProvider getNotificationProvider(String url) {
            return notifier.getProvider(url);
        }

        /**
         * Returns 0 when no task is tracked, which also covers downloads that have already
         * finished, failed or been cancelled, because those remove their entry.
         */
        public int getStatus(String url) {
            DownloadThread downloadThread = tasks.get(url);
            if (downloadThread != null) {
                return downloadThread.getStatus();
            }
            return 0;
        }
    }

    /**
     * Bridges one task's events to the shared DownloadNotifier and clears the task's state when it
     * ends.
     */
    private class NotificationDownloadListener implements DownloadListener {
        private String url;
        private NotificationProvider provider;
        private boolean openAfterDone;

        public NotificationDownloadListener(String url, NotificationProvider provider, boolean openAfterDone) {
            this.url = url;
            this.provider = provider;
            this.openAfterDone = openAfterDone;
        }

        @Override
        public void onStart() {
            // The provider is registered only when the task starts; before that
            // getNotificationProvider(url) yields the notifier's default provider, which this put
            // then replaces.
            notifier.registerProvider(url, provider);
            notifier.showStarted(url);
        }

        @Override
        public void onCancel() {
            tasks.remove(url);
            notifier.showCancelled(url);
            // removeProvider runs after the show call because each show call looks the provider up
            // and would otherwise fall back to a default one titled with the URL.
            notifier.removeProvider(url);
        }

        @Override
        public void onSuccess(File file) {
            tasks.remove(url);
            notifier.showComplete(url, file);
            notifier.removeProvider(url);
            if (openAfterDone) {
                FileOpenUtil.openFile(getApplicationContext(), file);
            }
        }

        @Override
        public void onFailure(Exception exception) {
            tasks.remove(url);
            notifier.showError(url, exception);
            notifier.removeProvider(url);
        }

        @Override
        public void onProgress(long progress, long total, boolean continuing) {
            // The notifier throttles these calls, so not every progress event reaches the
            // notification.
            notifier.updateProgress(url, progress, total, continuing);
        }
    }
}
