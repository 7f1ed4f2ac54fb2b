/*
 * Checks the app's start: the welcome screen, the SSL certificate version lookup, the config
 * download kept as the tip message, and the log report that a start writes once a user has logged
 * in. tip reads the stored config back from preferences, so tests can wait on it. The certificate
 * test changes static state on ResponseResult and restores it in finally, so later tests run with
 * the shipped certificate.
 */
package com.qk365.qkpay.activity;

import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.util.SslCertManager;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    /**
     * Reads what the app saved under tip_message in the USER_INFO preferences; the tests treat
     * null as not yet fetched.
     */
    private TipMessage tip() {
        return PrefsStore.getObject("USER_INFO", host.app(), "tip_message", TipMessage.class);
    }

    @Test
    public void welcomeShowsTheVersionLoadsTheCertificateAndConfigThenLoginFollows() {
        WelcomeActivity welcome = (WelcomeActivity) host.launch();
        assertEquals("版本：V2.18.2", text(welcome, R.id.version_num_tv));
        // After 2.5 seconds the welcome screen is still current; login follows only once the
        // start's requests are done.
        host.run(2500);
        assertTrue(host.current() == welcome);
        host.runUntil(LoginActivity.class, 5000);
        // /getsslvers named 2017, which the app ships: https trusts assets/2017.der
        assertEquals("2017", PrefsStore.getString2("USER_INFO", host.app(), "sslvers"));
        assertEquals("2017.der", ResponseResult.HTTPS_SSL_NAME);
        assertFalse(ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG);
        // /config.json, fetched over that https, kept as tip_message
        assertEquals("密码错误", tip().getErrors().get("2002"));
        assertEquals("2.18.2", tip().getAndroidVersionNumber());
    }

    @Test
    public void aCertificateVersionTheAppLacksIsDownloadedZippedAndTrusted() throws Exception {
        // A certificate version the app does not ship forces the branch that downloads it as a
        // zip.
        store.sslVers = "2031";
        try {
            host.launch();
            waitFor(() -> tip() != null);
            assertTrue(new File(SslCertManager.fileDir, "2031.zip").length() > 0);
            assertTrue(ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG);
            // config.json came over https through the certificate opened from the zip
            assertEquals("密码错误", tip().getErrors().get("2002"));
        } finally {
            // The flag is static; left set, later tests would go on trusting the downloaded
            // certificate.
            ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG = false;
        }
    }

    @Test
    public void welcomeReportsTheLogsOnlyOnceAUserHasLoggedIn() throws Exception {
        File logs = new File(AppPaths.Logs.logDir);
        logs.mkdirs();
        // A log line carrying a password, so the report's masking can be checked.
        Files.write(new File(logs, "qk_api_log.txt").toPath(), "POST /api/token pwd=qk123456\n".getBytes(StandardCharsets.UTF_8));
        File report = new File(host.app().getFilesDir(), "report/qkpay_report.txt");

        host.launch();
        // A start before any login writes no report.
        assertFalse(report.exists());

        logIn("13800138000", "qk123456");
        host.launch();
        String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("user: 13800138000"));
        // The password in the copied log line is replaced by asterisks.
        assertTrue(text, text.contains("POST /api/token pwd=***"));
        // let the start's requests end within this test
        host.runUntil(LoginActivity.class, 8000);
    }
}
