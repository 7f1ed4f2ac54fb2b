/*
 * Drives the about screen against the wallet stub's release data. The tests set the version and
 * package URL the stub reports, tap the version check row and wait for the update dialog. They
 * then follow the download through to the install intent, or to the error notification. The
 * private until loop sleeps in real time and drains the main looper, because the download runs on
 * other threads, which host.run alone does not give time to. FileProvider's process-wide cache is
 * cleared before each test so content URIs resolve against each new app's folders. Other tests
 * cover a forced release, a gray release offered at login, the help row and the support call.
 */
package com.qk365.qkpay.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.TextView;

import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.AboutQKActivity;
import com.qk365.qkpay.activity.ComingSoonActivity;
import com.qk365.qkpay.widget.UpdateAppDialog;
import com.qk365.upgrade.resources.DownloadResources;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import stub.wallet.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's about screen: the version, the update check and the download it starts, the other rows. */
public class AboutTest extends AppTest {
    /**
     * Base the stub serves packages from; each test appends a file name, so the download name and
     * the install URI follow from the version, e.g. 2.19.0 gives qkpay-2.19.0.apk.
     */
    private static final String PACKAGES = "http://api.wallet.example/download/";

    /** Waits, letting the app's threads run, until done holds; started screens wait for the test. */
    private void until(BooleanSupplier done) {
        // Up to 200 rounds of 50 ms, so about ten seconds of wall time before the assertion below
        // fails.
        for (int t = 0; t < 10000 && !done.getAsBoolean(); t += 50) {
            try {
                // A real sleep rather than host.run, giving the downloader's background threads
                // time to work.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs what those threads posted to the main thread, so their results reach the
            // dialog, the notification and the started activities.
            shadowOf(getMainLooper()).idle();
        }
        // Checks done once more so that a timeout fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void forgetEarlierTestsFolders() throws Exception {
        // FileProvider keeps the folders it resolved first for the process; each test's app has new ones
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access is forced and get(null) reads the shared map
        // itself.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Null when nothing is showing or the latest showing dialog is of another kind.
     */
    private static UpdateAppDialog offer() {
        return dialog() instanceof UpdateAppDialog ? (UpdateAppDialog) dialog() : null;
    }

    private AboutQKActivity about() {
        return start(AboutQKActivity.class);
    }

    /**
     * Points the stub at the given version and a package named after it, taps the check row on a
     * new about screen and waits for the offer; callers pass versions above the installed 2.18.2.
     */
    private AboutQKActivity checkForNewRelease(String version) {
        store.app.versionName = version;
        store.app.downloadUrl = PACKAGES + "qkpay-" + version + ".apk";
        AboutQKActivity about = about();
        about.findViewById(R.id.layout_checkversion).performClick();
        until(() -> offer() != null);
        return about;
    }

    /**
     * The downloader's notification is looked up with the URL's hash as its id; 0 stands for none
     * posted yet.
     */
    private int notificationIcon(String url) {
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(url.hashCode());
        return n == null ? 0 : n.getSmallIcon().getResId();
    }

    /** Clicks update and waits until the installer is asked to open the downloaded package. */
    private Intent updateAndInstall(Dialog offer) {
        offer.findViewById(R.id.update_bt).performClick();
        host.follow(); // the system starts the DownloadService the downloader asked for
        Intent[] install = new Intent[1];
        // Drains every started activity each round and keeps the last ACTION_VIEW one, so other
        // starts queued before the installer do not hide it.
        until(() -> {
            for (Intent i; (i = shadowOf(host.app()).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install[0];
            }
            return install[0] != null;
        });
        return install[0];
    }

    /**
     * Reads the manifest entry as UTF-8 text, so the callers' contains check on versionName tells
     * which package was stored.
     */
    private static String manifestOf(File apk) throws Exception {
        try (ZipFile zip = new ZipFile(apk)) {
            return new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aNewerReleaseIsDownloadedAndOpenedForInstall() throws Exception {
        logIn("13800138000", "qk123456");
        // The note holds a literal backslash and n; the dialog is expected to show a real line
        // break there.
        store.app.updateNote = "1.新增账单提醒\\n2.修复已知问题";
        AboutQKActivity about = checkForNewRelease("2.19.0");
        // The row keeps the installed version while the dialog shows the offered one.
        assertEquals("版本：V2.18.2", text(about, R.id.tv_version));
        UpdateAppDialog offer = offer();
        assertEquals("V2.19.0", text(offer, R.id.version_tv));
        assertEquals("1.新增账单提醒\n2.修复已知问题", text(offer, R.id.check_content_tv));

        Intent install = updateAndInstall(offer);
        assertFalse(offer.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Provider authority, the external_files root, the Download folder and the file name taken
        // from the download URL.
        assertEquals("content://com.qk365.qkpay.fileprovider/external_files/Download/qkpay-2.19.0.apk",
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(host.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qkpay-2.19.0.apk");
        assertTrue(manifestOf(apk).contains("versionName=\"2.19.0\""));
        // The done icon on the notification keyed by the same URL the offer used.
        assertEquals(DownloadResources.ic_download_done_small, notificationIcon(store.app.downloadUrl));
    }

    @Test
    public void anUpToDateAppIsOfferedNothingAndAForcedReleaseCannotBeSkipped() throws Exception {
        logIn("13800138000", "qk123456");
        AboutQKActivity current = about();
        current.findViewById(R.id.layout_checkversion).performClick();
        // updateBean turns non-null once the check has answered; waiting on it is needed because
        // here no dialog should appear to wait for.
        Field checked = AboutQKActivity.class.getDeclaredField("updateBean");
        checked.setAccessible(true);
        until(() -> {
            try {
                return checked.get(current) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Gives a dialog posted after the answer time to show before asserting there is none.
        host.run(100);
        assertNull(offer());

        // A forced release ignores the back key, and closing the dialog finishes the about screen
        // with a toast.
        store.app.force = true;
        AboutQKActivity about = checkForNewRelease("2.19.0");
        UpdateAppDialog offer = offer();
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.close_check_version).performClick();
        assertTrue(about.isFinishing());
        assertEquals("请升级后使用蓝湾对账", toast());
    }

    @Test
    public void aPackageGoneFromTheServerEndsInTheErrorNotification() {
        logIn("13800138000", "qk123456");
        checkForNewRelease("2.19.0");
        String offered = store.app.downloadUrl;
        // The stub now serves another name, so the URL the dialog already holds fails when
        // fetched.
        store.app.downloadUrl = PACKAGES + "qkpay-2.19.1.apk"; // replaced after the check
        offer().findViewById(R.id.update_bt).performClick();
        host.follow();
        until(() -> notificationIcon(offered) == DownloadResources.ic_download_error_small);
        // A failed download starts no installer and leaves no file behind.
        assertNull(shadowOf(host.app()).peekNextStartedActivity());
        assertFalse(new File(host.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qkpay-2.19.0.apk").exists());
    }

    @Test
    public void aGrayReleaseIsOfferedAtLogInAndDownloaded() throws Exception {
        logIn("13800138000", "qk123456"); // the device keeps the settings' release note
        // User 10001 is the account logged in above; its gray flags make the next login offer
        // 2.18.3.
        Store.User user = store.user(10001);
        user.grayUpdate = true;
        user.grayUpdateVersion = "2.18.3";
        user.grayUpdatePackageUrl = PACKAGES + "qkpay-2.18.3-gray.apk";
        tryLogIn("13800138000", "qk123456");
        until(() -> offer() != null);
        UpdateAppDialog offer = offer();
        assertEquals("V2.18.3", text(offer, R.id.version_tv));
        // The dialog shows the general update note, not one for the gray release.
        assertEquals(store.app.updateNote, text(offer, R.id.check_content_tv));

        Intent install = updateAndInstall(offer);
        assertTrue(install.getData().toString().endsWith("/qkpay-2.18.3-gray.apk"));
        File apk = new File(host.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qkpay-2.18.3-gray.apk");
        assertTrue(manifestOf(apk).contains("versionName=\"2.18.3\""));
    }

    @Test
    public void theHelpRowOpensTheManualsPlaceholderAndTheSupportNumberIsCalled() {
        // No login is needed for the about screen.
        AboutQKActivity about = about();
        about.findViewById(R.id.layout_help).performClick();
        host.follow();
        ComingSoonActivity manual = (ComingSoonActivity) host.current();
        TopbarView bar = manual.findViewById(R.id.tbv_top);
        // Child 1 of the top bar holds the title text.
        assertEquals("用户使用手册", ((TextView) bar.getChildAt(1)).getText().toString());
        bar.getTopbarBackIv().performClick();
        host.follow();
        assertTrue(host.current() == about);

        about.findViewById(R.id.tv_call_number).performClick();
        // Tapping the number asks for the call permission first; the dialog shows the number with
        // dashes, while the call intent below has them removed.
        assertEquals("android.permission.CALL_PHONE", shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog call = (AlertDialog) dialog();
        assertEquals("400-123-4567", shadowOf(call).getMessage().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the call is started before it is read back.
        shadowOf(getMainLooper()).idle();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }
}
