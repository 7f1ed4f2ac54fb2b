/*
 * Builds the password sheet in code around an inflated layout. Six boxes and a 4x3 keypad are
 * added at construction, every active key hands its text through one click listener to onKey, and
 * onKey keeps the typed digits in a StringBuilder that it mirrors into the boxes as dots. The
 * OnPayListener receives the six digits, the cancel tap and the forgot-password tap; closing the
 * dialog is left to it.
 */
package com.qk365.qkpay.widget;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk365.qkpay.R;

/**
 * The pay password input: six digit boxes over a number keypad. Once the sixth digit is typed the
 * password goes to {@link OnPayListener#onPayFinish(String)} and the boxes are cleared. The view is
 * shown by putting {@link #getView()} into a {@link PayPasswordDialog}.
 */
public class PayPasswordView {
    private static final int LENGTH = 6;
    /**
     * Laid out three per row: the empty entry is the blank cell left of 0, and the last entry is
     * the delete key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    private final View view;
    private final TextView[] boxes = new TextView[LENGTH];
    /**
     * Holds at most LENGTH digits and is emptied as soon as it reaches six.
     */
    private final StringBuilder password = new StringBuilder();
    private final OnPayListener listener;

    /**
     * @param amount shown above the boxes as "¥amount"; empty shows no amount
     */
    public static PayPasswordView getInstance(String amount, Activity activity, OnPayListener listener) {
        return new PayPasswordView(amount, activity, true, listener);
    }

    /**
     * @param showForgot false hides the "forgot password" link, for screens that set a new password
     */
    public static PayPasswordView getInstance(String amount, Activity activity, boolean showForgot,
                                              OnPayListener listener) {
        return new PayPasswordView(amount, activity, showForgot, listener);
    }

    private PayPasswordView(String amount, Activity activity, boolean showForgot, final OnPayListener listener) {
        this.listener = listener;
        view = LayoutInflater.from(activity).inflate(R.layout.w_pay_password, null);
        TextView amountText = (TextView) view.findViewById(R.id.w_pay_amount);
        // Null and empty amounts both hide the label.
        if (amount == null || amount.length() == 0) {
            amountText.setVisibility(View.GONE);
        } else {
            amountText.setText("¥" + amount);
        }
        TextView forgotText = (TextView) view.findViewById(R.id.w_pay_forgot);
        forgotText.setVisibility(showForgot ? View.VISIBLE : View.GONE);
        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onForgotPassword();
            }
        });
        view.findViewById(R.id.w_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelPay();
            }
        });

        // Box side; at density 2.0, dp gives 88 px.
        int boxSize = dp(activity, 44);
        LinearLayout boxRow = (LinearLayout) view.findViewById(R.id.w_pay_boxes);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(activity);
            boxes[i].setBackgroundResource(R.drawable.w_pay_box);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextColor(activity.getResources().getColor(R.color.w_text));
            boxes[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(boxSize, boxSize);
            lp.leftMargin = i == 0 ? 0 : -1; // neighbouring boxes share one border line
            boxRow.addView(boxes[i], lp);
        }

        LinearLayout keypad = (LinearLayout) view.findViewById(R.id.w_pay_keypad);
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key's tag is its text, which onKey uses to tell digits from delete.
                onKey((String) v.getTag());
            }
        };
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Keys 0, 3, 6 and 9 each start a new row, so row is set before the first key is
            // added, and twelve keys give four rows.
            if (i % 3 == 0) {
                row = new LinearLayout(activity);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(activity, 52));
                // The one-pixel top margin here and the left margin on keys leave thin gaps
                // between rows and between keys.
                rowLp.topMargin = 1;
                keypad.addView(row, rowLp);
            }
            TextView key = new TextView(activity);
            key.setText(KEYS[i]);
            key.setTag(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(activity.getResources().getColor(R.color.w_text));
            // The last key, delete, gets smaller text than the digits.
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == KEYS.length - 1 ? 16 : 22);
            // The blank key has no background and no listener, so it never reaches onKey.
            if (KEYS[i].length() > 0) {
                key.setBackgroundResource(R.drawable.w_pay_key);
                key.setOnClickListener(keyListener);
            }
            LinearLayout.LayoutParams keyLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            keyLp.leftMargin = i % 3 == 0 ? 0 : 1;
            row.addView(key, keyLp);
        }
    }

    private void onKey(String key) {
        // Digits are one character long and only the delete key is longer; a seventh digit is
        // ignored and delete on an empty buffer does nothing.
        if (key.length() == 1) {
            if (password.length() < LENGTH) {
                password.append(key);
            }
        } else if (password.length() > 0) {
            password.deleteCharAt(password.length() - 1);
        }
        // The text is taken before the buffer is emptied, so the boxes are already blank when the
        // listener runs and the next digit starts a new password: after 12345, pressing 6 blanks
        // all six boxes and reports 123456.
        String typed = password.toString();
        if (typed.length() == LENGTH) {
            password.setLength(0);
        }
        for (int i = 0; i < LENGTH; i++) {
            boxes[i].setText(i < password.length() ? "●" : "");
        }
        if (typed.length() == LENGTH) {
            listener.onPayFinish(typed);
        }
    }

    /**
     * Rounds to the nearest pixel: 44dp at density 2.625 is 115.5, and adding 0.5 gives 116.
     */
    private static int dp(Activity activity, int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public View getView() {
        return view;
    }

    public interface OnPayListener {
        /** The six typed digits. */
        void onPayFinish(String password);

        void onCancelPay();

        void onForgotPassword();
    }
}
