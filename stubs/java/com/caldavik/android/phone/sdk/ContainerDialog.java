/*
 * Stand-in for the face-check SDK's page and camera (the verification service's page, not
 * served, and the device camera): an AlertDialog whose 完成验证 answers passed and 取消 answers
 * cancelled.
 */
package com.caldavik.android.phone.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.caldavik.android.phone.sdk.interfaces.ICallback;
import com.caldavik.android.phone.sdk.tracking.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's container for a face check. The check itself (the verification service's page and
 * the device camera) is not rebuilt here: the dialog shows what the check was started with and
 * lets the user finish it or give up, and answers the callback with the keys the caller reads.
 * Whether the person passed is then the verification server's record, which the caller queries.
 */
public class ContainerDialog extends AlertDialog {
    private final ICallback callback;

    public ContainerDialog(Activity activity, String params, ICallback callback) {
        super(activity);
        this.callback = callback;
        setTitle("人脸验证");
        setMessage(params);
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "完成验证", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(true);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                answer(false);
            }
        });
    }

    private void answer(boolean passed) {
        Map<String, String> response = new HashMap<>();
        response.put("passed", String.valueOf(passed));
        if (!passed) {
            response.put("reason", "用户已取消");
            response.put("cancel", "true");
        }
        SdkLog.event("zmCallback");
        SdkLog.result(response);
        callback.onResponse(response);
    }
}
