/*
 * Downloads a URL over HTTP into a temporary file next to the target and, only after the whole
 * body has arrived, moves it onto the target. run() executes on the caller's thread. It reports
 * onStart, then progress for each chunk, then exactly one of success, cancel or failure to every
 * registered listener. status moves from WAITING through STARTED and DOWNLOADING to SUCCESS,
 * FAILED or CANCELLED. cancel() may be called from any thread, because the flag is volatile and is
 * checked before each read.
 */
package com.qk365.upgrade.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务: 把 url 的内容通过 HTTP 下载到 file
 * <p>
 * 先写入 file 旁的临时文件, 完整下载后才改名为 file; 取消或失败时删除临时文件.
 * </p>
 */
public class DownloadThread implements Runnable {
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_SUCCESS = 5;
    public static final int STATUS_CANCELLED = 6;

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final String url;
    private final File file;
    /**
     * A copy-on-write list lets listeners be added or removed from other threads while run() is
     * iterating over them.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int status = STATUS_WAITING;
    /**
     * The flag is volatile so a cancel() from another thread is seen by the read loop.
     */
    private volatile boolean cancelled;

    public DownloadThread(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 取消下载; 正在进行的下载在读到下一块数据时停止
     */
    public void cancel() {
        cancelled = true;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void run() {
        // A task cancelled before it starts opens no connection and never reports onStart.
        if (cancelled) {
            finishCancelled();
            return;
        }
        status = STATUS_STARTED;
        for (DownloadListener listener : listeners) {
            listener.onStart();
        }

        // For example, .../app.apk is written first to .../app.apk.tmp.
        File temp = new File(file.getPath() + ".tmp");
        boolean complete = false;
        Exception failure = null;
        try {
            complete = download(temp);
        } catch (Exception e) {
            failure = e;
        }
        // The partial file is removed after a failure or a cancel; if it was never created, delete
        // just returns false.
        if (!complete) {
            temp.delete();
        }

        if (complete) {
            status = STATUS_SUCCESS;
            for (DownloadListener listener : listeners) {
                listener.onSuccess(file);
            }
        } else if (cancelled) {
            finishCancelled();
        } else {
            status = STATUS_FAILED;
            for (DownloadListener listener : listeners) {
                listener.onFailure(failure);
            }
        }
    }

    /**
     * @return true: file 已完整写入; false: 下载被取消
     */
    private boolean download(File temp) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200, including 206, fails the download through the exception
            // path.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // getContentLength returns -1 when the server gives no length, which turns progress
            // into the unknown-size mode.
            long total = connection.getContentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }

            status = STATUS_DOWNLOADING;
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                // The cancel flag is checked before every read, so a cancel stops the loop after
                // at most one more 8 KB chunk is written.
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    boolean unknownSize = total < 0;
                    for (DownloadListener listener : listeners) {
                        // When the size is unknown, total is reported equal to done and continuing
                        // is true.
                        listener.onProgress(done, unknownSize ? done : total, unknownSize);
                    }
                }
            }
            if (cancelled) {
                return false;
            }
            // A short body fails: a length of 1000 with the stream ending at 800 throws, and run()
            // then deletes the temporary file.
            if (total >= 0 && done != total) {
                throw new IOException("incomplete download: " + done + " of " + total + " bytes");
            }
            // Any old file is deleted before the rename, and a failure in either step is reported
            // as an IOException.
            if ((file.exists() && !file.delete()) || !temp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return true;
        } finally {
            // Disconnecting in finally releases the connection on success, cancel and every
            // exception.
            connection.disconnect();
        }
    }

    private void finishCancelled() {
        status = STATUS_CANCELLED;
        for (DownloadListener listener : listeners) {
            listener.onCancel();
        }
    }
}
