/*
 * Lists points-redemption offers, each showing a cash amount and the points it costs. Tapping an
 * offer's button records it in `selectedItem` and opens a confirmation dialog. Confirming opens a
 * pay-password dialog; when the password is entered, a redeem request is posted with the stored
 * token. Both the password callback and the response handler read `selectedItem`, so they act on
 * whatever offer was tapped last. Taps and results are handled only when the host is
 * IntegralExchangeActivity, which shows the outcome or, on password errors, an alert offering
 * re-entry or password reset.
 */
package com.qk365.qkpay.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.IntegralExchangeActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.PasswordOperationalStateActivity;
import com.qk365.qkpay.activity.SetPayPasswordStepOneActivity;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.IntegralItem;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;

import java.util.HashMap;
import java.util.List;

public class IntegralExchangeAdapter extends BaseAdapter {
    private Activity activity;
    private List<IntegralItem> items;
    /**
     * The password dialog currently shown, if any; it is set to null after finishing or
     * cancelling.
     */
    private PayPasswordDialog payPasswordDialog;
    /**
     * Set on each tap and read later by onPayFinish and the redeem response, so the latest tap
     * wins.
     */
    private IntegralItem selectedItem;

    public IntegralExchangeAdapter(Activity activity,List<IntegralItem> items){
        this.activity = activity;
        this.items = items;
    }

    public void setSelectedItem(IntegralItem selectedItem){
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        // Needs a non-null items list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0; rows read their item straight from items by
        // position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IntegralExchangeViewHolder holder;
        final IntegralItem item = items.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_integral_item,null);
            holder = new IntegralExchangeViewHolder();
            holder.moneyView = (TextView)convertView.findViewById(R.id.tv_money);
            holder.pointsView = (TextView)convertView.findViewById(R.id.tv_integral);
            holder.exchangeButton = (Button)convertView.findViewById(R.id.btn_exchange);
            convertView.setTag(holder);
        }else{
            holder = (IntegralExchangeViewHolder)convertView.getTag();
        }

        if(item.getMoney() != null){
            // Money is a numeric string divided by 100 with integer division: "1050" shows 10 and
            // the remainder is dropped; non-numeric text throws NumberFormatException.
            int yuan = Integer.valueOf(item.getMoney()) / 100;
            holder.moneyView.setText(yuan+"");
        }
        holder.pointsView.setText(item.getPoints());

        // Re-attached on every bind, so a recycled row's button acts on the item now at its
        // position.
        holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity instanceof IntegralExchangeActivity){
                    int visibility = ((IntegralExchangeActivity) activity).getRlExchangeResultVisibility();
                    // Taps are ignored unless the activity reports its result layout as GONE.
                    if(visibility == View.GONE) {
                        setSelectedItem(item);
                        showExchangeDialog(selectedItem);
                    }
                }

            }
        });


        return convertView;
    }

    /**
     * Builds the confirm dialog for one offer; its views come from the inflated contentView, which
     * the dialog displays.
     */
    private void showExchangeDialog(IntegralItem item){
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_integral_exchange_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(contentView);

        final AlertDialog dialog = builder.show();
        ImageView dismissView = (ImageView)contentView.findViewById(R.id.iv_dismiss);
        TextView rmbView = (TextView)contentView.findViewById(R.id.tv_rmb);
        TextView integralView = (TextView)contentView.findViewById(R.id.tv_integral);
        Button exchangeButton = (Button)contentView.findViewById(R.id.btn_exchange);
        if(item.getMoney() != null){
            int money = Integer.valueOf(item.getMoney()) / 100;
            rmbView.setText("兑换："+money+"元");
        }
        integralView.setText("消耗积分："+item.getPoints());

        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A fresh password dialog is built for each confirmation, using a new password
                // view.
                payPasswordDialog = new PayPasswordDialog(activity, createPasswordView());
                payPasswordDialog.show();
            }
        });


    }

    /**
     * Builds the password entry view whose callbacks close the dialog, run the exchange or open
     * password reset.
     */
    protected View createPasswordView() {
        PayPasswordView view = PayPasswordView.getInstance("", activity, new PayPasswordView.OnPayListener() {
            @Override
            public void onPayFinish(String pwd) {
                if (payPasswordDialog != null) {
                    payPasswordDialog.dismiss();
                }
                // Cleared so the next confirmation or retry starts from no dialog.
                payPasswordDialog = null;
                // Uses the item stored at tap time, not anything passed into this callback.
                if(selectedItem != null){
                    exchange(selectedItem.getItemId(),pwd);
                }
            }

            @Override
            public void onCancelPay() {
                if (payPasswordDialog != null) {
                    payPasswordDialog.dismiss();
                }
                payPasswordDialog = null;
            }

            @Override
            public void onForgotPassword() {
                Intent intent = new Intent(activity, SetPayPasswordStepOneActivity.class);
                // Static return target, set so the password-reset flow knows to come back to the
                // exchange screen.
                PasswordOperationalStateActivity.returnActivity = IntegralExchangeActivity.class;
                activity.startActivity(intent);
            }

        });
        return view.getView();
    }

    /**
     * 调用接口完成积分兑换
     * @param redeemItemId 兑换项id
     * @param pwd 支付密码
     */
    private void exchange(String redeemItemId,String pwd){
        // With no network the call returns silently and no dialog or message is shown.
        if (!CommonUtil.isNetworkAvailable(activity)) {
            return;
        }
        String path = ServerConfig.getInstance().getApiUrl() + ApiPaths.redeemPath;
        RequestSender sender = new RequestSender(activity);
        HashMap<String, Object> headers = new HashMap<String, Object>();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token saved under "USER_INFO"/"token" goes into the Authorization header.
        String token = PrefsStore.getString2("USER_INFO", activity, "token");
        headers.put("Host", "");
        headers.put("Authorization", token);
        headers.put("Content-Type", "application/json");
        params.put("RedeemItemId", redeemItemId);
        params.put("Password",pwd);
        // The request passes the log directory and the file name qk_api_log.txt alongside the URL,
        // body and headers.
        sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", path, params, headers, new ResponseCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (result.code == ResponseResult.SUCESS_CODE) {
                    if(activity instanceof IntegralExchangeActivity){
                        StringBuilder builder = new StringBuilder();
                        builder.append("成功兑换");
                        // For money "5000" the message reads "成功兑换50元现金！"; with no money it reads
                        // "成功兑换元现金！".
                        if(selectedItem.getMoney() != null){
                            int money = Integer.valueOf(selectedItem.getMoney()) / 100;
                            builder.append(money);
                        }
                        builder.append("元现金！");
                        ((IntegralExchangeActivity)activity).showIntegralExchangeResultGif(true,builder.toString());
                    }
                } else {
                    if(activity instanceof IntegralExchangeActivity){
                        // On a wrong password the alert offers re-entry, which opens a new
                        // password dialog, or reset, which returns to MainActivity.
                        if(result.code == ResponseResult.FAIL_PASSWORD){
                            new AlertDialog.Builder(activity)
                                    .setTitle("温馨提示")
                                    .setMessage(result.message)
                                    .setCancelable(false)
                                    .setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                                        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            payPasswordDialog = new PayPasswordDialog(activity,createPasswordView());
                                            payPasswordDialog.show();
                                        }
                                    }).setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity,SetPayPasswordStepOneActivity.class);
                                    PasswordOperationalStateActivity.returnActivity = MainActivity.class;
                                    activity.startActivity(intent);
                                }
                            }).show();

                        }else if(result.code == ResponseResult.FAIL_PASSWORD_THREE_TIME){
                            new AlertDialog.Builder(activity)
                                    .setTitle("温馨提示")
                                    .setMessage(result.message)
                                    .setCancelable(false)
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setPositiveButton("忘记密码", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity,SetPayPasswordStepOneActivity.class);
                                    PasswordOperationalStateActivity.returnActivity = MainActivity.class;
                                    activity.startActivity(intent);
                                }
                            }).show();

                        }else{
                            ((IntegralExchangeActivity)activity).showIntegralExchangeResultGif(false,result.message);
                        }
                    }
                }
            }
        });
    }


    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    class IntegralExchangeViewHolder{
        TextView moneyView;
        TextView pointsView;
        Button exchangeButton;
    }
}
