package com.qk365.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.qk365.upgrade.downloader.DownloadListener;
import com.qk365.upgrade.notification.DefaultNotificationProvider;
import com.qk365.upgrade.resources.DownloadResources;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The APK download DownloadService runs, against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private HttpServer server;
    private final byte[] apk = new byte[100000];
    private DownloadService.DownloadBinder binder;
    private File file;

    @Before
    public void setUp() throws IOException {
        new Random(1).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < apk.length; i += 10000) {
                    out.write(apk, i, 10000);
                    out.flush();
                }
            } catch (IOException clientGone) {
                // the cancel test hangs up early
            }
        });
        server.start();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        binder = (DownloadService.DownloadBinder) service.onBind(new Intent());
        file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "up/app.apk");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsToFileWithProgressAndCompleteNotification() throws Exception {
        String url = url("/app.apk");
        Recorder recorder = new Recorder(false);
        CompleteRecorder provider = new CompleteRecorder(RuntimeEnvironment.getApplication());
        binder.download(url, file, provider, recorder, false);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertEquals("success", recorder.result);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(apk.length, recorder.lastProgress);
        assertEquals(apk.length, recorder.lastTotal);
        assertFalse(new File(file.getPath() + ".tmp").exists());
        assertEquals(file, provider.completed);
        assertEquals(DownloadResources.ic_download_small, notification(url).getSmallIcon().getResId());
    }

    @Test
    public void missingFileFailsWithErrorNotification() throws Exception {
        String url = url("/missing.apk");
        Recorder recorder = new Recorder(false);
        binder.download(url, file, null, recorder, false);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertTrue(recorder.result, recorder.result.contains("HTTP 404"));
        assertFalse(file.exists());
        assertEquals(DownloadResources.ic_download_error_small, notification(url).getSmallIcon().getResId());
    }

    @Test
    public void cancelStopsTheDownloadAndRemovesItsNotification() throws Exception {
        String url = url("/app.apk");
        Recorder recorder = new Recorder(true);
        recorder.url = url;
        binder.download(url, file, null, recorder, false);
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));

        assertEquals("cancel", recorder.result);
        assertTrue(recorder.lastProgress < apk.length);
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + ".tmp").exists());
        assertNull(notification(url));
        assertEquals(0, binder.getStatus(url));
    }

    private String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    private static Notification notification(String url) {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(url.hashCode());
    }

    // the complete notification's open intent needs the manifest's FileProvider: recorded here
    private static class CompleteRecorder extends DefaultNotificationProvider {
        volatile File completed;

        CompleteRecorder(Context context) {
            super(context, "app");
        }

        @Override
        public NotificationCompat.Builder buildComplete(File file) {
            completed = file;
            return getBuilder();
        }
    }

    private class Recorder implements DownloadListener {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean cancelOnProgress;
        String url;
        volatile String result;
        volatile long lastProgress;
        volatile long lastTotal;

        Recorder(boolean cancelOnProgress) {
            this.cancelOnProgress = cancelOnProgress;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancel() {
            finish("cancel");
        }

        @Override
        public void onSuccess(File file) {
            finish("success");
        }

        @Override
        public void onFailure(Exception exception) {
            finish(exception.getMessage());
        }

        @Override
        public void onProgress(long progress, long total, boolean continuing) {
            lastProgress = progress;
            lastTotal = total;
            if (cancelOnProgress) {
                binder.cancel(url);
            }
        }

        private void finish(String what) {
            result = what;
            done.countDown();
        }
    }
}
