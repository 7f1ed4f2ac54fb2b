/*
 * Receives WeChat SDK callbacks after a payment, shows a success or failure image, writes each
 * request and response to a log file and passes the pay result code on to WxPayManager. onCreate
 * inflates the result layout, builds an IWXAPI and hands the launching intent to the SDK, which
 * calls back onReq or onResp on this activity. onNewIntent does the same for intents delivered to
 * an activity that is already running. If WxPayManager.getInstance returns null in onCreate, the
 * activity finishes at once.
 */
package com.qk365.qkpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.wx.WxPayManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * SDK handle created in onCreate; its handleIntent dispatches an intent to onReq or onResp of
     * the handler passed in, here this activity.
     */
    private IWXAPI api;
    private ImageView imageView;
    private TopbarView topbar;
    private TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawcash_finish);
        // onResp writes to these views, so they are looked up before any handleIntent call hands
        // the intent to the SDK.
        imageView = (ImageView) findViewById(R.id.iv_result);
        topbar = (TopbarView) findViewById(R.id.tbv_top);
        resultText = (TextView) findViewById(R.id.tv_result);
        api = WXAPIFactory.createWXAPI(this, "");
        api.handleIntent(getIntent(), this);
        topbar.setTopbarTitle("");
        topbar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {

            }
        });


        // When getInstance returns null the activity closes instead of waiting for a result.
        if (WxPayManager.getInstance(this, "") != null) {
            WxPayManager.getInstance(WXPayEntryActivity.this, "").getApi().handleIntent(getIntent(), WXPayEntryActivity.this);
        } else {
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the one that
        // first launched the activity.
        setIntent(intent);

        if (WxPayManager.getInstance(WXPayEntryActivity.this, "") != null) {
            WxPayManager.getInstance(WXPayEntryActivity.this, "").getApi().handleIntent(intent, WXPayEntryActivity.this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.writeToFile("" + req.toString(), AppPaths.Logs.logDir, "");
    }

    @Override
    public void onResp(BaseResp resp) {
        // In the SDK's codes 0 is success, -1 a general error and -2 a user cancel; any other code
        // leaves the image and text as the layout defines them.
        if (resp.errCode == 0) {
            imageView.setImageResource(R.drawable.success);
            resultText.setText("");
        } else if (resp.errCode == -1) {
            imageView.setImageResource(R.drawable.fail);
            resultText.setText("");
        } else if (resp.errCode == -2) {
            imageView.setImageResource(R.drawable.fail);
            resultText.setText("");
        }
        LogUtil.writeToFile("" + resp.errCode + resp.errStr + "" + resp.getType(), AppPaths.Logs.logDir, "");
        // 5: WeChat pay response type
        if (resp.getType() == 5) {
            //微信支付返回时，关闭页面
            if (WxPayManager.getInstance(this, "") != null) {
                // The result is forwarded and the page closed only when a manager instance exists;
                // otherwise the activity stays on the result screen.
                WxPayManager.getInstance(WXPayEntryActivity.this, "").onPayResult(resp.errCode);
                finish();
            }
        }
    }
}
