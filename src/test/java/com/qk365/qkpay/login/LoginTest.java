/*
 * Covers logging in, from a name's format check up to the home screen. A successful login stores
 * the token, uid, registration status and settings in the USER_INFO preferences, and the push
 * alias reaches the stub server. A company code stores its cuid. The tests also cover refusals,
 * such as malformed names checked on the device and a wrong password refused by the server. Other
 * tests cover release offers: an optional one, a forced one and a gray release without a package.
 * The privacy-policy screen must keep coming back until its agree button is pressed.
 */
package com.qk365.qkpay.login;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MyWebActivity;
import com.qk365.qkpay.activity.PrivacyPolicyDialogActivity;
import com.qk365.qkpay.activity.SetLoginPasswordActivity;
import com.qk365.qkpay.widget.UpdateAppDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private String pref(String key) {
        // Reads a string from the USER_INFO preferences that the login writes.
        return PrefsStore.getString2("USER_INFO", host.app(), key);
    }

    private static boolean updateOffered() {
        return dialog() instanceof UpdateAppDialog;
    }

    /** The web page the bridge's call opened, closed again: the address it was given. */
    private String opened() {
        // Follows the intent the bridge call raised and waits for the web page. It then finishes
        // the page so the policy screen is on top again, and returns the web_url extra the page
        // was started with.
        host.follow();
        MyWebActivity page = host.runUntil(MyWebActivity.class, 5000);
        page.finish();
        host.follow();
        return page.getIntent().getStringExtra("web_url");
    }

    /** Calls the page's JavaScript bridge as the page's script would. */
    private static void js(Object bridge, String function) throws Exception {
        // getMethod finds public no-argument methods only. setAccessible is needed because
        // invoking a public method through a non-public class from another package would otherwise
        // throw IllegalAccessException.
        Method m = bridge.getClass().getMethod(function);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    @Test
    public void aMobileAndPasswordLogIntoTheHomeScreen() {
        MainActivity main = logIn("13800138000", "qk123456");
        // The token is stored with its "bearer " prefix, and the registration status is 3.
        assertTrue(pref("token").startsWith("bearer "));
        assertEquals("10001", pref("uid"));
        assertEquals(3, PrefsStore.getInt2("USER_INFO", host.app(), "reg_status"));
        // settings from /api/Setting/getitems
        TipMessage tip = PrefsStore.getObject("USER_INFO", host.app(), "tip_message", TipMessage.class);
        assertEquals("3,1,2,7,72", tip.getPayChannelSort());
        // the push alias reached the stand-in, and the home screen shows the balance
        Store.User user = store.user(10001);
        // The balance is stored under the uid as its key, as "2688.0". The push alias ends with an
        // underscore and the mobile.
        waitFor(() -> user.pushAlias != null && "2688.0".equals(pref("10001")));
        assertTrue(user.pushAlias, user.pushAlias.endsWith("_13800138000"));
        assertTrue(main == host.current());
    }

    @Test
    public void aCompanyCodeLogsInThroughTheCompanySteps() {
        logIn("91310000MA1FL00001", "qk123456");
        assertEquals(20001, PrefsStore.getInt2("USER_INFO", host.app(), "cuid"));
    }

    @Test
    public void aNewerReleaseIsOfferedAndClosingAForcedOneEndsTheApp() {
        // A server release newer than the app is offered. Closing the offer when the release is
        // not forced lets the login go on to the home screen.
        store.app.versionName = "2.19.0";
        tryLogIn("13800138000", "qk123456");
        waitFor(LoginTest::updateOffered);
        Dialog offer = dialog();
        assertEquals("V2.19.0", text(offer, R.id.version_tv));
        offer.findViewById(R.id.close_check_version).performClick();
        host.runUntil(MainActivity.class, 8000);

        // With force set, a second offer appears, so the wait checks it is a dialog other than the
        // first. Closing it finishes the login screen with the must-upgrade toast.
        store.app.force = true;
        LoginActivity login = tryLogIn("13800138000", "qk123456");
        waitFor(() -> updateOffered() && dialog() != offer);
        dialog().findViewById(R.id.close_check_version).performClick();
        assertTrue(login.isFinishing());
        assertEquals("请升级后使用蓝海钱包", toast());
    }

    @Test
    public void aGrayReleaseWithoutAPackageIsClosedByItsUpdateButton() {
        logIn("13800138000", "qk123456"); // the device keeps the settings' release note
        Store.User user = store.user(10001);
        // With the gray update on, a version given and no package address, the update button only
        // closes the offer and the login goes on.
        user.grayUpdate = true;
        user.grayUpdateVersion = "2.18.3";
        user.grayUpdatePackageUrl = null;
        tryLogIn("13800138000", "qk123456");
        waitFor(LoginTest::updateOffered);
        Dialog offer = dialog();
        offer.findViewById(R.id.update_bt).performClick();
        assertFalse(offer.isShowing());
        host.runUntil(MainActivity.class, 8000);
    }

    @Test
    public void emptyOrMalformedNamesAreRefusedBeforeAnyRequest() {
        // An empty name is refused with the empty-field tip. A 10-digit number and an 11-digit one
        // starting with 2 are refused as malformed.
        LoginActivity login = tryLogIn("", "qk123456");
        TextView tip = login.findViewById(R.id.tv_tipmessage);
        assertEquals("用户名或密码不能为空", tip.getText().toString());
        for (String name : new String[]{"1380013800", "23800138000"}) {
            type(login, R.id.et_username, name);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals("个人手机号/企业注册码格式不正确", tip.getText().toString());
        }
        // Half a second later the login screen is still current and no token was stored, so no
        // request completed.
        host.run(500);
        assertTrue(host.current() == login);
        assertEquals("", pref("token"));
    }

    @Test
    public void theServerRefusesAWrongPasswordAndSendsAnUnsetOneToSetIt() {
        // The server's refusal arrives as a toast; the screen stays on login and no token is
        // stored.
        LoginActivity login = tryLogIn("13800138000", "wrong-one");
        waitFor(() -> toast() != null);
        assertEquals("密码错误", toast());
        assertTrue(host.current() == login);
        assertEquals("", pref("token"));

        // A mobile that has no login password set is sent to SetLoginPasswordActivity. The mobile
        // and a first-login flag set to true are passed as extras.
        tryLogIn("13700137000", "anything");
        SetLoginPasswordActivity set = host.runUntil(SetLoginPasswordActivity.class, 8000);
        assertTrue(ShadowToast.showedToast("您还未设置登录密码，请先设置"));
        assertEquals("13700137000", set.getIntent().getStringExtra("phone"));
        assertTrue(set.getIntent().getBooleanExtra("qkHotelUserFirstLogin", false));
    }

    @Test
    public void thePrivacyPolicyIsAskedUntilAgreed() throws Exception {
        // Clearing the agreement flag makes the login screen open the policy screen.
        PrefsStore.putBoolean("USER_INFO", host.app(), "privacy_policy", false);
        start(LoginActivity.class);
        PrivacyPolicyDialogActivity policy = host.runUntil(PrivacyPolicyDialogActivity.class, 5000);
        WebView web = policy.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertEquals("https://m.wallet.example/home/PrivacyPolicyLanding_android?source=android", page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, policy.findViewById(R.id.li).getVisibility());

        // Each bridge function opens its page in MyWebActivity; opened() closes it again and
        // returns the address it was given.
        Object bridge = page.getJavascriptInterface("privacyPolicy");
        js(bridge, "protectPolicy");
        assertEquals("https://m.wallet.example/home/privacypolicy?source=android", opened());
        js(bridge, "contractPolicy");
        assertEquals("https://m.wallet.example/home/Contract_android?source=android", opened());

        // A full back-key press, down then up, must neither finish the policy screen nor record
        // agreement.
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(policy.isFinishing());
        assertFalse(PrefsStore.getBoolean2("USER_INFO", host.app(), "privacy_policy", false));

        // After the agree button, a new login screen stays current and no policy screen opens over
        // it.
        policy.findViewById(R.id.agree_use_bt).performClick();
        host.runUntil(LoginActivity.class, 5000);
        start(LoginActivity.class);
        host.run(500);
        assertTrue(host.current() instanceof LoginActivity);
    }
}
