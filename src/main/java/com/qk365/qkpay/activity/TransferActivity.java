/*
 * Confirms a batch transfer to the contacts passed in the "select_list" extra. It shows how many
 * there are and their summed amount, and loads the available balance from the account-info
 * endpoint. On confirm it checks the total, the balance, the single-transfer limit from the cached
 * TipMessage and a non-empty remark, then opens a pay-password dialog. Once the password is
 * entered, it builds one TransferRequest per contact and posts them with the password to the
 * funds-transfer endpoint. A response carrying a BatchId opens TransferOperationalStateActivity.
 * Amounts on screen are doubles in yuan, while the balance, the limit and the request amounts are
 * in cents, converted by a factor of 100.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.entity.TransferRequest;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;
import com.qk365.qkpay.widget.dialog.BaseDialogManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferActivity extends QkActivity implements View.OnClickListener {

    TextView tv_num_transfer;
    TextView tv_transfer_left;
    TextView tv_transfer_confirm;
    EditText et_add;
    TextView tv_transfer;

    private Context context;
    //筛选出来的转账联系人
    ArrayList<TransferContact> selectList;
    private int selectCount;

    String token;
    /**
     * Holds the total in yuan and is set only by onClick after the amount check passes.
     * submitTransfer forwards it to the status screen.
     */
    double inputMoney;

    //余额
    double availableBalance;

    //备注
    private String remark;

    //请求列表
    private List<TransferRequest> requestList;

    private BaseDialogManager dialogManager;

    private DecimalFormat decimalFormat;

    private TipMessage tipMessage;

    /**
     * Created lazily on the first password prompt and reused after that. finish dismisses it and
     * clears this reference.
     */
    private PayPasswordDialog payPasswordDialog;
    TopbarView title_transfer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer;
    }

    @Override
    public void initData() {
        context = this;

        tipMessage = PrefsStore.getObject("USER_INFO", context, "tip_message", TipMessage.class);

        // Used only to show the limit. With HALF_UP, a limit of 123456 cents divided by 100.0
        // shows as "1234.56".
        decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        title_transfer.setTopbarTitle("批量转账");

        // Without extras, or without a non-empty list, there is nothing to transfer. The screen
        // closes after a toast, and the return stops the code below from running with a null list.
        if (getIntent() == null || getIntent().getExtras() == null) {
            showToast("传入参数错误");
            finish();
            return;
        }

        selectList = (ArrayList<TransferContact>) getIntent().getExtras().getSerializable("select_list");
        if (selectList == null || selectList.isEmpty()) {
            showToast("传入参数错误");
            finish();
            return;
        }
        selectCount = selectList.size();


        // The Html font tag colours only the contact count inside the sentence.
        tv_num_transfer.setText(Html.fromHtml("向 <font color='#FC5000'>" + selectCount + "</font> 位员工进行转账"));

        loadAvailableBalance(true);

        // new BigDecimal(double) keeps the exact binary value, so rounding happens only here. For
        // example, 100.1 + 200.2 sums to 300.29999999999995 and is shown as "￥300.30".
        BigDecimal decimal = new BigDecimal(calculateAmount());
        tv_transfer.setText("￥" + decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    @Override
    public void addListeners() {

        title_transfer.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {
            }
        });
        tv_transfer_confirm.setOnClickListener(this);

    }

    @Override
    public void initViews() {
        tv_num_transfer = (TextView) findViewById(R.id.tv_num_transfer);
        tv_transfer_left = (TextView) findViewById(R.id.tv_transfer_left);
        tv_transfer_confirm = (TextView) findViewById(R.id.tv_transfer_confirm);
        et_add = (EditText) findViewById(R.id.et_add);
        tv_transfer = (TextView) findViewById(R.id.tv_transfer);
        title_transfer= (TopbarView) findViewById(R.id.title_transfer);
    }

    /**
     * Checks run in a fixed order: a zero total, then the balance, then the limit, then the
     * remark. Only when all pass is the password asked for. For example, a total of 1500.5 yuan
     * against a limit of 100000 cents gives 150050 > 100000, so the dialog says
     * "转账金额不可超过1000.00元". A limit of 0 or less turns the limit check off.
     */
    @Override
    public void onClick(View v) {
        //校验通过后弹出支付密码框进行转账
        double money = calculateAmount();
        // This is an exact comparison with the summed doubles, so only a total of exactly zero is
        // rejected here.
        if (money == 0) {
            showToast("请输入转账金额");
            return;
        } else {
            inputMoney = money;
        }

        // A zero balance also covers the case where the balance request has not succeeded yet.
        if (availableBalance == 0 || availableBalance < inputMoney) {
            showToast("您的账户金额不足，请修改转账金额或充值后继续操作");
        } else if (tipMessage.getSingleTransferAmountLimit() > 0 && inputMoney * 100 > tipMessage.getSingleTransferAmountLimit()) {
            //转账金额限制提示
            if (dialogManager == null) {
                dialogManager = new BaseDialogManager(this);
            }

            String content = "转账金额不可超过" + decimalFormat.format(tipMessage.getSingleTransferAmountLimit() / 100.0) + "元";
            dialogManager.showDialogSingleBtn(null, content, 1);

        } else {
            //金额足够并且在限制之内可以进行转账审核备注
            remark = et_add.getText().toString();
            // The remark is read only at this point, and the same text goes into every
            // TransferRequest built later.
            if (!CommonUtil.isEmpty(remark)) {
                showPayPasswordDialog();
            } else {
                showToast("请输入备注");
            }
        }
    }

    @Override
    public void finish() {
        // Dismissing before super.finish means no password dialog window stays attached once the
        // activity closes.
        if (payPasswordDialog != null) {
            payPasswordDialog.dismiss();
            payPasswordDialog = null;
        }
        super.finish();
    }

    /**
     * 按长度和小数位截取金额字符串
     *
     * @param amount
     */
    void showAmount(String amount) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
        String saveStr = amount;
        // 整数的总长度
        int pointLength = 10;
        if (saveStr.length() > pointLength) {
            saveStr = saveStr.substring(0, pointLength);
        }

        if (saveStr.contains(".")) {
            int pointIndex = saveStr.indexOf(".");
            int right = saveStr.length() - 1 - pointIndex;
            if (right > 2) {
                saveStr = saveStr.substring(0, pointIndex + 3);
            }
        }
    }

    /**
     * 加载账户余额
     *
     * @param needDialog
     */
    private void loadAvailableBalance(boolean needDialog) {
        if (CommonUtil.isNetworkAvailable(context)) {
            if (needDialog) {
                showProgressDialog(null, "服务正在玩命加载中");
            }

            String apiUrl = ServerConfig.getInstance().getApiUrl()
                    + ApiPaths.accountInfoPath;

            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<>();
            String storeId = PrefsStore.getString2("USER_INFO", context,
                    "token");
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", storeId);
            //执行请求发送
            requestSender.post(AppPaths.Logs.logDir,
                    "qk_api_log.txt", apiUrl, params,
                    headers, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // The progress dialog is dismissed for every result, whether or not
                            // needDialog showed one.
                            TransferActivity.this.dissmissProgressDialog();
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                try {
                                    HashMap<String, Object> data = JSON.parseObject(result.data, HashMap.class);

                                    // AvailableBalance arrives in cents and is divided by 100, so
                                    // 123456 becomes 1234.56. A missing key or a value that cannot
                                    // be parsed is caught, and the previous balance is kept.
                                    availableBalance = Double.valueOf(data.get("AvailableBalance").toString()) / 100;

                                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

                                    tv_transfer_left.setText(decimalFormat.format(availableBalance));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CommonUtil.showToast(context, result.message);
                            }

                        }
                    });

        }
    }

    /**
     * 提交转账列表
     *
     * @param params
     * @param password
     */
    private void submitTransfer(List<TransferRequest> params, String password) {
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");

            String apiUrl = ServerConfig.getInstance().getApiUrl()
                    + ApiPaths.fundsTransferPath;

            RequestSender requestSender = new RequestSender(context);
            String storeId = PrefsStore.getString2("USER_INFO", context,
                    "token");
            HashMap<String, Object> transferRequest = new HashMap<>();
            transferRequest.put("items", params);
            transferRequest.put("password", password);
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", storeId);
            //执行请求发送
            requestSender.post(AppPaths.Logs.logDir,
                    "qk_api_log.txt", apiUrl, transferRequest,
                    headers, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            TransferActivity.this.dissmissProgressDialog();
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                HashMap<String, Object> data = JSON.parseObject(result.data, HashMap.class);
                                // Without a BatchId the transfer is treated as submitted, but
                                // there is no batch to follow, so the user is told to check the
                                // result later.
                                if(data.containsKey("BatchId") && data.get("BatchId")!=null){
                                    Intent intent = new Intent(context,TransferOperationalStateActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("transfer_type",0);
                                    bundle.putSerializable("select_list", selectList);
                                    intent.putExtras(bundle);
                                    intent.putExtra("transfer_money",inputMoney*100);
                                    // This second put under the same key replaces the value above,
                                    // so the status screen receives the total in yuan.
                                    intent.putExtra("transfer_money",inputMoney);
                                    intent.putExtra("transfer_batchId",(String)data.get("BatchId"));
                                    // This activity is not finished, so it stays in the back stack
                                    // under the status screen.
                                    startActivity(intent);
                                }else{
                                    showToast("转账成功，获取批次号失败，请稍后查看结果");
                                }
                            } else {
                                showToast(result.message);
                            }

                        }
                    });

        } else {
            showToast("网络不可用，转账未提交，请检查网络后重试");
        }
    }

    /**
     * 显示支付密码对话框
     */
    private void showPayPasswordDialog() {
        // On first creation the dialog is shown here. isShowing is then true, so the check below
        // does not show it a second time; that check only reopens a dialog that was dismissed.
        if (payPasswordDialog == null) {
            payPasswordDialog = new PayPasswordDialog(this, getPayViewDialog());
            payPasswordDialog.show();
        }
        if (!payPasswordDialog.isShowing()) {
            payPasswordDialog.show();
        }
    }

    /**
     * Builds the password view and its listener. Each completed entry dismisses the dialog and
     * submits the current selection, cancel only dismisses it, and forgot-password starts the
     * pay-password setup flow.
     */
    protected View getPayViewDialog() {
        return PayPasswordView.getInstance("", this, new PayPasswordView.OnPayListener() {
            @Override
            public void onPayFinish(String password) {
                payPasswordDialog.dismiss();
                //在这里调取接口的
                if (requestList == null) {
                    requestList = new ArrayList<>();
                } else {
                    requestList.clear();
                }

                for (TransferContact transferContact : selectList) {
                    TransferRequest transferRequest = new TransferRequest();
                    // Each contact's yuan amount is converted to cents. Integer.valueOf throws for
                    // a uid that is not a decimal integer.
                    transferRequest.setAmount(transferContact.getAmount() * 100);
                    transferRequest.setRemark(remark);
                    transferRequest.setUid(Integer.valueOf(transferContact.getUid()));
                    requestList.add(transferRequest);
                }

                submitTransfer(requestList, password);
            }

            @Override
            public void onCancelPay() {
                payPasswordDialog.dismiss();
            }

            @Override
            public void onForgotPassword() {
                Intent intent = new Intent(context, SetPayPasswordStepOneActivity.class);
                PasswordOperationalStateActivity.returnActivity = TransferActivity.class;
                startActivity(intent);
            }
        }).getView();
    }


    /**
     * 弹出toast消息
     *
     * @param message 消息体
     */
    public void showToast(String message) {
        if (context != null && !CommonUtil.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the entries' amounts as plain doubles in yuan, with no rounding; callers round only for
     * display.
     */
    public double calculateAmount() {
         double sum = 0.0;
        for (int index = 0; index < selectList.size(); index++) {
           sum += selectList.get(index).getAmount();
        }
        return sum;
    }
}
