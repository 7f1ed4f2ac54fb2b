/*
 * Shows the details of one paying order, named by the PayOrderId extra. initData resolves the auth
 * token and starts loadOrderDetail. That method sends an authorized GET, and its callback hands
 * the response to bindOrderDetail, which parses an OrderDetail and fills the text views. The
 * amount is shown as the server value divided by 100, with two decimals. The top bar's left button
 * closes the screen. showRegisterDialog offers a path into the card-opening flow.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.OrderDetail;
import com.qk365.qkpay.pay.AppPaths;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends QkActivity {
    protected TextView businessmanValueTv;
    protected TopbarView topBar;
    protected TextView consumeMoneyTv;
    protected TextView summaryValueTv;
    protected TextView orderNumberValueTv;
    protected TextView orderAccountValueTv;
    protected TextView accountMoneyTv;
    private String token;
    protected Context mContext;
    /**
     * Set only after a successful response; it stays null until then or after a failure.
     */
    private OrderDetail orderDetail;
    /**
     * Order amount after dividing the server's integer value by 100; for example, 12345 becomes
     * 123.45.
     */
    private double amount;
    /**
     * Balance from the same response, also divided by 100. It is stored here but not written to
     * any view in this class.
     */
    private double currentBalance;
    /**
     * Left top-bar button closes the screen. The right button does nothing.
     */
    ButtonClickListener listener = new ButtonClickListener() {
        @Override
        public void leftButtonClick() {
            finish();
        }

        @Override
        public void rightButtonClick() {

        }
    };

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.top_bar_rl);
        consumeMoneyTv = (TextView) findViewById(R.id.consume_money_tv);
        summaryValueTv = (TextView) findViewById(R.id.summary_value_tv);
        businessmanValueTv = (TextView) findViewById(R.id.businessman_value_tv);
        orderNumberValueTv = (TextView) findViewById(R.id.order_number_value_tv);
        orderAccountValueTv = (TextView) findViewById(R.id.qk_account_value_tv);

    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initData() {
        mContext=this;


        topBar.setTopbarTitle("订单详情");

        String orderId = getIntent().getStringExtra("PayOrderId");
        // A non-empty "Token" extra wins. If it is empty or absent, the login token stored under
        // USER_INFO is used instead.
        token = getIntent().getExtras().getString("Token","");
        if(CommonUtil.isEmpty(token)) {
            token =  PrefsStore.getString2("USER_INFO", mContext, "token");
        }
        // With a missing or empty order id, no request is made and the views keep their layout
        // defaults.
        if (!CommonUtil.isEmpty(orderId)) {
            loadOrderDetail(orderId,true);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void addListeners() {
        super.addListeners();
        topBar.setTopBarClickListener(listener);
    }

    /**
     * 显示注册开卡提示框
     */

    protected void showRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);

        final LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View layout = inflater.inflate(R.layout.layout_rigister_tip, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so only its two buttons close it.
        dialog.setCancelable(false);
        Button openCardButton = (Button) layout.findViewById(R.id.btn_open_card);
        Button laterButton = (Button) layout.findViewById(R.id.btn_later);

        openCardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens ConfirmPersonalMsgActivity first, then dismisses the dialog. "Later" only
                // dismisses it.
                Intent intent = new Intent(mContext, ConfirmPersonalMsgActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail(String orderId, boolean isDoing) {
        // Without network the method returns silently; no progress dialog is shown and no error
        // appears.
        if (CommonUtil.isNetworkAvailable(mContext)) {
            // isDoing decides only whether a progress dialog is shown. The one caller here passes
            // true.
            if (isDoing){
                showProgressDialog(null, "服务正在玩命加载中");
            }

            // The order id is appended as a path segment; for example, id "A1" gives the API base,
            // then the paying-order path, then "/A1".
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.payingOrderPath +"/"+ orderId;
            RequestSender requestSender = new RequestSender(mContext);
            Map<String, Object> userParmsMap = new HashMap<String, Object>();
            Map<String, Object> map = new HashMap<>();
            map.put("Host", "");
            map.put("Authorization", token);
            map.put("Content-Type", "application/json");
            // GET with an empty parameter map and the headers above, logged to qk_api_log.txt.
            requestSender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt",url,userParmsMap, map, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    bindOrderDetail(result);
                }
            });
        }
    }

    /**
     * 绑定订单详情
     */
    private void bindOrderDetail(ResponseResult result) {
        // Called on every response, so the progress dialog closes whether the request succeeded or
        // not.
        dissmissProgressDialog();
        if (result.code == ResponseResult.SUCESS_CODE) {
            // Subject, trade number, merchant and account all come from the nested paying-order
            // object of the parsed result.
            orderDetail = JSON.parseObject(result.data, OrderDetail.class);

            summaryValueTv.setText(orderDetail.getPayingOrder().getSubject());
            orderNumberValueTv.setText(orderDetail.getPayingOrder().getOutTradeNo());
            businessmanValueTv.setText(orderDetail.getPayingOrder().getMerchantName());
            orderAccountValueTv.setText(orderDetail.getPayingOrder().getAccount());

            // Always two decimals with half-up rounding; for example, 500 becomes "5.00" and 12345
            // becomes "123.45".
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);

            amount = orderDetail.getPayingOrder().getAmount() / 100d;
            currentBalance = orderDetail.getCurrentBalance() / 100d;
            consumeMoneyTv.setText(df.format(amount));
        } else {
            // On failure the server's message is shown as a toast and the views are left as they
            // were.
            CommonUtil.showToast(mContext, result.message);
        }
    }
}
