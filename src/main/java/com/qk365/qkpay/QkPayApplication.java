/*
 * Makes a CrashHandler, given this application, the default for exceptions no thread catches.
 */
package com.qk365.qkpay;

import android.app.Application;

/**
 * 进程入口：无论从桌面、其他应用、服务还是广播启动，都先安装崩溃处理器
 */
public class QkPayApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}
}
