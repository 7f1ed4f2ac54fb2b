/*
 * Turns request parameters into JSON for logs, with the chosen keys' values replaced by six
 * asterisks. Until setMaskedKeys runs, nothing is masked.
 */
package com.qk.applibrary.util;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 请求日志中需要隐藏的参数（如密码）
 */
public class ParamMasker {

	private static Set<String> maskedKeys = Collections.emptySet();

	public static void setMaskedKeys(String[] keys) {
		maskedKeys = new HashSet<String>(Arrays.asList(keys));
	}

	/** 参数转 json，需要隐藏的值写成 ****** */
	public static String mask(Map<String, Object> params) {
		// The copy keeps the caller's map unchanged, and masked keys that are not present are not
		// added.
		Map<String, Object> copy = new HashMap<String, Object>(params);
		for (String key : maskedKeys) {
			if (copy.containsKey(key)) {
				copy.put(key, "******");
			}
		}
		return new Gson().toJson(copy);
	}
}
