package com.qk365.qkpay;

import android.os.Bundle;

// Implemented by the partner app that binds SearchBalanceService.
interface IRemoteServiceCallback {
    // Asks the partner to start the screen with this intent action.
    void startActivity(String action, String className, int flags, in Bundle extras);

    void payEnd(boolean finished, String result);
}
