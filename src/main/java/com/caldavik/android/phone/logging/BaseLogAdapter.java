package com.caldavik.android.phone.logging;

/**
 * Hands the lines its {@link #isLoggable} lets through to a {@link LogStrategy}.
 */
public abstract class BaseLogAdapter {
    private final LogStrategy strategy;

    public BaseLogAdapter(LogStrategy strategy) {
        this.strategy = strategy;
    }

    public abstract boolean isLoggable(int level, String tag);

    public void log(int priority, String tag, String message) {
        if (isLoggable(priority, tag)) {
            strategy.log(priority, tag, message);
        }
    }
}
