/*
 * Contract for one payment choice: its row view, checked and selectable state, type code, and
 * pay2, which starts payment from server JSON.
 */
package com.qk365.qkpay.activity.pay;

import android.view.View;

public interface PaymentItem {
    View getView();

    void setChecked(boolean checked);

    boolean isChecked();

    String getPayType();

    void setSelectable(boolean selectable);

    void setOnCheckedChangeListener(OnCheckedChangeListener listener);

    void pay2(String paramsJSON);

}
