/*
 * Status page shown after a recharge operation, using views from OperationalStateActivity.
 * initData reads the status and source from the launching intent, adjusts the explanation text and
 * starts a 10-second timer. The back key, both top bar buttons and the timer's finish all call
 * openExplainPage. That method picks the next screen from recharge_from_source and, on the
 * recharge routes, reuses this intent so its extras travel on.
 */
package com.qk365.qkpay.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.PrefsStore;

public class RechargeOperationStateActivity extends OperationalStateActivity {
	/**
	 * The caller's source from the intent, 4000 when missing; only 4001 and 4003 get their own
	 * route in openExplainPage.
	 */
	private int fromSource;

	@Override
	public void initData() {
		super.initData();
		// Defaults to 2, and only status 2 changes the explanation views.
		int statu = getIntent().getIntExtra("operate_statu", 2);
		boolean isHuarui = getIntent().getBooleanExtra("isHuarui", false);
		if (statu == 2) {
			//华瑞电子账户余额不足时，提示用户资金充足后再操作
			if (isHuarui) {
				tvExplain.setText("提示：\n\n您的华瑞电子账户余额不足，请保证华瑞电子账户资金充足后在进行此操作！");
				tvExplain.setVisibility(View.VISIBLE);
				tvHref.setVisibility(View.VISIBLE);
			} else {
				// The GONE is undone on the next line, so the explanation stays visible with the
				// text it already has while the link is hidden.
				tvExplain.setVisibility(View.GONE);
				tvExplain.setVisibility(View.VISIBLE);
				tvHref.setVisibility(View.GONE);
			}
		}
		// Read before the timer starts, so openExplainPage sees the right source when the timer
		// fires.
		fromSource = getIntent().getIntExtra("recharge_from_source", 4000);
		timer.start();
	}

	@Override
	public void addListeners() {
		super.addListeners();
		bar.setTopBarClickListener(listener);
	}

	ButtonClickListener listener = new ButtonClickListener() {
		@Override
		public void leftButtonClick() {
			openExplainPage();
		}

		@Override
		public void rightButtonClick() {
			openExplainPage();
		}
	};

	/**
	 * After 10 s the page routes on as if back or a top bar button had been pressed. The timer is
	 * started in initData and started again in onResume.
	 */
	CountDownTimer timer = new CountDownTimer(10000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			openExplainPage();
		}
	};

	private void openExplainPage() {
		// Source 4001 returns to RechargeActivity only when pay_amount is non-zero and need_money
		// is positive, for example 100 and 50. With need_money 0 it goes to MainActivity instead.
		if (fromSource == 4001) {
			double putOut = getIntent().getExtras().getDouble("pay_amount", 0);
			double deposit = getIntent().getExtras().getDouble("need_money", 0);

			if (!(putOut != 0 && deposit > 0)) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				Intent rechage = getIntent();
				rechage.setClass(this, RechargeActivity.class);
				rechage.putExtra("pay_amount", putOut);
				rechage.putExtra("need_money", deposit);
				// Reads and writes the same intent, so the order id passes through unchanged.
				rechage.putExtra("PayOrderId", rechage.getStringExtra("PayOrderId"));
				rechage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				rechage.putExtra("recharge_from_source", fromSource);
				startActivity(rechage);
				finish();
			}

		} else if (fromSource == 4003) {
			Intent intent = getIntent();
			// Clears any flags from the incoming intent before CLEAR_TOP is added below.
			intent.setFlags(0);
			Double putOut = intent.getDoubleExtra("pay_amount", 0);
			Double deposit = intent.getDoubleExtra("need_money", 0);
			intent.putExtra("pay_amount", putOut);
			intent.putExtra("need_money", deposit);
			intent.putExtra("ISFROMTHIRD", true);
			intent.putExtra("PayOrderId", intent.getStringExtra("PayOrderId"));
			intent.putExtra("recharge_from_source", 4003);
			int status = getIntent().getIntExtra("RegStatus", -1);
			// -1 marks a missing RegStatus, which then falls back to the saved reg_status. An
			// empty Token likewise falls back to the saved token.
			intent.putExtra("RegStatus", status == -1 ? PrefsStore.getInt2("USER_INFO", mContext, "reg_status") : status);
			String token = getIntent().getExtras().getString("Token", "");
			intent.putExtra("Token", token.equals("") ? PrefsStore.getString2("USER_INFO", mContext, "token") : token);
			intent.setClass(mContext, RechargeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Intent actionIntent = new Intent();
			// Sent after RechargeActivity is started, telling receivers of this action to refresh
			// the account money.
			actionIntent.setAction("fresh_account_money_action");
			sendBroadcast(actionIntent);
			finish();
		} else {// 返回主页
			// There is no finish here; CLEAR_TOP closes this page only if MainActivity is already
			// lower in the task.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the countdown while the page is hidden, so it cannot route away in the background.
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancelling first makes each resume restart the full 10-second countdown.
		timer.cancel();
		timer.start();
	}

	@Override
	public void onBackPressed() {
		openExplainPage();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before super, so onFinish cannot fire on a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}
}
