/*
 * Receives JPush broadcasts, logs each one with its extras, and acts only on custom messages. A
 * custom message is JSON with NoticeType and Data fields. NoticeNum and TransactionResult notices
 * update the per-user transaction counts in TAB_Transaction_History through
 * mergeTransactionHistory, send the resulting counts to the server with reportNoticeCount and
 * broadcast ACTION_NOTICE. TransactionResult also posts its success flag as a local broadcast, and
 * Logout shows a blocking dialog that leads to LoginActivity. The uid stored in the USER_INFO
 * prefs decides which rows are touched and whether a TransactionResult or Logout notice applies.
 */
package com.qk365.qkpay.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.activity.ConsumePayActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.Register1Activity;
import com.qk365.qkpay.activity.Register2Activity;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.NoticeLogout;
import com.qk365.qkpay.entity.NoticeNum;
import com.qk365.qkpay.entity.NoticeTransaction;
import com.qk365.qkpay.entity.db.TAB_Transaction_History;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * The extras are logged for every action, but only MESSAGE_RECEIVED leads to any processing;
     * every other action is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // The registration id is only logged here, not stored.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

            processPushMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 數據
    private static String printBundle(Bundle bundle) {
        // Builds one log line per extra: the notification id as an int, the connection flag as a
        // boolean, each key of the EXTRA JSON on its own line, and any other key through
        // getString.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA is skipped with a log line. A malformed one logs an error and
                // adds nothing for that key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processPushMessage(Context context, Bundle mBundle) {
        try {
            NoticeNum transactionHISDTO = null;
            // Any exception below, such as a missing NoticeType or Data key or unparsable JSON, is
            // caught at the end and only printed, so processing stops at that point.
            String message = mBundle.getString("cn.jpush.android.MESSAGE");
            String extras = mBundle.getString("cn.jpush.android.EXTRA");
            LogUtil.writeToFile("[-------push--message---------]:" + message, AppPaths.Logs.logDir, "qk_api_log.txt");
            HashMap<String, Object> msgMap = JSON.parseObject(message, HashMap.class);
            String noticeType = msgMap.get("NoticeType").toString();
            String dataStr = msgMap.get("Data").toString();
            // A NoticeNum notice carries full counts. The user's stored row is deleted first, so
            // mergeTransactionHistory finds no row and inserts these counts as they are instead of
            // adding them.
            if (noticeType.equals("NoticeNum")) {
                NoticeNum noticeNum = JSON.parseObject(dataStr, NoticeNum.class);
                String uid = PrefsStore.getString2("USER_INFO", context, "uid");
                DbHelper db = DbHelper.getInstance(context, "");
                HashMap<String, String> map = new HashMap<>();
                map.put("uid", uid);
                db.delete(map, TAB_Transaction_History.class);

                //交易凭证数量变化
                transactionHISDTO = mergeTransactionHistory(context, noticeNum);

                //上报服务器
                reportNoticeCount(context, transactionHISDTO);
                //通知其他界面刷新页面
                Intent intent = new Intent();
                intent.setAction("ACTION_NOTICE");
                context.sendBroadcast(intent);
            } else if (noticeType.equals("TransactionResult")) {
                // Ignored unless the notice names a user id equal to the signed-in uid.
                NoticeTransaction data = JSON.parseObject(dataStr, NoticeTransaction.class);
                String uid = PrefsStore.getString2("USER_INFO", context, "uid");
                if (data.getUId() == null) {
                    return;
                }
                if (!data.getUId().equals(uid)) {
                    return;
                }

                // Builds a delta of 1 for the one matching type, which mergeTransactionHistory
                // adds to the stored row. Example: a Withdraw result with 4 stored withdrawals
                // makes 5.
                NoticeNum noticeNum = new NoticeNum();
                if (!CommonUtil.isEmpty(data.getTransactionType())) {
                    String transType = data.getTransactionType();
                    if (transType.equals("Deposit")) {
                        noticeNum.setDeposit(1);
                    }
                    if (transType.equals("Receipt")) {
                        noticeNum.setReceipt(1);
                    }
                    if (transType.equals("Consume")) {
                        noticeNum.setConsume(1);
                    }
                    if (transType.equals("Withdraw")) {
                        noticeNum.setWithdraw(1);
                    }
                    if (transType.equals("Income")) {
                        noticeNum.setIncome(1);
                    }
                    if (transType.equals("Transfer")) {
                        noticeNum.setTransfer(1);
                    }
                    //交易凭证数量变化
                    transactionHISDTO = mergeTransactionHistory(context, noticeNum);
                    //上报服务器
                    reportNoticeCount(context, transactionHISDTO);

                }
                //通知其他界面刷新页面
                Intent intent = new Intent();
                // Sent even when no transaction type was given, so listening screens refresh
                // either way.
                intent.setAction("ACTION_NOTICE");
                context.sendBroadcast(intent);
                //通知支付页面状态  - amount
                Intent notice = new Intent();
                notice.setAction("recharge_notice_action");
                notice.putExtra("Success", data.getSuccess());
                // The success flag reaches only in-process receivers of recharge_notice_action
                // through LocalBroadcastManager, unlike ACTION_NOTICE, which goes out through
                // context.sendBroadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(notice);

            } else if (noticeType.equals("Logout")) {
                NoticeLogout data = JSON.parseObject(dataStr, NoticeLogout.class);
                String uid = PrefsStore.getString2("USER_INFO", context, "uid");
                if (data.getUId() == null) {
                    return;
                }
                if (!data.getUId().equals(uid)) {
                    return;
                }
                String dbTimestamp = PrefsStore.getObject("USER_INFO", context, "", String.class);
                String timestamp = data.getTimestamp();
                // A notice older than the stored timestamp is ignored. Example: stored 200 and
                // notice 150 returns here, while equal values go on to the dialog. Non-numeric
                // values throw and end in the catch block.
                if(Long.valueOf(dbTimestamp)>Long.valueOf(timestamp)){
                    return;
                }
                Activity activity = null;
                // The dialog needs an activity: QkActivity's current one is used first, then
                // QKFragmentActivity's. If neither is set, the logout notice does nothing.
                if (QkActivity.qkActivityContext != null) {

                    activity = QkActivity.qkActivityContext;
                } else if (QKFragmentActivity.qkActivityContext != null) {
                    activity = QKFragmentActivity.qkActivityContext;
                }
                if (activity != null) {
                    if (data != null) {

                        // On the login and registration screens nothing is shown; any other
                        // activity gets the dialog.
                        if(	(activity instanceof LoginActivity )
                                || (activity instanceof Register1Activity )
                                || (activity instanceof Register2Activity )){
                        }else{

                            showLogoutDialog(activity, data.getMessage());
                        }

                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the counts to the sync endpoint with the stored token. It returns silently when
     * offline, and the reply is not acted on.
     */
    private void reportNoticeCount(Context context, NoticeNum dto) {
        if (!CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.syncNoticeNumPath;
        RequestSender sender = new RequestSender(context);
        // Clears the user id on the caller's object before the JSON round trip that turns it into
        // the request map.
        dto.setUId(null);
        HashMap<String, Object> req = JSON.parseObject(JSON.toJSONString(dto), HashMap.class);
        HashMap<String, Object> headers = new HashMap<>();
        String token = PrefsStore.getString2("USER_INFO", context, "token");
        headers.put("Host", "");
        headers.put("Authorization", token);
        sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, req, headers, new ResponseCallback() {

            @Override
            public void onResult(ResponseResult result) {
                if (result.code == ResponseResult.SUCESS_CODE) {
                }
            }
        });
    }

    //交易凭证数量变化
    private NoticeNum mergeTransactionHistory(Context context, NoticeNum transactionHISDTO) {

        // Merges a NoticeNum into the signed-in user's row. Counts of -1 are skipped, and other
        // counts either set a new row's values or are added onto an existing row's values. A new
        // row returns the input object, while an existing row returns a fresh NoticeNum with the
        // uid and all six totals. On an exception, whatever noticeDTO holds is returned, which is
        // null in the new-row branch.
        String uid = PrefsStore.getString2("USER_INFO", context, "uid");
        DbHelper db = DbHelper.getInstance(context, "");
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);

        List<TAB_Transaction_History> list;
        NoticeNum noticeDTO = null;
        try {
            list = db.query(TAB_Transaction_History.class, map);
            if (list == null || list.isEmpty()) {
                TAB_Transaction_History status = new TAB_Transaction_History();
                status.setUid(uid);
                if (transactionHISDTO.getConsume() != -1) {
                    status.setConsume(transactionHISDTO.getConsume());
                }
                if (transactionHISDTO.getDeposit() != -1) {
                    status.setDeposit(transactionHISDTO.getDeposit());
                }
                if (transactionHISDTO.getIncome() != -1) {
                    status.setIncome(transactionHISDTO.getIncome());
                }
                if (transactionHISDTO.getReceipt() != -1) {
                    status.setReceipt(transactionHISDTO.getReceipt());
                }
                if (transactionHISDTO.getTransfer() != -1) {
                    status.setTransfer(transactionHISDTO.getTransfer());
                }
                if (transactionHISDTO.getWithdraw() != -1) {
                    status.setWithdraw(transactionHISDTO.getWithdraw());
                }

                db.insert(status);

                return transactionHISDTO;

            } else {
                noticeDTO = new NoticeNum();

                // Only the first matching row is read and updated.
                TAB_Transaction_History status = list.get(0);
                if (transactionHISDTO.getConsume() != -1) {
                    // Example: stored consume 3 plus incoming 1 saves 4, while an incoming -1
                    // leaves it at 3.
                    status.setConsume(status.getConsume() + transactionHISDTO.getConsume());
                }
                if (transactionHISDTO.getDeposit() != -1) {
                    status.setDeposit(status.getDeposit() + transactionHISDTO.getDeposit());
                }
                if (transactionHISDTO.getIncome() != -1) {
                    status.setIncome(status.getIncome() + transactionHISDTO.getIncome());
                }
                if (transactionHISDTO.getReceipt() != -1) {
                    status.setReceipt(status.getReceipt() + transactionHISDTO.getReceipt());
                }
                if (transactionHISDTO.getTransfer() != -1) {
                    status.setTransfer(status.getTransfer() + transactionHISDTO.getTransfer());
                }
                if (transactionHISDTO.getWithdraw() != -1) {
                    status.setWithdraw(status.getWithdraw() + transactionHISDTO.getWithdraw());
                }

                db.update(status);

                noticeDTO.setUId(uid);
                noticeDTO.setConsume(status.getConsume());
                noticeDTO.setDeposit(status.getDeposit());
                noticeDTO.setIncome(status.getIncome());
                noticeDTO.setReceipt(status.getReceipt());
                noticeDTO.setTransfer(status.getTransfer());
                noticeDTO.setWithdraw(status.getWithdraw());
                return noticeDTO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noticeDTO;
    }
    /**
     * The dialog is non-cancelable, so the back key cannot dismiss it and the button is the only
     * way out.
     */
    private void showLogoutDialog(final Activity activity, String msg){
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        builder.setTitle("");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, LoginActivity.class);
                // From the payment screen, the order id is passed to LoginActivity under order_Id.
                if(activity instanceof ConsumePayActivity){
                    Bundle bundle = new Bundle();
                    bundle.putString("order_Id",((ConsumePayActivity)activity).getOrderId());
                    intent.putExtras(bundle);
                }
                // If LoginActivity is already in the task, CLEAR_TOP closes the activities above
                // it instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            }

        });

        builder.show();
    }
}
