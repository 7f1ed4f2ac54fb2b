/*
 * Shows a payment amount and a QR code built from the 'weixin_qr_code' extra, then waits for the
 * payment outcome. A local broadcast with action 'recharge_notice_action' carries a 'Success'
 * flag. The receiver turns that flag into RechargeOperationStateActivity with status 1 or 2,
 * passes on the recharge source and finishes this page. The receiver is registered in initData and
 * unregistered in onDestroy.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.QrCodeUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 
 * 功能: 微信收款码页面<br>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WeixinQrCodeActivity extends QkActivity {
	private Context context;
	private TopbarView topBar;
	private TextView totalPriceTv;
	private ImageView qrCodeIv;
	private TextView noticeTv;
	private int rechargeFromSource;

	@Override
	public int getLayoutId() {
		return R.layout.weixi_qr_code;
	}

	@Override
	public void initViews() {
		topBar = (TopbarView) findViewById(R.id.top_bar_view);
		totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
		qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
		noticeTv = (TextView) findViewById(R.id.notice_tv);
	}

	@Override
	public void initData() {
		context = this;
		topBar.setTopbarTitle("付款");

		// Kept only to pass on unchanged to the result page; 4000 is used when the extra is
		// absent.
		rechargeFromSource = getIntent().getIntExtra("recharge_from_source", 4000);

		String noticeText = "友情提示: 手机截屏->在微信中打开扫一扫->点击右上角 \"相册\" ->选择相册中的二维码->进行支付";
		SpannableString style = new SpannableString(noticeText);
		// Colours characters 0 to 3, the four-character '友情提示' label, red.
		style.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		noticeTv.setText(style);

		// 格式化金额
		DecimalFormat format = new DecimalFormat("0.00");
		format.setRoundingMode(RoundingMode.HALF_UP);
		// order_price is divided by 100: for example '1234' gives 12.34, shown as '¥12.34', and
		// '5' gives '¥0.05'. HALF_UP rounding keeps two places. A missing or non-numeric extra
		// throws here.
		double price = Double.valueOf(getIntent().getStringExtra("order_price")) / 100;
		totalPriceTv.setText("付款金额: ¥" + format.format(price));

		int width = (int) getResources().getDimension(R.dimen.dimen_155_dip);
		int height = (int) getResources().getDimension(R.dimen.dimen_155_dip);
		final String codeContent = getIntent().getStringExtra("weixin_qr_code");
		// The bitmap is square, with both sides taken from dimen_155_dip in pixels. If
		// createQrCode returns null, the image view keeps whatever the layout gave it.
		Bitmap b = QrCodeUtil.createQrCode(codeContent, width, height);
		if (b != null) {
			qrCodeIv.setImageBitmap(b);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("recharge_notice_action");
		LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
	}

	@Override
	public void addListeners() {
		topBar.setTopBarClickListener(topbarListener);
	}

	ButtonClickListener topbarListener = new ButtonClickListener() {
		@Override
		public void leftButtonClick() {
			finish();
		}

		@Override
		public void rightButtonClick() {

		}
	};

	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing 'Success' extra counts as failure, which maps to status 2.
			boolean result = intent.getExtras().getBoolean("Success", false);
			Intent intentResult = new Intent(WeixinQrCodeActivity.this.context, RechargeOperationStateActivity.class);
			intentResult.putExtra("top_bar_title", "付款");
			if (result) {
				intentResult.putExtra("operate_title", "付款成功");
				intentResult.putExtra("operate_statu", 1);
			} else {
				intentResult.putExtra("operate_title", "付款失败");
				intentResult.putExtra("operate_statu", 2);
			}
			intentResult.putExtra("recharge_from_source", rechargeFromSource);
			startActivity(intentResult);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData, so broadcasts stop reaching the receiver once
		// the page is gone.
		if (payResultReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
		}
	}
}
