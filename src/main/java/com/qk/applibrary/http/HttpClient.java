/*
 * Sends GET and POST requests with HttpURLConnection on a shared cached thread pool and posts the
 * outcome to the main looper. Default headers are copied when a request is sent, so later
 * addHeader calls don't affect queued requests. HTTPS connections use a socket factory built once
 * per client from SslCertManager, or the platform default when none results.
 */
package com.qk.applibrary.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qk.applibrary.util.SslCertManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 异步 http 请求：在后台线程发送，回调回到主线程
 */
public class HttpClient {

	/**
	 * Shared by every client; idle threads are reused, and no thread cap is set.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * Milliseconds, used for both connect and read. setTimeout applies to connections opened after
	 * it.
	 */
	private int timeout = 10 * 1000;
	private javax.net.ssl.SSLSocketFactory sslSocketFactory;

	public HttpClient(Context context) {
		this.context = context;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void get(String url, HttpCallback callback) {
		send("GET", url, null, null, callback);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, HttpCallback callback) {
		// An explicit content type wins; otherwise the entity's own header is used, if it has one.
		if (contentType == null && entity != null && entity.getContentType() != null) {
			contentType = entity.getContentType().getValue();
		}
		send("POST", url, entity, contentType, callback);
	}

	private void send(final String method, final String url, final HttpEntity entity,
			final String contentType, final HttpCallback callback) {
		// Runs on the caller's thread, before the request is queued.
		callback.onStart();
		final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if anything throws before a status line is read.
				int code = 0;
				String content = null;
				Throwable error;
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method);
					for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (entity != null) {
						conn.setDoOutput(true);
						if (contentType != null) {
							conn.setRequestProperty("Content-Type", contentType);
						}
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						final String result = read(conn.getInputStream());
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(result);
							}
						});
						// Returns so the failure callback below is not also posted.
						return;
					}
					// The error body may be absent, in which case read() gives null content.
					content = read(conn.getErrorStream());
					error = new IOException("HTTP " + code + " " + conn.getResponseMessage());
				} catch (Exception e) {
					error = e;
				}
				final Throwable e = error;
				final String body = content;
				final int statusCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(e, body, statusCode);
					}
				});
			}
		});
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		if (conn instanceof HttpsURLConnection) {
			// Built lazily on the first HTTPS request and then cached. A factory of another type
			// leaves it null, so the next HTTPS request tries again.
			if (sslSocketFactory == null) {
				SSLSocketFactory factory = SslCertManager.createSslSocketFactory(context);
				if (factory instanceof TrustSocketFactory) {
					sslSocketFactory = ((TrustSocketFactory) factory).getSslSocketFactory();
				}
			}
			if (sslSocketFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
			}
		}
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			// read returns -1 at the end of the stream, and with a non-empty buffer it never
			// returns 0.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The body is decoded as UTF-8, whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
