/*
 * Drives payment of a pending order from an Activity. startOrderVerify either polls a UnionPay
 * verify endpoint until it succeeds or the retry limit is reached, or goes straight to
 * queryPayResult. queryPayResult posts the order id and pay password to the payment API. Success
 * stops polling and opens a result screen; failures are mapped by code in handlePayError to
 * toasts, dialogs, a login redirect or a pay_finish_action broadcast followed by a new screen. The
 * instance keeps the context, polling flags and counters, the timer dialog and one reusable
 * progress dialog, so one handler serves one order flow at a time.
 */
package com.qk365.qkpay.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.activity.ConsumeOperationStateActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.PasswordOperationalStateActivity;
import com.qk365.qkpay.activity.RechargeActivity;
import com.qk365.qkpay.activity.Register1Activity;
import com.qk365.qkpay.activity.SetPayPasswordStepOneActivity;
import com.qk365.qkpay.activity.ThirdConsumeMiddleActivity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;
import com.qk365.qkpay.widget.TimerDialog;

import java.util.HashMap;

/**
 * 订单支付处理器
 */
public class OrderPayHandler {

    private Context context;
    private int operateType;
    private ProgressDialog progressDialog;
    /**
     * True while the verify loop drives the flow; it suppresses the progress dialog in
     * queryPayResult.
     */
    boolean polling = false;
    public String orderId = "";
    /**
     * Maximum number of verify requests per flow. It starts at 1 and is replaced by the stored
     * TipMessage count when that count is above zero.
     */
    int reloadCount = 1;
    /**
     * Number of verify responses received in this flow; reset by startOrderVerify.
     */
    int pollCount = 0;
    /**
     * Set once a verify request succeeds, so that a later insufficient-amount reply is reported.
     */
    boolean verified = false;
    TipMessage tipMessage;
    TimerDialog timerDialog;

    /**
     * Disposed by stopPolling when non-null.
     */
    io.reactivex.disposables.Disposable disposable;

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    /**
     * Does nothing before startOrderVerify has set a context; runOnUiThread lets this be called
     * from any thread.
     */
    public void stopPolling() {
        if (context != null) {
            ((Activity) context).runOnUiThread(() -> {
                if (timerDialog != null) {
                    timerDialog.hide();
                }
            });
            if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 开始订单验证流程
     */
    public void startOrderVerify(Context ctx, String orderId, String token, String orderPass, boolean isPolling) {
        this.context = ctx;
        // A null order id only shows a toast, and flags and dialogs from any earlier flow stay as
        // they were.
        if (orderId == null) {
            com.qk.applibrary.util.CommonUtil.showToast(ctx, "无待支付订单");
            return;
        }
        this.polling = isPolling;

        tipMessage = PrefsStore.getObject("USER_INFO", ctx, "tip_message", TipMessage.class);
        // With no saved TipMessage, or a count of 0 or less, the previous reloadCount is kept.
        if (tipMessage != null && tipMessage.getReloadPayingCounts() > 0) {
            reloadCount = tipMessage.getReloadPayingCounts();
        }

        // Hides a timer dialog left from an earlier run before a new one may replace it.
        if (timerDialog != null) {
            timerDialog.hide();
        }
        // Resets per-flow state, so a new order starts with no verify success and zero polls.
        verified = false;

        pollCount = 0;
        if (isPolling) {
            timerDialog = new TimerDialog(ctx);
            timerDialog.setTitle("");
            // The timer dialog is given the retry limit; the first verify request is sent right
            // after it is shown.
            timerDialog.setPositiveButton("正在轮询查询", null, reloadCount);
            timerDialog.show();
            timerDialog.setButtonType(-1, true);
            pollUnionPayStatus(ctx, orderId, token, orderPass);
        } else {
            queryPayResult(ctx, orderId, token, orderPass);
        }
    }

    /**
     * 查询支付结果
     */
    public void queryPayResult(Context ctx, String orderId, final String token, final String orderPass) {
        // When offline, nothing is sent and no message is shown.
        if (com.qk.applibrary.util.CommonUtil.isNetworkAvailable(ctx)) {
            // While polling, the timer dialog is already on screen, so no progress dialog is
            // added.
            if (!polling) {
                showProgress(ctx, null, "服务正在玩命加载中");
            }
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.paymentPath;
            RequestSender sender = new RequestSender(ctx);

            HashMap<String, Object> header = new HashMap<String, Object>();
            header.put("Host", "");
            header.put("Authorization", token);
            header.put("Content-Type", "application/json");

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("OrderId", orderId);
            data.put("Password", orderPass);
            data.put("SourceType", "1");

            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, data, header,
                    new ResponseCallback() {

                        @Override
                        public void onResult(ResponseResult result) {
                            // Closed before any branch, so every outcome starts with the progress
                            // dialog gone.
                            dismissProgress(ctx);
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                stopPolling();
                                // Operate type 3001 hands off to ThirdConsumeMiddleActivity. Any
                                // other type opens the consume state screen with status 1 and
                                // source 3000, reusing the current intent so its extras are kept.
                                if (getOperateType() == 3001) {
                                    openThirdConsumeMiddle(ctx);
                                } else {
                                    Intent intent = ((Activity) ctx).getIntent();
                                    intent.setClass(ctx, ConsumeOperationStateActivity.class);
                                    intent.putExtra("operate_title", "");
                                    intent.putExtra("top_bar_title", "");
                                    intent.putExtra("operate_statu", 1);
                                    intent.putExtra("consume_from_source", 3000);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    ctx.startActivity(intent);
                                    ((Activity) ctx).finish();
                                }
                            } else if (polling && result.code == ResponseResult.INSUFFICIENT_AMOUNT_CODE) {
                                // During polling, an insufficient-amount reply is only reported
                                // once verify succeeded or the poll count reached the limit. For
                                // example, with reloadCount 3, a reply at pollCount 2 with
                                // verified false is ignored.
                                if (verified || pollCount == reloadCount) {
                                    dismissProgress(ctx);
                                    com.qk.applibrary.util.CommonUtil.showToast(ctx, result.message);
                                }
                            } else {
                                // Polling is stopped after the error is handled, so the timer
                                // dialog closes for every other code.
                                handlePayError(ctx, result);
                                stopPolling();
                            }
                        }
                    });
        }
    }

    private void openThirdConsumeMiddle(Context ctx) {
        // Retargets the current intent so its extras carry over, then finishes this activity.
        Activity this_ = (Activity) ctx;
        Intent intent = this_.getIntent();
        intent.setClass(ctx, ThirdConsumeMiddleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        this_.finish();
    }

    private void handlePayError(Context ctx, ResponseResult result) {
        switch (result.code) {
            // Expired token: the current intent is reused to open login, and this screen is not
            // finished.
            case ResponseResult.TOKEN_EXPIRED:
                dismissProgress(ctx);
                com.qk.applibrary.util.CommonUtil.showToast(ctx, "token过期,请重新登录");
                Intent mIntent = ((Activity) ctx).getIntent();
                mIntent.setClass(ctx, LoginActivity.class);
                ctx.startActivity(mIntent);
                break;
            case 5001:
                // 5001 is acted on only when the context is a RechargeActivity; otherwise nothing
                // is shown.
                if (ctx instanceof RechargeActivity) {
                    ((RechargeActivity) ctx).showRegisterDialog();
                }
                break;
            // Both wrong-password codes show the same non-cancelable dialog, which leads to the
            // pay-password reset.
            case ResponseResult.FAIL_PASSWORD:
                AlertDialog.Builder dialog2207 = new AlertDialog.Builder(ctx).setTitle("")
                        .setMessage(result.message).setCancelable(false)
                        .setNegativeButton("", (a, b) -> a.dismiss())
                        .setPositiveButton("", (a, b) -> {
                            Intent intent = ((Activity) ctx).getIntent();
                            intent.setClass(ctx, SetPayPasswordStepOneActivity.class);
                            // Sets the static return target so the password flow comes back to
                            // recharge.
                            PasswordOperationalStateActivity.returnActivity = RechargeActivity.class;
                            ctx.startActivity(intent);
                        });
                dialog2207.show();
                break;
            case ResponseResult.FAIL_PASSWORD_THREE_TIME:
                AlertDialog.Builder dialog2209 = new AlertDialog.Builder(ctx).setTitle("")
                        .setMessage(result.message).setCancelable(false)
                        .setNegativeButton("", (a, b) -> a.dismiss())
                        .setPositiveButton("", (a, b) -> {
                            Intent intent2 = ((Activity) ctx).getIntent();
                            intent2.setClass(ctx, SetPayPasswordStepOneActivity.class);
                            PasswordOperationalStateActivity.returnActivity = RechargeActivity.class;
                            ctx.startActivity(intent2);
                        });
                dialog2209.show();
                break;
            case 6004:
            case 6005:
                // 6004 and 6005 show the server message, then the exit choice.
                com.qk.applibrary.util.CommonUtil.showToast(ctx, result.message);
                showExitOptions(ctx, "");
                break;
            case 6003:
                dismissProgress(ctx);
                // 6003 shows a non-cancelable dialog whose only button clears the stack back to
                // login and finishes this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("")
                        .setMessage(result.message).setCancelable(false).setPositiveButton("", (a, b) -> {
                            Activity activity = (Activity) ctx;
                            Intent intent = activity.getIntent();
                            intent.setClass(ctx, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ctx.startActivity(intent);
                            activity.finish();
                        });
                builder.show();
                break;
            case 6001:
                dismissProgress(ctx);
                // 6001 shows a dialog whose button reports code 6000 through notifyPayResult.
                showPayFailDialog(ctx);
                break;
            default:
                dismissProgress(ctx);
                com.qk.applibrary.util.CommonUtil.showToast(ctx, result.message);
                break;
        }
    }

    private void showPayFailDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("")
                .setMessage("").setCancelable(false)
                .setPositiveButton("", (dialog, which) -> {
                    dialog.dismiss();
                    notifyPayResult(ctx, 6000);
                });
        builder.show();
    }

    private void notifyPayResult(Context ctx, int resultCode) {
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        // The result extra is the code after an opening brace, so 6000 gives {6000.
        intent.putExtra("result", "{" + resultCode + "");
        // The same result is sent both as a pay_finish_action broadcast and as an extra on the
        // registration screen.
        ctx.sendBroadcast(intent);
        intent = new Intent(ctx, Register1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("result", "{" + resultCode + "");
        ctx.startActivity(intent);
        ((Activity) ctx).finish();
    }

    private void showExitOptions(Context ctx, String tip) {
        String mobile = PrefsStore.getString2("USER_INFO", ctx, "user_mobile");
        // Only the exact value "1" for this mobile number offers a choice. Null, empty or any
        // other value sends the user back to login after 3 seconds.
        String is_out_check_security_set = ProviderUtil.queryForceBack(ctx, mobile);
        if (!com.qk.applibrary.util.CommonUtil.isEmpty(is_out_check_security_set) && is_out_check_security_set.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("")
                    .setMessage(tip).setCancelable(false)
                    .setNegativeButton("", (dialog, which) -> {
                        dialog.dismiss();
                        returnToLogin(ctx, tip);
                    })
                    .setPositiveButton("留在蓝湾对账", (dialog, which) -> {
                        dialog.dismiss();
                        returnToMain(ctx);
                    });
            builder.show();
        } else {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> returnToLogin(ctx, tip), 3000L);
        }
    }

    private void returnToLogin(Context ctx, String tip) {
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        // The result text joins code 6000 and the tip in braces, so tip abc gives {6000};{abc}.
        intent.putExtra("result", "{6000};{" + tip + "}");
        ctx.sendBroadcast(intent);
        intent = new Intent(ctx, LoginActivity.class);
        intent.putExtra("result", "{6000};{" + tip + "}");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        ((Activity) ctx).finish();
    }

    private void returnToMain(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        // Code 2000 is paired with the text of the stay button.
        intent.putExtra("result", "{2000};{留在蓝湾对账}");
        ctx.sendBroadcast(intent);
        intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        ((Activity) ctx).finish();
    }

    /**
     * 显示加载进度
     */
    public ProgressDialog showProgress(Context ctx, String title, String msg) {
        try {
            // Skips showing on a finishing activity. A non-Activity context throws, the exception
            // is caught, and the dialog is left unchanged.
            if (!((Activity) ctx).isFinishing()) {
                // One dialog is created on first use and reused afterwards; later calls update its
                // title and message.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(ctx, title, msg);
                    progressDialog.setCancelable(false);
                } else {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(msg);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May return null when no dialog was ever created.
        return progressDialog;
    }

    /**
     * 隐藏加载进度
     */
    public void dismissProgress(Context ctx) {
        try {
            // A null dialog or a finishing activity makes this a no-op; exceptions are only
            // logged.
            if (!((Activity) ctx).isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 轮询银联支付状态
     */
    private void pollUnionPayStatus(Context ctx, String orderId, final String token, final String orderPass) {
        // When offline, no request or retry is made, so the loop ends with no further callbacks.
        if (com.qk.applibrary.util.CommonUtil.isNetworkAvailable(ctx)) {
            String url = ServerConfig.getInstance().getApiUrl() + "/api/order/VerifyByUnionYSF";
            RequestSender sender = new RequestSender(ctx);
            HashMap<String, Object> header = new HashMap<String, Object>();
            header.put("Authorization", token);
            header.put("Content-Type", "application/json");
            HashMap<String, Object> data = new HashMap<String, Object>();
            // The body uses the orderId field set through setOrderId; the orderId parameter is
            // only passed on to queryPayResult and to the retry.
            data.put("order_id", getOrderId());
            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, data, header,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // Counted for every reply, success or not, before the limit check.
                            pollCount++;
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                verified = true;
                                stopPolling();
                                // After a successful verify, the payment itself is submitted with
                                // verified already true.
                                queryPayResult(ctx, orderId, token, orderPass);
                            } else {
                                verified = false;
                                // With reloadCount 3, the third failed reply stops the loop, so at
                                // most three requests are sent.
                                if (pollCount >= reloadCount) {
                                    if (timerDialog != null) {
                                        timerDialog.hide();
                                    }
                                    stopPolling();
                                } else {
                                    if (timerDialog != null) {
                                        timerDialog.updateTimeTv(pollCount);
                                    }
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    // The next attempt comes 2 seconds after this reply and is
                                    // posted to the main looper, so the retry starts on the main
                                    // thread.
                                    handler.postDelayed(() -> pollUnionPayStatus(ctx, orderId, token, orderPass), 2000L);
                                }
                            }
                        }
                    });
        }
    }
}
