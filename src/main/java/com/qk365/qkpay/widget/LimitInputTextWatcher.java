package com.qk365.qkpay.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only Chinese characters, letters, digits and the name dot "·" in an EditText (names and
 * bank names), then runs the given callback after each change.
 */
public class LimitInputTextWatcher implements TextWatcher {
    private static final String REGEX = "[^\\u4E00-\\u9FA5a-zA-Z0-9·]";
    private final EditText editText;
    private final Runnable afterChanged;

    public LimitInputTextWatcher(EditText editText, Runnable afterChanged) {
        this.editText = editText;
        this.afterChanged = afterChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        String kept = text.replaceAll(REGEX, "");
        if (!kept.equals(text)) {
            // setText calls this watcher again with the kept text, which runs the callback
            editText.setText(kept);
            editText.setSelection(kept.length());
            return;
        }
        if (afterChanged != null) {
            afterChanged.run();
        }
    }
}
