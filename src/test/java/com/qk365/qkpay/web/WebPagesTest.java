/*
 * Tests the app's web screens under the Robolectric host: screens open MyWebActivity at the
 * expected URLs, the JavaScript bridges the page registers lead to other screens, finish the page
 * or show a dialog, and the file chooser hands a picked image back to the page. The helpers drive
 * a page as its script or a user would. opened() clicks a view and reads the URL the new page
 * loaded, and bridge() calls a registered bridge method by reflection. Each then lets the host run
 * 100 ms so that screens started or finished in between are followed.
 */
package com.qk365.qkpay.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.AboutQKActivity;
import com.qk365.qkpay.activity.AmountDetailActivity;
import com.qk365.qkpay.activity.ForgetLoginPwdStepOneActivity;
import com.qk365.qkpay.activity.MyIntegralActivity;
import com.qk365.qkpay.activity.MyWebActivity;
import com.qk365.qkpay.activity.MyWebActivity2;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppTest {

    /**
     * Base of every URL these tests expect, both the ones screens load and the ones passed in the
     * web_url extra.
     */
    private static final String SITE = "https://m.wallet.example";

    /**
     * MyWebActivity and MyWebActivity2 are both read through the WebView under web_wv, so one
     * lookup serves both.
     */
    private static WebView web(Activity screen) {
        return (WebView) screen.findViewById(R.id.web_wv);
    }

    /** Calls the page's bridge as its script would: window[name].method(). */
    private void bridge(Activity screen, String name, String method) throws Exception {
        // Robolectric's shadow keeps each object the page added as a JavaScript interface under
        // the name the script uses.
        Object bridge = shadowOf(web(screen)).getJavascriptInterface(name);
        Method m = bridge.getClass().getDeclaredMethod(method);
        // setAccessible lets the call go through even when the bridge is a non-public class.
        m.setAccessible(true);
        m.invoke(bridge);
        // The 100 ms run lets the host follow what the method asked for: a started screen is
        // pushed, and a finished one is popped.
        host.run(100);
    }

    private String opened(Activity from, int id) {
        from.findViewById(id).performClick();
        // The run has the host push the screen the click started; the cast then requires that
        // screen to be a MyWebActivity.
        host.run(100);
        return shadowOf(web((MyWebActivity) host.current())).getLastLoadedUrl();
    }

    @Test
    public void pageLoadsItsUrlAndItsBridgeLeadsOnOrBack() throws Exception {
        logIn("13800138000", "qk123456");
        MyIntegralActivity points = start(MyIntegralActivity.class);
        // The question icon on the points screen must open the explanation page.
        assertEquals(SITE + "/point/Explain", opened(points, R.id.iv_question));
        MyWebActivity page = (MyWebActivity) host.current();
        assertTrue(web(page).getSettings().getJavaScriptEnabled());

        // checkAccountAmount must open the amount detail screen, and finishing that screen must
        // reveal this same page instance rather than a new one. Only then does back finish the
        // page.
        bridge(page, "web", "checkAccountAmount");
        host.runUntil(AmountDetailActivity.class, 5000);
        host.current().finish();
        assertEquals(page, host.runUntil(MyWebActivity.class, 5000));
        bridge(page, "web", "back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void theCardResultThePageSendsFromTheBridgesThreadIsShown() throws Exception {
        // Started directly with the web_url extra, the way another screen passes it.
        Activity page = host.start(new Intent(host.app(), MyWebActivity.class).putExtra("web_url", SITE + "/huarui"));
        Object bank = shadowOf(web(page)).getJavascriptInterface("bank");
        Method result = bank.getClass().getDeclaredMethod("getApplyCardResult", String.class);
        result.setAccessible(true);
        // The call runs on a thread of its own, as a page's script calls a bridge off the main
        // thread. join waits for it, and the run then lets the main looper handle whatever the
        // call posted before the dialog is read.
        Thread bridge = new Thread(() -> {
            try {
                result.invoke(bank, "开户成功");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        bridge.start();
        bridge.join();
        host.run(100);
        assertEquals("开户成功", shadowOf((AlertDialog) dialog()).getMessage().toString());
    }

    @Test
    public void fileChooserHandsThePickedPictureToThePage() {
        MyWebActivity2 page = (MyWebActivity2) host.start(new Intent(host.app(), MyWebActivity2.class)
                .putExtra("web_url", SITE + "/huarui/register?token=t"));
        assertEquals(SITE + "/huarui/register?token=t", shadowOf(web(page)).getLastLoadedUrl());
        // A one-slot array holds what the callback receives, since the lambda can only capture an
        // effectively final variable.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // The chooser is opened with null parameters, so the image type asserted below must come
        // from the page itself.
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), callback, null);
        Intent chooser = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The pick comes back under request code 7 with RESULT_OK, and the callback must then have
        // received exactly that Uri in a one-element array.
        shadowOf(page).callOnActivityResult(7, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void screensOpenTheTermsPagesTheyName() {
        // After the first page opens, the about screen is no longer shown but its views still take
        // clicks, so each opened call pushes one more page. The contract URL must be the same from
        // both screens.
        AboutQKActivity about = start(AboutQKActivity.class);
        assertEquals(SITE + "/home/contract?from=app", opened(about, R.id.layout_protocol));
        assertEquals(SITE + "/home/privacypolicy?source=android", opened(about, R.id.layout_privacy_procal));
        ForgetLoginPwdStepOneActivity forgot = start(ForgetLoginPwdStepOneActivity.class);
        assertEquals(SITE + "/home/contract?from=app", opened(forgot, R.id.qk_pay_service_protocol_tv));
    }
}
