package com.qk365.qkpay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * A dialog whose button counts down while the caller polls: the button shows its text with the
 * number of rounds left, "正在轮询查询(3)", and stays disabled while it counts.
 */
public class TimerDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog mDialog;
    private String buttonText = "";
    private int maxCount;
    private int countingButton = DialogInterface.BUTTON_POSITIVE;

    public TimerDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    /**
     * @param maxCount the number of rounds the button counts down from
     */
    public void setPositiveButton(String text, DialogInterface.OnClickListener listener, int maxCount) {
        this.buttonText = text;
        this.maxCount = maxCount;
        builder.setPositiveButton(text + "(" + maxCount + ")", listener);
    }

    public void show() {
        if (mDialog == null) {
            mDialog = builder.create();
        }
        mDialog.show();
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Makes button {@code which} (a DialogInterface.BUTTON_* value) the counting one: disabled
     * while {@code counting}, enabled otherwise. Call after {@link #show()}.
     */
    public void setButtonType(int which, boolean counting) {
        countingButton = which;
        Button button = mDialog == null ? null : mDialog.getButton(which);
        if (button != null) {
            button.setEnabled(!counting);
        }
    }

    /**
     * Shows the rounds left after {@code count} rounds on the counting button.
     */
    public void updateTimeTv(int count) {
        Button button = mDialog == null ? null : mDialog.getButton(countingButton);
        if (button != null) {
            button.setText(buttonText + "(" + Math.max(maxCount - count, 0) + ")");
        }
    }

    public AlertDialog getmDialog() {
        return mDialog;
    }
}
