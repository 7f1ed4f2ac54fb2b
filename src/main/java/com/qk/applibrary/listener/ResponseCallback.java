/*
 * Abstract callback whose single method receives a finished ResponseResult, success or failure.
 */
package com.qk.applibrary.listener;

import com.qk.applibrary.bean.ResponseResult;

public abstract class ResponseCallback {
    public abstract void onResult(ResponseResult result);
}
