/*
 * Splash page. It shows and stores the app version, reports saved logs, clears stored order IDs,
 * registers password field names with ParamMasker and requests the SSL version config, then opens
 * LoginActivity when a 3-second timer ends. When a 'load_ssl_finish_action' broadcast arrives, it
 * fetches the tip message config and stores it in preferences. The receiver is registered in
 * initViews, so it is already listening when initData starts the requests; onDestroy unregisters
 * it and cancels the timer.
 */
package com.qk365.qkpay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.widget.TextView;

import cn.qk365.report.LogReporter;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.ParamMasker;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.util.SslCertManager;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.DeviceInfo;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;
import com.qk365.qkpay.provider.contract.Contract;

import java.io.File;
import java.util.HashMap;

/**
 *
 * 欢迎页面<br>
 * 进入应用首页<br>
 *
 */
public class WelcomeActivity extends QkActivity {
	private Activity activity;
	private TextView versionTv;

	@Override
	public void initViews() {
		super.initViews();
		activity = this;
		versionTv = (TextView) findViewById(R.id.version_num_tv);
		String versionName = CommonUtil.getVersionName(activity);
		// The version string is also stored under 'version' in USER_INFO, not only shown.
		PrefsStore.putString("USER_INFO", activity, "version", versionName);
		versionTv.setText("版本：V" + versionName);

		IntentFilter filter = new IntentFilter();
		filter.addAction("load_ssl_finish_action");
		registerReceiver(sslFinishReceiver, filter);
	}

	@Override
	public void initData() {
		super.initData();
		loadLocalUserData();
		ProviderUtil.clearOrderId(activity, Contract.ContentColumns.CONTENT_URI);
		ParamMasker.setMaskedKeys(new String[]{"Password", "password", "PaymentPassword", "NewPassword"});
		fetchAppConfig(activity);
		splashTimer.start();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_welcome;
	}

	/**
	 * 日志目录存在且已保存手机号时交给LogReporter处理
	 */
	private void loadLocalUserData() {
		// A network connection is needed as well. LogReporter is told to filter 'password' and
		// 'pwd' before reporting.
		if (CommonUtil.isNetworkAvailable(activity)) {
			String mobile = PrefsStore.getString2("USER_INFO", activity, "user_mobile");
			String filePath = AppPaths.Logs.logDir;
			File file = new File(filePath);
			if (file.exists() && !CommonUtil.isEmpty(mobile)) {
				file.listFiles();
				LogReporter.setFilterKeys(new String[]{"password", "pwd"});
				LogReporter.report("qkpay", file.getAbsolutePath(), mobile, DeviceInfo.getInfo(activity), activity);
			}
		}
	}

	private void fetchAppConfig(final Context context) {
		if (CommonUtil.isNetworkAvailable(context)) {
			// The SSL info and path are set whatever the result code, and loadSslConfig runs only
			// on success, with the returned data. The path set here is the same payUrl plus
			// configPath that fetchTipMessage later requests.
			String url = ServerConfig.getInstance().getHttpApiUrl() + ApiPaths.sslVersionsPath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> paramDatas = new HashMap<>();
			requestSender.get(AppPaths.Logs.logDir, "qk_api_log.txt", url, paramDatas, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					SslCertManager.setSslInfo(ServerConfig.getInstance().getHttpApiUrl());
					SslCertManager.setSslPath(ServerConfig.getInstance().getPayUrl() + ApiPaths.configPath);
					if (result.code == ResponseResult.SUCESS_CODE) {
						SslCertManager.loadSslConfig(context, result.data, true);
					}
				}
			});
		}
	}

	private void fetchTipMessage(final Context context) {
		if (CommonUtil.isNetworkAvailable(context)) {
			// Sent with null params. A parse error only shows a toast, and any tip message stored
			// earlier stays as it is.
			String url = ServerConfig.getInstance().getPayUrl() + ApiPaths.configPath;
			RequestSender requestSender = new RequestSender(context);
			requestSender.get(AppPaths.Logs.logDir, "qk_api_log.txt", url, null, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.code == ResponseResult.SUCESS_CODE) {
						try {
							TipMessage message = JSON.parseObject(result.data, TipMessage.class);
							PrefsStore.putObject("USER_INFO", context, "tip_message", message);
						} catch (Exception e) {
							CommonUtil.showToast(context, "蓝帆对账APP提示:JSON格式错误");
						}
					}
				}
			});
		}
	}

	private BroadcastReceiver sslFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Tip loading starts only on this signal, not directly from initData.
			if (action.equals("load_ssl_finish_action")) {
				fetchTipMessage(WelcomeActivity.this);
			}
		}
	};

	/**
	 * 欢迎页停留时间为3s，3s后跳转到登录页面。
	 */
	private CountDownTimer splashTimer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			Intent intent = new Intent(activity, LoginActivity.class);
			// CLEAR_TOP reuses a LoginActivity already in the task and drops the activities above
			// it; finish then takes the splash off the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending onFinish from opening the login page after the splash has
		// been destroyed.
		splashTimer.cancel();
		if (sslFinishReceiver != null) {
			unregisterReceiver(sslFinishReceiver);
		}
	}
}
