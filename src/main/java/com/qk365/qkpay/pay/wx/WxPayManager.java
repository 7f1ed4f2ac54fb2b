/*
 * Wraps the WeChat SDK to start an in-app payment and pass its result back. The first getInstance
 * call creates the single instance and registers that call's app id; later calls return the same
 * object whatever they pass. pay stores the callback, checks that WeChat can pay and that the JSON
 * holds seven required fields, and then sends a PayReq. onPayResult, called later with the SDK's
 * code, reports to the stored callback and then clears it. The failure codes used are 1 when
 * WeChat is unavailable, 2 for bad parameters and 3 for a payment error.
 */
package com.qk365.qkpay.pay.wx;

import android.content.Context;
import android.text.TextUtils;

import com.qk.applibrary.util.LogUtil;
import com.qk365.qkpay.pay.AppPaths;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wechat pay manager.
 */
public class WxPayManager {

    private IWXAPI api;

    private static WxPayManager instance;

    private PayCallback callback;
    private String payParams;

    private WxPayManager(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public static WxPayManager getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new WxPayManager(context, appId);
        }

        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    /*
     * Launch the pay request.
     */
    public void pay(String param, PayCallback callback) {
        // These are stored before any check, so a new pay replaces the callback of any earlier pay
        // that has not yet received a result.
        this.payParams = param;
        this.callback = callback;

        if (!isWxAvailable()) {
            if (this.callback != null) {
                this.callback.onFailure(1);
            }

            return;
        }

        JSONObject json;
        try {
            json = new JSONObject(this.payParams);
        } catch (JSONException e) {
            e.printStackTrace();

            if (this.callback != null) {
                this.callback.onFailure(2);
            }

            return;
        }

        // optString returns "" for a missing key, so a missing field and an empty field are both
        // rejected with failure code 2.
        if (json == null || TextUtils.isEmpty(json.optString("appid"))
                || TextUtils.isEmpty(json.optString("partnerid"))
                || TextUtils.isEmpty(json.optString("prepayid"))
                || TextUtils.isEmpty(json.optString("package"))
                || TextUtils.isEmpty(json.optString("noncestr"))
                || TextUtils.isEmpty(json.optString("timestamp"))
                || TextUtils.isEmpty(json.optString("sign"))) {
            if (this.callback != null) {
                this.callback.onFailure(2);
            }

            return;
        }

        PayReq req = new PayReq();
        req.appId = json.optString("appid");
        req.partnerId = json.optString("partnerid");
        req.prepayId = json.optString("prepayid");
        req.packageValue = json.optString("package");
        req.nonceStr = json.optString("noncestr");
        req.timeStamp = json.optString("timestamp");
        req.sign = json.optString("sign");

        api.sendReq(req);
    }

    /**
     * Pay result callback.
     *
     * @param errorCode error code
     */
    public void onPayResult(int errorCode) {
        // A null callback means no pay is pending or its result was already delivered, so the code
        // is ignored.
        if (callback == null) {
            return;
        }

        LogUtil.writeToFile("微信支付结果开始中转." + errorCode, AppPaths.Logs.logDir, "qk_api_log.txt");

        // 0 maps to onSuccess, -2 maps to onCancel, and -1 or any other value maps to
        // onFailure(3).
        if (errorCode == 0) {
            callback.onSuccess();
        } else if (errorCode == -1) {
            callback.onFailure(3);
        } else if (errorCode == -2) {
            callback.onCancel();
        } else {
            callback.onFailure(3);
        }

        // Clearing the callback ensures each pay gets at most one result through this method.
        callback = null;
    }

    /**
     * Both checks must pass: WeChat must be installed and report an SDK level at or above the
     * fixed minimum.
     */
    private boolean isWxAvailable() {
        // 微信已安装且其SDK版本支持支付
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
    }

    public interface PayCallback {
        void onSuccess();

        void onFailure(int errorCode);

        void onCancel();
    }
}
