/*
 * Stand-in for the Android desugar runtime's ThrowableExtension (not served on Maven Central):
 * on a JVM and on current Android the platform's own printStackTrace does the work.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
