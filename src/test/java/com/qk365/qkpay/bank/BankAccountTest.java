/*
 * Tests opening a bank account from the personal details screen: confirm the details, sign and
 * agree to the terms, upload, finish on the bank's web page, then apply for its card. The web
 * pages are not rendered. submit posts the page's form to the same route over http and calls the
 * JavaScript bridge method named in the answer's script, as the page itself would. openSigning
 * logs in and keeps the store's user record in user, which the assertions read after each step.
 */
package com.qk365.qkpay.bank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ConfirmPersonalMsgActivity;
import com.qk365.qkpay.activity.MyWebActivity;
import com.qk365.qkpay.activity.MyWebActivity2;
import com.qk365.qkpay.activity.RegisterOperationalStateActivity;
import com.qk365.qkpay.activity.SignActivity;
import com.qk365.qkpay.activity.SignConfirmActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BankAccountTest extends AppTest {

    /**
     * Set by openSigning: the store's record of the logged-in user, checked for its signature,
     * account number and card address.
     */
    private Store.User user;

    private SignActivity openSigning() {
        logIn("13800138000", "qk123456");
        user = store.userByLogin("13800138000");
        ConfirmPersonalMsgActivity confirm = start(ConfirmPersonalMsgActivity.class);
        // Next is pressed only once the name field shows a value loaded for this user.
        waitFor(() -> !value(confirm, R.id.nv_name).isEmpty());
        confirm.findViewById(R.id.btn_next).performClick();
        return host.runUntil(SignActivity.class, 5000);
    }

    /** Signs, agrees and uploads: the bank's page opens on the URL the stand-in answers. */
    private MyWebActivity2 signAndUpload(SignActivity sign) {
        // Strokes on the signature pad give the upload a signature to send.
        draw(sign.findViewById(R.id.pv_sign));
        sign.findViewById(R.id.btn_next).performClick();
        MyWebActivity2 page = host.runUntil(MyWebActivity2.class, 10000);
        assertNotNull(user.signature);
        // The bank page opens on its registration route, with a token in the query.
        assertTrue(url(page).startsWith("https://m.wallet.example/huarui/register?token="));
        return page;
    }

    @Test
    public void signOpenTheAccountAndApplyForItsCard() throws Exception {
        SignActivity sign = openSigning();
        sign.findViewById(R.id.cbIsFinish).performClick();
        MyWebActivity2 page = signAndUpload(sign);

        // The registration page posts no fields; its answer's script calls the bridge that leads
        // on to the confirm screen.
        submit(page, "");
        SignConfirmActivity confirm = host.runUntil(SignConfirmActivity.class, 5000);
        assertTrue(user.huarui);
        assertEquals("华瑞银行", value(confirm, R.id.nv_bank_name));
        assertEquals("张小明", value(confirm, R.id.nv_account_name));
        assertEquals(user.huaruiAccountNo, value(confirm, R.id.nv_account_num));
        assertEquals("13800138000", value(confirm, R.id.nv_phone));
        // The registration status saved in preferences reads 3 once the account is open.
        assertEquals(3, PrefsStore.getInt2("USER_INFO", confirm, "reg_status"));

        confirm.findViewById(R.id.cb_sure).performClick();
        confirm.findViewById(R.id.btn_next).performClick();
        MyWebActivity card = host.runUntil(MyWebActivity.class, 5000);
        // The stored token carries a "bearer " prefix that the card URL leaves out.
        String token = PrefsStore.getString2("USER_INFO", card, "token").replace("bearer ", "");
        assertEquals("https://m.wallet.example/open/BankCardSubscribe?token=" + token, url(card));
        // The address is form-encoded in UTF-8, so the Chinese text reaches the store intact.
        submit(card, "address=" + URLEncoder.encode("上海市徐汇区1号", "UTF-8"));
        assertEquals("上海市徐汇区1号", user.huaruiCardAddress);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请已受理，银行卡将寄往：上海市徐汇区1号", shadowOf(result).getMessage().toString());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the main looper time to finish the web screen after the dialog's positive button.
        host.run(100);
        assertTrue(card.isFinishing());
    }

    @Test
    public void termsAndSignatureAreNeededAndAFailedOpeningIsShown() throws Exception {
        SignActivity sign = openSigning();
        sign.findViewById(R.id.btn_next).performClick();
        // The terms are checked before the signature: with neither, the terms tip shows first.
        assertEquals("必须同意以上条款方能开卡", text(sign, R.id.tv_tip));
        sign.findViewById(R.id.cbIsFinish).performClick();
        sign.findViewById(R.id.btn_next).performClick();
        assertEquals("签名不可为空", text(sign, R.id.tv_tip));
        draw(sign.findViewById(R.id.pv_sign));
        sign.findViewById(R.id.ivDelete).performClick();
        sign.findViewById(R.id.btn_next).performClick();
        // A signature drawn and then deleted counts as none.
        assertEquals("签名不可为空", text(sign, R.id.tv_tip));
        // No refused attempt uploaded a signature.
        assertNull(user.signature);

        MyWebActivity2 page = signAndUpload(sign);
        user.huarui = true; // opened meanwhile on another device: the bank refuses a second one
        submit(page, "");
        host.runUntil(RegisterOperationalStateActivity.class, 5000);
        // A refused opening leaves the user without an account number.
        assertNull(user.huaruiAccountNo);
    }

    private static String url(Activity web) {
        // The URL last loaded into the web view, read from its shadow; nothing is rendered.
        return shadowOf((WebView) web.findViewById(R.id.web_wv)).getLastLoadedUrl();
    }

    /** What the page does in the web view: its form is posted (over http: same routes) and the answer's script calls the bridge. */
    private void submit(Activity web, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url(web).replaceFirst("^https:", "http:")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the first script of the form name.method(args) is used; group 1 names the bridge
        // object, group 2 the method and group 3 the argument list.
        Matcher call = Pattern.compile("<script>(\\w+)\\.(\\w+)\\((.*)\\);</script>").matcher(html);
        assertTrue(html, call.find());
        Object bridge = shadowOf((WebView) web.findViewById(R.id.web_wv)).getJavascriptInterface(call.group(1));
        // Brackets turn the argument list into a JSON array: "ok",1 becomes ["ok",1], giving two
        // arguments.
        Object[] args = JSON.parseArray("[" + call.group(3) + "]").toArray();
        // Methods match on name and argument count. getDeclaredMethods includes private ones,
        // hence setAccessible, and every match is invoked.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(call.group(2)) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Lets the work the bridge posted run before the test goes on.
        host.run(100);
    }
}
