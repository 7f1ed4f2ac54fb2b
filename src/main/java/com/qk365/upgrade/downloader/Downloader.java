/*
 * Starts an app upgrade as a singleton entry point. startUpgrade builds a DownloadService intent
 * carrying the URL, a target path in the app's download directory, the app label as the title, and
 * a flag to open the file when done. The file name comes from the URL's last segment when it ends
 * in .apk, and from the package name otherwise.
 */
package com.qk365.upgrade.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.qk365.upgrade.DownloadService;

import java.io.File;

/**
 * 下载器入口: 由 {@link DownloadService} 下载新版本安装包, 完成后打开安装
 */
public class Downloader {
    private static final Downloader INSTANCE = new Downloader();

    // DownloadService 同时运行的下载任务数
    private final int threadCount = 2;

    private Downloader() {
    }

    public static Downloader getInstance() {
        return INSTANCE;
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * 下载 url 的安装包到应用的下载目录, 通知栏显示进度, 完成后打开安装
     */
    public void startUpgrade(Context context, String url) {
        // The application context is used for the intent and the service start, so no activity is
        // held.
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra(DownloadService.EXTRA_URL, url);
        intent.putExtra(DownloadService.EXTRA_FILE, new File(getDownloadDir(app), getFileName(app, url)).getPath());
        intent.putExtra(DownloadService.EXTRA_TITLE, app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
        intent.putExtra(DownloadService.EXTRA_OPEN_AFTER_DONE, true);
        app.startService(intent);
    }

    private static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable, so an internal
        // files/Download directory is used instead.
        return dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
    }

    // 安装包按扩展名识别, 地址里没有 .apk 文件名时以包名命名
    private static String getFileName(Context context, String url) {
        // ".../app-release.apk?v=2" gives "app-release.apk", while ".../download?id=3" gives
        // "download" and falls back to the package name plus ".apk".
        String name = Uri.parse(url).getLastPathSegment();
        return name != null && name.endsWith(".apk") ? name : context.getPackageName() + ".apk";
    }
}
