/*
 * Shows an animated loading image under a non-cancelable dialog, then routes the user on in one of
 * three ways. Confirming resends the incoming intent, extras included, to RechargeActivity.
 * Cancelling reports code 7000, and the back key reports code 9000. Both report paths broadcast
 * "pay_finish_action" with a "{code};{text}" result, open Register1Activity with CLEAR_TOP and the
 * same result, and finish. The context field is set in initViews and must be set before initData
 * builds the dialog with it.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class ChoicePayingMiddleActivity extends QkActivity {
	private Context context;
	private ImageView loadingImage;

	@Override
	public int getLayoutId() {
		return R.layout.activity_choicepaing_middle;
	}

	@Override
	public void addListeners() {
		super.addListeners();
	}

	@Override
	public void initData() {
		super.initData();
		TopbarView tbv_top = (TopbarView) this.findViewById(R.id.tbv_top);
		tbv_top.setTopbarTitle("错误提示");

		new AlertDialog.Builder(context)
				.setTitle(null)
				.setMessage(
						getString(R.string.choice_pay_top_from_huiyuan))
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								Intent intent = getIntent();
								// The caller's own intent is reused here, so its extras are
								// carried over to RechargeActivity.
								intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(context, RechargeActivity.class);
								startActivity(intent);
								ChoicePayingMiddleActivity.this.finish();

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								returnPayResult(7000);
							}
						}).show();
	}

	@Override
	public void initViews() {
		context = this;
		loadingImage = (ImageView) this.findViewById(R.id.iv_loading_result);
		Glide.with(context).load(Integer.valueOf(R.drawable.loading_gif)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(loadingImage);
	}

	private void returnPayResult(int resultCode) {
		Intent intent = new Intent();
		intent.setAction("pay_finish_action");
		// The code is wrapped in braces before the text, so 7000 gives "{7000};{交易取消}".
		intent.putExtra("result", "{" + resultCode + "};{交易取消}");
		sendBroadcast(intent);

		Intent intent2 = new Intent(context, Register1Activity.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.putExtra("result", "{" + resultCode + "};{交易取消}");
		startActivity(intent2);
		finish();
	}

	private void returnPaySuccess() {
		Intent intent = new Intent();
		intent.setAction("pay_finish_action");
		intent.putExtra("result", "{9000};{交易成功}");
		sendBroadcast(intent);

		Intent intent2 = new Intent(context, Register1Activity.class);
		intent2.putExtra("result", "{9000};{交易成功}");
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back reports the 9000 success string, not the 7000 that the cancel button sends.
		returnPaySuccess();
	}
}
