/*
 * Holds storage paths built once, when the class loads, under the external storage root. The log
 * and picture folders sit in their own nested classes; for example, the log folder is the storage
 * root plus /qkpay/log. The class also carries two mutable public static fields, enabled and
 * cachedValue.
 */
package com.qk365.qkpay.pay;

import com.qk.applibrary.util.CommonUtil;

public class AppPaths {

    public static boolean enabled = false;

    public static String cachedValue = "";

    /**
     * 本地存储主目录
     */
    public static final String rootDir = CommonUtil.getExternalStoragePath() + "/qkpay";

    /**
     * 文件存储目录
     */
    public static final String fileDir = rootDir + "/file";

    /**
     * 日志存储目录
     */
    public final static class Logs{  
    	
    	/**
    	 * 日志路径
    	 */
    	public static final String logDir = rootDir + "/log";

    }

    public static final class Picture {

        /**
         * 图片存储主目录
         */
        public static final String pictureDir = rootDir + "/picture";
        /**
         * 压缩路径
         */
        public static final String compressDir = rootDir + "/picture/compress";
    }
    
}
