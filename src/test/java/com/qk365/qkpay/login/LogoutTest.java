/*
 * Checks both ways a session ends on the login screen. Logging out from the drawer, once
 * confirmed, removes the provider row for the mobile and leaves the name filled in. A session the
 * server has ended sends the next home screen to login with the timeout toast.
 */
package com.qk365.qkpay.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.provider.contract.Contract;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogoutTest extends AppTest {

    private int loggedInRows() {
        // Counts the content provider's rows for the test mobile; try-with-resources closes the
        // cursor.
        try (Cursor c = host.app().getContentResolver().query(Contract.ContentColumns.CONTENT_URI, null,
                "USER_TELEPHONE = ?", new String[]{"13800138000"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theDrawersLogOutReturnsToLogin() {
        MainActivity main = logIn("13800138000", "qk123456");
        assertEquals(1, loggedInRows());
        // The drawer is opened before its logout entry is clicked; the confirmation dialog's
        // positive button then logs out.
        main.findViewById(R.id.left_menu_iv).performClick();
        host.run(500);
        assertTrue(main.checkLeftMenuIsOpen());
        main.findViewById(R.id.logout_ll).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LoginActivity login = host.runUntil(LoginActivity.class, 5000);
        assertTrue(main.isFinishing());
        assertEquals("13800138000", text(login, R.id.et_username));
        assertEquals(0, loggedInRows());
    }

    @Test
    public void anExpiredSessionEndsOnLogin() {
        // the server ends the session the device holds: the next home screen's first request answers 401
        logIn("13800138000", "qk123456");
        store.endSessions();
        start(MainActivity.class);
        host.runUntil(LoginActivity.class, 10000);
        assertEquals("登录超时请重新登录", toast());
    }
}
