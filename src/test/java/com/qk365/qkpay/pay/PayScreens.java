package com.qk365.qkpay.pay;

import com.qk365.qkpay.AppTest;

import stub.wallet.Store;

/** What the order, top-up and cashier tests share: the seeded payer and its open order. */
abstract class PayScreens extends AppTest {
    static final String MOBILE = "13800138000", ORDER = "202412010001";

    Store.User payer() {
        return store.userByLogin(MOBILE);
    }

    Store.Order order(String id) {
        return store.orders.stream().filter(o -> o.orderId.equals(id)).findFirst().get();
    }
}
