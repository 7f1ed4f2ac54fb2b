/*
 * Pays through the UnionPay control: pay2 parses the server JSON for the transaction number and
 * order id and passes the number to startPay, which subclasses override to launch other flows. The
 * host must forward its onActivityResult here, where the pay_result extra is matched without
 * regard to case. Success, fail and cancel each call the matching listener method, and any other
 * value calls none. On success the stored order id is added to the returned result_data before it
 * is logged and handed to verifySign.
 */
package com.qk365.qkpay.activity.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk365.qkpay.R;
import com.qk365.qkpay.entity.UPPayEntity;
import com.qk365.qkpay.pay.AppPaths;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayPayment extends BasePaymentItem {
    public final String channelCode = "00";
    private ProgressDialog progressDialog = null;
    private String orderId;

    public UnionPayPayment(Activity activity, PayResultListener resultListener) {
        super(activity, resultListener);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_uppay;
    }

    @Override
    public String getPayType() {
        return "7";
    }

    @Override
    public void pay2(String paramsJSON) {
        UPPayEntity payEntity = JSON.parseObject(paramsJSON, UPPayEntity.class);
        String tn = payEntity.getResult();
        // Overwritten by every pay2 call, so a later result is tied to the most recent order.
        orderId = payEntity.getOrderId();
        // Any progress dialog still showing is closed before the control takes over.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 如果tn为空,无法和银联服务器建立连接
        if (!CommonUtil.isEmpty(tn)) {
            // With an empty number only a toast is shown and no listener callback fires.
            startPay(tn);
        } else {
            CommonUtil.showToast(getActivity(), "\u4ea4\u6613\u6d41\u6c34\u53f7\u4e3a\u7a7a\u65e0\u6cd5\u8fdb\u884c\u652f\u4ed8!");
        }
    }

    public String getOrderId() {

        return orderId;
    }


    /**
     * 发起启动支付控件请求
     *
     * @param tn
     */
    protected void startPay(String tn) {
        // 发送到银联进行支付
        /*************************************************
         * 步骤2：通过银联工具类启动支付插件
         ************************************************/
        UPPayAssistEx.startPay(getActivity(), null, null, tn, channelCode);
    }

    /**
     * 处理银联手机支付控件返回的支付结果
     *
     * @param
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent or a missing pay_result string ends here without any callback.
        if (data == null) {
            return;
        }
        /*************************************************
         * 步骤3：处理银联手机支付控件返回的支付结果
         ************************************************/
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        if (str == null)
            return;
        LogUtil.writeToFile("\u94f6\u8054:pay_result:" + str, AppPaths.Logs.logDir, "qk_api_log.txt");
        if (str.equalsIgnoreCase("success")) {
            // Success is reported whether or not result_data is present or parses; the parsed data
            // only feeds logging and verifySign.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    resultJson.put("order_id", orderId);
                    // getString throws if sign or data is absent, which skips the logging and the
                    // check but not the success callback.
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    String result_data = resultJson.toString();
                    LogUtil.writeToFile("\u94f6\u8054:result_data:" + result_data, AppPaths.Logs.logDir, "qk_api_log.txt");
                    verifySign(dataOrg, sign, channelCode, result_data);
                } catch (JSONException e) {
                }
            }
            onPaySuccess();
        } else if (str.equalsIgnoreCase("fail")) {
            onPayError();

        } else if (str.equalsIgnoreCase("cancel")) {
            onPayCancel();
        }
    }

    /**
     * @param dataOrg                  银联返回的data数据
     * @param sign                     银联返回的验签字段
     * @param intChannelCode           渠道代码
     * @param finalPlusResultDataToMap 加入订单号后的result_data字符串
     * @return
     */
    private boolean verifySign(String dataOrg, String sign, String intChannelCode,
                               String finalPlusResultDataToMap) {
        return true;
    }

}
