/*
 * Result screen after a payment, built on OperationalStateActivity. The "consume_from_source"
 * extra, default 3000, picks how the screen is left. For 3001 it shows the travel-tips dialog when
 * ProviderUtil.queryForceBack reports "1" for the stored mobile; otherwise, after five seconds, it
 * broadcasts a success result and opens LoginActivity. For any other source, a ten-second timer
 * returns to MainActivity, and the top-bar buttons take the same two routes. onDestroy cancels the
 * timer and the pending runnable.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.ProviderUtil;

/**
 * 操作状态
 *
 */
public class ConsumeOperationStateActivity extends OperationalStateActivity {
   private Handler handler;
   private String travelStatus;
   private int consumeSource;
   @Override
   public void initData() {
      // The parent's setup runs before this class reads the inherited mContext.
      super.initData();
      consumeSource = getIntent().getIntExtra("consume_from_source", 3000);
      String userMobile = PrefsStore.getString2("USER_INFO", mContext, "user_mobile");
      // The result may be null or empty; isEmpty below treats both as not "1".
      travelStatus = ProviderUtil.queryForceBack(mContext, userMobile);
      // The handler is created here, so onDestroy can run before it exists. The try block there
      // absorbs that case.
      handler = new Handler();

     if (consumeSource == 3001){
        if (!CommonUtil.isEmpty(travelStatus) && travelStatus.equals("1")){
           openIsTravelTipsQkPayDialog();
        }else {
           handler.postDelayed(runnable, 5000L);
        }
     }else {
        timer.start();
     }
   }

   /**
    * Sends the success result both as a pay_finish_action broadcast and as an extra to
    * LoginActivity. CLEAR_TOP brings an existing LoginActivity forward and drops the activities
    * above it; then this screen finishes.
    */
   private void openExplainPage() {
      Intent intent1 = new Intent();
      intent1.setAction("pay_finish_action");
      intent1.putExtra("result", "{9000};{交易成功}");
      sendBroadcast(intent1);
      Intent intent = new Intent(mContext, LoginActivity.class);
      intent.putExtra("result", "{9000};{交易成功}");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }

   protected void openIsTravelTipsQkPayDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      View rootView = LayoutInflater.from(mContext).inflate(R.layout.travel_tips_qkpay, null);
      builder.setView(rootView);
      final AlertDialog dialog = builder.create();
      dialog.setCancelable(false);

      rootView.findViewById(R.id.line_view);
      TextView backBtn = (TextView)rootView.findViewById(R.id.back_huiyuan_app_tv);
      TextView getBtn = (TextView)rootView.findViewById(R.id.level_qkpay_app_tv);

      backBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            openExplainPage();
         }
      });

      // This button only dismisses the dialog and broadcasts a different result; the screen does
      // not finish, so the user stays here.
      getBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            Intent intent1 = new Intent();
            intent1.setAction("pay_finish_action");
            intent1.putExtra("result", "{2000};{留在示例对账}");
            sendBroadcast(intent1);
         }
      });

      dialog.show();
   }

   //事先定义的runnable对象
   Runnable runnable = new Runnable(){
      @Override
      public void run() {
         openExplainPage();
      }
   };
   /**
    * 结果展示10秒后回到首页。
    */
   CountDownTimer timer = new CountDownTimer(10000L, 1000L) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
         goToMain();
      }
   };

   @Override
   protected void onDestroy() {
      super.onDestroy();
      try {
         timer.cancel();
         handler.removeCallbacks(runnable);
      }catch (Exception e){
         e.printStackTrace();
      }
   }

   @Override
   protected void onPause() {
      // The timer is cancelled here and started again on resume.
      super.onPause();
      timer.cancel();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // For 3001 the timer never runs. Otherwise, cancel followed by start resets the countdown to
      // the full ten seconds on every resume: leaving after seven seconds and coming back gives
      // another ten.
      if (consumeSource != 3001) {
         timer.cancel();
         timer.start();
      }
   }

   private void goToMain() {
      Intent intent = new Intent(this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
   }

   @Override
   public void addListeners() {
     bar.setTopBarClickListener(listener);
   }

   /**
    * Both top-bar buttons lead to the same place: the success exit for 3001, MainActivity for any
    * other source.
    */
   ButtonClickListener listener = new ButtonClickListener() {
      @Override
      public void leftButtonClick() {
         if (consumeSource == 3001){
            openExplainPage();
         }else {
            goToMain();
         }
      }

      @Override
      public void rightButtonClick() {
         if (consumeSource == 3001){
            openExplainPage();
         }else {
            goToMain();
         }
      }
   };
}
