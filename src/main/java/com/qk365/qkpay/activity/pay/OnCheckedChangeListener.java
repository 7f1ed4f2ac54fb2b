/*
 * Tells an observer which payment item changed and its new checked state.
 */
package com.qk365.qkpay.activity.pay;

public interface OnCheckedChangeListener {
    void onCheckedChanged(PaymentItem item, boolean checked);
}
