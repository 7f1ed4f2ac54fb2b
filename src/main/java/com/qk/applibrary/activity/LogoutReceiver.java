/*
 * Listens for the app-local logout broadcast and sends the user to the login screen in a fresh
 * task. Each receiver belongs to one activity. That activity must pair register with unregister,
 * because unregistering a receiver that is not registered throws.
 */
package com.qk.applibrary.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 收到 "LogoutReceiver" 广播（登录超时）时回到登录页并关闭当前界面。
 * 界面显示时注册，离开时注销。
 */
public class LogoutReceiver extends BroadcastReceiver {
	public static final String ACTION = "LogoutReceiver";
	/** 登录页的 action */
	public static final String LOGIN_ACTION = "com.qk365.qkpay.login";

	private final Activity activity;

	public LogoutReceiver(Activity activity) {
		this.activity = activity;
	}

	public void register() {
		IntentFilter filter = new IntentFilter(ACTION);
		// RECEIVER_NOT_EXPORTED exists only from API 33, and it keeps broadcasts from other apps
		// out of this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(this, filter);
		}
	}

	public void unregister() {
		activity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent login = new Intent(LOGIN_ACTION);
		login.setPackage(activity.getPackageName());
		// Clearing the task means the back button can't return to screens that were open before
		// logout.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(login);
		activity.finish();
	}
}
