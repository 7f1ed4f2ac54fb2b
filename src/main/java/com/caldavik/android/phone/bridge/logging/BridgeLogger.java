/*
 * Wraps a LogStrategy through its base adapter and reports only warning-level or higher messages
 * as loggable.
 */
package com.caldavik.android.phone.bridge.logging;

import android.util.Log;

import com.caldavik.android.phone.logging.BaseLogAdapter;
import com.caldavik.android.phone.logging.LogStrategy;

public class BridgeLogger extends BaseLogAdapter {
    public BridgeLogger(LogStrategy delegate) {
        super(delegate);
    }

    @Override
    public boolean isLoggable(int level, String tag) {
        // Android log levels rise with severity, so WARN, ERROR and ASSERT pass while VERBOSE,
        // DEBUG and INFO are dropped.
        return level >= Log.WARN;
    }
}
