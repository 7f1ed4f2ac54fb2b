/*
 * Stand-in for the UnionPay payment plug-in's screen (billing service, not served): it shows
 * nothing and at once returns the plug-in's result to the activity that started it, extra
 * pay_result "cancel" (unpaid), or "success" when a test has set UPPayAssistEx.paid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.paid ? "success" : "cancel"));
        finish();
    }
}
