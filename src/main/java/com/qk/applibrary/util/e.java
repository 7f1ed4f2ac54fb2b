/*
 * Represents a signed JWT in three-part compact form. The parser in c returns this type for tokens
 * whose header algorithm is of type j, and RequestSender reads its payload.
 */
package com.qk.applibrary.util;

import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.f;

import java.text.ParseException;

import net.jcip.annotations.ThreadSafe;

/**
 * Signed JSON Web Token (JWT) (in JWS compact form).
 */
@ThreadSafe
public class e extends JWSObject implements b  {
	

	public e(final com.nimbusds.jose.a.b firstPart,
			 final com.nimbusds.jose.a.b secondPart,
			 final com.nimbusds.jose.a.b thirdPart)
			 throws ParseException {
		super(firstPart, secondPart, thirdPart);
	}
	

	public static e b(final String s)
			throws ParseException {

		com.nimbusds.jose.a.b[] parts = f.a(s);

		// Two parts or four parts are both rejected, so encrypted tokens cannot be parsed here.
		if (parts.length != 3) {
			throw new ParseException("Unexpected number of Base64URL parts, must be three", 0);
		}

		return new e(parts[0], parts[1], parts[2]);
	}
}
