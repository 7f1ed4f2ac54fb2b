package com.caldavik.android.phone.logging;

/**
 * Where a log line goes.
 */
public interface LogStrategy {
    void log(int priority, String tag, String message);
}
