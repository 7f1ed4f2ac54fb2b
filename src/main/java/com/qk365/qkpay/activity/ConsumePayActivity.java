/*
 * Runs a cashier screen that pays one order from the user's account balance. initData reads
 * PayOrderId and Token from the intent and posts an order query. When that succeeds, the order
 * detail is fetched; it fills the views and sets payAmount and currentBalance, converted from
 * cents. The confirm button compares the two amounts, then either offers a recharge, submits
 * straight away when the no-password flag is on, or collects a password first. Every request sends
 * the token as the Authorization header, and failures from the query, the detail fetch and the
 * payment all pass through handleErrorResult. The exit helpers send a "pay_finish_action"
 * broadcast carrying a "{code};{message}" result, then start another screen and finish.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;
import com.qk365.qkpay.entity.OrderDetail;
import com.qk365.qkpay.support.uuid.UuidUtil;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;
import com.qk365.qkpay.widget.SlideSwitch;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Set;

/**
 * 消费支付
 */
public class ConsumePayActivity extends ConsumeActivity {

    /**
     * Counts the detail re-queries made while the server answers 6001. Being static, it is shared
     * by every instance of this activity, and it is reset to 0 only when the limit of 10 is
     * reached.
     */
    private static int retryCount = 0;
    /**
     * Order amount in yuan, set by showOrderDetail from the cent value divided by 100, so 1999
     * becomes 19.99.
     */
    private double payAmount;
    /**
     * Account balance in yuan, derived the same way as payAmount; sureClickListener compares the
     * two.
     */
    private double currentBalance;
    /**
     * Stays null until the first successful detail response; submitPayment refuses to pay while it
     * is null.
     */
    private OrderDetail orderDetail;
    /**
     * Dismissed by alertTimer's onFinish when it is set.
     */
    AlertDialog alertDialog;
    /**
     * Read from the intent extras and used both in the order query body and in the detail URL
     * path.
     */
    private String payOrderId;
    private String token;
    //是否免密码支付
    private boolean noPasswordEnabled = false;
    /**
     * Registered in initData and unregistered in onDestroy. Any "fresh_account_money_action"
     * broadcast re-fetches the order detail, so the displayed balance is refreshed.
     */
    private FreshAccountReceiver accountReceiver;

    /**
     * The extras must be read before requestPayOrder runs, because its request needs payOrderId
     * and token. When the PayOrderId extra is empty, no order query is sent and the amounts stay
     * at 0. The no-password flag request and push registration run in either case.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData() {
        super.initData();
        mContext = this;
        //设置标题
        topBar.setTopbarTitle("收银台");
        //获取传递参数
        if (getIntent().getExtras() != null) {
            // The "" default makes a missing key give an empty string, which the isEmpty check
            // below then skips.
            payOrderId = getIntent().getExtras().getString("PayOrderId", "");
            token = getIntent().getExtras().getString("Token", "");
        }
        // Only the placement call is made here; the detail fetch follows from handleQueryResult
        // once it succeeds.
        if (!CommonUtil.isEmpty(payOrderId)) { //查询订单详情
            requestPayOrder();
        }
        //注册刷新账户金额的广播接收
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fresh_account_money_action");
        accountReceiver = new FreshAccountReceiver();
        registerReceiver(accountReceiver, intentFilter);
        //注册jpush
        JPushInterface.init(getApplicationContext());
        registerPushAlias();
        // This request runs alongside the order query, and each shows a progress dialog; the slide
        // switch is set when this reply arrives.
        loadNoPasswordFlag();
    }


    /**
     * Returns whatever initData read from the extras; before initData has read them, this is null.
     */
    public String getOrderId() {
        return payOrderId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending alias retry, so registerPushAlias is not called after the activity is
        // destroyed.
        aliasRetryTimer.cancel();
        // unregisterReceiver throws when the receiver was never registered; the catch keeps
        // onDestroy from failing in that case.
        try {
            if (accountReceiver != null) {
                unregisterReceiver(accountReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts payment_order_id to the place-order path. Without a network it does nothing at all: no
     * message, no dialog.
     */
    private void requestPayOrder() {
        if (CommonUtil.isNetworkAvailable(mContext)) {
            // This progress dialog stays up through the follow-up detail fetch, which is called
            // with isInit false and is dismissed by showOrderDetail on success.
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.placeOrderInnerPath;
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> headers = new HashMap<>();
            HashMap<String, Object> params = new HashMap<>();
            params.put("payment_order_id", payOrderId);
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult results) {
                    handleQueryResult(results);
                }
            });
        }
    }

    /**
     * A success code moves on to the detail fetch; any other code goes to the shared error
     * handler.
     */
    private void handleQueryResult(ResponseResult results) {
        if (results.code == ResponseResult.SUCESS_CODE) {
            //查询订单详情
            fetchOrderDetail(payOrderId, false);
        } else {
            handleErrorResult(results);
        }
    }

    /**
     * Shared by the order query, the detail fetch and the payment submission. Each code maps to a
     * dialog, a retry or a redirect. The password cases do not dismiss the progress dialog here,
     * because submitPayment has already done so before calling in.
     */
    private void handleErrorResult(ResponseResult results) {
        switch (results.code) {
            // After three failed passwords, the user can cancel or start a password reset.
            // returnActivity is set to RechargeActivity, so the reset flow comes back there.
            case ResponseResult.FAIL_PASSWORD_THREE_TIME:
                AlertDialog.Builder payPasswordDialog = new AlertDialog.Builder(mContext);
                payPasswordDialog.setTitle("温馨提示").setMessage(results.message).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, SetPayPasswordStepOneActivity.class);
                        PasswordOperationalStateActivity.returnActivity = RechargeActivity.class;
                        startActivity(intent);
                    }
                }).show();
                break;
            // A wrong password offers re-entry or reset. Re-entry replays the confirm button,
            // which checks the balance again and reopens the password dialog, or resubmits when
            // the no-password flag is on.
            case ResponseResult.FAIL_PASSWORD:  //密码错误
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("温馨提示").setMessage(results.message).setCancelable(false).setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // callOnClick needs API 15, which is why this callback carries the
                        // TargetApi annotation.
                        sureBt.callOnClick();
                    }
                }).setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, SetPayPasswordStepOneActivity.class);
                        PasswordOperationalStateActivity.returnActivity = RechargeActivity.class;
                        startActivity(intent);
                    }
                }).show();
                break;

            case 5001:
                showRegisterDialog();
                break;
            // While the server reports 6001, the detail is re-queried as soon as each reply
            // arrives, with no delay. showOrderDetail feeds the same code back here. With
            // retryCount starting at 0, ten more queries are sent (0 through 9). The next 6001
            // reply sees 10, resets the counter and shows the busy dialog.
            case 6001: //正在处理中
                if (retryCount < 10) {
                    fetchOrderDetail(payOrderId, false);   //继续查询
                    retryCount++;
                } else {
                    retryCount = 0;
                    dissmissProgressDialog();
                    showBusyDialog();
                }
                break;
            // 6003 shows the server message. Confirming clears the task above LoginActivity, opens
            // it and finishes this screen.
            case 6003:
                dissmissProgressDialog();
                AlertDialog.Builder tokenDialog = new AlertDialog.Builder(mContext);
                tokenDialog.setTitle("温馨提示").setMessage(results.message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }).show();
                break;
            // 6004 and 6005 both toast the server message, then hand off to showResultDialog with
            // the order-invalid text.
            case 6004:
            case 6005:
                CommonUtil.showToast(mContext, results.message);
                showResultDialog("订单失效");
                break;
            // Unlike 6003, this opens LoginActivity without finishing the cashier screen, so it
            // stays on the back stack.
            case ResponseResult.TOKEN_EXPIRED:
                dissmissProgressDialog();
                CommonUtil.showToast(mContext, "token过期,请重新登录");
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
            // Any unlisted code only clears the spinner and toasts the server message.
            default:
                dissmissProgressDialog();
                CommonUtil.showToast(mContext, results.message);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.prepare_consume;
    }

    /**
     * GETs the paying-order path with the order id appended. isInit only decides whether to show a
     * progress dialog, and every call in this class passes false, so it relies on a dialog already
     * being up. It does nothing without a network.
     */
    private void fetchOrderDetail(String payOrderId, boolean isInit) {
        if (CommonUtil.isNetworkAvailable(mContext)) {
            if (isInit) {
                showProgressDialog(null, "服务正在玩命加载中");
            }
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.payingOrderPath + "/"
                    + payOrderId;
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> headers = new HashMap<>();
            HashMap<String, Object> params = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult results) {
                    showOrderDetail(results);
                }
            });
        }
    }

    /**
     * On success, the JSON data is parsed into OrderDetail and the views are filled. Amounts come
     * in cents and are shown with two decimals, rounded HALF_UP. For example, a balance of 500
     * displays as "账户金额：5.00 元".
     */
    private void showOrderDetail(ResponseResult result) {
        if (result.code == ResponseResult.SUCESS_CODE) {
            dissmissProgressDialog();
            orderDetail = JSON.parseObject(result.data, OrderDetail.class);
            summaryValueTv.setText(orderDetail.getPayingOrder().getSubject());
            orderNumberValueTv.setText(orderDetail.getPayingOrder().getOutTradeNo());
            businessmanValueTv.setText(orderDetail.getPayingOrder().getMerchantName());
            orderAccountValueTv.setText(orderDetail.getPayingOrder().getAccount());
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // Dividing by 100.0 forces floating-point division, so the fractional yuan are kept.
            payAmount = orderDetail.getPayingOrder().getAmount() / 100.0;
            currentBalance = orderDetail.getCurrentBalance() / 100.0;
            consumeMoneyTv.setText(decimalFormat.format(payAmount));
            accountMoneyTv.setText("账户金额：" + decimalFormat.format(currentBalance) + " 元");
        } else {
            handleErrorResult(result);
        }
    }

    /**
     * Broadcasts the result with code 6000, then opens LoginActivity with the same extra, clearing
     * the activities above it. For example, the message "订单失效" becomes "{6000};{订单失效}".
     */
    private void finishWithResult(final String message) {
        //内部广播
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{6000};{" + message + "}");
        sendBroadcast(intent);
        //带结果跳转到登录界面
        Intent loginIntent = new Intent(mContext, LoginActivity.class);
        loginIntent.putExtra("result", "{6000};{" + message + "}");
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Broadcasts code 2000 but, unlike the other exits, opens MainActivity and attaches no result
     * extra.
     */
    private void finishToMain() {
        //内部广播
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{2000};{留在青客对账}");
        sendBroadcast(intent);
        //跳转到青客主界面
        Intent loginIntent = new Intent(mContext, MainActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Looks up a force-back flag for the stored mobile number. When it is "1", the user chooses
     * between returning a 6000 result and staying in the main screen. Any other value, including
     * empty, finishes with the 6000 result after 3 seconds without asking.
     */
    private void showResultDialog(final String message) {
        String mobile = PrefsStore.getString2("USER_INFO", mContext, "user_mobile");
        String isForceBack = ProviderUtil.queryForceBack(mContext, mobile);
        if (!CommonUtil.isEmpty(isForceBack) && isForceBack.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("温馨提示").setMessage(message).setCancelable(false).setNegativeButton("返回会员APP", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishWithResult(message);
                }
            }).setPositiveButton("留在青客对账", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finishToMain();
                }
            }).show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(message);
                }
            }, 3000);
        }
    }

    /**
     * Shows the low-balance dialog. Recharge opens RechargeActivity with the shortfall: paying
     * 50.00 from a balance of 30.50 sends need_money 19.5. The other button only closes the
     * dialog.
     */
    private void showInsufficientBalanceDialog() {
        AlertDialog.Builder rechargeDialog = new AlertDialog.Builder(this);
        View constumeView = LayoutInflater.from(this).inflate(R.layout.layout_cash_less, null);
        rechargeDialog.setView(constumeView);
        // show() returns the dialog instance, so the buttons inside the inflated view can dismiss
        // it.
        final AlertDialog dialog = rechargeDialog.show();
        TextView textView = (TextView) constumeView.findViewById(R.id.tv_tip);
        Button rechargeBtn = (Button) constumeView.findViewById(R.id.btn_recharge);
        Button completeBtn = (Button) constumeView.findViewById(R.id.btn_finish);
        // The HTML markup colours the first phrase red and leaves the rest in the default colour.
        textView.setText(Html.fromHtml("<font color='#fa0a08'>对不起，</font><font>您的账户余额不足！</font>"));
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RechargeActivity.class);
                intent.putExtra("PayOrderId", payOrderId);
                intent.putExtra("pay_amount", payAmount);
                intent.putExtra("need_money", payAmount - currentBalance);
                intent.putExtra("recharge_from_source", 4003);
                intent.putExtra("child_pay_channel", orderDetail.getPayment_type());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the password entry view. Finishing entry dismisses and nulls the dialog, converts the
     * yuan amount to cents with a truncating long cast and submits the order. Cancelling only
     * dismisses it.
     */
    protected View getPayViewDialog() {
        // String concatenation uses Double's own text form, so 19.9 is passed as "19.9", not
        // "19.90".
        PayPasswordView payPasswordView = PayPasswordView.getInstance("" + payAmount, this, new PayPasswordView.OnPayListener() {
            @Override
            public void onPayFinish(String pwd) {
                payPasswordDialog.dismiss();
                payPasswordDialog = null;
                long amount = (long) (Double.valueOf(payAmount) * 100);
                submitPayment(orderDetail, amount + "", pwd);
            }

            @Override
            public void onCancelPay() {
                payPasswordDialog.dismiss();
                payPasswordDialog = null;
            }

            @Override
            public void onForgotPassword() {
                // The password reset flow returns to this cashier class instead of
                // RechargeActivity.
                PasswordOperationalStateActivity.returnActivity = ConsumePayActivity.class;
                Intent intent = new Intent(mContext, SetPayPasswordStepOneActivity.class);
                startActivity(intent);
            }
        });
        return payPasswordView.getView();
    }

    /**
     * Posts the order id from the paying order, the password (empty on the no-password path) and
     * SourceType "1". It stops with a toast while no detail has loaded, and does nothing without a
     * network. The spinner is cleared before branching, so any error dialog appears on its own.
     */
    private void submitPayment(OrderDetail orderDetail, String amount, String pwd) {
        if (orderDetail == null) {
            CommonUtil.showToast(mContext, "无待支付订单");
            return;
        }
        if (CommonUtil.isNetworkAvailable(mContext)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.paymentPath;
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            HashMap<String, Object> params = new HashMap<>();
            params.put("OrderId", orderDetail.getPayingOrder().getOrderId());
            params.put("Password", pwd);
            params.put("SourceType", "1");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult results) {
                    dissmissProgressDialog();
                    if (results.code == ResponseResult.SUCESS_CODE) {
                        onPaySuccess();
                    } else {
                        handleErrorResult(results);
                    }
                }
            });
        }
    }

    /**
     * Broadcasts "{9000};{交易成功}", then opens Register1Activity with the same extra, clearing the
     * activities above it, and finishes.
     */
    private void onPaySuccess() {
        //内部广播
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{9000};{交易成功}");
        sendBroadcast(intent);
        //支付成功 跳转
        Intent loginIntent = new Intent(mContext, Register1Activity.class);
        loginIntent.putExtra("result", "{9000};{交易成功}");
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
        finish();
    }

    /**
     * A new dialog and password view are built on every call; the pay and cancel callbacks null
     * the field after dismissing.
     */
    private void showPayPasswordDialog() {
        payPasswordDialog = new PayPasswordDialog(this, getPayViewDialog());
        payPasswordDialog.show();
    }

    /**
     * Opening the slide switch requests flag 1 from the server and closing it requests flag 0; the
     * local flag only follows once the server confirms.
     */
    @Override
    public void addListeners() {
        rechargeTv.setOnClickListener(rechargeClickListener);
        topBar.setTopBarClickListener(topListener);
        sureBt.setOnClickListener(sureClickListener);
        slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                setNoPasswordFlag(1);
            }

            @Override
            public void close() {
                setNoPasswordFlag(0);
            }
        });
    }

    /**
     * Posts an empty body and reads NoPasswordFlag from the returned JSON map. A value of 1 turns
     * on password-free payment and sets the slide switch to match; a failure only toasts the
     * message.
     */
    private void loadNoPasswordFlag() {
        if (CommonUtil.isNetworkAvailable(mContext)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + "/api/user/GetNoPaymentPasswordFlag";
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, new HashMap<String, Object>(), headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult results) {
                    dissmissProgressDialog();
                    if (results.code == ResponseResult.SUCESS_CODE) {
                        HashMap response = JSON.parseObject(results.data, HashMap.class);
                        int flag = (Integer) response.get("NoPasswordFlag");
                        noPasswordEnabled = (flag == 1);
                        slideSwitch.setState(noPasswordEnabled);
                    } else {
                        CommonUtil.showToast(mContext, results.message);
                    }
                }
            });
        }
    }

    /**
     * noPasswordEnabled changes only on a success reply, so the confirm button acts on the
     * server-confirmed setting, not on the switch position.
     */
    private void setNoPasswordFlag(final int flag) {
        if (CommonUtil.isNetworkAvailable(mContext)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + "/api/user/SetNoPaymentPasswordFlag";
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            HashMap<String, Object> params = new HashMap<>();
            params.put("NoPasswordFlag", flag);
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult results) {
                    dissmissProgressDialog();
                    if (results.code == ResponseResult.SUCESS_CODE) {
                        noPasswordEnabled = (flag == 1);
                    } else {
                        CommonUtil.showToast(mContext, results.message);
                    }
                }
            });
        }
    }

    /**
     * Broadcasts "{code};{交易取消}", opens Register1Activity with the same extra and finishes. The
     * back key and top-bar left button pass 7000; the busy dialog passes 6000.
     */
    private void cancelPayment(int code) {
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{" + code + "};{交易取消}");
        sendBroadcast(intent);
        //交易取消 跳转
        Intent loginIntent = new Intent(mContext, Register1Activity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("result", "{" + code + "};{交易取消}");
        startActivity(loginIntent);
        finish();
    }

    /**
     * Compares the balance with the amount in yuan, so an equal balance is enough: 20.00 against
     * 20.00 proceeds. When the no-password flag is on, the payment is sent with an empty password;
     * otherwise the password dialog opens.
     */
    private View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //开始支付
            if (currentBalance < payAmount) {
                showInsufficientBalanceDialog();
            } else {
                //免密支付
                if (noPasswordEnabled) {
                    long amount2 = (long) (Double.valueOf(payAmount) * 100);
                    submitPayment(orderDetail, amount2 + "", "");
                } else {
                    showPayPasswordDialog();
                }
            }
        }
    };
    /**
     * A 3-second countdown whose only effect is dismissing alertDialog at the end; the ticks are
     * ignored.
     */
    private CountDownTimer alertTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    };
    private View.OnClickListener rechargeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * The top bar's left button cancels the payment with code 7000; the right button does nothing.
     */
    ButtonClickListener topListener = new ButtonClickListener() {
        @Override
        public void leftButtonClick() {
            cancelPayment(7000);
        }

        @Override
        public void rightButtonClick() {

        }
    };

    /**
     * A one-shot 20-second wait, started by a failed alias callback. When it ends, it registers
     * the alias again, so failures keep retrying every 20 seconds until one succeeds or onDestroy
     * cancels the timer.
     */
    private CountDownTimer aliasRetryTimer = new CountDownTimer(20000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            registerPushAlias();
        }
    };

    /**
     * Re-fetches the detail for the current payOrderId whenever the refresh action is broadcast.
     */
    class FreshAccountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchOrderDetail(payOrderId, false);
        }
    }

    /**
     * Shown once the processing retries are used up. Its only button cancels the payment with code
     * 6000.
     */
    private void showBusyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示").setMessage("系统繁忙，稍后重试！").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelPayment(6000);
            }
        }).show();
    }

    /**
     * Only the first press of the back key cancels with 7000; held-key repeats are ignored. super
     * still runs afterwards, so the default back handling follows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getRepeatCount() == 0 && KeyEvent.KEYCODE_BACK == keyCode) {
            cancelPayment(7000);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The alias joins a device UUID and the stored mobile number with "_", so the same user on
     * different devices gets different aliases.
     */
    private void registerPushAlias() {
        String userName = PrefsStore.getString2("USER_INFO", mContext, "user_mobile");
        String uuid = UuidUtil.generateUuid(mContext, "");
        String alias = uuid + "_" + userName;
        setPushAliasAndTags(alias, null);
    }

    /**
     * Code 0 reports the JPush registration id and alias to the server. Every other code,
     * including the 6002 timeout, starts the 20-second retry timer. The outcome is written to
     * qk_api_log.txt in every case.
     */
    private void setPushAliasAndTags(String alias, Set<String> tags) {
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                String logs;
                switch (code) {
                    case 0:
                        logs = "Set tag and alias success";
                        String registrationId = JPushInterface.getRegistrationID(mContext);
                        reportPushRegistration(mContext, alias, registrationId);
                        break;
                    case 6002:
                        logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                        aliasRetryTimer.start();
                        break;
                    default:
                        logs = "Failed with errorCode = " + code;
                        aliasRetryTimer.start();
                        break;
                }
                LogUtil.writeToFile("[-------push--message---------]:" + logs, AppPaths.Logs.logDir, "qk_api_log.txt");
            }
        });
    }

    /**
     * Posts the alias, registration id and device type "android" with the token header. It does
     * nothing without a network.
     */
    private void reportPushRegistration(Context context, String alias, String registrationId) {
        if (CommonUtil.isNetworkAvailable(context)) {
            String reportPushUrl = ServerConfig.getInstance().getApiUrl() + ApiPaths.signInJiguangPath;
            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("Host", "");
            headers.put("Authorization", token);
            params.put("Alias", alias);
            params.put("RegistrationId", registrationId);
            params.put("DeviceType", "android");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", reportPushUrl, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult results) {
                    //上报结果无需处理
                    int code = results.code;
                    int successCode = ResponseResult.SUCESS_CODE;
                }
            });
        }
    }
}
