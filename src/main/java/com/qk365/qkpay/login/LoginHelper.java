/*
 * Logs a user in against the token endpoint, stores the session and push alias, then loads remote
 * app settings into a cached TipMessage. The interactive path chains its asynchronous steps in
 * order. doLogin leads to checkVersion, which either shows an update dialog or calls loadSettings,
 * and loadSettings then either hands the cuid to the listener or navigates to a registration
 * screen. A progress dialog shown when the request starts is dismissed at the end of whichever
 * branch runs. Fields set by one step are read by the next: userInfo from the login response,
 * updateBean from the version check, and the gray fields from the login data. Settings are turned
 * into a TipMessage by buildTipMessage and written back under "tip_message" in the "USER_INFO"
 * preferences, a path also open to callers through fetchSettings with an explicit token.
 */
package com.qk365.qkpay.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.qk.applibrary.bean.ConfigMessage;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.activity.RechargeActivity;
import com.qk365.qkpay.activity.SetLoginPasswordActivity;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.UpdateBean;
import com.qk365.qkpay.entity.UserInfo;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.AppUpdateDialog;
import com.qk365.qkpay.widget.UpdateAppDialog;
import com.qk365.upgrade.downloader.Downloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one Activity and the state of a single login attempt, so each instance serves one screen
 * and one set of credentials.
 */
public class LoginHelper {

    /**
     * Receives the customer id, either straight from the login response in the silent flow or from
     * the stored "cuid" preference at the end of loadSettings.
     */
    public interface CuidListener {
        public void onCuid(int cuid);
    }

    /**
     * Invoked with the server message on every non-success login response, before any toast or
     * navigation happens.
     */
    public interface ErrorListener {
        public void onError(String errorMessage);
    }

    /**
     * Used as the context for requests, preferences and dialogs, and also as the screen that is
     * finished on navigation; its launch intent's "ISFROMTHIRD" extra steers failure handling.
     */
    private Activity activity;
    /**
     * When non-null, loadSettings passes the cuid here instead of navigating by registration
     * status.
     */
    private CuidListener callback;
    private ErrorListener errorListener;

    /**
     * Null until a login succeeds; loadSettings and the navigator receive this instance.
     */
    private UserInfo userInfo;
    /**
     * Loaded only by the three-argument constructor; grayUpdateListener reads its version message.
     */
    private TipMessage tipMessage;
    /**
     * Sent as-is in the token request, and also reused as the push alias and as the "phone" extra
     * for the set-password screen.
     */
    private String loginName;
    private String password;

    /**
     * Set only by a successful version check; every method of forceUpdateListener dereferences it.
     */
    private UpdateBean updateBean;
    private UpdateAppDialog updateDialog;
    /**
     * Created lazily by showProgress and reused, so repeated logins update one dialog rather than
     * stacking several.
     */
    private ProgressDialog progressDialog;

    /**
     * Non-null only after handleGrayUpdate saw a true GrayUpdate flag; doLogin checks whether it
     * is showing to decide whether to drop the spinner.
     */
    private UpdateAppDialog grayUpdateDialog;

    /**
     * Public gray-release state filled from the login response data by handleGrayUpdate and
     * mirrored into preferences under keys of the same names.
     */
    public boolean grayUpdate = false;
    public String grayVersion;
    public String grayPackageUrl;

    /**
     * Leaves loginName, password and tipMessage null; nothing in this class assigns them
     * afterwards.
     */
    public LoginHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the previously stored TipMessage so the gray update dialog can show its version
     * message; the result is null if nothing was stored.
     */
    public LoginHelper(Activity activity, String loginName, String pwd) {
        this.activity = activity;
        this.loginName = loginName;
        this.password = pwd;
        this.tipMessage = PrefsStore.getObject("USER_INFO", activity,
                "tip_message", TipMessage.class);
    }

    public void setErrorListener(ErrorListener l) {
        this.errorListener = l;
    }

    /**
     * The callback is not called by doLogin itself; it is reached only through checkVersion and
     * then loadSettings, or not at all if the update dialog starts a download.
     */
    public void login(CuidListener callback) {
        this.callback = callback;
        doLogin();
    }

    /**
     * Skips the version check, gray update and settings load; the callback gets the cuid directly
     * from the login response.
     */
    public void loginSilently(CuidListener callback) {
        this.callback = callback;
        doLoginSilently();

    }

    /**
     * Returns with no callback, error or toast when the network is unavailable.
     */
    public void doLogin() {
        if (!CommonUtil.isNetworkAvailable(this.activity))
            return;

        // The spinner stays up until a failure, a showing gray dialog, the update download, or
        // loadSettings dismisses it.
        showProgress(null, "服务正在玩命加载中");
        // 从后台返回token
        String api = ServerConfig.getInstance().getApiUrl() + ApiPaths.tokenPath;
        RequestSender reqSender = new RequestSender(activity);
        HashMap<String, Object> reqParams = new HashMap<>();

        HashMap<String, Object> headerHosts = new HashMap<>();
        reqParams.put("LoginName", loginName);
        reqParams.put("Password", password);
        reqParams.put("DeviceType", "android");
        reqParams.put("Imei", CommonUtil.getImei(activity));
        // An empty Host header is sent with every request built in this class.
        headerHosts.put("Host", "");
        // Passes the log directory and file name so the request is recorded in qk_api_log.txt.
        reqSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", api,
                reqParams, headerHosts, new ResponseCallback() {
                    @Override
                    public void onResult(ResponseResult result) {
                        // Read when the response arrives, from the intent that launched the
                        // activity, so a third-party launch changes both success and failure
                        // handling.
                        boolean fromThrid = activity.getIntent().getBooleanExtra("ISFROMTHIRD", false);
                        if (result.code == ResponseResult.SUCESS_CODE) {
                            userInfo = JSON.parseObject(result.data, UserInfo.class);
                            // The token is stored with a "bearer " prefix; this runs before
                            // checkVersion, whose Authorization header comes from the stored
                            // "token" preference.
                            LoginNavigator.saveLoginSession(loginName, userInfo,
                                    "bearer " + result.token, activity);

                            // 登录成功后设置推送别名
                            PushAliasHelper aliasHelper = new PushAliasHelper(activity, loginName);
                            aliasHelper.setAlias();

                            // 检查版本更新信息
                            checkVersion();

                            // Gray release handling is skipped entirely for third-party launches.
                            if (!fromThrid) {
                                handleGrayUpdate(result.data);
                            }

                            // checkVersion's request is already in flight; this only removes the
                            // spinner so it does not sit over the gray dialog. Otherwise the
                            // spinner stays until the version and settings chain ends.
                            if (!fromThrid && grayUpdateDialog != null && grayUpdateDialog.isShowing()) {
                                dismissProgress();
                                return;
                            }
                        } else {
                            // Failure path: the spinner is cleared first so toasts and navigation
                            // are not hidden behind it.
                            dismissProgress();
                            if (errorListener != null) {
                                errorListener.onError(result.message);
                            }
                            try {
                                // Code 2002 shows the server message only when it contains one
                                // fixed phrase, and a fixed password error text otherwise.
                                if (result.code == 2002) {
                                    if (result.message != null && result.message.contains("网络开了个小差，请稍后重试")) {
                                        CommonUtil.showToast(activity, result.message);
                                    } else {
                                        CommonUtil.showToast(activity, "密码错误");
                                    }
                                } else if (result.code == 2022) {// 密码未设置
                                    if (fromThrid) {
                                        AppPaths.cachedValue = "";
                                        Intent myIntent = new Intent(activity, RechargeActivity.class);
                                        // The extras are non-null here because fromThrid was read
                                        // from them as true.
                                        myIntent.putExtras(activity.getIntent().getExtras());
                                        activity.startActivity(myIntent);
                                        activity.finish();
                                    } else {
                                        CommonUtil.showToast(activity, result.message);

                                        Intent myIntent1 = new Intent(activity, SetLoginPasswordActivity.class);
                                        myIntent1.putExtra("qkHotelUserFirstLogin", true);
                                        myIntent1.putExtra("phone", loginName);
                                        activity.startActivity(myIntent1);
                                        activity.finish();
                                    }
                                } else {
                                    CommonUtil.showToast(activity, result.message);
                                }
                            } catch (Exception ef) {
                                ef.printStackTrace();
                                CommonUtil.showToast(activity, result.message);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the same token request as doLogin; it differs only in what happens after success.
     */
    public void doLoginSilently() {
        if (!CommonUtil.isNetworkAvailable(this.activity))
            return;

        showProgress(null, "服务正在玩命加载中");
        // 从后台返回token
        String api = ServerConfig.getInstance().getApiUrl() + ApiPaths.tokenPath;
        RequestSender reqSender = new RequestSender(activity);
        HashMap<String, Object> reqParams = new HashMap<>();

        HashMap<String, Object> headerHosts = new HashMap<>();
        reqParams.put("LoginName", loginName);
        reqParams.put("Password", password);
        reqParams.put("DeviceType", "android");
        reqParams.put("Imei", CommonUtil.getImei(activity));
        headerHosts.put("Host", "");
        reqSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", api,
                reqParams, headerHosts, new ResponseCallback() {
                    @Override
                    public void onResult(ResponseResult result) {
                        boolean fromThrid = activity.getIntent().getBooleanExtra("ISFROMTHIRD", false);
                        if (result.code == ResponseResult.SUCESS_CODE) {
                            userInfo = JSON.parseObject(result.data, UserInfo.class);
                            LoginNavigator.saveLoginSession(loginName, userInfo,
                                    "bearer " + result.token, activity);

                            // 登录成功后设置推送别名
                            PushAliasHelper aliasHelper = new PushAliasHelper(activity, loginName);
                            aliasHelper.setAlias();
                            // Unlike doLogin, the spinner is dismissed right here because no
                            // version or settings request follows.
                            dismissProgress();
                            // The cuid comes from the freshly parsed userInfo rather than from
                            // preferences.
                            if (callback != null) callback.onCuid(userInfo.getCuid());
                        } else {
                            dismissProgress();
                            if (errorListener != null) {
                                errorListener.onError(result.message);
                            }
                            try {
                                // Failure mapping matches doLogin: a 2002 toast, a 2022 redirect
                                // depending on the launch source, and otherwise the server
                                // message.
                                if (result.code == 2002) {
                                    if (result.message != null && result.message.contains("网络开了个小差，请稍后重试")) {
                                        CommonUtil.showToast(activity, result.message);
                                    } else {
                                        CommonUtil.showToast(activity, "密码错误");
                                    }
                                } else if (result.code == 2022) {// 密码未设置
                                    if (fromThrid) {
                                        AppPaths.cachedValue = "";
                                        Intent myIntent = new Intent(activity, RechargeActivity.class);
                                        myIntent.putExtras(activity.getIntent().getExtras());
                                        activity.startActivity(myIntent);
                                        activity.finish();
                                    } else {
                                        CommonUtil.showToast(activity, result.message);

                                        Intent myIntent1 = new Intent(activity, SetLoginPasswordActivity.class);
                                        myIntent1.putExtra("qkHotelUserFirstLogin", true);
                                        myIntent1.putExtra("phone", loginName);
                                        activity.startActivity(myIntent1);
                                        activity.finish();
                                    }
                                } else {
                                    CommonUtil.showToast(activity, result.message);
                                }
                            } catch (Exception ef) {
                                ef.printStackTrace();
                                CommonUtil.showToast(activity, result.message);
                            }
                        }
                    }
                });
    }

    /**
     * Runs only from doLogin's success path. A successful response that needs an update shows a
     * non-cancelable dialog; any other outcome continues with loadSettings. An exception during
     * parsing is only printed, in which case neither the dialog nor loadSettings runs.
     */
    private void checkVersion() {
        // 请求更新信息
        RequestSender sender = new RequestSender(activity);
        String api = ServerConfig.getInstance().getApiUrl() + "/api/app/checkVersion";
        HashMap<String, Object> params = new HashMap<>();
        // 这里增加 android 版本号
        params.put("appType", 1);
        // The installed version name lets the server decide whether an update is needed.
        params.put("appVersion", CommonUtil.getVersionName(activity));

        HashMap<String, Object> reqHeaders = new HashMap<>();
        // Authorization reuses the token stored by the session save, including its "bearer "
        // prefix.
        String tokenStr = PrefsStore.getString2("USER_INFO", activity, "token");
        reqHeaders.put("Host", "");
        reqHeaders.put("Authorization", tokenStr);

        sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", api, params,
                reqHeaders, new ResponseCallback() {
                    @Override
                    public void onResult(ResponseResult result) {
                        try {
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                Gson gson = new Gson();
                                // Stores the parsed bean in a field because the dialog listener
                                // reads it later, on user action.
                                updateBean = gson.fromJson(result.data,
                                        UpdateBean.class);
                                if (updateBean.needUpdate()) {
                                    updateDialog = new UpdateAppDialog(activity,
                                            forceUpdateListener);
                                    // Non-cancelable, so the dialog can only be left through the
                                    // listener's updateApp or closeDialog.
                                    updateDialog.setCancelable(false);
                                    updateDialog.show();
                                } else {
                                    // 如果不需要更新则加载设置
                                    loadSettings(activity, userInfo);
                                }

                            } else {
                                loadSettings(activity, userInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Drives the version-check dialog; each method reads updateBean, so it is only attached after
     * a successful check.
     */
    private UpdateAppDialog.DialogListener forceUpdateListener = new UpdateAppDialog.DialogListener() {
        @Override
        public void updateApp() {
            updateDialog.dismiss();
            String downloadUrl = updateBean.getDownloadUrl().trim();
            String externalDir = CommonUtil.getExternalStoragePath() + "/qkpay/Apk";
            // Hands the trimmed download URL to the downloader. This branch never calls
            // loadSettings, so no cuid callback or navigation follows.
            Downloader.getInstance().startUpgrade(activity, downloadUrl);
            dismissProgress();
        }

        @Override
        public void setVersionMsg(TextView tv) {
            // Fills the dialog's text views from updateBean; the version label is prefixed with
            // "V".
            tv.setText(updateBean.getConvertUpdateNote());
        }

        @Override
        public void setVersionCode(TextView tv) {
            tv.setText("V" + updateBean.getVersionName());
        }

        @Override
        public void closeDialog() {
            // A forced update ends the activity. An optional one loads settings and closes the
            // dialog, and the isShowing guard means loadSettings runs only while the dialog is
            // still up.
            if (updateBean.forceUpdate()) {// 强制升级才关闭APP
                activity.finish();
                CommonUtil.showToast(activity, "请升级后使用蓝海钱包");
           // 非强制升级版本点击取消继续下载配置文件
            } else {
                if (updateDialog.isShowing()) {
                    loadSettings(activity, userInfo);
                    updateDialog.dismiss();
                }
            }
        }
    };

    /**
     * 灰度更新
     */
    private UpdateAppDialog.DialogListener grayUpdateListener = new UpdateAppDialog.DialogListener() {
        // Drives the gray release dialog; a null package URL is treated as empty, and an empty URL
        // starts no download.
        @Override
        public void updateApp() {
            grayUpdateDialog.dismiss();
            String downloadUrl = grayPackageUrl == null ? "" : grayPackageUrl.trim();
            if(!CommonUtil.isEmpty(downloadUrl)) {
                String externalDir = CommonUtil.getExternalStoragePath() + "/qkpay/Apk";
                Downloader.getInstance().startUpgrade(activity, downloadUrl);
            }
        }

        @Override
        public void setVersionMsg(TextView tv) {
            // Uses the TipMessage loaded by the three-argument constructor rather than freshly
            // fetched settings.
            tv.setText(tipMessage.getAndroidVersionMessage());
        }

        @Override
        public void setVersionCode(TextView tv) {
            tv.setText("V" + grayVersion);
        }

        @Override
        public void closeDialog() {
            // The gray dialog has no optional branch: closing it always finishes the activity.
            activity.finish();
            CommonUtil.showToast(activity, "请升级后使用蓝海钱包");
        }
    };


    // 加载APP启动时的一些配置信息
    private void loadSettings(final Context context, final UserInfo userInfo) {
        // When offline this returns without dismissing the spinner or notifying the callback.
        if (!CommonUtil.isNetworkAvailable(context))
            return;

        // Settings come from the pay server URL, not the API URL used for login and version
        // checks.
        String api = ServerConfig.getInstance().getPayUrl() + "/api/Setting/getitems";
        RequestSender reqSender = new RequestSender(context);
        HashMap<String, Object> reqHeaders = new HashMap<String, Object>();

        // Uses the stored token, the same one checkVersion sends.
        reqHeaders.put("Authorization",
                PrefsStore.getString2(
                        "USER_INFO", activity,
                        "token"));

        // Sends a GET with no query parameters; the token travels only in the header.
        reqSender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", api, null,
                reqHeaders, new ResponseCallback() {
                    @Override
                    public void onResult(ResponseResult result) {
                        // Ends the spinner started by doLogin, whatever the outcome.
                        dismissProgress();
                        if (result.code == ResponseResult.SUCESS_CODE) {

                            try {
                                // The "Settings" entry is turned back into text with toString and
                                // parsed as a ConfigMessage list. A missing key throws, and
                                // control goes to the configuration error toast.
                                HashMap hash = JSON.parseObject(result.data,
                                        HashMap.class);
                                String jsonTxt = hash.get("Settings")
                                        .toString();
                                List<ConfigMessage> entityList = JSON
                                        .parseArray(jsonTxt,
                                                ConfigMessage.class);
                                // Merges the new values into the stored TipMessage, so keys the
                                // server omits keep their old values.
                                TipMessage appMsgEntity = buildTipMessage(context, entityList);
                                final TipMessage oldMsgEntity = PrefsStore.getObject("USER_INFO", activity,
                                        "tip_message",
                                        TipMessage.class);
                                // A non-empty errors list from the stored copy is carried into the
                                // new entity.
                                if (oldMsgEntity != null && oldMsgEntity.getErrors() != null &&
                                        oldMsgEntity.getErrors().size() > 0) {
                                    appMsgEntity.setErrors(oldMsgEntity.getErrors());
                                }

                                if (oldMsgEntity != null && oldMsgEntity.getEnableGrpc() != null) {
                                    AppPaths.enabled = appMsgEntity.getEnableGrpc();
                                }

                                // Applies the freshly parsed enableGrpc flag to the global
                                // AppPaths switch whenever that flag is present.
                                if (appMsgEntity != null && appMsgEntity.getEnableGrpc() != null) {
                                    AppPaths.enabled = appMsgEntity.getEnableGrpc();
                                }
                                // Persists the merged entity so later constructors and
                                // buildTipMessage calls start from it.
                                PrefsStore.putObject("USER_INFO", activity,
                                        "tip_message",
                                        appMsgEntity);

                            } catch (Exception e) {
                                CommonUtil.showToast(
                                        activity,
                                        "蓝海钱包APP提示:配置Json格式错误");
                            }
                        } else {
                            CommonUtil.showToast(activity, "加载配置信息失败");
                        }
                        // Runs after both success and server failure. The cuid comes from
                        // preferences, not from userInfo. For example, a stored cuid of 0 with no
                        // callback leads to navigateByRegStatus, while 42 leads to
                        // openRegistrationStep.
                        int cuid = PrefsStore.getInt2("USER_INFO", activity, "cuid");
                        if(callback != null)
                            callback.onCuid(cuid);
                        else {
                            // 导航到相应的页面
                            if(cuid > 0) {
                                LoginNavigator.openRegistrationStep(userInfo, activity);
                            } else {
                                LoginNavigator.navigateByRegStatus(userInfo, activity);
                            }
                        }
                        return;
                    }
                });
    }

    /**
     * Starts from the stored TipMessage, or a new one if none exists, and clears its notice
     * entity. Type 2 entries are collected into the notice list, and other entries are matched by
     * name, with unknown names ignored. Parse failures and null names or values throw out of this
     * method, so each caller wraps it in a try block.
     */
    public static TipMessage buildTipMessage(Context context, List<ConfigMessage> configs) {
        TipMessage appMsgEntity = PrefsStore.getObject("USER_INFO", context,
                "tip_message",
                TipMessage.class);
        if(appMsgEntity == null)
            appMsgEntity = new TipMessage();
        else
            appMsgEntity.setNoticeEntity(null);
        // A new list each call, so the notice list is fully replaced rather than appended to.
        List<ConfigMessage> msgText = new ArrayList<ConfigMessage>();

        for (int i = 0; i < configs.size(); i++) {
            ConfigMessage appNoticeEntity1 = configs.get(i);
            if (appNoticeEntity1.getType() == 2) {
                msgText.add(appNoticeEntity1);
            } else {
                // A switch on a null String throws NullPointerException, so every non-notice entry
                // needs a name.
                switch (appNoticeEntity1.getName()) {
                    case "androidVersionNumber":
                        appMsgEntity.setAndroidVersionNumber(appNoticeEntity1.getValue());
                        break;
                    case "androidVersionMessage":
                        appMsgEntity.setAndroidVersionMessage(appNoticeEntity1.getValue());
                        break;
                    case "PayChannelSort":
                        appMsgEntity.setPayChannelSort(appNoticeEntity1.getValue().trim().toString());
                        break;
                    case "androidNewAppUrl":
                        appMsgEntity.setAndroidNewAppUrl(appNoticeEntity1.getValue());
                        break;

                    case "ReloadPayingCounts":
                        // Integer.parseInt throws NumberFormatException on non-numeric text, which
                        // aborts the whole merge.
                        appMsgEntity.setReloadPayingCounts(Integer.parseInt(appNoticeEntity1.getValue().trim()));
                        break;
                    case "AdvApiSwitch":
                        appMsgEntity.setAdvApiSwitch(appNoticeEntity1.getValue());
                        break;
                    case "wechatRate":
                        appMsgEntity
                                .setWechatRate(Double
                                        .parseDouble(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "alipayRate":
                        appMsgEntity
                                .setAlipayRate(Double
                                        .parseDouble(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "isForceUpdate":
                        // Boolean.parseBoolean yields true only for "true" in any letter case; "1"
                        // or "yes" become false.
                        appMsgEntity.setIsForceUpdate(Boolean.parseBoolean(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "isShowBankDownload":
                        appMsgEntity.setIsShowBankDownload(Boolean.parseBoolean(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "isShowIntegralFunction":
                        appMsgEntity.setIsShowIntegralFunction(Boolean.parseBoolean(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "isShowApplyCard":
                        appMsgEntity.setIsShowApplyCard(Boolean.parseBoolean(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "enableGrpc":
                        appMsgEntity.setEnableGrpc(Boolean.parseBoolean(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "withdrawSuccessMsg":
                        appMsgEntity.setWithdrawSuccessMsg(appNoticeEntity1.getValue());
                        break;
                    case "maxTransferNumber":
                        appMsgEntity.setMaxTransferNumber(Integer.parseInt(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "singleTransferAmountLimit":
                        // No trim is done here, but Double.parseDouble itself ignores surrounding
                        // whitespace, so " 500 " still gives 500.0.
                        appMsgEntity.setSingleTransferAmountLimit(Double.parseDouble(appNoticeEntity1.getValue()));
                        break;
                    case "IsShowCcbBankDeposit": // 建行小额打款展示开关
                        appMsgEntity.setEnableCcbBank(Boolean.parseBoolean(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "IsEnableZhimaCredit": // 芝麻信用是否启用
                        appMsgEntity.setIsEnableZhimaCredit(Integer.parseInt(appNoticeEntity1.getValue().trim().toString()));
                        break;
                    case "LandLord_AD201901_Switch": // 房东活动开关
                        appMsgEntity.setLandLord_AD201901_Switch(Integer.parseInt(appNoticeEntity1.getValue().trim()));
                        break;
                    case "Activity_LandLord_AD201901_URL": // 房东活动地址
                        appMsgEntity.setActivity_LandLord_AD201901_URL(appNoticeEntity1.getValue());
                        break;
                    case "Activity_LandLord_AD201901_IMG_URL": // 房东活动图片
                        appMsgEntity.setActivity_LandLord_AD201901_IMG_URL(appNoticeEntity1.getValue());
                        break;
                    case "HuaRuiUnbindSwitch": // 解绑银行卡黑名单
                        // An empty or null value leaves the previous list untouched. Splitting
                        // does not trim items, so "a, b" yields "a" and " b".
                        String hrUnbindSwitch = appNoticeEntity1.getValue();
                        if(!TextUtils.isEmpty(hrUnbindSwitch)) {
                            List<String> blackNames = Arrays.asList(hrUnbindSwitch.split(","));
                            appMsgEntity.setUnbindBankCardBlackNames(blackNames);
                        }
                        break;
                }
            }
        }
        // Set last so the notice list reflects only the type 2 entries from this call.
        appMsgEntity.setNoticeEntityList(msgText);

        return appMsgEntity;
    }

    /**
     * Does nothing while the activity is finishing, and any exception is only printed. The return
     * value can be null if the dialog was never created.
     */
    private ProgressDialog showProgress(String titleStr, String contentStr) {
        try {
            if (!activity.isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(activity, titleStr,
                            contentStr);
                    progressDialog.setCancelable(false);
                } else {
                    progressDialog.setTitle(titleStr);
                    progressDialog.setMessage(contentStr);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progressDialog;
    }

    /**
     * A no-op when the activity is finishing or no dialog was created, which makes it safe to call
     * from every branch.
     */
    private void dismissProgress() {
        try {
            if (!activity.isFinishing()) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理灰度更新
    @SuppressWarnings("unchecked")
    public void handleGrayUpdate(String json) {
        // Each of the three keys is applied only when it is present and non-null, and it is
        // written to both the field and preferences. A key missing from a later response leaves
        // the earlier field value, including a true grayUpdate, in place. Any parse error is
        // printed and no dialog is shown.
        try {
            Map<String, Object> map = JSON.parseObject(json, Map.class);
            if (map.containsKey("GrayUpdate") && map.get("GrayUpdate") != null) {
                // The value is turned into text before parsing, so a JSON boolean true and a
                // string "True " both give true.
                grayUpdate = Boolean.parseBoolean(("" + map.get("GrayUpdate")).trim());
                PrefsStore.putBoolean("USER_INFO", activity,
                        "GrayUpdate", grayUpdate);
            }
            if (map.containsKey("GrayUpdateVersion") && map.get("GrayUpdateVersion") != null) {
                grayVersion = ("" + map.get("GrayUpdateVersion")).trim();
                PrefsStore.putString("USER_INFO", activity,
                        "GrayUpdateVersion", grayVersion);
            }
            if (map.containsKey("GrayUpdatePackageUrl") && map.get("GrayUpdatePackageUrl") != null) {
                grayPackageUrl = ("" + map.get("GrayUpdatePackageUrl")).trim();
                PrefsStore.putString("USER_INFO", activity,
                        "GrayUpdatePackageUrl", grayPackageUrl);
            }

            // 是否灰度升级
            if (grayUpdate) {
                // Non-cancelable, and its closeDialog finishes the activity, so a true flag blocks
                // the app until the user updates.
                grayUpdateDialog = new UpdateAppDialog(activity, grayUpdateListener);
                grayUpdateDialog.setCancelable(false);
                grayUpdateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats loadSettings' merge and save, but with a caller-supplied token and no spinner,
     * navigation or cuid callback. Server failures and parse errors are silent, and nothing
     * happens when offline.
     */
    public void fetchSettings(final Context context, String token, final TipMessageCallback callback) {
        if (!CommonUtil.isNetworkAvailable(context))
            return;

        String api = ServerConfig.getInstance().getPayUrl() + "/api/Setting/getitems";
        RequestSender reqSender = new RequestSender(context);
        HashMap<String, Object> reqHeaders = new HashMap<>();
        // The token is sent exactly as given; no "bearer " prefix is added here.
        reqHeaders.put("Authorization", token);

        reqSender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", api, null, reqHeaders, new ResponseCallback() {
            @Override
            public void onResult(ResponseResult result) {
                if (result.code == ResponseResult.SUCESS_CODE) {
                    try {
                        HashMap hash = JSON.parseObject(result.data, HashMap.class);
                        String jsonTxt = hash.get("Settings").toString();
                        List<ConfigMessage> entityList = JSON.parseArray(jsonTxt, ConfigMessage.class);

                        TipMessage appMsgEntity = buildTipMessage(context, entityList);
                        // The parse goes through the given context, but the stored copy is read
                        // and written through the activity.
                        final TipMessage oldMsgEntity = PrefsStore.getObject("USER_INFO", activity,
                                "tip_message", TipMessage.class);

                        if (oldMsgEntity != null && oldMsgEntity.getErrors() != null && oldMsgEntity.getErrors().size() > 0) {
                            appMsgEntity.setErrors(oldMsgEntity.getErrors());
                        }

                        if (oldMsgEntity != null && oldMsgEntity.getEnableGrpc() != null) {
                            AppPaths.enabled = appMsgEntity.getEnableGrpc();
                        }

                        if (appMsgEntity != null && appMsgEntity.getEnableGrpc() != null) {
                            AppPaths.enabled = appMsgEntity.getEnableGrpc();
                        }

                        PrefsStore.putObject("USER_INFO", activity, "tip_message", appMsgEntity);

                        // Called only after a successful parse and save, never on failure.
                        if(callback != null) {
                            callback.onTipMessage(appMsgEntity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface TipMessageCallback {
        void onTipMessage(TipMessage message);
    }

    /**
     * Both callbacks are empty, so cancel and error events reported through this listener have no
     * effect.
     */
    private AppUpdateDialog.AppUpdateListener appUpdateListener = new AppUpdateDialog.AppUpdateListener() {
        @Override
        public void cancelUpdate() {

        }

        @Override
        public void updateError(String errorMsg) {

        }
    };
}
