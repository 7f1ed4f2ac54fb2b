/*
 * UnionPay variant with its own layout and type code whose startPay opens the UnionPay SE payment
 * flow with 00 and 25 as its last two arguments; parsing and results come from UnionPayPayment.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;

import com.qk365.qkpay.R;
import com.unionpay.UPPayAssistEx;

public class MiPayment extends UnionPayPayment {

    public MiPayment(Activity activity, PayResultListener resultListener) {
        super(activity, resultListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_mipay;
    }

    @Override
    public String getPayType() {
        return "725";
    }

    @Override
    protected void startPay(String payInfo) {
        UPPayAssistEx.startSEPay(getActivity(), null, null, payInfo, "00", "25");
    }

}
