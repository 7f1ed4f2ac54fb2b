package com.qk365.qkpay.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qk365.qkpay.AppTest;
import com.qk.applibrary.activity.LogoutReceiver;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.PasswordOperationalStateActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the account jobs' tests share: clicks, texts, waiting for an answer, the keypad. */
abstract class AccountJobs extends AppTest {

    /**
     * The result screen's way back is static: set as a new process has it. Two slips of the host
     * are undone: it would start again the twin Robolectric keeps of a started screen in the
     * application's list (dropped), and pause again a screen finished below the top as it clears
     * the screens above one (its logout receiver is registered again first).
     */
    @Before
    public void returnHome() {
        PasswordOperationalStateActivity.returnActivity = MainActivity.class;
        Set<Activity> paused = new HashSet<>();
        host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle saved) {
                Intent twin = shadowOf(host.app()).peekNextStartedActivity();
                if (twin != null && twin.filterEquals(activity.getIntent())) {
                    shadowOf(host.app()).getNextStartedActivity();
                }
            }

            @Override
            public void onActivityPrePaused(Activity activity) {
                if (!paused.add(activity) && activity instanceof QkActivity) {
                    try {
                        Field receiver = QkActivity.class.getDeclaredField("logoutReceiver");
                        receiver.setAccessible(true);
                        ((LogoutReceiver) receiver.get(activity)).register();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            public void onActivityResumed(Activity a) { paused.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Class<T> screen) {
        return (T) host.start(new Intent(host.app(), screen));
    }

    void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.follow();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets time pass until the condition holds; fails after millis. */
    void until(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            host.run(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("still waiting after " + millis + " ms on " + host.current()
                    + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Clicks and waits for the toast that is expected. */
    void clickForToast(Activity screen, int id, String toast) {
        ShadowToast.reset();
        click(screen, id);
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The code the stand-in last sent to the mobile for the purpose, waiting for it. */
    String smsCode(String mobile, String purpose) {
        until(() -> store.sms.last(mobile, purpose) != null, 10000);
        return store.sms.last(mobile, purpose);
    }

    static void topbarRight(Activity screen, int id) {
        ((TopbarView) screen.findViewById(id)).getTopbarRightBt().performClick();
    }

    /** Types the digits on the pay password keypad that is shown. */
    void keypad(String digits) {
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char d : digits.toCharArray()) {
            keypad.getWindow().getDecorView().findViewWithTag(String.valueOf(d)).performClick();
        }
        host.follow();
    }
}
