package com.qk365.qkpay.pay;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;

import stub.wallet.Store;

/** What the order, top-up and cashier tests share: the seeded payer and its open order. */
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
}
