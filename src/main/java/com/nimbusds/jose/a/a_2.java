package com.nimbusds.jose.a;

import android.util.Base64;

import java.nio.charset.Charset;

import net.jcip.annotations.Immutable;
import net.minidev.json.JSONAware;
import net.minidev.json.JSONValue;

/**
 * Base64 encoded value.
 */
@Immutable
public class a_2 implements JSONAware {

	public static final Charset a = Charset.forName("UTF-8");

	private final String b;

	/**
	 * Creates a new instance from the specified Base64 encoded value.
	 *
	 * @param value The Base64 value. Must not be {@code null}.
	 */
	public a_2(String value) {

		if (value == null) {
			throw new IllegalArgumentException("The Base64 value must not be null");
		}
		b = value;
	}
	
	public byte[] a() {
		return Base64.decode(b.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
	}
	
	public String b() {
		return new String(a(), a);
	}

	@Override
	public String toJSONString() {
		return '\"' + JSONValue.escape(b) + '\"';
	}

	@Override
	public String toString() {
		return b;
	}

	@Override
	public int hashCode() {
		return b.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		return o != null && o instanceof a_2 && toString().equals(o.toString());
	}
}
