package com.qk365.qkpay.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.wallet.Store;

import static org.junit.Assert.assertTrue;

/** What the order, top-up and cashier tests share: the seeded payer, its open order, waiting and reading screens. */
abstract class PayScreens extends AppTest {
    static final String MOBILE = "13800138000", ORDER = "202412010001";

    Store.User payer() {
        return store.userByLogin(MOBILE);
    }

    /** The session a log in leaves (LoginNavigator.saveLoginSession), for jobs that start past it. */
    void signIn(Store.User u) {
        PrefsStore.putString("USER_INFO", host.app(), "token", "bearer " + store.issueToken(u));
        PrefsStore.putString("USER_INFO", host.app(), "user_mobile", u.mobile);
        PrefsStore.putString("USER_INFO", host.app(), "uid", String.valueOf(u.uid));
        PrefsStore.putInt("USER_INFO", host.app(), "reg_status", u.regStatus);
        PrefsStore.putInt("USER_INFO", host.app(), "cuid", u.cuid);
    }

    Store.Order order(String id) {
        return store.orders.stream().filter(o -> o.orderId.equals(id)).findFirst().get();
    }

    void waitFor(BooleanSupplier done) {
        for (int t = 0; t < 15000 && !done.getAsBoolean(); t += 50) {
            host.run(50);
        }
        assertTrue("waited in vain on " + host.current(), done.getAsBoolean());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, if still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The row shown at position of a list. */
    static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }
}
