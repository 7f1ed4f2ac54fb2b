/*
 * Sends JPush broadcasts to the app the way the SDK does and checks what the receiver does with
 * them. deliver builds the broadcast for the app's package and lets the looper run. push wraps
 * field pairs into the {NoticeType, Data} message, with Data as a JSON string inside the JSON.
 * counts reads the single transaction-history row kept for uid 10001. The tests cover count
 * notices reaching the local table and the server, transaction results reaching an open QR
 * payment, opened notifications, and logout notices compared against the log-in time.
 */
package com.qk365.qkpay.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.RechargeOperationStateActivity;
import com.qk365.qkpay.activity.WeixinQrCodeActivity;
import com.qk365.qkpay.entity.db.TAB_Transaction_History;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the push service delivers to the app's JPushReceiver, sent as the JPush SDK broadcasts it. */
public class PushTest extends AppTest {

    private void deliver(String action, String message) {
        String app = host.app().getPackageName();
        host.app().sendBroadcast(new Intent(action).addCategory(app).setPackage(app)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, "{}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // A short run lets the receiver and the work it posts finish before the test checks
        // anything.
        host.run(50);
    }

    /** A custom message {NoticeType, Data} whose data is a JSON text. */
    private void push(String type, Object... data) {
        HashMap<String, Object> fields = new HashMap<>();
        // Pairs are read two at a time, so ("UId", "10001") becomes one field; an odd count of
        // arguments throws on the last key.
        for (int i = 0; i < data.length; i += 2) {
            fields.put((String) data[i], data[i + 1]);
        }
        HashMap<String, Object> message = new HashMap<>();
        message.put("NoticeType", type);
        // Data is serialized on its own, so the message carries it as a string rather than a
        // nested object.
        message.put("Data", JSON.toJSONString(fields));
        deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, JSON.toJSONString(message));
    }

    private TAB_Transaction_History counts() {
        HashMap<String, String> where = new HashMap<>();
        where.put("uid", "10001");
        List<TAB_Transaction_History> rows = DbHelper.getInstance(host.app(), "").query(TAB_Transaction_History.class, where);
        // The table must hold exactly one row for the user; a later notice updates that row rather
        // than adding one.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void countsAndResultsReachTheDeviceTheServerAndTheOpenPayment() {
        logIn("13800138000", "qk123456");
        Store.User user = store.user(10001);
        // The registration id reaches the server some time after log in, so the test waits for it.
        waitFor(() -> user.pushRegistrationId != null);
        assertEquals(JPushInterface.getRegistrationID(host.app()), user.pushRegistrationId);

        push("NoticeNum", "UId", "10001", "Deposit", 2, "Receipt", 1, "Consume", 0, "Withdraw", 0, "Income", 3, "Transfer", 0);
        waitFor(() -> user.noticeCounts.get("Deposit") != null);
        assertEquals(2, counts().getDeposit());
        assertEquals(3, counts().getIncome());
        // The server gets the same counts back from the device, as Receipt 1 and Income 3 show.
        assertEquals(Integer.valueOf(1), user.noticeCounts.get("Receipt"));
        assertEquals(Integer.valueOf(3), user.noticeCounts.get("Income"));

        Activity qr = host.start(new Intent(host.app(), WeixinQrCodeActivity.class).putExtra("order_price", "45000")
                .putExtra("weixin_qr_code", "weixin://wxpay/bizpayurl?pr=D00000001").putExtra("recharge_from_source", 4001));
        // another user's result is not this device's
        push("TransactionResult", "TransactionId", "T1", "TransactionType", "Deposit", "UId", "10002", "Success", true);
        // UId 10002 differs from the logged-in 10001, so the QR screen stays in front.
        assertTrue(host.current() == qr);
        push("TransactionResult", "TransactionId", "T2", "TransactionType", "Deposit", "UId", "10001", "Success", true);
        RechargeOperationStateActivity done = host.runUntil(RechargeOperationStateActivity.class, 5000);
        assertEquals("付款成功", text(done, R.id.tv_result));
        // The user's own result adds one to the deposit count, 2 becoming 3, while Income stays at
        // 3.
        assertEquals(3, counts().getDeposit());
        waitFor(() -> user.noticeCounts.get("Deposit") == 3);
        assertEquals(Integer.valueOf(3), user.noticeCounts.get("Income"));

        // a notification opened: the receiver only notes it, no screen opens
        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        assertTrue(host.current() == done);
    }

    @Test
    public void aLogoutNoOlderThanTheLogInSendsTheUserBackToLogIn() {
        MainActivity main = logIn("13800138000", "qk123456");
        long loggedIn = Long.parseLong(PrefsStore.getObject("USER_INFO", host.app(), "", String.class));
        String notice = "您的账号已在其他设备登录";
        // A Timestamp one below the log-in time is older than the log in and must show no logout
        // alert.
        push("Logout", "UId", "10001", "Message", notice, "Timestamp", String.valueOf(loggedIn - 1));
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof AlertDialog && notice.equals(shadowOf((AlertDialog) latest).getMessage()));

        // A Timestamp equal to the log-in time counts as not older, so this notice shows the
        // alert.
        push("Logout", "UId", "10001", "Message", notice, "Timestamp", String.valueOf(loggedIn));
        AlertDialog logout = (AlertDialog) dialog();
        assertEquals(notice, shadowOf(logout).getMessage().toString());
        // The alert may have no owner or be owned by the main screen, but by no other screen.
        assertTrue(logout.getOwnerActivity() == null || logout.getOwnerActivity() == main);
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(LoginActivity.class, 5000);
        assertFalse(logout.isShowing());
    }
}
