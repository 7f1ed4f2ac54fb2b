package com.qk365.qkpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qk365.qkpay.R;

/**
 * Shows a pay password view (see {@link PayPasswordView#getView()}) across the bottom of the screen.
 */
public class PayPasswordDialog extends Dialog {

    public PayPasswordDialog(Context context, View content) {
        super(context, R.style.w_Dialog);
        setContentView(content);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
