/*
 * Shows the user's pay account: the phone number and the bound bank card, each masked until the
 * eye icon is tapped, plus buttons to add or unbind a card. initViews sets up the card list and
 * starts a background thread that fills in bank names. initData then reads the token and mobile
 * from preferences, registers the refresh receiver and calls loadAccountInfo, whose response
 * decides which container is shown and whether the unbind button is visible. Adding or unbinding
 * first stores an action in payAction and opens the pay password dialog; onPayFinish passes the
 * entered password to verifyPayPassword, and the stored action runs only after the server accepts
 * it.
 */
package com.qk365.qkpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.BankCardAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.BankInfo;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.login.BankInfoManager;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.ChooseBindCardTypeDialog;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;
import com.qk365.qkpay.widget.dialog.UnbingBankCardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PayPasswordView.OnPayListener so the password view reports finish, cancel and
 * forgot-password back to this screen.
 */
public class QkPayAccountActivity extends QkActivity implements PayPasswordView.OnPayListener {

    @BindView(R.id.close_eye)
    ImageView closeEye;
    @BindView(R.id.open_eye)
    ImageView openEye;
    @BindView(R.id.phone_number)
    TextView tvPhoneNumber;
    private String userMobile;//手机号
    private String bankAccountNo;//银行卡号
    @BindView(R.id.change_bank_view)
    RecyclerView changeBankView;
    /**
     * The adapter is given personalMsgList itself; every refresh clears that list and adds the
     * single loaded account before calling setData.
     */
    private BankCardAdapter accountAdapter;
    private List<PersonalMsg> personalMsgList;
    private String token;
    private PersonalMsg personalMsg;
    /**
     * True when the server's isHuarui value is nonzero; for such accounts the unbind button also
     * depends on the user labels and the blacklist.
     */
    private boolean isHuarui;
    private PayPasswordDialog payPasswordDialog;
    /**
     * Last password sent for verification, forwarded as the "password" extra to
     * BindBankCardActivity.
     */
    private String payPassword;
    /**
     * Written by the bank-name thread, not the main thread.
     */
    private List<BankInfo> bankInfoList;
    @BindView(R.id.bank_card_container)
    LinearLayout mBankCardContainer;
    @BindView(R.id.add_bank_card_container)
    LinearLayout mAddBankCardContainer;
    @BindView(R.id.add_bank_card)
    LinearLayout mAddBankCard;
    @BindView(R.id.unbind_bank_card)
    Button mUnbindBankCard;
    private Context activityContext;
    /**
     * Loaded once in initViews and used by unbindBankCard to pick the endpoint; loadAccountInfo
     * reads its own fresh copy instead.
     */
    TipMessage tipMessage;

    /**
     * Masked card number kept so showMaskedMobile can put it back after the full number was
     * revealed.
     */
    private String hideBankAccountNo = "";
    private Thread bankNameLoadThread;

    //验证支付密码时，所对应的操作
    private int payAction = 0;
    /**
     * Values for payAction, chosen when the password dialog opens and dispatched in
     * verifyPayPassword once the password is accepted.
     */
    private final int ACTION_CHOOSE_BIND_CARD = 1;
    private final int ACTION_BIND_WITH_NAME = 2;
    private final int ACTION_UNBIND_CARD = 3;

    @Override
    public void initViews() {
        super.initViews();
        ButterKnife.bind(this);
        activityContext = this;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        changeBankView.setLayoutManager(layoutManager);
        personalMsgList = new ArrayList<>();
        accountAdapter = new BankCardAdapter(this, personalMsgList);
        changeBankView.setAdapter(accountAdapter);

        // Must come after the adapter is created, because the background thread calls
        // accountAdapter.setBanks.
        loadBankNames();
        tipMessage = PrefsStore.getObject("USER_INFO", activityContext, "tip_message", TipMessage.class);

    }

    @Override
    public void initData() {
        super.initData();
        token = PrefsStore.getString2("USER_INFO", this, "token");
        userMobile = PrefsStore.getString2("USER_INFO", this, "user_mobile");
        try {
            // Keeps the first 3 and the characters at positions 7 to 10, e.g. "13812345678"
            // becomes "138****5678"; a mobile shorter than 11 characters (or null) throws, is
            // caught, and the text view keeps its layout value.
            String maskedMobile = userMobile.substring(0, 3) + "****" + userMobile.substring(7, 11);
            tvPhoneNumber.setText(maskedMobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Registered here and unregistered in onDestroy, so a broadcast with this action while the
        // screen exists reloads the account.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_ACCOUNT");
        registerReceiver(updateReceiver, filter);
        loadAccountInfo(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void addListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qkpay_account;
    }

    private int requestCount = 0;

    /**
     * Posts to the user-info endpoint with the stored token and fills the card list and button
     * visibility from the reply. Without a network connection nothing is sent and no message is
     * shown.
     */
    private void loadAccountInfo(boolean showLoading) {
        requestCount++;
        if (CommonUtil.isNetworkAvailable(this)) {
            if (showLoading) {
                showProgressDialog(null,
                        "服务正在玩命加载中");
            }
            RequestSender requestSender = new RequestSender(this);

            String api = ServerConfig.getInstance().getApiUrl() + ApiPaths.userInfoPath;
            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> header = new HashMap<>();
            header.put("Authorization", PrefsStore.getString2("USER_INFO", this,
                    "token"));
            header.put("Host", "");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", api, data, header, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    dissmissProgressDialog();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        personalMsg = JSON.parseObject(responseResult.data, PersonalMsg.class);
                        // A null parse result counts as not Huarui and, below, as having no card.
                        isHuarui = personalMsg != null && personalMsg.getIsHuarui() != 0;
                        if (personalMsg != null && !CommonUtil.isEmpty(personalMsg.getBankAccountNo())) {
                            try {
                                bankAccountNo = personalMsg.getBankAccountNo();
                                // Numbers of 9 characters or fewer are neither masked nor grouped:
                                // bankAccountNo stays raw and hideBankAccountNo keeps its previous
                                // value.
                                if (!CommonUtil.isEmpty(bankAccountNo) && bankAccountNo.length() > 9) {
                                    hideBankAccountNo = maskBankAccountNo(bankAccountNo);
                                    personalMsg.setHideBankAccountNo(hideBankAccountNo);
                                    bankAccountNo = formatBankAccountNo(bankAccountNo);
                                }
                                personalMsgList.clear();
                                personalMsgList.add(personalMsg);
                                accountAdapter.setData(QkPayAccountActivity.this, personalMsgList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A card is present, so the card container replaces the add-card
                        // container.
                        if (personalMsg != null && !CommonUtil.isEmpty(personalMsg.getBankAccountNo())) {
                            mBankCardContainer.setVisibility(View.VISIBLE);
                            mAddBankCardContainer.setVisibility(View.GONE);
                            int cuid = PrefsStore.getInt2("USER_INFO", QkPayAccountActivity.this, "cuid");
                            // The unbind button's visibility is changed only when the stored cuid
                            // is 0; for any other cuid it keeps whatever visibility it already
                            // had.
                            if (cuid == 0) {
                                if (isHuarui) {
                                    TipMessage tipMessage = PrefsStore.getObject("USER_INFO", QkPayAccountActivity.this,
                                            "tip_message", TipMessage.class);
                                    String userLabelStr = PrefsStore.getString2("USER_INFO", QkPayAccountActivity.this, "userlabel");
                                    List<String> labelList = null;
                                    boolean canBeUnbind = true;
                                    // Unbinding is allowed only if the user has labels and none is
                                    // on the blacklist. For example, labels "A,B" with blacklist
                                    // [B] leave [B] after retainAll, so the button is hidden; with
                                    // blacklist [C] nothing is left and it stays visible. An empty
                                    // label string hides it, and a null tipMessage or empty
                                    // blacklist leaves it visible.
                                    if (!TextUtils.isEmpty(userLabelStr)) {
                                        String[] str = userLabelStr.split(",");
                                        if (str != null && str.length != 0) {
                                            labelList = new ArrayList<>();
                                            for (int i = 0; i < str.length; i++) {
                                                labelList.add(str[i]);
                                            }
                                        }
                                    } else {
                                        canBeUnbind = false;
                                    }
                                    if (labelList == null || labelList.size() == 0) {
                                        canBeUnbind = false;
                                    } else if (tipMessage != null) {
                                        // a user label on the blacklist forbids unbinding
                                        List<String> unbindNameList = tipMessage.getUnbindBankCardBlackNames();
                                        if (unbindNameList != null && unbindNameList.size() != 0) {
                                            labelList.retainAll(unbindNameList);
                                            if (labelList != null && labelList.size() != 0) {
                                                canBeUnbind = false;
                                            }
                                        }
                                    }
                                    mUnbindBankCard.setVisibility(canBeUnbind ? View.VISIBLE : View.GONE);
                                } else {
                                    mUnbindBankCard.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // No card: offer adding one and hide unbinding.
                            mBankCardContainer.setVisibility(View.GONE);
                            mAddBankCardContainer.setVisibility(View.VISIBLE);
                            mUnbindBankCard.setVisibility(View.GONE);
                        }
                    } else {
                        // Any non-success code only shows the server's message; the views keep
                        // their previous state.
                        CommonUtil.showToast(QkPayAccountActivity.this, responseResult.message);
                    }
                }
            });
        }
    }

    /**
     * Records which action to run after verification, then builds a new dialog each time around a
     * fresh password view.
     */
    private void showPayPasswordDialog(int action) {
        payAction = action;
        payPasswordDialog = new PayPasswordDialog(this, getPayViewDialog());
        payPasswordDialog.show();
    }

    /**
     * get pay password input view
     *
     * @return
     */
    protected View getPayViewDialog() {
        // The activity is passed both as the context and as the OnPayListener that receives the
        // result.
        return (PayPasswordView.getInstance("", this, this)).getView();
    }

    /**
     * verification payment password
     *
     * @param password
     */
    private void verifyPayPassword(String password) {
        // Kept before the request so that a bind screen opened after success can receive the same
        // password.
        payPassword = password;

        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String api = ServerConfig.getInstance().getApiUrl() + ApiPaths.validatePaymentPasswordPath;
            RequestSender requestSender = new RequestSender(this);

            HashMap<String, Object> header = new HashMap<>();
            header.put("Host", "");
            header.put("Authorization", token);
            HashMap<String, Object> data = new HashMap<>();
            data.put("PaymentPassword", password);

            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", api, data, header,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult responseResult) {
                            dissmissProgressDialog();
                            if (ResponseResult.SUCESS_CODE == responseResult.code) {
                                // The bank-name thread is stopped before any follow-up action
                                // opens another screen or changes the card.
                                stopBankNameLoading();
                                // payAction still holds the value set by the showPayPasswordDialog
                                // call that opened this verification.
                                switch (payAction) {
                                    case ACTION_CHOOSE_BIND_CARD:
                                        showChooseBindCardDialog();
                                        break;
                                    case ACTION_BIND_WITH_NAME:
                                        startBindBankCardActivity();
                                        break;
                                    case ACTION_UNBIND_CARD:
                                        unbindBankCard();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                CommonUtil.showToast(QkPayAccountActivity.this, responseResult.message);
                            }
                        }
                    });
        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads without a progress dialog, so the refresh happens silently in the
            // background.
            if (intent.getAction().equals("ACTION_UPDATE_ACCOUNT")) {
                loadAccountInfo(false);
            }
        }
    };

    /**
     * The left button confirms and leads to password verification with ACTION_UNBIND_CARD; the
     * right button only closes the dialog.
     */
    private void showUnbindDialog() {
        UnbingBankCardDialog dialog = new UnbingBankCardDialog(this);
        dialog.setButtonClickListener(new UnbingBankCardDialog.ButtonClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
                showPayPasswordDialog(ACTION_UNBIND_CARD);
            }

            @Override
            public void onRightClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private ChooseBindCardTypeDialog chooseBindCardTypeDialog;
    private ChooseBindCardTypeDialog.OnChooseListener chooseListener = new ChooseBindCardTypeDialog.OnChooseListener() {
        @Override
        public void onChooseBankCard() {
            // Reuses this screen's own launch intent, so its extras travel along with the password
            // and flag 1; startBindBankCardActivity uses flag 2 and may add the name.
            Intent mIntent = getIntent();
            mIntent.setClass(QkPayAccountActivity.this, BindBankCardActivity.class);
            mIntent.putExtra("password", payPassword);
            mIntent.putExtra("bind_or_rebind_bank_flag", 1);
            startActivity(mIntent);
            BindBankCardActivity.skipActivityClass = QkPayAccountActivity.class;
        }

        @Override
        public void onChooseHuaRuiEAccount() {
            Intent mIntent = getIntent();
            mIntent.setClass(QkPayAccountActivity.this, ConfirmPersonalMsgActivity.class);
            SignConfirmActivity.skipActivityClass = QkPayAccountActivity.class;
            startActivity(mIntent);
        }

        @Override
        public void onCancel() {
        }
    };

    private void showChooseBindCardDialog() {
        // Created once and reused; the isShowing check keeps a second verification from stacking
        // another copy of the dialog.
        if (chooseBindCardTypeDialog == null) {
            chooseBindCardTypeDialog = new ChooseBindCardTypeDialog(this);
            chooseBindCardTypeDialog.setOnChooseListener(chooseListener);
        }
        if (!chooseBindCardTypeDialog.isShowing()) {
            chooseBindCardTypeDialog.show();
        }
    }

    private void startBindBankCardActivity() {
        Intent mIntent = getIntent();
        mIntent.setClass(this, BindBankCardActivity.class);
        // The name extra is added only when the loaded account has a non-empty name.
        if (personalMsg != null && !CommonUtil.isEmpty(personalMsg.getName())) {
            mIntent.putExtra("name", personalMsg.getName());
        }
        mIntent.putExtra("password", payPassword);
        mIntent.putExtra("bind_or_rebind_bank_flag", 2);
        startActivity(mIntent);
        BindBankCardActivity.skipActivityClass = QkPayAccountActivity.class;
    }

    private void unbindBankCard() {
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String api;
            // Switch value "1" selects unBindBankCardPath; any other value, or no tipMessage at
            // all, uses bankUnbindPath.
            if (tipMessage != null && tipMessage.getAdvApiSwitch().equals("1")) {
                api = ServerConfig.getInstance().getApiUrl() + ApiPaths.unBindBankCardPath;
            } else {
                api = ServerConfig.getInstance().getApiUrl() + ApiPaths.bankUnbindPath;
            }
            RequestSender requestSender = new RequestSender(this);

            HashMap<String, Object> header = new HashMap<>();
            header.put("Host", "");
            header.put("Authorization", token);
            // The request body is empty; the Authorization header alone identifies the account to
            // unbind.
            HashMap<String, Object> data = new HashMap<>();

            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", api, data, header,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult responseResult) {
                            dissmissProgressDialog();
                            if (ResponseResult.SUCESS_CODE == responseResult.code) {
                                // show the success notice for 3 seconds, then reload the account
                                final AlertDialog dialog = new AlertDialog.Builder(QkPayAccountActivity.this)
                                        .setTitle("提示")
                                        .setMessage("银行卡解绑成功").create();
                                dialog.show();
                                Handler handler = new Handler();
                                // After 3000 ms the notice closes and the account reloads with a
                                // progress dialog, which then shows the add-card container if the
                                // card is gone.
                                handler.postDelayed(() -> {
                                    dialog.dismiss();
                                    loadAccountInfo(true);
                                }, 3000);
                            } else {
                                CommonUtil.showToast(QkPayAccountActivity.this, responseResult.message);
                            }
                        }
                    });
        }
    }

    private void loadBankNames() {
        // Uses the names cached in BankInfoManager when it reports enough; otherwise reads
        // "bankName.csv" from assets and caches the result.
        bankNameLoadThread = new Thread(() -> {
            if (BankInfoManager.getInstance().hasEnoughBankNames()) {
                bankInfoList = BankInfoManager.getInstance().getBankNames();
            } else {
                // Sorting is switched on for the asset load and switched off again in
                // stopBankNameLoading.
                BankInfoManager.bankNameSortEnabled = true;
                bankInfoList = BankInfoManager.getInstance().loadBankListFromAssets(this, "bankName.csv");
                if (bankInfoList == null) {
                    // A failed load is cached as an empty list, so the adapter never receives
                    // null.
                    bankInfoList = new ArrayList<>();
                }
                BankInfoManager.getInstance().setBankNames(bankInfoList);
            }
            accountAdapter.setBanks(bankInfoList);
            // setBanks runs on this worker thread, but the refresh is posted to the UI thread
            // because views may only be changed there.
            runOnUiThread(() -> accountAdapter.notifyDataSetChanged());
        });
        bankNameLoadThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            this.unregisterReceiver(updateReceiver);
        }
        // Also stops the bank-name thread if the screen closes while it is still loading.
        stopBankNameLoading();
    }

    private void stopBankNameLoading() {
        if (bankNameLoadThread != null) {
            try {
                // interrupt only sets the thread's interrupt flag; the loading stops early only if
                // the loader checks that flag.
                bankNameLoadThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                bankNameLoadThread = null;
                // Runs even if interrupt throws, so the thread reference and the sort flag are
                // always reset.
                BankInfoManager.bankNameSortEnabled = false;
            }
        }

    }

    @OnClick({R.id.top_bar_back_iv, R.id.rl_mobile, R.id.unbind_bank_card, R.id.add_bank_card, R.id.close_eye, R.id.open_eye})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_back_iv:
                finish();
                break;
            case R.id.rl_mobile:
                startActivity(new Intent(this, MobileMsgActivity.class));
                break;
            // The closed-eye icon reveals the full phone and card numbers; the open-eye icon hides
            // them again.
            case R.id.close_eye:
                closeEye.setVisibility(View.GONE);
                openEye.setVisibility(View.VISIBLE);
                showFullMobile();
                break;
            case R.id.open_eye:
                closeEye.setVisibility(View.VISIBLE);
                openEye.setVisibility(View.GONE);
                showMaskedMobile();
                break;
            case R.id.unbind_bank_card:
                showUnbindDialog();
                break;
            case R.id.add_bank_card:
                // Adding a card requires password verification first, after which the bind-type
                // choice dialog opens.
                showPayPasswordDialog(ACTION_CHOOSE_BIND_CARD);
                break;
            default:
                break;
        }
    }

    private void showMaskedMobile() {
        try {
            String maskedMobile = userMobile.substring(0, 3) + "****" + userMobile.substring(7, 11);
            tvPhoneNumber.setText(maskedMobile);
            // Restores the masked card number into the same field the adapter displays. With
            // personalMsg still null this throws after the phone text has been set, and the
            // exception is caught.
            personalMsg.setHideBankAccountNo(hideBankAccountNo);
            personalMsgList.clear();
            personalMsgList.add(personalMsg);
            accountAdapter.setData(QkPayAccountActivity.this, personalMsgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the account has loaded, only the full mobile is shown.
     */
    private void showFullMobile() {
        tvPhoneNumber.setText(userMobile);
        if (personalMsg == null) {
            return;
        }
        // Writes the full grouped number into the field the adapter reads as the hidden number, so
        // the list shows it unmasked.
        personalMsg.setHideBankAccountNo(bankAccountNo);
        personalMsgList.clear();
        personalMsgList.add(personalMsg);
        accountAdapter.setData(QkPayAccountActivity.this, personalMsgList);
    }


    /**
     * Walks the characters from the end, keeping the last four and replacing the rest with '*',
     * adding a space after every fourth character written, then reverses the result. For example
     * "6222021234567890123" becomes "*** **** **** **** 0123"; a length divisible by 4 gives a
     * leading space.
     */
    private String maskBankAccountNo(String bankAccountNo) {
        int index = 0;
        StringBuilder sBuilder = new StringBuilder();
        String copyOfBankAccountNo = bankAccountNo.trim();
        String[] bankAccountNoArray = copyOfBankAccountNo.split("");
        for (int i = bankAccountNoArray.length - 1; i >= 0; i--) {
            // Skips empty elements that split("") can produce, so they neither print nor count
            // toward a group.
            if (CommonUtil.isEmpty(bankAccountNoArray[i])) continue;

            if (i >= bankAccountNoArray.length - 4) {
                sBuilder.append(bankAccountNoArray[i]);
            } else {
                sBuilder.append("*");
            }

            index++;
            if (index == 4) {
                sBuilder.append(" ");
                index = 0;
            }
        }

        return sBuilder.reverse().toString();
    }

    /**
     * Same right-to-left grouping as maskBankAccountNo but keeps every digit, e.g.
     * "6222021234567890123" becomes "622 2021 2345 6789 0123".
     */
    private String formatBankAccountNo(String bankAccountNo) {
        int index = 0;
        StringBuilder sBuilder = new StringBuilder();
        String copyOfBankAccountNo = bankAccountNo.trim();
        String[] bankAccountNoArray = copyOfBankAccountNo.split("");
        for (int i = bankAccountNoArray.length - 1; i >= 0; i--) {

            sBuilder.append(bankAccountNoArray[i]);

            index++;
            if (index == 4) {
                sBuilder.append(" ");
                index = 0;
            }
        }

        return sBuilder.reverse().toString();
    }

    @Override
    public void onPayFinish(String result) {
        if (payPasswordDialog != null)
            payPasswordDialog.dismiss();
        payPasswordDialog = null;
        verifyPayPassword(result);
    }

    @Override
    public void onCancelPay() {
        if (payPasswordDialog != null)
            payPasswordDialog.dismiss();
        payPasswordDialog = null;
    }

    @Override
    public void onForgotPassword() {
        Intent mIntent = getIntent();
        mIntent.setClass(this, SetPayPasswordStepOneActivity.class);
        PasswordOperationalStateActivity.returnActivity = QkPayAccountActivity.class;
        startActivity(mIntent);
    }
}
