/*
 * Hashes a string with MD5 and renders the 16 digest bytes as a 32-character lowercase hex string,
 * two characters per byte, via byteToHex inside bytesToHex.
 */
package com.qk.applibrary.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final String[] HEX_CHARS = {"0", "1", "2", "3",
            "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
            "f"};
    // 返回形式为数字跟字符串
    private static String byteToHex(byte b){
        int ret = b;
        // Java bytes are signed, so negatives are shifted into 0..255; e.g. -1 becomes 255, giving
        // m=15 and n=15, i.e. "ff".
        if( ret < 0 ) {
            ret += 256;
        }
        int m = ret / 16;
        int n = ret % 16;
        return HEX_CHARS[m] + HEX_CHARS[n];
    }

    // 转换字节数组为16进制字串
    private static String bytesToHex(byte[] bytes){
        StringBuffer strDigest = new StringBuffer();
        for (int i = 0; i < bytes.length; i++){
            strDigest.append(byteToHex(bytes[i]));
        }
        return strDigest.toString();
    }

    public static String md5(String pwd) {
        String resultString = null;
        try {
            // If MD5 is unavailable, this copy of the input is what gets returned, not a hash.
            resultString = new String(pwd);
            // 声明使用Md5算法,获得MessageDigest对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            resultString=bytesToHex(md.digest(pwd.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultString;
    }
}
