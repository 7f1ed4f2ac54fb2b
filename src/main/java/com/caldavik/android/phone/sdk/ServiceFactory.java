/*
 * Creates the SDK service; each call returns a new ServiceImpl instance.
 */
package com.caldavik.android.phone.sdk;

import com.caldavik.android.phone.sdk.interfaces.IService;

public class ServiceFactory {

    public static IService build() {
        return new ServiceImpl();
    }
}
