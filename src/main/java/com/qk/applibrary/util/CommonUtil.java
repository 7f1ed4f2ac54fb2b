/*
 * Static helpers for input checks, connectivity, storage, version and device info, money
 * formatting and whole-file reads.
 */
package com.qk.applibrary.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.activity.QkActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonUtil {

	/**
	 * A 1, then a digit 3–9, then nine more digits: eleven digits in all, with nothing else
	 * allowed.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and a missing active network both read as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isMobileNumber(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 金额保留两位小数（四舍五入） */
	public static String formatAmount(BigDecimal amount) {
		// HALF_UP with a fixed scale of 2: 2.345 gives 2.35 and 5 gives 5.00. toPlainString avoids
		// forms like 1E+3.
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any lookup failure yields an empty string.
			return "";
		}
	}

	/** 当前界面所在应用的版本号 */
	public static int getVersionCode() {
		// Uses whichever base activity is in front. With none, the null pointer is caught below
		// and 0 is returned.
		Activity activity = QkActivity.qkActivityContext != null ? QkActivity.qkActivityContext
				: QKFragmentActivity.qkActivityContext;
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 设备号，没有读取权限时用 ANDROID_ID */
	public static String getImei(Activity activity) {
		try {
			// Without the phone-state permission, getDeviceId throws and the catch falls through
			// to ANDROID_ID; a null or empty id does the same.
			String id = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (!isEmpty(id)) {
				return id;
			}
		} catch (Exception e) {
			// 无权限
		}
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String fileToString(String path) {
		return new String(readFileBytes(path), Charset.forName("UTF-8"));
	}

	public static byte[] readFileBytes(String path) {
		File file = new File(path);
		// The array is sized once from the file length. The loop stops at end of file or once the
		// array is full, so bytes added after sizing are not read.
		byte[] data = new byte[(int) file.length()];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
			// A missing file also ends up here, as a FileNotFoundException wrapped in a
			// RuntimeException.
			throw new RuntimeException("read failed: " + path, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// A close failure is only printed, and the bytes already read are still returned.
				e.printStackTrace();
			}
		}
		return data;
	}
}
