/*
 * Shows bank account details from the intent extras for confirmation. It then either opens a
 * card-subscription web page or returns to the screen held in skipActivityClass. Only the next
 * button with the agreement box checked takes the apply path; back, the top-bar left button, the
 * back button and an unchecked next all go through proceed(false). That path reuses the incoming
 * intent with CLEAR_TOP to return to skipActivityClass, or to RechargeActivity when ISFROMTHIRD is
 * set. It broadcasts ACTION_UPDATE_ACCOUNT first when the target is QkPayAccountActivity.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.ActivityStack;
import com.qk365.qkpay.widget.NameValeLayout;

public class SignConfirmActivity extends QkActivity implements
        View.OnClickListener {

    /**
     * Static, so it keeps the last value assigned from anywhere across instances; it starts as
     * MainActivity.
     */
    public static Class skipActivityClass = MainActivity.class;

    private TopbarView topBar;
    private NameValeLayout bankNameLayout;
    private NameValeLayout accountNameLayout;
    private NameValeLayout accountNumLayout;
    private NameValeLayout phoneLayout;
    private Button backButton;
    private Button nextButton;
    private CheckBox agreeCheckBox;
    private LinearLayout applyCardLayout;// 申请银行卡布局

    private String accountName;
    private Context context;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        bankNameLayout = (NameValeLayout) findViewById(R.id.nv_bank_name);
        accountNameLayout = (NameValeLayout) findViewById(R.id.nv_account_name);
        accountNumLayout = (NameValeLayout) findViewById(R.id.nv_account_num);
        phoneLayout = (NameValeLayout) findViewById(R.id.nv_phone);
        backButton = (Button) findViewById(R.id.btn_back);
        nextButton = (Button) findViewById(R.id.btn_next);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_sure);
        applyCardLayout = (LinearLayout) findViewById(R.id.ll_isApplyCard);
    }

    @Override
    public void initData() {
        context = this;
        topBar.setTopbarTitle("账户确认");
        String bankName = getIntent().getStringExtra("bank_name");
        accountName = getIntent().getStringExtra("bank_account_name");
        String bankAccountNum = getIntent().getStringExtra(
                "bank_account_number");
        String bankAccountMobile = getIntent().getStringExtra(
                "bank_account_mobile");
        bankNameLayout.getValue().setText(bankName);
        accountNameLayout.getValue().setText(accountName);
        accountNumLayout.getValue().setText(bankAccountNum);
        phoneLayout.getValue().setText(bankAccountMobile);

        // When no TipMessage is stored, the apply-card layout keeps the visibility set in its
        // layout XML.
        TipMessage tipMessage = PrefsStore.getObject("USER_INFO",
                this, "tip_message", TipMessage.class);
        if (tipMessage != null) {
            if (tipMessage.isShowApplyCard()) {
                applyCardLayout.setVisibility(View.VISIBLE);
            } else {
                applyCardLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_confirm;
    }

    @Override
    public void addListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        topBar.setTopBarClickListener(new ButtonClickListener() {

            @Override
            public void rightButtonClick() {

            }

            @Override
            public void leftButtonClick() {
                proceed(false);
            }

        });
    }

    @Override
    public void onBackPressed() {
        proceed(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                proceed(false);
                break;
            case R.id.btn_next:
                // An unchecked box does not block the button; it just takes the same return path
                // as back.
                proceed(agreeCheckBox.isChecked());
                break;
        }
    }

    private void proceed(boolean apply) {
        if (apply) {
            String token = PrefsStore.getString2("USER_INFO", this,
                    "token");
            // The incoming intent is reused, so the account extras reach the web screen together
            // with the name and URL added here.
            Intent intent = getIntent();
            intent.setClass(this, MyWebActivity.class);
            intent.putExtra("name", accountName);
            // The stored token has its "bearer " prefix removed for the query string; for example
            // "bearer abc" becomes token=abc.
            intent.putExtra("web_url",
                    ServerConfig.getInstance().getMobileUrl()
                            + "/open/BankCardSubscribe?token="
                            + token.replace("bearer ", ""));
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            // Clearing the flags inherited from the launching intent leaves CLEAR_TOP as the only
            // flag.
            intent.setFlags(0);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, skipActivityClass);
            // The broadcast is sent before the activity starts, and only when returning to the
            // account screen.
            notifyAccountUpdate();

            if (getIntent().getBooleanExtra("ISFROMTHIRD", false)) {
                double needrecharge = getIntent().getDoubleExtra("need_money", 0.00);
                // intent and getIntent() are the same object, so this extra and need_money go to
                // RechargeActivity with it.
                getIntent().putExtra("ISFROMTHIRD", true);
                intent.setClass(context, RechargeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This activity is popped from ActivityStack before RechargeActivity is started.
                ActivityStack.getInstance().popActivity(this);
            }

            startActivity(intent);
        }
    }

    /**
     * Compares by class identity, so only QkPayAccountActivity itself triggers the broadcast.
     */
    private void notifyAccountUpdate() {
        if (skipActivityClass == QkPayAccountActivity.class) {
            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_ACCOUNT");
            sendBroadcast(intent);
        }
    }

}
