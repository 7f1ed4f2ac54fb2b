/*
 * Launches the UnionPay payment plugin for one order and turns the result the plugin hands back
 * into calls on a callback the caller supplies. A subclass calls doStartUnionPayPlugin with a
 * transaction number, mode, order id and callback. That method keeps the order id and callback in
 * fields and then starts the plugin. The plugin later returns through onActivityResult, which
 * reads the pay_result extra and logs it. On success it adds the stored order id to the result
 * JSON before calling onSuccess; fail and cancel become onFail(0) and onCancel.
 */
package com.qk365.qkpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.pay.AppPaths;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;

@Deprecated
public abstract class BaseUPPayActivity extends QkActivity {

    private int viewTag = 0;

    public final static int PLUGIN_NOT_INSTALLED = -1;

    public final static int PLUGIN_VALID = 0;

    public final static int PLUGIN_NEED_UPGRADE = 2;

    public UpPayResultCallback upPayResultCallBack;

    /**
     * Passed to verifySign as its mode argument when a successful result carries result_data.
     */
    public final String UPMode = "00";

    public String orderId;

    // 未实现，始终返回0
    int startpay(final Activity activity, String tn, int serverType) {
        return 0;
    }

    // 未做验签，始终返回true
    private boolean verifySign(String data, String signature, String spn,
                               String sn) {
        return true;
    }

    private ProgressDialog progressDialog = null;

    private String transactionNumber;

    // 进行支付订单的交易流水号。

    public void doStartUnionPayPlugin(String tn, String mode,
                                      String currentOrderId, String currentTN,
                                      UpPayResultCallback upPayResultCallBack) {
        // The callback and order id go into fields because the outcome arrives later in
        // onActivityResult, which reads both.
        this.upPayResultCallBack = upPayResultCallBack;
        orderId = currentOrderId;
        transactionNumber = currentTN;
        // Closes any progress dialog opened by clickListener before control passes to the plugin.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!CommonUtil.isEmpty(tn)) {
            // 如果tn不为空，就启动支付插件
            UPPayAssistEx.startPay(this, null, null, tn, mode);
        } else {
            // With an empty tn only a toast is shown, and no callback method is called.
            CommonUtil.showToast(BaseUPPayActivity.this, "交易流水号为空无法进行支付!");
        }
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        // A null Intent returns without calling the callback. Neither request code i nor result
        // code i1 is checked, so any returned Intent is read as a plugin result.
        if (intent == null) {
            return;
        }
        String str = "";
        /*************************************************
         * 步骤3：处理银联手机支付控件返回的支付结果
         ************************************************/
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        str = intent.getExtras().getString("pay_result");
        // The raw result string is written to qk_api_log.txt before any branching.
        LogUtil.writeToFile("银联:pay_result:" + str,
                AppPaths.Logs.logDir, "qk_api_log.txt");
        // Matching ignores case, and a value other than success, fail or cancel calls no callback.
        if (str.equalsIgnoreCase("success")) {
            // result_data is optional, and onSuccess still fires when it is absent.
            if (intent.hasExtra("result_data")) {
                String result = intent.getExtras().getString("result_data");
                try {
                    org.json.JSONObject resultJson = new org.json.JSONObject(
                            result);
                    // The JSON must hold both sign and data, or getString throws a JSONException.
                    // That exception is caught silently, which skips the log line below but not
                    // onSuccess.
                    resultJson.put("order_id", orderId);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    String js = resultJson.toString();
                    LogUtil.writeToFile("银联:result_data:" + js, AppPaths.Logs.logDir,
                            "qk_api_log.txt");
                    verifySign(dataOrg, sign, UPMode,
                            js);
                } catch (JSONException e) {
                }
            }

            // 交易结果成功回调
            if (upPayResultCallBack != null) {
                upPayResultCallBack.onSuccess();
            }
        } else if (str.equalsIgnoreCase("fail")) {
            // 交易结果失败回调
            if (upPayResultCallBack != null) {
                // The plugin result carries no error code, so 0 is always passed.
                upPayResultCallBack.onFail(0);
            }

        } else if (str.equalsIgnoreCase("cancel")) {
            // 交易结果取消回调
            if (upPayResultCallBack != null) {
                upPayResultCallBack.onCancel();
            }
        }

    }

    /**
     * Stores the clicked view's tag in viewTag, which must be an Integer for the cast to succeed.
     * It then shows an indeterminate dialog that doStartUnionPayPlugin dismisses.
     */
    private final View.OnClickListener clickListener = view -> {
        Log.e(LOG_TAG, " " + view.getTag());
        viewTag = (int) view.getTag();

        progressDialog = ProgressDialog.show(BaseUPPayActivity.this, "",
                "正在努力的获取tn中,请稍候...", true);
    };

    public static final String LOG_TAG = "PayDemo";

    /**
     * Receives the outcome of one plugin run: one method per recognised result, and none when the
     * Intent is null or pay_result is unrecognised.
     */
    public interface UpPayResultCallback {

        void onSuccess();

        void onFail(int fail_errcode);

        void onCancel();

    }
}
