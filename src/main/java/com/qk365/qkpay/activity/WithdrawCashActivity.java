/*
 * Lets the user withdraw their account balance to a linked bank card. initData starts two
 * requests, one for the card details and one for the withdrawable balance, and shows both on
 * screen; the balance is fetched again whenever an "ACTION_NOTICE" broadcast arrives. A text
 * watcher checks the typed amount against the shown balance and enables the submit button only
 * when the amount is valid. Pressing submit either runs an employee check first, when no cuid is
 * stored, or opens the pay-password dialog directly. Entering a password converts the amount from
 * yuan to fen and posts the withdrawal, then acts on the result code. The stored token is sent as
 * the Authorization header on every request, and payPasswordDialog is rebuilt for each password
 * prompt.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.Account;
import com.qk365.qkpay.entity.DrawCashResult;
import com.qk365.qkpay.entity.UserEmployee;
import com.qk365.qkpay.login.BankInfoManager;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

//提交申请页面
public class WithdrawCashActivity extends QkActivity implements View.OnClickListener {
    /**
     * Set to this activity in initViews; requests, dialogs and intents built later all use it, so
     * initViews has to run before initData.
     */
    private Context context;
    private Button btnSure;
    private ImageView bankIcon, ivQuestion;
    private TopbarView topBar;
    private TextView tvMoney, tvTip, tvExplain, tvOpenBank, tvAccountName, tvAccountNum, tvPhone;
    private EditText etMoneyDraw;
    /**
     * Holds the password dialog that is currently open. Each prompt creates a new instance, and
     * finishing, cancelling or pressing back sets it to null.
     */
    private PayPasswordDialog payPasswordDialog;
    /**
     * Read from the USER_INFO prefs in initData and sent unchanged as the Authorization header on
     * every request. The "take card" link strips the "bearer " prefix before putting it in a URL.
     */
    private String token;
    private Account account;
    /**
     * Only set when the launching intent has extras; handleAccountInfo and handleBalance use it to
     * decide whether to show an error or the open-card tip.
     */
    private UserEmployee employee;
    private TextView tvTakeCard, tvDownloadApp;
    /**
     * The stored cuid. Zero makes submit go through checkEmployee and makes handleAccountInfo and
     * handleBalance apply the registration checks; any positive value skips them.
     */
    private int userId;


    /**
     * Fetches the balance again without a progress dialog each time an "ACTION_NOTICE" broadcast
     * arrives. It is registered in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBalance(false);
        }
    };

    @Override
    public void initViews() {
        context = this;
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        tvOpenBank = (TextView) findViewById(R.id.tv_open_bank);
        tvAccountName = (TextView) findViewById(R.id.tv_account_name);
        tvAccountNum = (TextView) findViewById(R.id.tv_account_num);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        btnSure = (Button) findViewById(R.id.btn_sure);
        etMoneyDraw = (EditText) findViewById(R.id.et_money_draw);
        tvTakeCard = (TextView) findViewById(R.id.tv_take_card);
        tvDownloadApp = (TextView) findViewById(R.id.tv_download_app);
        ivQuestion = (ImageView) findViewById(R.id.iv_question);
        bankIcon = (ImageView) this.findViewById(R.id.bank_icon);

        // getInt2 is expected to give 0 when no cuid is stored; onClick takes that as the case
        // that needs an employee check.
        userId = PrefsStore.getInt2("USER_INFO", context,
                "cuid");
        if (userId > 0) {
            // 有用户ID时隐藏“？”
            ivQuestion.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        topBar.setTopbarTitle("提交");
        topBar.getTopbarRightBt().setText("我的提交");
        topBar.getTopbarRightBt().setVisibility(View.VISIBLE);
        // Any later change to the stored token is not seen here, because the value is read only
        // once, when the screen starts.
        token = PrefsStore.getString2("USER_INFO", context,
                "token");

        // employee stays null when the screen is opened without extras, and the null checks in the
        // handlers cover that case.
        if (getIntent().getExtras() != null) {
            employee = (UserEmployee) getIntent().getSerializableExtra(
                    "employee");
        }

        // Both loads are started together and each shows the progress dialog. Whichever response
        // handler runs calls dissmissProgressDialog, whatever the other request is doing.
        loadAccountInfo(true);
        loadBalance(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NOTICE");
        // Registered on every initData call and unregistered once in onDestroy, so the two calls
        // have to stay paired one to one.
        registerReceiver(receiver, filter);
        //控制两个子版面的展示
        TipMessage tipMessage = PrefsStore.getObject("USER_INFO", this, "tip_message", TipMessage.class);
        // If no TipMessage is stored, both links keep the visibility set in the layout.
        if (tipMessage != null) {
            if (tipMessage.isShowApplyCard()) {
                tvTakeCard.setVisibility(View.VISIBLE);
            } else {
                tvTakeCard.setVisibility(View.GONE);
            }
            if (tipMessage.isShowBankDownload()) {
                tvDownloadApp.setVisibility(View.VISIBLE);
            } else {
                tvDownloadApp.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdraw_cash;
    }

    /**
     * Both top bar buttons open MineActivity with currPage 2 and FLAG_ACTIVITY_CLEAR_TOP, the same
     * as onBackPressed, so back and close lead to the same place.
     */
    ButtonClickListener listener = new ButtonClickListener() {

        @Override
        public void rightButtonClick() {
            Intent intent = new Intent(WithdrawCashActivity.this, MineActivity.class);
            intent.putExtra("currPage", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        @Override
        public void leftButtonClick() {
            Intent intent = new Intent(WithdrawCashActivity.this, MineActivity.class);
            intent.putExtra("currPage", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    @Override
    public void addListeners() {
        topBar.setTopBarClickListener(listener);
        btnSure.setOnClickListener(this);

        tvTakeCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyWebActivity.class);
                // For example, a stored token "bearer abc" becomes "...?token=abc". replace
                // removes every "bearer " it finds, not only a leading one.
                intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/open/BankCardSubscribe?token=" + token.replace("bearer ", "").toString());
                startActivity(intent);
            }
        });

        tvDownloadApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyWebActivity.class);
                intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + ApiPaths.huaruiDownloadPath);
                startActivity(intent);
            }
        });
        ivQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses this screen's own launch intent and only changes its target class, so
                // extras such as "employee" go along with it.
                Intent intent = getIntent();
                intent.setClass(context, MyWebActivity.class);
                intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/Home/FrozeExplain");
                startActivity(intent);
            }
        });

        etMoneyDraw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the deletion made a few lines below; Android calls
                // afterTextChanged again after such a change, so each pass sees the text already
                // trimmed.
                try {
                    // 最多保留两位小数
                    String content = s.toString();
                    int posDot = content.indexOf(".");
                    if (posDot >= 0) {
                        // Removes one character per pass, right after the second decimal place.
                        // For example, "1.234" has posDot 1 and three decimals, so index 4 is
                        // deleted and "1.23" is left; a pasted "1.2345" shrinks one step at a time
                        // through the repeated callbacks.
                        if (content.length() - posDot - 1 > 2) {
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }
                    // 查询输入金额
                    String withDrawNum = etMoneyDraw.getText().toString();
                    // 查询账户金额
                    String accountAmount = tvMoney.getText().toString();
                    // The balance view always ends in the "元" suffix added by handleBalance, so
                    // the last character is dropped before parsing. Until the balance has loaded,
                    // the text is whatever the layout holds. If that text does not parse, the
                    // catch below disables the button and leaves the tip as it was.
                    accountAmount = accountAmount.substring(0,
                            accountAmount.length() - 1);

                    // The checks run in a fixed order (empty, not positive, above the limit, zero
                    // balance, more than the balance), and the first one that fails sets the tip
                    // and returns with the button disabled.
                    if (CommonUtil.isEmpty(withDrawNum)) {
                        tvTip.setText("输入金额不能为空");
                        btnSure.setEnabled(false);
                        return;
                    }

                    double num = Double.valueOf(withDrawNum);
                    double account = Double.valueOf(accountAmount);
                    if (num <= 0) {
                        btnSure.setEnabled(false);
                        tvTip.setText("输入金额必须大于0");
                        return;
                    }
                    // Amounts above 9999999.99 yuan are rejected here, before the balance is
                    // compared.
                    if (num > 9999999.99) {
                        btnSure.setEnabled(false);
                        tvTip.setText("输入金额超限");
                        return;
                    }
                    if (account == 0) {
                        tvTip.setText("对不起，您的账户金额不足");
                        btnSure.setEnabled(false);
                        return;
                    }

                    // For example, a balance of "50.00元" parses to 50.0, and typing "60" gives
                    // -10, so the insufficient-funds tip is shown. Typing "50" leaves 0 and is
                    // allowed.
                    if ((account - num) < 0) {
                        tvTip.setText("对不起，您的账户金额不足");
                        btnSure.setEnabled(false);
                        return;
                    }
                    // Reached only when every check above passes. Because validation runs only
                    // when the amount text changes, a balance that is loaded again does not change
                    // the button until the user edits the field.
                    tvTip.setText("");
                    btnSure.setEnabled(true);

                } catch (Exception e) {
                    // A value Double.valueOf cannot parse ends up here; the button is disabled,
                    // but the tip keeps its previous text.
                    btnSure.setEnabled(false);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sure) {
            // Users without a cuid go through the server employee check and the
            // registration-status check; users with one go straight to the password prompt.
            if (userId == 0) {
                checkEmployee();
            } else {
                payPasswordDialog = new PayPasswordDialog(this, getPayViewDialog());
                payPasswordDialog.show();
            }
        }
    }

    // 判断用户是否是员工
    private void checkEmployee() {
        // Without a network connection nothing happens and no message is shown.
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl()
                    + "/Api/User/isemployee";
            RequestSender rs = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            HashMap<String, Object> headMap = new HashMap<String, Object>();
            headMap.put("Host", "");
            headMap.put("Authorization", token);
            rs.post(AppPaths.Logs.logDir,
                    "qk_api_log.txt", url, params,
                    headMap, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult resp) {
                            dissmissProgressDialog();
                            if (resp.code == ResponseResult.SUCESS_CODE) {
                                // This local value shadows the employee field, and the field is
                                // left unchanged.
                                UserEmployee employee = JSON.parseObject(
                                        resp.data, UserEmployee.class);
                                if (employee.isEmployee()) {
                                    showCompanyNoticeDialog(employee);
                                } else {
                                    int isOpen = PrefsStore.getInt2(
                                            "USER_INFO", context,
                                            "reg_status");
                                    // A non-employee without a cuid can enter a password only when
                                    // the stored reg_status is 3; any other value shows the
                                    // open-card dialog.
                                    if (isOpen != 3) {
                                        showOpenCardTip();
                                        return;
                                    }
                                    payPasswordDialog = new PayPasswordDialog(
                                            WithdrawCashActivity.this,
                                            getPayViewDialog());
                                    payPasswordDialog.show();
                                }
                            } else {
                                CommonUtil.showToast(context,
                                        resp.message);
                            }
                        }
                    });
        }
    }

    /**
     * Shown only for users the server marks as employees. It cannot be cancelled: OK closes it and
     * opens the password prompt, and Cancel just closes it.
     */
    private void showCompanyNoticeDialog(UserEmployee employee) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_withdraw_dialog, null);
        builder.setView(view);
        TextView textView = (TextView) view.findViewById(R.id.text_title);
        // The company name comes from the response parsed in checkEmployee, not from the intent's
        // employee extra.
        textView.setText("   由于您和企业" + employee.getCompanyName()
                + "有关联关系，您的提交金额将全数转入关联企业的华瑞银行账户，如有任何疑问请联系企业进行处理!");
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        Button btnOk = (Button) view.findViewById(R.id.bt_sure);
        Button btnNo = (Button) view.findViewById(R.id.bt_cancel);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payPasswordDialog = new PayPasswordDialog(
                        WithdrawCashActivity.this, getPayViewDialog());
                payPasswordDialog.show();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * amount is a whole number of fen as a string, built in onPayFinish. Each response code leads
     * somewhere different: success opens the status screen, an unopened card shows the open-card
     * tip, the two password failures show dialogs, and any other code shows a toast.
     */
    private void drawCash(String amount, String password) {
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl()
                    + ApiPaths.withdrawCashPath;
            RequestSender rs = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("amount", amount);
            // The key is "Password" with a capital P, unlike "amount"; the server receives the
            // keys exactly as they are written here.
            params.put("Password", password);
            HashMap<String, Object> headMap = new HashMap<String, Object>();
            headMap.put("Host", "");
            headMap.put("Authorization", token);
            rs.post(AppPaths.Logs.logDir,
                    "qk_api_log.txt", url, params,
                    headMap, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult resp) {
                            dissmissProgressDialog();
                            if (resp.code == ResponseResult.SUCESS_CODE) {
                                DrawCashResult result = JSON.parseObject(
                                        resp.data, DrawCashResult.class);
                                // Reuses the launch intent, so the result screen also receives
                                // whatever extras opened this one.
                                Intent intent = getIntent();
                                intent.setClass(context,
                                        WithdrawOperationStateActivity.class);
                                intent.putExtra("operate_title",
                                        result.getMessage());
                                intent.putExtra("top_bar_title", "提交");
                                // A result code of 1 sends operate_statu 3, and any other code
                                // sends 1; the status screen reads this value to show the outcome.
                                if (result.getCode() == 1) {
                                    intent.putExtra("operate_statu", 3);
                                } else {
                                    intent.putExtra("operate_statu", 1);
                                }
                                startActivity(intent);
                            } else if (resp.code == ResponseResult.WITHDRAW_UNOPENCARD_CODE) {
                                showOpenCardTip();
                            } else if (resp.code == ResponseResult.FAIL_PASSWORD) {
                                // After a wrong password, "重新输入" opens a new password dialog and
                                // "忘记密码" starts the reset flow. The dialog cannot be cancelled, so
                                // the user has to pick one.
                                new AlertDialog.Builder(context)
                                        .setTitle("温馨提示")
                                        .setMessage(resp.message)
                                        .setCancelable(false)
                                        .setNegativeButton("重新输入",
                                                new DialogInterface.OnClickListener() {
                                                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        payPasswordDialog = new PayPasswordDialog(
                                                                WithdrawCashActivity.this,
                                                                getPayViewDialog());
                                                        payPasswordDialog
                                                                .show();
                                                    }
                                                })
                                        .setPositiveButton("忘记密码",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        Intent intent = getIntent();
                                                        intent.setClass(
                                                                context,
                                                                SetPayPasswordStepOneActivity.class);
                                                        // Stores this class in the static returnActivity
                                                        // field of PasswordOperationalStateActivity before
                                                        // the reset flow starts.
                                                        PasswordOperationalStateActivity.returnActivity = WithdrawCashActivity.class;
                                                        startActivity(intent);
                                                    }
                                                }).show();
                            } else if (resp.code == ResponseResult.FAIL_PASSWORD_THREE_TIME) {
                                // When the password has failed three times, the retry button is
                                // replaced by a plain cancel, so the only way forward is the reset
                                // flow.
                                new AlertDialog.Builder(context)
                                        .setTitle("温馨提示")
                                        .setMessage(resp.message)
                                        .setCancelable(false)
                                        .setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setPositiveButton("忘记密码",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        Intent intent = getIntent();
                                                        intent.setClass(
                                                                context,
                                                                SetPayPasswordStepOneActivity.class);
                                                        PasswordOperationalStateActivity.returnActivity = WithdrawCashActivity.class;
                                                        startActivity(intent);
                                                    }
                                                }).show();
                            } else {
                                CommonUtil.showToast(context,
                                        resp.message);
                            }
                        }
                    });
        }
    }

    /**
     * 加载银行卡信息
     */
    private void loadAccountInfo(boolean needShowProgressDialog) {
        // When needShowProgressDialog is false, the request runs with no progress dialog, but
        // handleAccountInfo still calls dissmissProgressDialog.
        if (CommonUtil.isNetworkAvailable(context)) {
            if (needShowProgressDialog) {
                showProgressDialog(null, "服务正在玩命加载中");
            }
            String url = ServerConfig.getInstance().getApiUrl()
                    + ApiPaths.withdrawAccountPath;
            RequestSender rs = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            HashMap<String, Object> headMap = new HashMap<String, Object>();
            headMap.put("Host", "");
            headMap.put("Authorization", token);
            rs.getWithHeaders(AppPaths.Logs.logDir,
                    "qk_api_log.txt", url, params,
                    headMap, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult resp) {
                            handleAccountInfo(resp);
                        }
                    });
        }
    }

    /**
     * Fills the bank card section from the response. If the stored cuid is 0 and reg_status is not
     * 3, it then blanks the section back to bare labels.
     */
    private void handleAccountInfo(ResponseResult resp) {
        dissmissProgressDialog();
        if (resp.code == ResponseResult.SUCESS_CODE) {
            // The parsed account is stored in the field, even for a user whose details are blanked
            // further down.
            account = JSON.parseObject(resp.data, Account.class);
            try {
                // 设置银行图片

                if (account.getIsHuarui() == 1) {
                    // 如果是是华瑞银行，显示华瑞银行图标
                    bankIcon.setImageResource(R.drawable.huarui_icon);

                } else if (account.getBankCode() == 0) {
                    // A bank code of 0 gets the generic icon. A non-zero code whose icon lookup
                    // returns 0 also falls back to the generic icon.
                    bankIcon.setImageResource(R.drawable.common_bank);
                } else {
                    int resId = BankInfoManager.getBankIconResId(
                            context, account.getBankCode() + "");
                    if (resId != 0) {
                        bankIcon.setImageResource(resId);
                    } else {
                        bankIcon.setImageResource(R.drawable.common_bank);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bank name is set only when it is not empty, so an empty value keeps the label's
            // earlier text.
            if (!CommonUtil.isEmpty(account.getBank())) {
                tvOpenBank.setText(account.getBank());
            }
            tvAccountName.setText("户名：" + account.getBankAccountName());
            tvAccountNum.setText("账号：" + account.getBankAccountNum());
            tvPhone.setText("预留手机号：" + account.getMobile());
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String accountAmount = df.format(account.getBalance() / 100.0);
            int isOpen = PrefsStore.getInt2("USER_INFO",
                    context, "reg_status");
            // Runs after the fields are filled, so it overrides them. For example, with cuid 0 and
            // reg_status 1 the user sees "户名：" with nothing after it.
            if (userId == 0 && isOpen != 3) {
                tvOpenBank.setText("");
                tvAccountName.setText("户名：");
                tvAccountNum.setText("账号：");
                tvPhone.setText("预留手机号：");
            }
        } else {
            // If the intent's employee extra says the user is an employee, a failed account load
            // stays silent instead of showing a toast.
            if (employee != null && employee.isEmployee()) {
                return;
            }
            CommonUtil.showToast(context,
                    resp.message);
        }
    }

    /**
     * 加载可提现金额
     */
    private void loadBalance(boolean needShowProgressDialog) {
        // Called with true from initData and with false from the broadcast receiver, so the
        // background refresh runs without a progress dialog.
        if (CommonUtil.isNetworkAvailable(context)) {
            if (needShowProgressDialog) {
                showProgressDialog(null, "服务正在玩命加载中");
            }
            String url = ServerConfig.getInstance().getApiUrl()
                    + ApiPaths.refundableAmountPath;
            RequestSender rs = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<String, Object>();
            HashMap<String, Object> headMap = new HashMap<String, Object>();
            headMap.put("Host", "");
            headMap.put("Authorization", token);
            rs.getWithHeaders(AppPaths.Logs.logDir,
                    "qk_api_log.txt", url, params,
                    headMap, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult resp) {
                            handleBalance(resp);
                        }
                    });
        }
    }

    /**
     * Shows the balance as yuan with two decimals and a "元" suffix; the amount validation in
     * afterTextChanged depends on that suffix.
     */
    private void handleBalance(ResponseResult resp) {
        dissmissProgressDialog();
        if (resp.code == ResponseResult.SUCESS_CODE) {
            HashMap<String, Object> map = JSON.parseObject(resp.data, HashMap.class);
            String amount = map.get("Amount").toString();
            double money = Double.valueOf(amount);
            // Amount arrives in fen. For example, 12345 becomes 123.45, and HALF_UP formatting
            // gives "123.45", shown as "123.45元".
            money = money / 100;
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            String moneyStr = df.format(money);
            tvMoney.setText(moneyStr + "元");
        } else if (resp.code == ResponseResult.WITHDRAW_UNOPENCARD_CODE) {
            // 提示开户
            if (userId == 0 && (employee == null || !employee.isEmployee())) {
                // The open-card dialog appears only for users with no cuid who are not marked as
                // employees through the intent extra.
                showOpenCardTip();
            }
        } else {
            CommonUtil.showToast(context,
                    resp.message);
        }
    }

    /**
     * 安全支付，获取密码对话框
     */
    protected View getPayViewDialog() {

        // Each call builds a new password view with its own listener; the three callbacks lead to
        // finishing the payment, cancelling, or resetting the password.
        PayPasswordView payPointPasswordView = PayPasswordView
                .getInstance("", this, new PayPasswordView.OnPayListener() {

                    @Override
                    public void onPayFinish(String password) {
                        // The dialog is dismissed and cleared before the request, so a retry after
                        // a wrong password always builds a new one.
                        if (payPasswordDialog != null) {
                            payPasswordDialog.dismiss();
                        }
                        payPasswordDialog = null;
                        // The amount is read from the text field at the moment the password is
                        // entered, not when submit was pressed.
                        String withDrawNum = etMoneyDraw.getText()
                                .toString().trim();
                        try {
                            double withdrawYuan = Double
                                    .valueOf(withDrawNum);

                            // 元转换为分
                            DecimalFormat df = new DecimalFormat("0");
                            // Uses DecimalFormat's default HALF_EVEN rounding to a whole number.
                            // For example, 12.34 * 100 is 1233.9999999999998 as a double and
                            // formats as "1234"; a rounded value is needed because a plain cast to
                            // long would give 1233.
                            String withdrawFen = df.format(withdrawYuan * 100);
                            drawCash(withdrawFen, password);

                        } catch (Exception e) {
                            // If the amount does not parse, the password is thrown away and no
                            // request is sent.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancelPay() {
                        if (payPasswordDialog != null) {
                            payPasswordDialog.dismiss();

                        }
                        payPasswordDialog = null;
                    }

                    @Override
                    public void onForgotPassword() {
                        // Reuses the launch intent and records this class as the return target,
                        // the same way the forgot-password buttons in drawCash do.
                        Intent intent = getIntent();
                        intent.setClass(context,
                                SetPayPasswordStepOneActivity.class);
                        PasswordOperationalStateActivity.returnActivity = WithdrawCashActivity.class;
                        startActivity(intent);

                    }
                });
        View payViewDialog = payPointPasswordView.getView();
        return payViewDialog;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; back always opens MineActivity on currPage 2 and
        // clears the activities above it.
        payPasswordDialog = null;
        Intent intent = new Intent(this, MineActivity.class);
        intent.putExtra("currPage", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is assigned when the field is declared and never set to null, so this always
        // unregisters the receiver registered in initData.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * 展示开户提醒对话框
     */
    private void showOpenCardTip() {
        // Used by checkEmployee, drawCash and handleBalance. It cannot be cancelled: one button
        // starts the open-card flow and the other just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_rigister_tip, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        Button btnOpenCard = (Button) view.findViewById(R.id.btn_open_card);
        Button btnLater = (Button) view.findViewById(R.id.btn_later);
        btnOpenCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.setClass(context, ConfirmPersonalMsgActivity.class);
                // Stores this class in SignConfirmActivity's static skipActivityClass field before
                // the flow starts; the intent passed on is this screen's launch intent.
                SignConfirmActivity.skipActivityClass = WithdrawCashActivity.class;
                startActivity(intent);
                dialog.dismiss();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // show is called only after both listeners are attached; dismiss runs inside each click
        // handler, after the next screen has been started.
        dialog.show();
    }
}
