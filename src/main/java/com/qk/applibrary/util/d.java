/*
 * Represents an unsecured JWT made of a header and a payload; b parses the compact string and
 * requires the third part to be empty.
 */
package com.qk.applibrary.util;

import com.nimbusds.jose.f;
import com.nimbusds.jose.m;

import java.text.ParseException;

import net.jcip.annotations.ThreadSafe;

/**
 * Plain JSON Web Token (JWT).
 */
@ThreadSafe
public class d extends m implements b {


	public d(final com.nimbusds.jose.a.b firstPart,
			final com.nimbusds.jose.a.b secondPart)
			throws ParseException {
		super(firstPart, secondPart);
	}

	public static d b(final String s)
			throws ParseException {

		com.nimbusds.jose.a.b[] parts = f.a(s);

		// An unsecured token must end with a bare dot, so a non-empty third part is rejected.
		if (! parts[2].toString().isEmpty()) {
			throw new ParseException("Unexpected third Base64URL part in the plain JWT object", 0);
		}

		return new d(parts[0], parts[1]);
	}
}
