package com.qk365.qkpay;

import android.app.Activity;
import android.widget.EditText;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import stub.wallet.Store;
import stub.wallet.WalletServer;

/** Runs the app on the Android host stand-in against a fresh wallet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Host host;
    protected Store store;

    @Before
    public void startApp() {
        WalletServer.start();
        WalletServer.reset();
        store = WalletServer.store();
        host = new Host(false);
        PrefsStore.putBoolean("USER_INFO", host.app(), "privacy_policy", true);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in from the login screen as a user does and waits for the home screen. */
    protected MainActivity logIn(String name, String password) {
        LoginActivity login = (LoginActivity) host.start(new android.content.Intent(host.app(), LoginActivity.class));
        type(login, R.id.et_username, name);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return host.runUntil(MainActivity.class, 10000);
    }
}
