package com.qk365.qkpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.PasswordOperationalStateActivity;
import com.qk365.qkpay.widget.NameValeLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.Host;
import stub.wallet.Store;
import stub.wallet.WalletServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app on the Android host stand-in against a fresh wallet server stand-in; what the tests do on its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** How long the tests wait for the app, on a machine its CPUs share. */
    protected static final int WAIT = 15000;

    protected Host host;
    protected Store store;

    @Before
    public void startApp() {
        WalletServer.start();
        WalletServer.reset();
        store = WalletServer.store();
        host = new Host(false);
        PrefsStore.putBoolean("USER_INFO", host.app(), "privacy_policy", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card the app keeps its files on
        PasswordOperationalStateActivity.returnActivity = MainActivity.class; // as a new process has it
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the name and password on a new login screen and taps log in. */
    protected LoginActivity tryLogIn(String name, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in from the login screen as a user does and waits for the home screen. */
    protected MainActivity logIn(String name, String password) {
        tryLogIn(name, password);
        return host.runUntil(MainActivity.class, WAIT);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Class<T> screen) {
        return (T) host.start(new Intent(host.app(), screen));
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.follow();
    }

    protected static void topbarRight(Activity screen, int id) {
        ((TopbarView) screen.findViewById(id)).getTopbarRightBt().performClick();
    }

    /** Lets time pass until done holds; fails after WAIT. */
    protected void waitFor(BooleanSupplier done) {
        for (int t = 0; t < WAIT && !done.getAsBoolean(); t += 50) {
            host.run(50);
        }
        assertTrue("waited in vain on " + host.current() + ", last toast: " + toast(), done.getAsBoolean());
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The value of a name and value row. */
    protected static String value(Activity screen, int id) {
        return ((NameValeLayout) screen.findViewById(id)).getValue().getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks and waits for the toast that is expected. */
    protected void clickForToast(View view, String toast) {
        ShadowToast.reset();
        view.performClick();
        host.follow();
        waitFor(() -> toast.equals(toast()));
    }

    protected void clickForToast(Activity screen, int id, String toast) {
        clickForToast(screen.findViewById(id), toast);
    }

    /** The dialog shown last, if still showing. */
    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for a dialog holding the view to show; the one shown last. */
    protected Dialog dialog(int id) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d.findViewById(id) != null ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the alert dialog with the message. */
    protected AlertDialog alert(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the pay password keypad and types the digits on it. */
    protected void keypad(String digits) {
        View keys = dialog(R.id.w_pay_keypad).findViewById(R.id.w_pay_keypad);
        for (char d : digits.toCharArray()) {
            keys.findViewWithTag(String.valueOf(d)).performClick();
        }
        host.follow();
    }

    /** Taps the field, then types the digits on the keypad it opens. */
    protected void keypad(Activity screen, int field, String digits) {
        click(screen, field);
        keypad(digits);
    }

    /** The code the stand-in last sent to the mobile for the purpose, waiting for it. */
    protected String smsCode(String mobile, String purpose) {
        waitFor(() -> store.sms.last(mobile, purpose) != null);
        return store.sms.last(mobile, purpose);
    }

    /** The view of a list's row i below its header rows, as the list's adapter makes it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The rows below the list's header rows, once it holds n of them. */
    protected List<View> rows(ListView list, int n) {
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() == n);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    /** Sets the value of a setting the stand-in serves. */
    protected void setting(String name, String value) {
        store.settings.stream().filter(s -> s.Name.equals(name)).forEach(s -> s.Value = value);
    }

    /** A new JPEG picture file. */
    protected File picture() throws IOException {
        File file = new File(host.app().getCacheDir(), "picked-" + System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the view, chooses the gallery (the dialog's first choice) and hands back the file as the gallery answers. */
    protected void pick(Activity screen, int id, File picture) {
        click(screen, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.follow();
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        host.follow();
    }

    /** Drags a finger over the pull-to-refresh view around the list, as a user pulls it down (to refresh) or up (for more). */
    protected void drag(ListView list, float fromY, float toY) {
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
        host.run(100);
    }

    /** Draws a stroke on the signature pad. */
    protected static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 40, 0));
    }
}
