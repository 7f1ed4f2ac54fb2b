/*
 * Result object handed to ResponseCallback.onResult: public fields carry the response code, token,
 * message, raw data string and any error, while static constants hold the codes callers compare
 * code against.
 */
package com.qk.applibrary.bean;

import java.io.Serializable;

public class ResponseResult implements Serializable {
    public static int SUCESS_CODE = 0; //接口请求成功code
    public static final int RECHARGE_UNOPENCARD_CODE = 9005;//未开卡code.
    public static final int WITHDRAW_UNOPENCARD_CODE = 5001;//未开卡code.
    public static final int INSUFFICIENT_AMOUNT_CODE = 5002;//余额不足code
    public static final int FAIL_PASSWORD = 2207; //密码错误
    public static final int FAIL_PASSWORD_THREE_TIME = 2209;//密码错误3次
    public int code;
    public String token;
    public String message;
    public String data;//返回数据
    public Throwable error; //如果失败将会有error.
    /**
     * Non-final statics here are shared settings for every instance.
     */
    public static String HTTPS_SSL_NAME = "2017.der";//默认的请求证书.

    public static final int TOKEN_EXPIRED = 401;  //token过期
    public static boolean DYNAMIC_DOWNLOAD_SSL_FLAG = false;//是否支持动态下载https证书,默认不支持.
}
