package com.caldavik.android.phone.sdk.tracking;

import android.util.Log;

/**
 * The SDK's tracking points: the events it passes and the result it hands back.
 */
public class SdkLog {
    private static final String TAG = "SdkLog";

    public static void event(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void result(Object result) {
        Log.i(TAG, "result " + result);
    }
}
