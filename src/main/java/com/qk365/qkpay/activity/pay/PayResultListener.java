/*
 * The four outcomes a payment attempt can report, each forwarded by BasePaymentItem.
 */
package com.qk365.qkpay.activity.pay;

public interface PayResultListener {
	void onPaySuccess();
	void onPayToBeConfirmed();
	void onPayError();
	void onPayCancel();
}
