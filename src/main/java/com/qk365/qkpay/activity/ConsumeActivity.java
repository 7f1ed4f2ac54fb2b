/*
 * Sets up the cashier screen by binding the amount, merchant, order, summary and account views of
 * the prepare_consume layout, setting the title and hiding the recharge link. The fields are
 * protected, so subclasses can fill them. showRegisterDialog shows a prompt that either starts
 * ConfirmPersonalMsgActivity or simply closes.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.SlideSwitch;

public class ConsumeActivity extends QkActivity {

    protected TopbarView topBar;
    protected TextView rechargeTv;
    protected PayPasswordDialog payPasswordDialog;
    protected TextView accountMoneyTv;
    protected TextView consumeMoneyTv;
    protected TextView businessmanValueTv;
    protected TextView orderNumberValueTv;
    protected TextView orderAccountValueTv;
    protected TextView summaryValueTv;
    protected Button sureBt;
    protected Context mContext;
    protected SlideSwitch slideSwitch;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.top_bar_rl);
        accountMoneyTv = (TextView) findViewById(R.id.account_money_tv);
        consumeMoneyTv = (TextView) findViewById(R.id.consume_money_tv);
        summaryValueTv = (TextView) findViewById(R.id.summary_value_tv);
        businessmanValueTv = (TextView) findViewById(R.id.businessman_value_tv);
        orderNumberValueTv = (TextView) findViewById(R.id.order_number_value_tv);
        orderAccountValueTv = (TextView) findViewById(R.id.qk_account_value_tv);
        sureBt = (Button) findViewById(R.id.sure_bt);
        rechargeTv = (TextView) findViewById(R.id.recharge_tv);
        slideSwitch = (SlideSwitch) findViewById(R.id.slideSwitch);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        mContext = this;
        topBar.setTopbarTitle("收银台");
        rechargeTv.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId(){
        return R.layout.prepare_consume;
    }

    /**
     * Needs mContext, which initData assigns. Calling this earlier builds the dialog with a null
     * context.
     */
    protected void showRegisterDialog(){
        //注册弹出框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_rigister_tip, null);
        builder.setView(rootView);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so the back key and outside touches leave it open. Only the two buttons
        // dismiss it.
        dialog.setCancelable(false);
        Button openCardBtn = (Button) rootView.findViewById(R.id.btn_open_card);
        Button laterBtn = (Button) rootView.findViewById(R.id.btn_later);
        openCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ConfirmPersonalMsgActivity.class);
                // The shared static is set before the start so
                // ConfirmPersonalMsgActivity.handleBack sees ConsumeActivity. That value matches
                // none of its explicit cases. Because this new intent carries no ISFROMTHIRD
                // extra, back leads to MainActivity, unless MustRegHuarui is "Y".
                SignConfirmActivity.skipActivityClass=ConsumeActivity.class;
                startActivity(intent);
                dialog.dismiss();
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
