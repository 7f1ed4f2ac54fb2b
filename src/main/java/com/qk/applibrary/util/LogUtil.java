/*
 * Appends one timestamped line per call to a text file, creating its folder when needed. The class
 * lock keeps concurrent writers in this process from mixing their lines.
 */
package com.qk.applibrary.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入文件
 */
public class LogUtil {

	/** 在 dir/fileName 末尾追加一行（带时间） */
	public static synchronized void writeToFile(String msg, String dir, String fileName) {
		// An empty folder or file name drops the message without error.
		if (CommonUtil.isEmpty(dir) || CommonUtil.isEmpty(fileName)) {
			return;
		}
		Writer out = null;
		try {
			File folder = new File(dir);
			folder.mkdirs();
			out = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), true), "UTF-8");
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			out.write(time + " " + msg + "\n");
		} catch (IOException e) {
			// Write failures are only printed; callers never see them.
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
