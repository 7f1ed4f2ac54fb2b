/*
 * Shows the success result of a mobile change and then sends the user back to LoginActivity.
 * initData fills the result layout and starts a 10-second timer. The top-bar back button, the "完成"
 * right button and the timer's onFinish all open LoginActivity with CLEAR_TOP and finish this
 * screen. onDestroy cancels the timer so it cannot fire after the screen is gone.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

/**
 * change mobile success
 */
public class ChangeMobileResultActivity extends QkActivity {

    /**
     * Set in initData; the top-bar listeners and the timer use it to build the login intent.
     */
    private Context context;

    private TopbarView topbarView;
    private ImageView resultImage;
    private TextView resultText;

    @Override
    public int getLayoutId() {
        // Reuses another result layout; only the top bar, the result image and the result text are
        // used.
        return R.layout.activity_drawcash_finish;
    }

    @Override
    public void initData() {
        super.initData();
        context = this;
        topbarView.setTopbarTitle("更换手机号");
        // The right button is given a label and made visible so it can act as the done button.
        topbarView.getTopbarRightBt().setText("完成");
        topbarView.getTopbarRightBt().setVisibility(View.VISIBLE);

        resultImage.setImageResource(R.drawable.success);
        resultText.setText("手机号更换成功\n\n更换手机号后，下次登录请使用新手机号进行操作！");
        resultText.setTextSize(18);

        timer.start();

    }

    @Override
    public void initViews() {
        super.initViews();

        topbarView = (TopbarView) findViewById(R.id.tbv_top);
        resultImage = (ImageView) findViewById(R.id.iv_result);
        resultText = (TextView) findViewById(R.id.tv_result);
    }

    @Override
    public void addListeners() {
        super.addListeners();

        // Both top-bar buttons do the same thing as the timer's finish: open login with CLEAR_TOP
        // and close this screen.
        topbarView.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {

               	Intent intent = new Intent(context, LoginActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			finish();
            }

            @Override
            public void rightButtonClick() {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * A 10000 ms countdown whose onTick does nothing; only onFinish matters, and it leaves for
     * login after about ten seconds.
     */
    CountDownTimer timer = new CountDownTimer(10000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from launching login again after a button has already
        // closed the screen; any exception is printed and ignored.
        super.onDestroy();
        try {
            timer.cancel();
        }catch (Exception  e){
            e.printStackTrace();
        }



    }
}
