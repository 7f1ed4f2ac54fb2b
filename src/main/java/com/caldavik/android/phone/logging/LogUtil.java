package com.caldavik.android.phone.logging;

import android.util.Log;

import com.caldavik.android.phone.bridge.logging.BridgeLogger;

/**
 * The SDK's logger: {@code LogUtil.tag("X").error(e, "msg")}. Lines go through the
 * {@link BridgeLogger} (warnings and errors) to logcat.
 */
public class LogUtil {
    private static final BaseLogAdapter ADAPTER = new BridgeLogger(new LogStrategy() {
        @Override
        public void log(int priority, String tag, String message) {
            Log.println(priority, tag, message);
        }
    });

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void error(Throwable throwable, String message) {
            ADAPTER.log(Log.ERROR, tag, message + '\n' + Log.getStackTraceString(throwable));
        }
    }
}
