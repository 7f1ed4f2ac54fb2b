/*
 * Result screen for account confirmation that offers bank-card binding and a support call, and
 * routes back through shared static fields. The bind button forwards the intent to
 * BindBankCardActivity with bind_or_rebind_bank_flag 1 and records this class in
 * BindBankCardActivity.skipActivityClass. Both back paths call navigateBack. It returns to
 * SignConfirmActivity.skipActivityClass when that is RechargeActivity or WithdrawCashActivity,
 * otherwise to MainActivity, then resets the field to MainActivity.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.PermissionUtil;

public class RegisterOperationalStateActivity extends QkActivity {

	protected TopbarView bar;
	protected ImageView ivResult;
	protected TextView tvResult, tvExplain;
	private Button bindBankButton;
	protected Context mContext;

	private TextView callNumberView;

	@Override
	public void initViews() {
		mContext = this;
		bar = (TopbarView) findViewById(R.id.tbv_top);
		ivResult = (ImageView) findViewById(R.id.iv_result);
		tvResult = (TextView) findViewById(R.id.tv_result);
		tvExplain = (TextView) findViewById(R.id.tv_explain);
		bindBankButton = (Button) findViewById(R.id.bind_bank_btn);
		callNumberView = (TextView) findViewById(R.id.tv_call_number);
	}

	@Override
	public void initData() {
		bar.setTopbarTitle("账户确认");
		bar.setTopBarClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonClick() {

			}

			@Override
			public void leftButtonClick() {
				navigateBack();
			}
		});


		// Html.fromHtml colours only the number part of the contact line.
		callNumberView.setText(Html.fromHtml("如有任何疑问,您可联系："+"<font color='#159D6F'>400-123-4567</font>"));

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register_fail_1;
	}

	@Override
	public void addListeners() {
		// Calls the base listeners first, then attaches this screen's own.
		super.addListeners();
		bindBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = getIntent();
				intent.setClass(mContext, BindBankCardActivity.class);
				intent.putExtra("bind_or_rebind_bank_flag", 1);
				startActivity(intent);
				// Assigned right after startActivity, so it is this class's record of itself in
				// BindBankCardActivity's static field.
				BindBankCardActivity.skipActivityClass = RegisterOperationalStateActivity.class;
			}
		});
		callNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The same call flow as the support dialog elsewhere: if ACTION_CALL is refused
				// with SecurityException, the catch opens the dialer instead.
				PermissionUtil.requestPermissions(RegisterOperationalStateActivity.this, new String[]{android.Manifest.permission.CALL_PHONE});
				new AlertDialog.Builder(mContext).setMessage("400-123-4567").setNegativeButton("取消", null).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						try {
							Intent intent = new Intent(Intent.ACTION_CALL);
							Uri data = Uri.parse("tel:" + "4001234567");
							intent.setData(data);
							startActivity(intent);
						} catch (SecurityException e) {
							e.printStackTrace();
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4001234567")));
						}

					}
				}).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		navigateBack();
	}


	private void navigateBack(){
		// Only these two classes are honoured. Any other value, including null, leads to
		// MainActivity.
		if (SignConfirmActivity.skipActivityClass == RechargeActivity.class || SignConfirmActivity.skipActivityClass == WithdrawCashActivity.class){
			Intent intent = getIntent();
			intent.setClass(mContext, SignConfirmActivity.skipActivityClass);
			// With CLEAR_TOP, if the target already exists in the task, the activities above it
			// are closed, and this one finishes too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else {
			Intent intent = getIntent();
			intent.setClass(mContext, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// Reset after either branch, so a later visit defaults to MainActivity unless another
		// screen sets the field again.
		SignConfirmActivity.skipActivityClass = MainActivity.class;
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the base class; this screen has nothing of its own to release.
		super.onDestroy();
	}
}
