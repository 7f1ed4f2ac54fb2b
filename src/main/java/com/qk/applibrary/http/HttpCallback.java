package com.qk.applibrary.http;

/**
 * HttpClient 的回调，都在主线程执行
 */
public abstract class HttpCallback {

	public void onStart() {
	}

	public abstract void onSuccess(String result);

	/**
	 * @param content    失败时服务器返回的内容（没有则为 null）
	 * @param statusCode http 状态码，连接失败为 0
	 */
	public abstract void onFailure(Throwable e, String content, int statusCode);
}
