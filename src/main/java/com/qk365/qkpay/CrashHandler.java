/*
 * Writes an uncaught exception's stack trace to error_log.txt in the log directory. It then sends
 * that directory to LogReporter with the stored user mobile and the device info. Finally it hands
 * the exception to whichever handler was the default when this object was built. The constructor
 * captures that default, so it must run before this instance is installed as the default handler.
 */
package com.qk365.qkpay;

import android.content.Context;

import cn.qk365.report.LogReporter;

import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.login.DeviceInfo;
import com.qk365.qkpay.pay.AppPaths;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 软件崩溃处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public CrashHandler(Context context) {
		this.context = context;
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String log = "[---------程序挂掉-----]:" + formatThrowable(throwable);
		String logPath=AppPaths.Logs.logDir;
		LogUtil.writeToFile(log,logPath, "error_log.txt");
		// The path reported below is the log directory itself, so everything in that folder is
		// reported, not just error_log.txt.
		File errorLog = new File(logPath);

		String user = PrefsStore.getString2("USER_INFO", context, "user_mobile");
		// The keys password and pwd are set on LogReporter before each report is sent.
		LogReporter.setFilterKeys(new String[]{"password", "pwd"});
		LogReporter.report("qkpay", errorLog.getAbsolutePath(), user, DeviceInfo.getInfo(context), context);

		// 交给系统默认的处理器继续处理
		defaultHandler.uncaughtException(thread, throwable);
	}

	/**
	 * Returns the printed stack trace with the message and the cause text appended after it.
	 */
	private String formatThrowable(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		pw.close();

		String error = sw.toString();

		if (throwable != null) {
			error += "message:" + throwable.getMessage() + "cause:" + throwable.getCause();
		}

		return error;
	}
}
