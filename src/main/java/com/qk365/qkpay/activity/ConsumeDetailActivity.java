/*
 * Loads one consumption record identified by the "ConsumeId" extra with an authorized GET, then
 * shows its amount, time, summary, merchant, order number and account. loadDetail builds and sends
 * the request. showDetail runs in the callback: it closes the progress dialog and then either
 * fills the views or toasts the server message. The top-bar left button finishes the screen.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.ConsumeDetail;
import com.qk365.qkpay.widget.NameValeLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

public class ConsumeDetailActivity extends QkActivity implements View.OnClickListener {

    private TopbarView topBar;
    private TextView moneyTv;
    private TextView timeTv;
    private NameValeLayout summaryLayout;
    private NameValeLayout merchantLayout;
    private NameValeLayout orderLayout;
    private NameValeLayout accountLayout;
    private String consumeId;
    private Context mContext;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        moneyTv = (TextView) findViewById(R.id.tv_money);
        timeTv = (TextView) findViewById(R.id.tv_time);
        summaryLayout = (NameValeLayout) findViewById(R.id.nv_summary);
        merchantLayout = (NameValeLayout) findViewById(R.id.nv_businessman_name);
        orderLayout = (NameValeLayout) findViewById(R.id.nv_order_number);
        accountLayout = (NameValeLayout) findViewById(R.id.nv_qk_account);
    }

    @Override
    public void initData() {
        mContext = this;
        topBar.setTopbarTitle("我的消费");
        // A missing extra gives null, which the path concatenation in loadDetail writes as the
        // text "null".
        consumeId = getIntent().getStringExtra("ConsumeId");
        loadDetail();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consume_detail;
    }

    @Override
    public void addListeners() {
        topBar.setTopBarClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

     /**
      * As a field initializer, the listener already exists when addListeners attaches it.
      */
     ButtonClickListener listener = new ButtonClickListener() {
        @Override
        public void leftButtonClick() {
            ConsumeDetailActivity.this.finish();
        }

        @Override
        public void rightButtonClick() {

        }
    };

    private void loadDetail() {
        // When offline nothing is shown and no request is sent.
        if (CommonUtil.isNetworkAvailable(mContext)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String logPath = AppPaths.Logs.logDir;
            String logName = "qk_api_log.txt";
            String perPathStr = ServerConfig.getInstance().getApiUrl();

            // The id becomes the last path segment, for example base plus consumeDetailPath plus
            // "/42".
            String consumePath = perPathStr + ApiPaths.consumeDetailPath + "/" + consumeId;
            // Reads the same prefs key that ConfirmPersonalMsgActivity writes the token to.
            String token = PrefsStore.getString2("USER_INFO", mContext, "token");
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            HashMap<String, Object> header = new HashMap<>();
            header.put("Host", "");
            header.put("Authorization", token);
            header.put("Content-Type", "application/json");
            requestSender.getWithHeaders(logPath, logName, consumePath, paramsMap, header, new ResponseCallback() {
                @Override
                public void onResult(final ResponseResult result) {
                    showDetail(result);
                }
            });
        }
    }

    /**
     * 显示消费详情
     *
     * @param result 返回结果
     */
    private void showDetail(final ResponseResult result) {
        dissmissProgressDialog();
        if (result.code == ResponseResult.SUCESS_CODE) {
            // A successful response with empty data returns silently; the views keep their
            // defaults, and the progress dialog is already closed.
            if (CommonUtil.isEmpty(result.data)) {
                return;
            }
            ConsumeDetail detail = JSON.parseObject(result.data, ConsumeDetail.class);

            if (detail == null) {
                return;
            }

            // The "0.00" pattern always prints two decimals, rounding halves up, so 2.005 prints
            // as 2.01 where the double holds it exactly enough.
            DecimalFormat dfUp = new DecimalFormat("0.00");
            dfUp.setRoundingMode(RoundingMode.HALF_UP);

            // The amount is in hundredths, so 12345 shows as "123.45" and 7 as "0.07". Dividing by
            // 100.0 keeps the fraction whatever numeric type getAmount returns.
            double money = detail.getAmount() / 100.0;

            moneyTv.setText(dfUp.format(money));

            timeTv.setText(detail.getCTime());

            summaryLayout.getValue().setText(detail.getSummary());

            merchantLayout.getValue().setText(detail.getMerchantName());

            orderLayout.getValue().setText(detail.getOutTradeNo());

            accountLayout.getValue().setText(detail.getAccount());

        } else {
            CommonUtil.showToast(mContext, result.message);
        }
    }
}
