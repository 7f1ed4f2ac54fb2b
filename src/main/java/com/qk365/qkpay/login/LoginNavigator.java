/*
 * Static helpers for what follows a login. saveLoginSession copies the token and UserInfo fields
 * into the USER_INFO preferences. navigateByRegStatus picks the next screen from the registration
 * status, or forwards a third-party payment launch to recharge using the token saved earlier.
 * openRegistrationStep maps a separate status scale to upload, check and password screens.
 * navigateByRegStatus casts its context to Activity.
 */
package com.qk365.qkpay.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.activity.CheckPersonInfoActivity;
import com.qk365.qkpay.activity.ConfirmPersonalMsgActivity;
import com.qk365.qkpay.activity.CreateCompanyPayPasswordActivity;
import com.qk365.qkpay.activity.CreatePayPasswordActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.RechargeActivity;
import com.qk365.qkpay.activity.Register1Activity;
import com.qk365.qkpay.activity.UploadIDCardActivity;
import com.qk365.qkpay.activity.UploadLicenceActivity;
import com.qk365.qkpay.entity.UserInfo;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;

/**
 * 登录导航器
 */
public class LoginNavigator {

    /**
     * 保存登录会话信息
     */
    public static void saveLoginSession(String mobileNo, UserInfo userInfo, String token, Context context) {
        PrefsStore.putString("USER_INFO", context, "token", token);
        PrefsStore.putString("USER_INFO", context, "user_mobile", mobileNo);
        // The uid preference holds the unique_name claim; AccountBalanceLoader uses its value as
        // the key for the cached balance.
        PrefsStore.putString("USER_INFO", context, "uid", userInfo.getUnique_name());
        PrefsStore.putString("USER_INFO", context, "name", userInfo.getSub());
        PrefsStore.putObject("USER_INFO", context, "", userInfo.getIat());
        PrefsStore.putObject("USER_INFO", context, "exp", userInfo.getExp());
        PrefsStore.putInt("USER_INFO", context, "reg_status", userInfo.getRegStatus());
        PrefsStore.putString("USER_INFO", context, "MustRegHuarui", userInfo.getMustRegHuarui());
        PrefsStore.putInt("USER_INFO", context, "cuid", userInfo.getCuid());

        // A blank label leaves any earlier userlabel value in place instead of clearing it.
        if (!com.qk.applibrary.util.CommonUtil.isEmpty(userInfo.getUserLabel())) {
            PrefsStore.putString("USER_INFO", context, "userlabel", userInfo.getUserLabel());
        }

        // Login is recorded with ProviderUtil when cuid is above zero, or otherwise when the
        // status is neither 0 nor 1. For example, cuid 0 with status 2 records it, while cuid 0
        // with status 1 does not.
        if (userInfo.getCuid() > 0) {
            com.qk.applibrary.db.DbHelper.putBoolean(context, "", true);
            ProviderUtil.saveUserLogin(context, mobileNo);
        } else if (userInfo.getRegStatus() != 1 && userInfo.getRegStatus() != 0) {
            com.qk.applibrary.db.DbHelper.putBoolean(context, "", true);
            ProviderUtil.saveUserLogin(context, mobileNo);
        }
    }

    /**
     * 根据注册状态导航到对应的下一步页面
     */
    public static void navigateByRegStatus(UserInfo user, Context context) {
        PrefsStore.getString2("USER_INFO", context, "user_mobile");
        // Throws ClassCastException unless the caller passes an Activity.
        Activity act = (Activity) context;
        // Third-party launch: the current intent is reused, so its extras travel on to
        // RechargeActivity. Missing amounts default to 0.0 and a missing RegStatus defaults to -1.
        if (act.getIntent().getBooleanExtra("ISFROMTHIRD", false)) {
            // Caches the stored token in a static field for the recharge flow.
            AppPaths.cachedValue = PrefsStore.getString2("USER_INFO", context, "token");
            Intent intent = act.getIntent();
            Double paymentOrderAmount = intent.getDoubleExtra("pay_amount", 0.0);
            Double need_money = intent.getDoubleExtra("need_money", 0.0);
            intent.putExtra("pay_amount", paymentOrderAmount);
            intent.putExtra("need_money", need_money);
            intent.putExtra("ISFROMTHIRD", true);
            intent.putExtra("Token", intent.getExtras().getString("Token"));
            intent.putExtra("RegStatus", act.getIntent().getIntExtra("RegStatus", -1));
            intent.putExtra("PayOrderId", intent.getStringExtra("PayOrderId"));
            // Marks the recharge as coming from source 4003.
            intent.putExtra("recharge_from_source", 4003);
            intent.setClass(context, RechargeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Finishing this screen keeps it out of the back stack after the redirect.
            act.finish();
        } else {
            // Status 3 opens the main screen, 1 opens pay-password setup and 0 opens registration;
            // any other value starts nothing.
            if (user.getRegStatus() == 3) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else if (user.getRegStatus() == 2) {
                // getMustRegHuarui must be non-null here; an empty value opens the personal-info
                // confirmation.
                if (user.getMustRegHuarui().equals("")) {
                    Intent intent = new Intent(context, ConfirmPersonalMsgActivity.class);
                    context.startActivity(intent);
                } else if (user.getMustRegHuarui().equals("")) {
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
            } else if (user.getRegStatus() == 1) {
                Intent intent = new Intent(context, CreatePayPasswordActivity.class);
                context.startActivity(intent);
            } else if (user.getRegStatus() == 0) {
                Intent intent = new Intent(context, Register1Activity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 根据注册状态打开对应页面
     */
    public static void openRegistrationStep(UserInfo user, Context context) {
        // The main screen is the default, so a null user or a status outside 1 to 5 opens it.
        Intent intent = new Intent(context, MainActivity.class);
        if (user != null) {
            // This scale differs from navigateByRegStatus: here 3 opens the ID card upload and 5
            // opens the main screen.
            switch (user.getRegStatus()) {
                case 1:
                    intent = new Intent(context, UploadLicenceActivity.class);
                    break;
                case 2:
                    intent = new Intent(context, CheckPersonInfoActivity.class);
                    break;
                case 3:
                    intent = new Intent(context, UploadIDCardActivity.class);
                    break;
                case 4:
                    intent = new Intent(context, CreateCompanyPayPasswordActivity.class);
                    break;
                case 5:
                    intent = new Intent(context, MainActivity.class);
                    break;
                default:
                    break;
            }
        }
        context.startActivity(intent);
    }
}
