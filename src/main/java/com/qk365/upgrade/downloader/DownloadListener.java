package com.qk365.upgrade.downloader;

import java.io.File;

/**
 * 下载过程的回调, 在下载线程中调用
 */
public interface DownloadListener {
    void onStart();

    void onCancel();

    void onSuccess(File file);

    void onFailure(Exception exception);

    /**
     * @param progress   已下载的字节数
     * @param total      文件大小; 服务器没有给出大小时等于 progress
     * @param continuing 服务器没有给出文件大小, 下载仍在继续
     */
    void onProgress(long progress, long total, boolean continuing);
}
