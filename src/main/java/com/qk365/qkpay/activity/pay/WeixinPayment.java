/*
 * Pays through WeChat: pay2 parses the server JSON into a WeixinEntity, logs its result field and
 * passes it to the WxPayManager singleton, whose callback maps success and cancel straight to the
 * listener.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.WeixinEntity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.wx.WxPayManager;

public class WeixinPayment extends BasePaymentItem {

	public WeixinPayment(Activity activity, PayResultListener resultListener) {
		super(activity, resultListener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_wxpay;
	}

	@Override
	public String getPayType() {
		return "2";
	}

	@Override
	public void pay2(String paramsJSON) {
		WeixinEntity weixinEntity = JSON.parseObject(paramsJSON, WeixinEntity.class);
		WxPayManager wxPayManager = WxPayManager.getInstance(getActivity(), "");
		// The result is logged before paying; the string concatenation turns a null result into
		// the text null rather than throwing.
		LogUtil.writeToFile("" + weixinEntity.getResult(), AppPaths.Logs.logDir, "qk_api_log.txt");
		wxPayManager.pay(weixinEntity.getResult(), new WxPayManager.PayCallback() {
			@Override
			public void onSuccess() {
				onPaySuccess();
			}

			@Override
			public void onFailure(int errorCode) {
				// Error code 1 only shows a toast and reports nothing to the listener; every other
				// code reports an error.
				if(errorCode == 1) {
					CommonUtil.showToast(getActivity(), "\u60a8\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e!");
				} else {
					onPayError();
				}
			}

			@Override
			public void onCancel() {
				onPayCancel();
			}
		});
	}

}
