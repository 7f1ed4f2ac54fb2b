/*
 * Fetches the signed-in user's account component from the API and turns its TotalAmount, divided
 * by 100, into a two-decimal balance. The result goes to an optional text view, to the shared
 * preferences and to a BalanceListener. refreshBalance is the only entry point, and it needs the
 * two-argument constructor, because a null context makes it return at once. The response is
 * handled in a ResponseCallback, which first closes any progress dialog opened before the request.
 */
package com.qk365.qkpay.login;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.AccountComponent;
import com.qk365.qkpay.pay.AppPaths;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 账户余额加载器
 */
public class AccountBalanceLoader {

    private Context context;
    /**
     * Called only after a successful parse; may be null.
     */
    private BalanceListener listener;
    private AccountComponent account;
    /**
     * Written to only when non-null.
     */
    private TextView balanceView;

    public interface BalanceListener {
        void onBalanceLoaded(AccountComponent account);
    }

    public AccountBalanceLoader() {
    }

    public AccountBalanceLoader(Context ctx, BalanceListener listener) {
        this.context = ctx;
        this.listener = listener;
    }

    /**
     * 刷新账户余额
     * @param isShowProgress 是否显示加载动画
     */
    public void refreshBalance(boolean isShowProgress) {
        if (context == null) {
            return;
        }
        // When offline the call returns silently, with no progress dialog, no toast and no
        // callback.
        if (!com.qk.applibrary.util.CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        if (isShowProgress) {
            // Only these two activity base classes can show the dialog; any other context type
            // skips it.
            if (context instanceof QkActivity) {
                ((QkActivity) context).showProgressDialog(null, "服务正在玩命加载中");
            } else if (context instanceof QKFragmentActivity) {
                ((QKFragmentActivity) context).showProgressDialog(null, "服务正在玩命加载中");
            }
        }

        String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountComponentPath;
        RequestSender sender = new RequestSender(context);
        HashMap<String, Object> data = new HashMap<>();
        // The saved login token is sent as the Authorization header value.
        String token = PrefsStore.getString2("USER_INFO", context, "token");

        HashMap<String, Object> header = new HashMap<>();
        header.put("Host", "");
        header.put("Authorization", token);

        sender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, data, header,
                new ResponseCallback() {

                    @Override
                    public void onResult(ResponseResult result) {
                        // Runs whether or not a dialog was shown, so every response closes it
                        // before anything else.
                        if (context instanceof QkActivity) {
                            ((QkActivity) context).dissmissProgressDialog();
                        } else if (context instanceof QKFragmentActivity) {
                            ((QKFragmentActivity) context).dissmissProgressDialog();
                        }

                        if (result.code == ResponseResult.SUCESS_CODE) {
                            try {
                                HashMap<String, Object> map = JSON.parseObject(result.data, HashMap.class);
                                // TotalAmount is divided by 100, so 12345 becomes 123.45; a
                                // missing key throws here and lands in the catch below.
                                double balance = Double.valueOf(map.get("TotalAmount").toString()) / 100;
                                account = JSON.parseObject(result.data, AccountComponent.class);
                                // Two decimals, rounding half up, and no grouping separator, so
                                // 100000 shows as 1000.00.
                                DecimalFormat df = new DecimalFormat("0.00");
                                df.setRoundingMode(RoundingMode.HALF_UP);

                                if (balanceView != null) {
                                    balanceView.setText(df.format(balance));
                                }

                                String uid = PrefsStore.getString2("USER_INFO", context, "uid");
                                // Stores the raw double rather than the formatted text, under a
                                // key equal to the user's uid value, so 100000 is saved as 1000.0,
                                // not 1000.00.
                                PrefsStore.putString("USER_INFO", context, uid, "" + balance);

                                if (listener != null) {
                                    listener.onBalanceLoaded(account);
                                }
                            } catch (Exception e) {
                                // Any parse failure is only logged, so the view, the stored
                                // balance and the listener are left untouched.
                                e.printStackTrace();
                            }
                        } else {
                            // Non-success codes show the server message as a toast and skip the
                            // listener.
                            com.qk.applibrary.util.CommonUtil.showToast(context, result.message);
                        }
                    }
                });
    }

}
