/*
 * A dialog pinned to the bottom of the screen at full width. All three buttons go through one
 * onClick. The listener is optional and may be set after construction, because each callback reads
 * the field only when it fires.
 */
package com.qk365.qkpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qk365.qkpay.R;

/**
 * Asks how to bind a card: a bank card, or a Huarui bank e-account. Cancelling, by its button or
 * by back, reports {@link OnChooseListener#onCancel()}.
 */
public class ChooseBindCardTypeDialog extends Dialog implements View.OnClickListener {
    private OnChooseListener listener;

    public ChooseBindCardTypeDialog(Activity activity) {
        super(activity, R.style.w_Dialog);
        setContentView(R.layout.w_dialog_choose_bind_card);
        // Window gravity and width are set after setContentView, so the sheet spans the screen at
        // the bottom.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.w_choose_bank_card).setOnClickListener(this);
        findViewById(R.id.w_choose_huarui).setOnClickListener(this);
        findViewById(R.id.w_choose_cancel).setOnClickListener(this);
        // Fires for the back key and for the cancel button, since that button calls cancel().
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.w_choose_cancel) {
            // cancel() rather than dismiss(), so the cancel listener above reports onCancel.
            cancel();
            return;
        }
        // The dialog is dismissed before the listener runs, and also when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.w_choose_bank_card) {
            listener.onChooseBankCard();
        } else {
            listener.onChooseHuaRuiEAccount();
        }
    }

    public interface OnChooseListener {
        void onChooseBankCard();

        void onChooseHuaRuiEAccount();

        void onCancel();
    }
}
