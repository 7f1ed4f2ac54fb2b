/*
 * Shows the result screen after a withdrawal, filling inherited views from intent extras and a
 * TipMessage cached in preferences, then returning to MainActivity from either top-bar button or
 * after a ten-second countdown. initData sets the download-link visibility and the explanation
 * text from the tip message. When the status extra is 3, it also swaps in the waiting image and
 * the passed title, then starts the timer. onStop cancels the countdown and onRestart starts it
 * again from the full ten seconds, so the automatic return only fires while the screen is visible.
 */
package com.qk365.qkpay.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;

public class WithdrawOperationStateActivity extends OperationalStateActivity {

    @Override
    public void initData() {
        super.initData();
        // May be null when nothing was stored under this key, which is why each use below checks
        // it first.
        TipMessage tipMessage = PrefsStore.getObject("USER_INFO", WithdrawOperationStateActivity.this
                ,"tip_message", TipMessage.class);
        if(tipMessage!=null&&tipMessage.isShowBankDownload()){
            tvDownLoadApp.setVisibility(View.VISIBLE);
        }else{
            tvDownLoadApp.setVisibility(View.GONE);
        }
        String operate_title = getIntent().getStringExtra("operate_title");
        // Defaults to 2 when the extra is missing, so only an explicit 3 changes the image and
        // title.
        int operate_statu = getIntent().getIntExtra("operate_statu", 2);
        if (operate_statu == 3) {
            ivResult.setImageResource(R.drawable.success_wait);
            tvResult.setText(operate_title);
        }
        if (tipMessage != null) {
            tvExplain.setText(tipMessage.getWithdrawSuccessMsg());
        }
        if(tipMessage!=null&&tipMessage.isShowBankDownload()){
            tvDownLoadApp.setVisibility(View.VISIBLE);
        }else{
            tvDownLoadApp.setVisibility(View.GONE);
        }
        timer.start();
    }

    @Override
    public void addListeners() {
        super.addListeners();
        bar.setTopBarClickListener(listener);
    }

    ButtonClickListener listener = new ButtonClickListener() {

        @Override
        public void rightButtonClick() {
            Intent intent = new Intent(WithdrawOperationStateActivity.this, MainActivity.class);
            // CLEAR_TOP drops the activities above an existing MainActivity so the user lands back
            // on it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        @Override
        public void leftButtonClick() {
            Intent intent = new Intent(WithdrawOperationStateActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        timer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }

    /**
     * Ten-second countdown with one-second ticks; the ticks do nothing and only the finish
     * navigates.
     */
    CountDownTimer timer = new CountDownTimer(10 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(WithdrawOperationStateActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

}
