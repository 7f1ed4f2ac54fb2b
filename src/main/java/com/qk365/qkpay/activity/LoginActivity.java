/*
 * Login screen that prefills the phone number, checks the entered credentials and hands them to
 * LoginHelper. It can also be opened by another caller with the ISFROMTHIRD extra. The base class
 * drives it through getLayoutId, initViews, initData and addListeners. initViews must run first
 * because it sets fileName, which the preference reads in onResume and initData use. A launch
 * carrying a non-empty "result" extra only relays that value as a pay_finish_action broadcast and
 * closes. Push aliases are registered with JPush, retried every 20 seconds until a call succeeds,
 * and then posted to the server.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.util.SslCertManager;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.LoginHelper;
import com.qk365.qkpay.login.PermissionRequester;
import com.qk365.qkpay.entity.UpdateBean;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.support.uuid.UuidUtil;
import com.qk365.qkpay.widget.UpdateAppDialog;
import com.qk365.upgrade.downloader.Downloader;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends QkActivity implements View.OnClickListener {

    private Button loginButton;
    private Button registerButton;
    private TextView forgetPwdText;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView tipMessageText;
    private String username;
    private String password;
    private UpdateAppDialog updateAppDialog;
    private UpdateBean updateBean;
    private Context context;
    /**
     * Read from the ISFROMTHIRD extra on every onResume and false when the extra is absent. It
     * decides whether onResume loads the SSL configuration and whether onDestroy broadcasts the
     * cancel result.
     */
    private boolean fromThirdParty = false;

    /**
     * Preference file name shared by the reads in onResume and initData; it stays null until
     * initViews assigns it.
     */
    String fileName;

    private ImageView clearUserIcon;

    private boolean pendingFlag = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        context = this;
        clearUserIcon = (ImageView) findViewById(R.id.clear_user_iv);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        // The password field starts empty each time the views are set up.
        passwordEdit.setText("");
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        forgetPwdText = (TextView) findViewById(R.id.tv_forgetpwd);
        tipMessageText = (TextView) findViewById(R.id.tv_tipmessage);
        fileName = "USER_INFO";
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The last stored mobile prefills the username; a non-empty Mobile extra from a
        // third-party launch overrides it just below.
        String mobile = PrefsStore.getString2(fileName, this, "user_mobile");
        if (!CommonUtil.isEmpty(mobile)) {
            usernameEdit.setText(mobile);
        }

        if (getIntent() != null) {
            fromThirdParty = getIntent().getBooleanExtra("ISFROMTHIRD", false);
            if (fromThirdParty) {
                String mobileStr = getIntent().getStringExtra("Mobile");//手机号
                if (!CommonUtil.isEmpty(mobileStr)) {
                    usernameEdit.setText(mobileStr);
                }
            }
        }
        // The clear icon is shown only while the username has text; after edits, the text watcher
        // keeps it in step.
        if (!CommonUtil.isEmpty(usernameEdit.getText().toString())) {
            clearUserIcon.setVisibility(View.VISIBLE);
        } else {
            clearUserIcon.setVisibility(View.GONE);
        }

        // Only third-party launches refresh the SSL configuration, and they do so on each resume.
        if (fromThirdParty) {
            uploadLog(this);
        }

    }

    @Override
    public void initData() {
        //极光推送启动
        JPushInterface.init(getApplicationContext());
        // 申请存储权限
        String[] pers ={Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks for read and write storage access at startup through PermissionRequester.
        PermissionRequester.requestPermissions(this,pers);

        // A non-empty result extra means this launch only relays a payment result: it is
        // rebroadcast under pay_finish_action and the activity finishes.
        String result = getIntent().getStringExtra("result");
        if(!CommonUtil.isEmpty(result)){
            Intent intent = new Intent();
            intent.setAction("pay_finish_action");
            intent.putExtra("result",result);
            sendBroadcast(intent);
            finish();
        }
        //判断是否已同意隐私政策，未同意则弹出提示
        if (!PrefsStore.getBoolean2(fileName, this, "privacy_policy", false)) {
            // getBoolean2 is given false as the default, so a key that was never stored also opens
            // the privacy policy screen.
            startActivity(new Intent(context, PrivacyPolicyDialogActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从第三方调用时
     * 获取SSL配置
     *
     * @param context
     */
    private void uploadLog(Context context) {
        // Does nothing when offline. The GET to the SSL-versions path sends no parameters, and
        // RequestSender receives the log directory and file name along with it.
        if (CommonUtil.isNetworkAvailable(context)) {
            String url = ServerConfig.getInstance().getHttpApiUrl() + ApiPaths.sslVersionsPath;
            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> paramValues = new HashMap<>();
            sender.get(AppPaths.Logs.logDir, "qk_api_log.txt", url, paramValues, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // The SSL info and path are set on every response, whatever its code; only a
                    // response with SUCESS_CODE has its data loaded as the SSL configuration.
                    SslCertManager.setSslInfo(ServerConfig.getInstance().getHttpApiUrl());
                    SslCertManager.setSslPath(ServerConfig.getInstance().getPayUrl() + ApiPaths.configPath);
                    if (result.code == ResponseResult.SUCESS_CODE) {
                        SslCertManager.loadSslConfig(context, result.data, false);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same relay as initData, but for a result delivered to an instance that is already
        // running; it is broadcast and the activity finishes.
        String result = intent.getStringExtra("result");
        if (!CommonUtil.isEmpty(result)) {
            Intent payResultIntent = new Intent();
            payResultIntent.setAction("pay_finish_action");
            payResultIntent.putExtra("result", result);
            sendBroadcast(payResultIntent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only third-party launches report back when destroyed, and they send code 7000 through
        // finishWithResult.
        if (fromThirdParty) {
            finishWithResult(7000);
        }
    }

    /**
     * Broadcasts the code wrapped as "{code};{交易取消}" under pay_finish_action and then finishes;
     * for example, 7000 gives "{7000};{交易取消}".
     */
    private void finishWithResult(int code) {
        Intent intent = new Intent();
        intent.setAction("pay_finish_action");
        intent.putExtra("result", "{" + code + "};{交易取消}");
        sendBroadcast(intent);
        finish();
    }

    /**
     * 添加监听事件
     */
    @Override
    public void addListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        // The clear icon has its own listener instead of going through the onClick switch below.
        clearUserIcon.setOnClickListener(clearUserClickListener);
        usernameEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Credentials are sent only after validateInput passes, which also fills the
                // username and password fields used here; the error listener ignores failures.
                if (validateInput()) {
                    LoginHelper loginHelper = new LoginHelper(LoginActivity.this, username, password);
                    loginHelper.setErrorListener(new LoginHelper.ErrorListener() {
                        @Override
                        public void onError(String version) {
                        }
                    });
                    loginHelper.doLogin();
                }
                break;
            case R.id.tv_forgetpwd:
                // The current intent is reused and retargeted, so its extras, ISFROMTHIRD among
                // them, reach the forgot-password screen; a fresh intent is built only when none
                // exists.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent(LoginActivity.this, ForgetLoginPwdStepOneActivity.class);
                } else {
                    intent.setClass(LoginActivity.this, ForgetLoginPwdStepOneActivity.class);
                }

                boolean isFromThird = getIntent().getBooleanExtra("ISFROMTHIRD", false);
                Bundle bundle = new Bundle();
                bundle.putBoolean("ISFROMTHIRD", isFromThird);
                startActivity(intent);

                // Resets the static return target on PasswordOperationalStateActivity after the
                // forgot-password screen is started.
                PasswordOperationalStateActivity.returnActivity = null;
                break;
            case R.id.btn_register:
                startActivity(new Intent(LoginActivity.this, Register1Activity.class));
                break;
        }
    }

    /**
     * 判断验证输入信息
     *
     * @return
     */
    private boolean validateInput() {
        // Both values are trimmed, so input made only of spaces counts as empty and shows the
        // empty-field message.
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (CommonUtil.isEmpty(username) || CommonUtil.isEmpty(password)) {
            tipMessageText.setText("用户名或密码不能为空");
            return false;
        }
        // Rules by length: fewer than 11 characters is rejected, and exactly 11 must be 1 followed
        // by ten digits. Anything longer is accepted with no further check. For example,
        // 13800000000 passes, 23800000000 fails, and a 12-character registration code passes.
        if (username.length() >= 11) {
            if (username.length() == 11) {
                String regex = "^1[0-9]{10}$";
                Pattern pattern = Pattern.compile(regex);//个人手机号标识
                Matcher matcher = pattern.matcher(username);

                if (matcher.find()) {

                    // A successful check clears any earlier error message.
                    tipMessageText.setText("");
                    return true;
                } else {
                    tipMessageText.setText("个人手机号/企业注册码格式不正确");
                    return false;
                }

            } else {
                tipMessageText.setText("");
                return true;
            }
        } else {
            tipMessageText.setText("个人手机号/企业注册码格式不正确");
            return false;
        }
    }

    /**
     * Builds the alias from the device UUID, an underscore and the current username text; for
     * example, UUID "abc" with user 13800000000 gives "abc_13800000000". Tags are passed as null.
     */
    private void retrySetPushAlias() {
        String uuid = UuidUtil.generateUuid(this, "");
        uuid = uuid + "_" + usernameEdit.getText().toString();
        setPushAlias(uuid, null);
    }

    private void setPushAlias(String alias, Set<String> tags) {
        JPushInterface.setAliasAndTags(
                getApplicationContext(),
                alias,
                tags,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        String logs;
                        // Code 0 posts the alias and registration id to the server. Code 6002 and
                        // every other code restart the 20-second timer, so registration repeats
                        // until a call returns 0. Each outcome is appended to qk_api_log.txt.
                        switch (code) {
                            case 0:
                                logs = "Set tag and alias success";
                                bindPushAlias(LoginActivity.this, alias, JPushInterface.getRegistrationID(LoginActivity.this));

                                break;
                            case 6002:
                                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                                aliasRetryTimer.start();
                                break;
                            default:
                                logs = "Failed with errorCode = " + code;
                                aliasRetryTimer.start();
                        }

                        LogUtil.writeToFile("[-------push--message---------]:" + logs, AppPaths.Logs.logDir, "qk_api_log.txt");
                    }
                });
    }

    /**
     * Skipped when offline. The request sends Alias, RegistrationId and DeviceType "android", with
     * the stored token as the Authorization header; the response is ignored.
     */
    private void bindPushAlias(Context context, String alias, String registerId) {
        if (CommonUtil.isNetworkAvailable(context)) {
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.signInJiguangPath;
            RequestSender sender = new RequestSender(context);
            HashMap<String, Object> paramValues = new HashMap<>();
            HashMap<String, Object> headerMap = new HashMap<>();
            String token = PrefsStore.getString2("USER_INFO", context, "token");
            headerMap.put("Host", "");
            headerMap.put("Authorization", token);
            paramValues.put("Alias", alias);
            paramValues.put("RegistrationId", registerId);
            paramValues.put("DeviceType", "android");

            sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, paramValues, headerMap, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    // 绑定结果不做处理
                }
            });
        }
    }

    /**
     * Runs for 20 seconds with 1-second ticks that do nothing, then registers the alias again.
     * Each failed registration calls start() on it again.
     */
    private CountDownTimer aliasRetryTimer = new CountDownTimer(20 * 1000, 1000) {
        @Override
        public void onFinish() {
            retrySetPushAlias();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    };

    /**
     * 升级对话框监听
     */
    private UpdateAppDialog.DialogListener updateListener = new UpdateAppDialog.DialogListener() {

        @Override
        public void updateApp() {

            // Closes the dialog and hands the trimmed download URL to Downloader to start the
            // upgrade.
            updateAppDialog.dismiss();
            String fileUrl = updateBean.getDownloadUrl().trim();
            String versionCode = CommonUtil.getVersionCode() + "";
            Downloader.getInstance().startUpgrade(LoginActivity.this, fileUrl);
        }

        @Override
        public void closeDialog() {

            // A forced update cannot be skipped: closing the dialog finishes the activity and
            // shows a toast. Otherwise the dialog is only dismissed, if it is showing.
            if (updateBean.forceUpdate()) {
                finish();
                CommonUtil.showToast(LoginActivity.this, "请升级后使用示例账本");
            } else {
                if (updateAppDialog.isShowing()) {
                    updateAppDialog.dismiss();
                }
            }
        }

        @Override
        public void setVersionCode(TextView versionView) {
            versionView.setText(updateBean.getVersionName() + "");

        }

        @Override
        public void setVersionMsg(TextView msgView) {
            msgView.setText(updateBean
                    .getConvertUpdateNote());
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!CommonUtil.isEmpty(usernameEdit.getText().toString())) {
                clearUserIcon.setVisibility(View.VISIBLE);
            } else {
                clearUserIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 清除用户名
     */
    private View.OnClickListener clearUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Visibility is set from the text before it is cleared; setText("") then triggers the
            // text watcher, which hides the icon.
            if (!CommonUtil.isEmpty(usernameEdit.getText().toString())) {
                clearUserIcon.setVisibility(View.VISIBLE);
            } else {
                clearUserIcon.setVisibility(View.GONE);
            }
            usernameEdit.setText("");
        }
    };

    /**
     * 申请权限
     */
    public void requestPermissions() {
        // Runtime requests apply only from API 23 (M) on. This method always asks for write
        // storage with request code 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs each requested permission followed by its result code, which is 0
        // (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED).
        for (int i = 0;i < permissions.length;i++){
            Log.v("Log", permissions[i]+grantResults[i]);
        }
    }
}
