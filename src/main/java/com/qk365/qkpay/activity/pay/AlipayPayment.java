/*
 * Pays through the Alipay SDK: pay2 parses the order string from the server JSON, calls
 * PayTask.pay on a new thread, logs the raw return value and posts it as message 1 to a handler on
 * the main looper. The handler parses the status and reports 9000 as success, 8000 as awaiting
 * confirmation and every other status as an error, so listener callbacks run on the UI thread.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.qk.applibrary.util.LogUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.AliPayEntity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.alipay.PayResult;

public class AlipayPayment extends BasePaymentItem {
	public AlipayPayment(Activity activity, PayResultListener resultListener) {
		super(activity, resultListener);
	}


	/**
	 * Bound to the main looper because the message is sent from the payment thread; messages other
	 * than 1 are ignored.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.parse();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
					onPaySuccess();
				} else if(TextUtils.equals(resultStatus, "8000")){//8000 正在处理中
					onPayToBeConfirmed();
				}else {// 支付失败
					onPayError();
				}
				break;
			default:
				break;
			}
		}

	};
	
	

	@Override
	protected int getLayoutId() {
		return R.layout.view_alipay;
	}

	/* 获取支付类型 */
	@Override
	public String getPayType() {
		return "1";
	}

	@Override
	public void pay2(final String paramsJSON) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				AliPayEntity aliPayEntity = JSON.parseObject(paramsJSON, AliPayEntity.class);
				PayTask aliPay = new PayTask(getActivity());
				String result = aliPay.pay(aliPayEntity.getResult(), true);
				LogUtil.writeToFile("aplipay_result:" + result, AppPaths.Logs.logDir, "qk_api_log.txt");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				messageHandler.sendMessage(msg);

			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
