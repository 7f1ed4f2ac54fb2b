/*
 * Shows the outcome of a batch transfer and keeps asking the server until the result is final or
 * the screen is left. initData reads the per-recipient amount, batch id, selected contacts and
 * transfer type from the launching intent, builds a list footer for the amounts, and sends the
 * first query when a batch id exists. Each response is sorted by recipient status (0 in progress,
 * 1 succeeded, 2 failed). Pending results and server errors restart a four-second CountDownTimer
 * whose finish sends the next query, while final results cancel it. show sets the icon, text and
 * visibility, and refreshSelectedAmounts lists the contacts that succeeded with their amounts.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.qk365.qkpay.adapter.TransferResultAdapter;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.pay.AppPaths;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferOperationalStateActivity extends QkActivity {
    protected ImageView ivResult;
    protected TextView tvResult;

    private LinearLayout transferOpLayout;
    protected TextView tvExplain;
    private RelativeLayout singleTransferLayout;
    protected Context mContext;
    private RelativeLayout singleRowLayout, amountLayout;
    private List<TransferContact> queryResults;//查询到的转账结果
    private List<TransferContact> selectList;//选中的转账用户
    private double transferMoney = 0;// 每个用户的转账金额
    /**
     * Holds 1 for exactly one selected contact, 2 for any larger number, and 0 when the list is
     * missing or empty, so it works as a mode flag rather than a true count.
     */
    private int selectedCount;//选中了几个用户
    /**
     * Stays null when the intent has no extras and is -1 when the key is absent. Only the value 0
     * changes the layout, by hiding the amount rows.
     */
    private Integer transferType;
    private String batchId;
    private String authToken;
    private ListView transferListView;
    private TransferResultAdapter contactAdapter;
    private TextView singleMoneyView, totalMoneyView;
    private DecimalFormat moneyFormat;
    /**
     * Set in onDestroy so that a network callback arriving after the activity is gone returns
     * before touching any view.
     */
    private boolean destroyed;

    /**
     * Used only as a four-second delay. onTick does nothing, and onFinish sends the next status
     * query, which gives the polling loop.
     */
    CountDownTimer timer = new CountDownTimer(4 * 1000, 1000) {
        @Override
        public void onTick(long arg0) {

        }

        @Override
        public void onFinish() {
            queryTransferStatus();
        }
    };
    protected TopbarView bar;

    @Override
    public void initViews() {
        bar = (TopbarView) findViewById(R.id.tbv_top);
        ivResult = (ImageView) findViewById(R.id.iv_result);
        tvResult = (TextView) findViewById(R.id.tv_result);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        transferOpLayout = (LinearLayout) findViewById(R.id.ll_transfer_op);
        transferListView = (ListView) findViewById(R.id.transfer_lv);
    }

    @Override
    public void initData() {
        mContext = this;
        queryResults = new ArrayList<TransferContact>();
        selectList = new ArrayList<TransferContact>();
        bar.setTopbarTitle("我要转账");
        // Formats with exactly two decimals and half-up rounding, so 123.4 prints as "123.40".
        moneyFormat  = new DecimalFormat("0.00");
        moneyFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Read once here and sent as the Authorization header on every status query.
        authToken = PrefsStore.getString2("USER_INFO", mContext, "token");
        if(getIntent() != null){
            // Defaults to 0 when the extra is missing, so every displayed amount would then be
            // 0.00.
            transferMoney = getIntent().getDoubleExtra("transfer_money",0);
            batchId = getIntent().getStringExtra("transfer_batchId");
        }


        // Inflated with the ListView as parent but not attached, so it gets list layout params.
        // addFooterView is then called before setAdapter, which older Android versions require.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_transfer_bottom, transferListView,false);
        singleTransferLayout = (RelativeLayout)view.findViewById(R.id.sing_tranfer_rl);
        singleMoneyView = (TextView)view.findViewById(R.id.singleMoney);
        totalMoneyView = (TextView)view.findViewById(R.id.totalMoney);
        singleRowLayout =(RelativeLayout)view.findViewById(R.id.single_re);
        amountLayout = (RelativeLayout)view.findViewById(R.id.transfer_amount);
        transferListView.addFooterView(view);

        view = LayoutInflater.from(mContext).inflate(R.layout.layout_transfer_top, transferListView,false);

        contactAdapter = new TransferResultAdapter(mContext, selectList);
        transferListView.setAdapter(contactAdapter);
        // INVISIBLE rather than GONE, so the area keeps its space until show makes it visible for
        // success or processing.
        transferOpLayout.setVisibility(View.INVISIBLE);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // Reassigns selectList after the adapter was built with the earlier empty list. What
            // the list displays later comes from updateData in refreshSelectedAmounts.
            selectList = (ArrayList<TransferContact>) bundle.getSerializable("select_list");
            transferType = bundle.getInt("transfer_type", -1);
            if (selectList != null && selectList.size() > 0) {
                if (selectList.size() > 1) {
                    selectedCount = 2;
                } else if (selectList.size() == 1) {
                    selectedCount = 1;
                }
            }
        }
        if(transferType != null && transferType == 0){//隐藏金额布局
            singleRowLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        }

        // With no batch id, no query is sent and the timer never starts, so the screen keeps its
        // initial state.
        if (!CommonUtil.isEmpty(batchId)) {
            queryTransferStatus();
        }
    }

    /**
     * Type codes: 1 all succeeded, 4 partly succeeded, 5 processing with some successes, 3
     * waiting, and any other value is failure. clearAnimation runs first so that a spinner started
     * by an earlier poll stops when a final icon replaces it.
     */
    private void show(int type) {
        ivResult.clearAnimation();
        if (type == 1) {//成功
            ivResult.setImageResource(R.drawable.success);
            tvResult.setText("转账成功!");
            transferOpLayout.setVisibility(View.VISIBLE);
        } else if (type == 4) {//部分成功
            ivResult.setImageResource(R.drawable.success);
            tvResult.setText("部分成功!");
            transferOpLayout.setVisibility(View.VISIBLE);
        }else if(type == 5){//处理中
            transferOpLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ivResult.setImageResource(R.drawable.loading_gf);
            rotateView(ivResult);
            tvResult.setText("转账处理中!");
        }else if (type == 3) {
            transferOpLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ivResult.setLayoutParams(layoutParams);
            ivResult.setImageResource(R.drawable.loading_gf);
            rotateView(ivResult);
            tvResult.setText("请等待!");
        } else {//失败
            ivResult.setImageResource(R.drawable.fail);
            tvResult.setText("转账失败!");
            transferOpLayout.setVisibility(View.GONE);
        }

        // Only a partial success shows the failure explanation. Every other type hides it,
        // including the processing states.
        if(type == 4){
            showFailureExplain();
        }else{
            tvExplain.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tranfer_operationstate;
    }

    /**
     * Linear search that returns the first contact with the given uid, or null for a null list, an
     * empty list or no match.
     */
    private TransferContact findContactByUid(List<TransferContact> list, int uid) {
        if (list != null && list.size() > 0) {
            for (TransferContact contact : list) {
                if (contact.getUid() == uid) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * 刷新转账成功的用户及金额
     */
    private void refreshSelectedAmounts() {
        // Collects the selected contacts whose uid appears with status 1 in the latest query. A
        // successful result with no matching selected contact is skipped, and the success status
        // is copied onto the selected contact object.
        List<TransferContact> sucContactList = new ArrayList<TransferContact>();
        if (queryResults != null && queryResults.size() > 0) {
            for (TransferContact contact : queryResults) {
                if (contact.getStatus() == 1) {
                    int uid = contact.getUid();
                    TransferContact selectContact = findContactByUid(selectList, uid);
                    if (selectContact != null) {
                        selectContact.setStatus(contact.getStatus());
                        sucContactList.add(selectContact);
                    }
                }
            }
        }
        // When nothing has succeeded, the adapter and the amount texts keep their previous
        // content.
        if (sucContactList != null && sucContactList.size() > 0) {
            contactAdapter.updateData(mContext, sucContactList);
            // The total is the per-recipient amount times the number of successes, so 5000 with 3
            // successes gives 15000, shown as 150.00 after dividing by 100.
            double totalMoney = transferMoney * sucContactList.size();
            // With one recipient the per-recipient row is hidden and the total equals that single
            // amount, so 12345 is shown as 123.45.
            if (selectedCount == 1) {
                singleTransferLayout.setVisibility(View.GONE);
                String total = moneyFormat.format(transferMoney/100);
                totalMoneyView.setText(Html.fromHtml(getColorString(total)));
            } else if (selectedCount == 2) {
                String single = moneyFormat.format(transferMoney/100);
                singleMoneyView.setText(Html.fromHtml(getColorString(single)));
                String total = moneyFormat.format(totalMoney/100);
                totalMoneyView.setText(Html.fromHtml(getColorString(total)));
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts the status-2 entries and, when there is at least one, shows that count in red in the
     * insufficient-funds message. Otherwise the explanation is hidden.
     */
    private void showFailureExplain() {
        List<TransferContact> failList = new ArrayList<TransferContact>();
        if (queryResults != null && queryResults.size() > 0) {
            for (TransferContact contact : queryResults) {
                if (contact.getStatus() == 2) {
                    failList.add(contact);
                }
            }
        }
        if (failList != null && failList.size() > 0) {
            tvExplain.setVisibility(View.VISIBLE);
            tvExplain.setText(Html.fromHtml("由于资金不足,还有<font color='red'>" + failList.size() + "</font>转账失败!"));
        } else {
            tvExplain.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true when at least one element has the given status. A null or empty list returns
     * false.
     */
    private boolean hasContactWithStatus(List<TransferContact> list, int status) {
        List<TransferContact> contactList = new ArrayList<TransferContact>();
        if (list != null && list.size() > 0) {
            for (TransferContact contact : list) {
                if (contact.getStatus() == status) {
                    contactList.add(contact);
                }
            }
        }
        return contactList != null && contactList.size() > 0;
    }

    private void queryTransferStatus() {
        // When the network is unavailable, no request is sent and the timer is not restarted, so
        // polling stops at that point.
        if (CommonUtil.isNetworkAvailable(mContext)) {
            String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/FundsTransferQuery";
            RequestSender requestSender = new RequestSender(mContext);
            HashMap<String, Object> querys = new HashMap<String, Object>();
            querys.put("BatchId", batchId);
            HashMap<String, Object> headers = new HashMap<String, Object>();
            headers.put("Host", "");
            headers.put("Authorization", authToken);
            headers.put("Content-Type", "application/json");
            // Posts the batch id and logs the exchange to qk_api_log.txt under the app log
            // directory. The callback below drives all further state changes.
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, querys, headers, new ResponseCallback() {

                @Override
                public void onResult(ResponseResult responseResult) {
                    if (destroyed) {
                        return;
                    }
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        // The response data is parsed as a map, and its Items entry is then parsed
                        // again as the per-recipient result list.
                        HashMap<String, Object> map = JSON.parseObject(responseResult.data, HashMap.class);
                        List<TransferContact> queryResultList = JSON.parseArray(map.get("Items").toString(), TransferContact.class);
                        queryResults = queryResultList;
                        // An empty item list means the server has no results yet. show(3) displays
                        // the spinner, its "please wait" text is replaced with the processing
                        // text, and the query is scheduled again.
                        if(null != queryResults && queryResults.size() == 0){
                            show(3);
                            tvResult.setText("转账处理中!");
                            timer.start();
                            return;
                        }
                        // Any status 0 keeps polling: with at least one success the amounts are
                        // refreshed and type 5 is shown, otherwise type 3.
                        if (hasContactWithStatus(queryResultList, 0)) {
                            if(hasContactWithStatus(queryResultList, 1)){//有转账中也有成功
                                refreshSelectedAmounts();
                                show(5);
                                timer.start();
                            }else {
                                show(3);
                                timer.start();
                            }
                        } else {//没有转账中的时候
                            // These three independent checks cover mixed, all-success and
                            // all-failure results. If no item has status 1 or 2, none of them
                            // matches, nothing changes and the timer is not restarted.
                            if(hasContactWithStatus(queryResultList, 2) && hasContactWithStatus(queryResultList, 1)){//有失败有成功显示部分成功
                                refreshSelectedAmounts();
                                show(4);
                                timer.cancel();
                            }
                            if(!hasContactWithStatus(queryResultList, 2) && hasContactWithStatus(queryResultList, 1)){//全成功
                                refreshSelectedAmounts();
                                show(1);
                                timer.cancel();
                            }
                            if(hasContactWithStatus(queryResultList, 2) && !hasContactWithStatus(queryResultList, 1)){
                                show(2);
                                timer.cancel();
                            }
                        }
                    } else {
                        // A non-success code shows the server message as a toast and retries after
                        // four seconds.
                        CommonUtil.showToast(mContext, responseResult.message);
                        timer.start();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set and the timer cancelled here, so no further query is scheduled and
        // pending callbacks return early.
        destroyed = true;
        timer.cancel();
    }

    @Override
    public void addListeners() {
        super.addListeners();
        bar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void rightButtonClick() {

            }

            @Override
            public void leftButtonClick() {
                backToMain();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and removes the activities above it. This
     * activity is then finished, so the back button and the top bar's left button never return to
     * the transfer form.
     */
    private void backToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void rotateView(ImageView imgView) {
        // Loads the rotate animation and applies a linear interpolator so the loading icon spins
        // at a constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            imgView.startAnimation(operatingAnim);
        }
    }

    /**
     * Wraps the formatted amount in an orange font tag followed by the yuan sign, so "123.45"
     * becomes an HTML snippet for Html.fromHtml.
     */
    public String getColorString(String money){
        return "<font color='#FD6A1D'>"+money+"</font>"+"元";
    }
}
