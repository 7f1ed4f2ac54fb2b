/*
 * Logs any uncaught throwable, waits three seconds, then passes the same thread and throwable to
 * the default handler that was current when this instance was constructed, so install() chains
 * rather than replaces.
 */
package com.caldavik.android.phone.sdk;

import com.caldavik.android.phone.logging.LogUtil;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void install() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            LogUtil.tag("CrashHandler").error(ex, "uncaught exception");
        }
        // 延时3秒
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // With no earlier default handler, nothing runs after the pause.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
