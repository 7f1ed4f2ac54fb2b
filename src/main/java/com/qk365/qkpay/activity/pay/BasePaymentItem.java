/*
 * Base for each payment row: the constructor inflates the subclass layout and links its checkbox,
 * and every onPay* outcome is forwarded to the listener given at construction. Checks flow from
 * the layout's listener into setChecked, which updates the checkbox and background and then tells
 * the optional OnCheckedChangeListener.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.qk365.qkpay.R;
import com.qk365.qkpay.widget.CheckableRelativeLayout;

import java.util.Objects;

public abstract class BasePaymentItem implements PayResultListener, PaymentItem {
    private Activity activity;
    private CheckableRelativeLayout layout;
    private CheckBox checkBox;
    private PayResultListener resultListener;
    private boolean selectable = true;

    private OnCheckedChangeListener checkedListener;

    public BasePaymentItem(Activity activity, PayResultListener resultListener) {
        Objects.requireNonNull(activity);
        Objects.requireNonNull(resultListener);
        this.activity = activity;
        this.resultListener = resultListener;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // getLayoutId runs before subclass field initialisers, so overrides must return a
        // constant; the root must be a CheckableRelativeLayout containing a view with id cb_pay.
        layout = (CheckableRelativeLayout) inflater.inflate(getLayoutId(), null);
        layout.measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
        checkBox = layout.findViewById(R.id.cb_pay);
        // The checkbox ignores its own taps, so its state changes only through the layout listener
        // or setChecked.
        checkBox.setClickable(false);
        layout.setOnCheckChangedListener((l, c) -> {
            setChecked(c);
        });
    }

    protected abstract int getLayoutId();

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        layout.setBackgroundColor(checked ? Color.parseColor("#E3F2FD") : 0xFFFFFFFF);
        
        if(checkedListener != null) {
            checkedListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Repeated calls with the same value return early, so the adapter can call this on every
        // getView without clearing the user's choice.
        if(this.selectable == selectable) {
            return;
        }
        this.selectable = selectable;
        layout.setChecked(false);
        if(!this.selectable) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onPaySuccess() {
        resultListener.onPaySuccess();
    }

    @Override
    public void onPayToBeConfirmed() {
        resultListener.onPayToBeConfirmed();
    }

    @Override
    public void onPayError() {
        resultListener.onPayError();
    }

    @Override
    public void onPayCancel() {
        resultListener.onPayCancel();
    }

}
