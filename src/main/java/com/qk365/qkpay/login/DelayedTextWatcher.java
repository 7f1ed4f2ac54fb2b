package com.qk365.qkpay.login;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the task once the text has stopped changing for a moment: each change moves the pending
 * run back.
 */
public class DelayedTextWatcher implements TextWatcher {
    private static final long DELAY_MS = 500;
    private final Handler handler;
    private final Runnable task;

    public DelayedTextWatcher(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY_MS);
    }
}
