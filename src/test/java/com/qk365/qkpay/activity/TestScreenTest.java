/*
 * Drives the developer test screen, opened by its intent action. It has a polling dialog whose
 * countdown runs on RxJava's computation scheduler, and a button that extracts a
 * password-protected zip. Before each test that scheduler is replaced by one TestScheduler, so
 * pass moves time forward exactly; afterwards the plugins are reset. The click helper finds
 * buttons by their label inside the screen's layout.
 */
package com.qk365.qkpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.pay.AppPaths;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The manual test screen a developer opens by its action: the polling dialog and the password zip. */
public class TestScreenTest extends AppTest {
    /**
     * Virtual clock shared by the scheduler handler and pass; nothing on the computation scheduler
     * runs until pass advances it.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void rxClock() {
        // Every request for the computation scheduler gets this same clock, so intervals and
        // timers are driven only by the test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void rxReset() {
        RxJavaPlugins.reset();
    }

    /** Lets seconds pass on RxJava's clock; its ticks run on a background thread, as the computation scheduler's do. */
    private void pass(int seconds) throws InterruptedException {
        // advanceTimeBy runs due tasks on the calling thread; running it on another thread keeps
        // them off the main looper, and join waits for them to finish.
        Thread ticks = new Thread(() -> clock.advanceTimeBy(seconds, TimeUnit.SECONDS));
        ticks.start();
        ticks.join();
        // Lets the main looper handle what the ticks posted, such as the button's text updates.
        host.run(50);
    }

    private static void click(Activity screen, String label) {
        // Expects a container under the content view's first child whose direct children are all
        // Buttons; any other child would fail the cast.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View b = buttons.getChildAt(i);
            if (label.equals(((Button) b).getText().toString())) {
                // There is no break, so every button carrying the label is clicked.
                b.performClick();
            }
        }
    }

    private static void zip(File file, String password) throws Exception {
        file.getParentFile().mkdirs();
        // Deleting first makes addStream build a new archive instead of adding to an old one.
        file.delete();
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        p.setPassword(password);
        // With an external stream, the in-memory text becomes an entry under the name set in
        // setFileNameInZip.
        p.setSourceExternalStream(true);
        p.setFileNameInZip("2018-12.txt");
        new ZipFile(file).addStream(new ByteArrayInputStream("12月房租 1500.00".getBytes(StandardCharsets.UTF_8)), p);
    }

    @Test
    public void thePollingDialogCountsDownItsRoundsAndTheZipIsExtracted() throws Exception {
        Activity test = host.start(new Intent("com.qk365.qkpay.test"));
        assertTrue(test instanceof TestActivity);
        click(test, "轮询对话框");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请稍等正在等待订单支付结果...", shadowOf(dialog).getTitle().toString());
        Button rounds = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rounds.isEnabled());
        // pass(0) runs only what is due at once; the first round already shows 9.
        pass(0);
        assertEquals("正在轮询查询(9)", rounds.getText().toString());
        // From 9 at zero to 1 after 16 seconds is eight rounds, so one round every 2 seconds.
        pass(16);
        assertEquals("正在轮询查询(1)", rounds.getText().toString());
        pass(2); // the tenth request hides it
        assertFalse(dialog.isShowing());
        pass(2); // one more round keeps it hidden, then the poll stops
        assertFalse(dialog.isShowing());
        assertEquals("正在轮询查询(0)", rounds.getText().toString());
        pass(2);
        assertFalse(dialog.isShowing());
        // Ten more seconds show the dialog does not come back after polling has stopped.
        pass(10);
        assertFalse(dialog.isShowing());

        File folder = new File(AppPaths.rootDir, "file");
        zip(new File(folder, "2018.zip"), "123456");
        click(test, "解压ZIP");
        // The screen extracts with the password its toast reports, which matches the one this
        // archive was made with.
        assertTrue(toast().startsWith("解压成功,解压密码:123456,消耗时间:"));
        assertEquals("12月房租 1500.00", new String(Files.readAllBytes(new File(folder, "2018-12.txt").toPath()), StandardCharsets.UTF_8));

        // The same archive is remade with another password, so extraction now fails.
        zip(new File(folder, "2018.zip"), "654321");
        click(test, "解压ZIP");
        assertTrue(toast(), toast().toLowerCase().contains("wrong password"));
    }
}
