package com.qk365.qkpay.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qk365.qkpay.R;

/**
 * Shows the app's plain dialogs: a message with one or two buttons, or an input with two buttons.
 * Each button closes the dialog; the two-button ones then report the tag they were shown with to
 * the {@link BaseDialogDoubleBtnClickListener}.
 */
public class BaseDialogManager implements View.OnClickListener {
    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final View inputRow;
    private final EditText input;
    private final TextView inputSuffix;
    private final TextView leftButton;
    private final TextView rightButton;
    private final TextView singleButton;
    private BaseDialogDoubleBtnClickListener doubleBtnClickListener;
    private int tag;

    public BaseDialogManager(Activity activity) {
        dialog = new Dialog(activity, R.style.w_Dialog);
        dialog.setContentView(R.layout.w_dialog_base);
        titleText = (TextView) dialog.findViewById(R.id.w_base_title);
        messageText = (TextView) dialog.findViewById(R.id.w_base_message);
        inputRow = dialog.findViewById(R.id.w_base_input_row);
        input = (EditText) dialog.findViewById(R.id.w_base_input);
        inputSuffix = (TextView) dialog.findViewById(R.id.w_base_input_suffix);
        leftButton = (TextView) dialog.findViewById(R.id.w_base_left);
        rightButton = (TextView) dialog.findViewById(R.id.w_base_right);
        singleButton = (TextView) dialog.findViewById(R.id.w_base_single);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
    }

    public void setBaseDialogDoubleBtnClickListener(BaseDialogDoubleBtnClickListener listener) {
        this.doubleBtnClickListener = listener;
    }

    /** A message with cancel / confirm buttons; a null title shows none. */
    public void showDialogDoubleBtn(String title, String message, int tag) {
        show(title, message, null, true, null, null, tag);
    }

    /** A message with one button that only closes the dialog. */
    public void showDialogSingleBtn(String title, String message, int tag) {
        show(title, message, null, false, null, null, tag);
    }

    /**
     * An input followed by the text {@code suffix} (the user completes it, e.g. the first
     * character of a name), with two buttons; null button texts keep cancel / confirm.
     * {@link #getInput()} reads what was typed.
     */
    public void showDialogDoubleInput(String title, String suffix, String leftText, String rightText, int tag) {
        input.setText("");
        show(title, null, suffix, true, leftText, rightText, tag);
    }

    public CharSequence getInput() {
        return input.getText();
    }

    private void show(String title, String message, String suffix, boolean twoButtons,
                      String leftText, String rightText, int tag) {
        this.tag = tag;
        titleText.setText(title);
        titleText.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        messageText.setText(message);
        messageText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        inputSuffix.setText(suffix);
        inputRow.setVisibility(suffix == null ? View.GONE : View.VISIBLE);
        leftButton.setText(leftText == null ? dialog.getContext().getString(R.string.w_cancel) : leftText);
        rightButton.setText(rightText == null ? dialog.getContext().getString(R.string.w_ok) : rightText);
        leftButton.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        rightButton.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        singleButton.setVisibility(twoButtons ? View.GONE : View.VISIBLE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (doubleBtnClickListener == null) {
            return;
        }
        if (v == leftButton) {
            doubleBtnClickListener.clickLeftBtn(tag);
        } else if (v == rightButton) {
            doubleBtnClickListener.clickRightBtn(tag);
        }
    }
}
