package com.caldavik.android.phone.sdk.interfaces;

import java.util.Map;

/**
 * The answer of a verification: keys "passed" ("true"/"false"), "reason" and, when the user
 * gave up, "cancel".
 */
public interface ICallback {
    void onResponse(Map<String, String> response);
}
