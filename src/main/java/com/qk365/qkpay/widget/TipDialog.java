/*
 * Builds a styled tip dialog from a layout and hands its message TextView to the caller's
 * TipDialogListener while the constructor is still running. The close icon dismisses the dialog,
 * and dismissTitle can hide the title afterwards.
 */
package com.qk365.qkpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk365.qkpay.R;

public class TipDialog extends Dialog {

    private TipDialogListener listener;
    private TextView tvTitle;
    public TipDialog(Context context, TipDialogListener listener) {
        super(context, R.style.JPushDialogStyle);
        this.listener = listener;
        setContentView(R.layout.layout_tipdialog);
        ImageView closeDialog = (ImageView) findViewById(R.id.close_tips);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tipsContent = (TextView) findViewById(R.id.tips_content_tv);
        // The listener must be non-null here, and it receives the content view before the
        // constructor returns and before the dialog is shown.
        listener.setTipMsg(tipsContent);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * GONE also collapses the title's space; the null check covers a layout without tv_title,
     * where findViewById returns null.
     */
    public void dismissTitle(){
        if(null!= tvTitle){
            tvTitle.setVisibility(View.GONE);
        }
    }

    public interface TipDialogListener {
        void setTipMsg(TextView tipsContent);
    }
}
