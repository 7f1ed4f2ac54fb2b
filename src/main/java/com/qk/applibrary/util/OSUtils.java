/*
 * Reports the vendor ROM. It returns FLYME when the build display string contains that word in any
 * case or the manufacturer matches, and OTHER otherwise.
 */
package com.qk.applibrary.util;

import android.os.Build;

/**
 * 系统 ROM 类型
 */
public class OSUtils {

	public enum ROM_TYPE {
		FLYME, OTHER
	}

	public static ROM_TYPE getRomType() {
		String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase();
		if (display.contains("flyme") || "meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
			return ROM_TYPE.FLYME;
		}
		return ROM_TYPE.OTHER;
	}
}
