/*
 * Extends the operation result screen for password flows and adds automatic return. The left and
 * right top-bar buttons, the back key and a 10-second countdown all call navigateBack. That method
 * chooses the destination from the first-login extra or the static returnActivity. The countdown
 * restarts on resume and stops on pause and destroy. onDestroy resets returnActivity to
 * MainActivity, so a value a caller sets applies to one screen instance.
 */
package com.qk365.qkpay.activity;

import android.content.Intent;
import android.os.CountDownTimer;

import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.login.ActivityStack;
import com.qk365.qkpay.login.LoginHelper;

public class PasswordOperationalStateActivity extends OperationalStateActivity {
    /**
     * Callers set this before launching the screen. null triggers a fresh login; other values pick
     * where navigateBack goes.
     */
    public static Class returnActivity = MainActivity.class;//默认返回到主页

    @Override
    public void initData() {
        super.initData();
        timer.start();
    }
    @Override
    public void addListeners() {
        // super is not called, so the parent's explain and download link handlers are never
        // attached on this screen.
        bar.setTopBarClickListener(listener);
    }
    ButtonClickListener listener = new ButtonClickListener() {
        @Override
        public void leftButtonClick() {
            navigateBack();
        }

        @Override
        public void rightButtonClick() {
            navigateBack();
        }
    };
    /**
     * Counts down 10000 ms in 1000 ms ticks. Ticks do nothing; only completion navigates.
     */
    CountDownTimer timer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long arg0) {
        }

        @Override
        public void onFinish() {
            //当倒计时总时间执行完毕(10秒)时, 回调此方法
            navigateBack();
        }
    };
    @Override
    public void onBackPressed() {

        // super is not called, so the system back action is replaced entirely by navigateBack.
        navigateBack();
    }
    /**
     * 根据来源返回对应页面
     */
    private void navigateBack() {
        // The first-login extra takes priority over returnActivity: it closes both set-password
        // steps and this screen.
        if (getIntent().getBooleanExtra("qkHotelUserFirstLogin", false)) {
            ActivityStack.getInstance().finishActivity(SetPayPasswordStepOneActivity.class);//关闭SetPayPasswordStepOneActivity
            ActivityStack.getInstance().finishActivity(SetPayPasswordStepTwoActivity.class);
            finish();
            return;
        }

        // Logs in again with the stored login_name and the password passed in the Intent. This
        // screen is not finished on this path.
        if(returnActivity==null){
            String loginName = PrefsStore.getString2("USER_INFO", mContext, "login_name");
            String password = getIntent().getStringExtra("password");
            new LoginHelper(this, loginName, password).doLogin();
        }else if(returnActivity==MainActivity.class){
            Intent intent = new Intent(mContext, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and removes the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else if(returnActivity==RechargeActivity.class||returnActivity==WithdrawCashActivity.class||returnActivity==TransferOneActivity.class||returnActivity==TransferActivity.class){//充值、提现、划转返回到各自页面
            // For these flows, closing the set-password steps and this screen reveals the
            // originating screen underneath.
            ActivityStack.getInstance().finishActivity(SetPayPasswordStepOneActivity.class);
            ActivityStack.getInstance().finishActivity(SetPayPasswordStepTwoActivity.class);
            finish();
        }else{
            // Reuses this screen's Intent, extras included, retargeted to returnActivity.
            Intent intent2 = getIntent();
            intent2.setClass(mContext,returnActivity);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            finish();
        }



    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown so navigation does not fire while the screen is in the background.
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels first so each resume starts a full 10 seconds instead of continuing an earlier
        // countdown.
        timer.cancel();
        timer.start();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        returnActivity = MainActivity.class;
        super.onDestroy();
    }
}
