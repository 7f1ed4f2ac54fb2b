package com.qk365.qkpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qk365.qkpay.R;

/**
 * The notice dialog: a title, the notice text (w_notice_content) and a button that closes it.
 */
public class NoticeDialog extends Dialog {

    public NoticeDialog(Activity activity) {
        super(activity, R.style.w_Dialog);
        setContentView(R.layout.w_dialog_notice);
        findViewById(R.id.w_notice_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
