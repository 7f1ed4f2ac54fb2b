/*
 * UnionPay variant with its own layout and type code whose startPay opens the UnionPay SE payment
 * flow with 00 and 04 as its last two arguments; parsing and results come from UnionPayPayment.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;

import com.qk365.qkpay.R;
import com.unionpay.UPPayAssistEx;

public class HuaweiPayment extends UnionPayPayment {

    public HuaweiPayment(Activity activity, PayResultListener resultListener) {
        super(activity, resultListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_huawei_pay;
    }

    @Override
    public String getPayType() {
        return "704";
    }

    @Override
    protected void startPay(String payInfo) {
        UPPayAssistEx.startSEPay(getActivity(), null, null, payInfo, "00", "04");
    }

}
