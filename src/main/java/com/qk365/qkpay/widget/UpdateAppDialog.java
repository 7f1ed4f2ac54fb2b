/*
 * Shows a version-update dialog whose version label and message text are filled in by the caller's
 * DialogListener during construction. Neither button acts on its own: the close icon calls
 * closeDialog and the update button calls updateApp, so the listener decides when the dialog is
 * dismissed and what updating means.
 */
package com.qk365.qkpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk365.qkpay.R;

public class UpdateAppDialog extends Dialog {

    private DialogListener listener;

    public UpdateAppDialog(Context context, DialogListener listener) {
        super(context, R.style.JPushDialogStyle);
        this.listener = listener;
        setContentView(R.layout.layout_versiontipdialog);
        ImageView closeDialog = (ImageView) findViewById(R.id.close_check_version);
        TextView versionCode = (TextView) findViewById(R.id.version_tv);
        TextView checkContent = (TextView) findViewById(R.id.check_content_tv);
        Button updateBt = (Button) findViewById(R.id.update_bt);
        // Both setters run inside the constructor, so listener must be non-null and the texts are
        // in place before show is called.
        listener.setVersionCode(versionCode);
        listener.setVersionMsg(checkContent);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.closeDialog();
            }
        });
        updateBt.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.updateApp();
            }
        });
    }

    public interface DialogListener {
        void setVersionCode(TextView version);

        void setVersionMsg(TextView msg);

        void updateApp();

        void closeDialog();
    }
}
