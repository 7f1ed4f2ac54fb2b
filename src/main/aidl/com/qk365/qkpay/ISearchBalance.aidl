package com.qk365.qkpay;

import com.qk365.qkpay.IRemoteServiceCallback;

// Bound by a partner app: SearchBalanceService answers a member's mobile number ({"tel": ...})
// by sending the partner to the balance screen or to the login screen.
interface ISearchBalance {
    String searchBalance(String json);

    void registerCallback(IRemoteServiceCallback callback);

    void unregisterCallback(IRemoteServiceCallback callback);
}
