/*
 * SDK entry points: read a metadata string for a context, and start a run whose answer arrives
 * through an ICallback.
 */
package com.caldavik.android.phone.sdk.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IService {
    String getMetaInfo(Context context);

    void startService(Activity context, String params, ICallback callback);
}
