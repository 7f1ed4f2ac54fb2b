/*
 * Payment choice with its own layout and type code 3 that starts no external flow: pay2 ignores
 * the JSON and reports success at once.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;

import com.qk365.qkpay.R;

public class BankHuaruiPayment extends BasePaymentItem {
	public BankHuaruiPayment(Activity activity, PayResultListener resultListener) {
		super(activity, resultListener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_bank_huarui;
	}

	/* 获取支付类型 */
	@Override
	public String getPayType() {
		return "3";
	}

	@Override
	public void pay2(String paramsJSON) {
		onPaySuccess();
	}
}
