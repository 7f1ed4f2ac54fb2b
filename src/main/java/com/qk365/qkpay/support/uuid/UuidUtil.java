/*
 * Returns a fresh random UUID string, 36 characters with hyphens, on each call.
 */
package com.qk365.qkpay.support.uuid;

import android.content.Context;

import java.util.UUID;

public class UuidUtil {

    public static String generateUuid(Context context, String modelKey) {
        return UUID.randomUUID().toString();
    }
}
