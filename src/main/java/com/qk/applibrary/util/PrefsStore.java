/*
 * Static helpers that read and write single values in a named private SharedPreferences file,
 * chosen per call by prefName. Scalars go straight to the store. putObject Java-serializes an
 * object, Base64-encodes the bytes and stores the text as a string, and getObject reverses those
 * steps, so a value must be written with putObject before getObject can read it back. Every write
 * uses commit.
 */
package com.qk.applibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 偏好设置
 * 
 * 
 */
public class PrefsStore {
	
	

	/**
	 * 获取配置文件信息
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString2(String prefName, Context context, String key) {

		// A missing key yields the empty string, so callers cannot tell an absent value from a
		// stored empty one.
		String value = "";
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		value = preferences.getString(key, "");
		return value;

	}

	/**
	 * 获取配置文件信息
	 * 
	 * @param prefName
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt2(String prefName, Context context, String key) {

		int value = 0;
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		// A missing key yields 0.
		value = preferences.getInt(key, 0);
		return value;

	}

	/**
	 * 获取配置文件信息
	 * 
	 * @param prefName
	 * @param context
	 * @param key
	 * @param def
	 * @return
	 */
	public static boolean getBoolean2(String prefName, Context context, String key, boolean def) {

		boolean value = false;
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		// The caller's def is returned when the key is missing; the initial false is always
		// overwritten.
		value = preferences.getBoolean(key, def);
		return value;

	}

	/**
	 * 保存字符串
	 * 
	 * @param key
	 * @param value
	 * 
	 */
	public static String putString(String prefName, Context context, String key,
			String value) {
		// The return value is the preference file name that was passed in, not the stored value.
		String ret = prefName;
		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously; the boolean it returns is ignored.
		editor.commit();
		return ret;
	}

	/**
	 * 保存整型
	 * 
	 * @param key
	 * @param value
	 * 
	 */
	public static void putInt(String prefName, Context context, String key,
			int value) {

		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();

	}

	/**
	 * 保存布尔值
	 * 
	 * @param key
	 * @param value
	 * 
	 */
	public static void putBoolean(String prefName, Context context, String key,
			boolean value) {

		SharedPreferences preferences = context.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	/**
	 * 保存Object到sharedPreference中
	 * 
	 * @param key
	 * @param object
	 */
	public static void putObject(String prefName, Context context, String key,
			Object object) {
		// Mode 0 is Context.MODE_PRIVATE, the same mode the other methods use, so the same
		// prefName reaches the same file.
		SharedPreferences sp = context.getSharedPreferences(prefName, 0);
		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();// 定义字节数组流
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);// 将对象流写入字节流
			// The object and everything it references must be Serializable; otherwise writeObject
			// throws an IOException that is caught, and nothing is stored. Base64 flag 0 is the
			// DEFAULT mode, which getObject decodes with the same flag.
			String baos_string = new String(Base64.encode(baos
					.toByteArray(), 0));
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, baos_string);
			editor.commit();
		} catch (IOException e) {e.printStackTrace();
		} finally {
			try {
				if (baos != null)
					baos.close();
				if (oos != null)
					oos.close();
			} catch (IOException e) {e.printStackTrace();
			}
		}

	}

	/**
	 * 从SharedPreference中读取object
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static <T> T getObject(String prefName, Context context, String key,
			Class<T> cl) {
		SharedPreferences sp = context.getSharedPreferences(prefName, 0);
		// A missing key skips decoding entirely and falls through to the null return.
		if (sp.contains(key)) {
			String string_base64 = sp.getString(key, null);
			byte[] buffer = Base64.decode(string_base64, 0);
			ByteArrayInputStream baos_string = new ByteArrayInputStream(buffer);// 定义字节数组流
			ObjectInputStream object = null;

			try {
				object = new ObjectInputStream(baos_string);
				@SuppressWarnings("unchecked")
				T t = (T) object.readObject();
				return t;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos_string != null) {
						baos_string.close();
					}
					if (object != null) {
						object.close();
					}
				} catch (IOException e) {e.printStackTrace();
				}

			}
		}
		// Null means either no such key or a failure to decode or deserialize, which is only
		// printed.
		return null;
	}

}
