/*
 * Wraps one TLS socket factory whose trust managers come from the given KeyStore. It exposes that
 * factory both as the Apache factory and as the javax factory that HttpsURLConnection takes.
 */
package com.qk.applibrary.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 只信任给定 KeyStore 中证书的 https socket 工厂
 */
public class TrustSocketFactory extends SSLSocketFactory {

	private final javax.net.ssl.SSLSocketFactory sslSocketFactory;

	public TrustSocketFactory(KeyStore trustStore) throws GeneralSecurityException {
		this(createContext(trustStore).getSocketFactory());
	}

	/**
	 * Private, so the same javax factory goes to super and to the field.
	 */
	private TrustSocketFactory(javax.net.ssl.SSLSocketFactory factory) {
		super(factory);
		this.sslSocketFactory = factory;
	}

	private static SSLContext createContext(KeyStore trustStore) throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers are given, so no client certificate is offered.
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	/** 给 HttpsURLConnection 用的工厂 */
	public javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}
}
