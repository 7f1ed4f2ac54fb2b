/*
 * Plays a partner app against SearchBalanceService, using the device rows the content provider
 * keeps for each mobile. A mobile whose row is the signed-in one (login_flag 2) gets the balance
 * action. Any other mobile gets the login action. Each answer ends with payEnd(true) and an empty
 * result. Asking about the signed-in mobile clears the stored order ids, while asking about an
 * unknown mobile adds a row for it.
 */
package com.qk365.qkpay.partner;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.IRemoteServiceCallback;
import com.qk365.qkpay.ISearchBalance;
import com.qk365.qkpay.R;
import com.qk365.qkpay.SearchBalanceService;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MineActivity;
import com.qk365.qkpay.provider.contract.Contract;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A partner app binds SearchBalanceService to send its member to the balance or to log in. */
public class SearchBalanceTest extends AppTest {

    /** Plays the partner: binds the service, registers its callback and asks for the mobile; returns the calls back. */
    private List<String> ask(String mobile) throws Exception {
        // Creates the service through Robolectric and turns the binder from onBind into the AIDL
        // interface, so the calls run in the same process.
        SearchBalanceService service = Robolectric.buildService(SearchBalanceService.class).create().get();
        ISearchBalance remote = ISearchBalance.Stub.asInterface(
                service.onBind(new Intent("com.qk365.qkpay.SearchBalanceService")));
        List<String> calls = new ArrayList<>();
        remote.registerCallback(new IRemoteServiceCallback.Stub() {
            @Override
            public void startActivity(String action, String className, int flags, Bundle extras) {
                // Only the action is recorded; the test starts it as an Intent afterwards.
                calls.add(action);
            }

            @Override
            public void payEnd(boolean finished, String result) {
                calls.add("payEnd " + finished + result);
            }
        });
        assertNull(remote.searchBalance("{\"tel\":\"" + mobile + "\"}"));
        return calls;
    }

    /** The device's rows: "mobile login_flag order_id" each. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = host.app().getContentResolver().query(Contract.ContentColumns.CONTENT_URI,
                new String[]{"USER_TELEPHONE", "login_flag", "order_id"}, null, null, "_id")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            }
        }
        return rows;
    }

    @Test
    public void aSignedInMobileOpensItsBalanceAndANewOneTheLogIn() throws Exception {
        logIn("13800138000", "qk123456");
        ContentValues pending = new ContentValues();
        pending.put("order_id", "202412010001");
        // Sets an order id on every row, because the update has no selection.
        host.app().getContentResolver().update(Contract.ContentColumns.CONTENT_URI, pending, null, null);

        List<String> calls = ask("13800138000");
        assertEquals("[com.qk365.qkpay.search.balance, payEnd true]", calls.toString());
        // The order id is now empty, not null, so the line ends in a space.
        assertEquals("[13800138000 2 ]", rows().toString()); // the order ids are cleared
        MineActivity mine = (MineActivity) host.start(new Intent(calls.get(0)));
        // Amounts are in cents; dividing by 100.0 and formatting with two decimals gives the
        // balance text, for example 268800 gives "2688.00".
        String balance = String.format("%.2f", store.available(store.user(10001)) / 100.0);
        waitFor(() -> balance.equals(text(mine, R.id.tv_money)));

        calls = ask("13912345678");
        assertEquals("[com.qk365.qkpay.login, payEnd true]", calls.toString());
        assertEquals("[13800138000 2 , 13912345678 null null]", rows().toString());
        assertTrue(host.start(new Intent(calls.get(0))) instanceof LoginActivity);
    }

    @Test
    public void aMobileThatIsNotTheSignedInOneIsSentToLogIn() throws Exception {
        logIn("13800138000", "qk123456");
        // After a second login the earlier row's flag becomes 1 and the new one's 2, so only the
        // second mobile counts as signed in.
        logIn("13614140000", "qk123456"); // the device's user changes
        assertEquals("[13800138000 1 null, 13614140000 2 null]", rows().toString());

        assertEquals("[com.qk365.qkpay.login, payEnd true]", ask("13800138000").toString());
        assertEquals("[com.qk365.qkpay.search.balance, payEnd true]", ask("13614140000").toString());
    }
}
