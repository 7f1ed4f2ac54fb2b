/*
 * Shows the outcome of a bank card bind and then moves the user on, either after a 10-second
 * countdown or when a top-bar button or back is pressed. openExplainPage picks the next screen
 * from the static skipActivityClass fields of SignConfirmActivity and BindBankCardActivity, which
 * are read here as already set. onDestroy resets those fields to MainActivity and
 * BindBankCardActivity. The timer starts in initData and onRestart and is cancelled in onStop and
 * onDestroy, so it only runs while the screen is visible.
 */
package com.qk365.qkpay.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.R;

public class BindBankCardOperationStateActivity extends OperationalStateActivity {

    private int bindFlag = 0;

    /**
     * Both top-bar buttons lead to the same navigation as the timer and the back key.
     */
    ButtonClickListener listener = new ButtonClickListener() {

        @Override
        public void rightButtonClick() {
            openExplainPage();
        }

        @Override
        public void leftButtonClick() {
            openExplainPage();
        }
    };

    @Override
    public void initData() {
        super.initData();
        bindFlag = getIntent().getIntExtra(
                "bind_or_rebind_bank_flag", 0);
        tvDownLoadApp.setVisibility(View.GONE);

        String tip = getIntent().getStringExtra("operate_title");
        // The state defaults to 2 when the extra is absent, and only state 3 switches to the
        // waiting-success image. A non-empty tip replaces the result text whatever the state.
        int state = getIntent().getIntExtra("operate_statu",
                2);
        if (state == 3) {
            ivResult.setImageResource(R.drawable.success_wait);
            tvResult.setText(tip);
        }
        if (!CommonUtil.isEmpty(tip)) {
            tvResult.setText(tip);
        }
        tvDownLoadApp.setVisibility(View.GONE);
        timer.start();
    }

    @Override
    public void addListeners() {
        super.addListeners();
        bar.setTopBarClickListener(listener);
        bar.getTopbarRightBt().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        timer.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openExplainPage();
    }

    /**
     * Calls openExplainPage once after 10 seconds; the one-second ticks do nothing.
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

    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        // Resets the shared static targets, so a later flow starts from these defaults unless it
        // sets them again.
        SignConfirmActivity.skipActivityClass = MainActivity.class;
        BindBankCardActivity.skipActivityClass = BindBankCardActivity.class;
        super.onDestroy();
    }

    /**
     * Picks the next screen. It is the recharge or withdraw screen when SignConfirmActivity
     * targets one of them, the account screen when BindBankCardActivity targets
     * QkPayAccountActivity, and MainActivity otherwise. Each branch reuses this activity's Intent
     * so its extras carry over, adds RegStatus 3 and HuaruiRegFlag false, clears activities above
     * the target, and finishes.
     */
    private void openExplainPage() {
        if (SignConfirmActivity.skipActivityClass == RechargeActivity.class || SignConfirmActivity.skipActivityClass == WithdrawCashActivity.class) {
            Intent intent = getIntent();
            intent.putExtra("RegStatus", 3);
            intent.putExtra("HuaruiRegFlag", false);
            intent.setClass(mContext, SignConfirmActivity.skipActivityClass);
            // When both static targets are set, the account screen overrides the recharge or
            // withdraw target, and ACTION_UPDATE_ACCOUNT is broadcast before it starts.
            if (BindBankCardActivity.skipActivityClass == QkPayAccountActivity.class) {
                Intent updateAccountIntent = new Intent();
                intent.setClass(mContext, BindBankCardActivity.skipActivityClass);
                updateAccountIntent
                        .setAction("ACTION_UPDATE_ACCOUNT");
                sendBroadcast(updateAccountIntent);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (BindBankCardActivity.skipActivityClass == QkPayAccountActivity.class) {
            Intent intent = getIntent();
            intent.putExtra("RegStatus", 3);
            intent.putExtra("HuaruiRegFlag", false);
            intent.setClass(mContext, BindBankCardActivity.skipActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // In this branch the ACTION_UPDATE_ACCOUNT broadcast goes out after the account screen
            // is started.
            Intent updateAccountIntent = new Intent();
            updateAccountIntent
                    .setAction("ACTION_UPDATE_ACCOUNT");
            sendBroadcast(updateAccountIntent);
            finish();
        } else {
            Intent intent = getIntent();
            intent.setClass(mContext, MainActivity.class);
            intent.putExtra("RegStatus", 3);
            intent.putExtra("HuaruiRegFlag", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
