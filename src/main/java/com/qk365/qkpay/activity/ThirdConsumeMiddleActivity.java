/*
 * Shows a loading GIF for about two seconds and then reports a successful payment. It sends a
 * "pay_finish_action" broadcast with a fixed result string and returns to Register1Activity. The
 * countdown is cancelled in onPause and onDestroy and restarted in onResume, so time spent away
 * from the screen delays completion. Pressing back reports success at once instead of waiting.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qk.applibrary.activity.QkActivity;
import com.qk365.qkpay.R;

public class ThirdConsumeMiddleActivity extends QkActivity {
    private Context context;
    private ImageView loadingView;

    /**
     * Runs 2000 ms in total with 1000 ms ticks. onTick is empty, so only onFinish does any work.
     */
    CountDownTimer timer = new CountDownTimer(2000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            finishWithSuccess();
        }

    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_thirdconsume_middle;
    }

    @Override
    public void addListeners() {
        super.addListeners();
    }

    @Override
    public void initData() {
        super.initData();
        loadingView.setVisibility(View.VISIBLE);
        Glide
                .with(context)
                .load(Integer.valueOf(R.drawable.loading_gif))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loadingView);
    }

    @Override
    public void initViews() {
        context = this;
        loadingView = (ImageView) findViewById(R.id.iv_loading_result);
        // onResume cancels and restarts this timer, so the two seconds effectively count from the
        // latest resume.
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling first means each resume begins a fresh full two-second countdown rather than
        // adding to one already running.
        timer.cancel();
        timer.start();
    }


    /**
     * Receivers of the broadcast and Register1Activity both get the same "{9000};{交易成功}" result.
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing Register1Activity in the
     * task.
     */
    private void finishWithSuccess(){
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{9000};{交易成功}");
        sendBroadcast(intent);
        //支付成功
        Intent MallIntent = new Intent(context, Register1Activity.class);
        MallIntent.putExtra("result", "{9000};{交易成功}");
        MallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(MallIntent);
        ThirdConsumeMiddleActivity.this.finish();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // super.onBackPressed already closes this screen, and success is still reported right away
        // without waiting for the timer.
        finishWithSuccess();
    }

}
