/*
 * Represents an encrypted JWT in five-part compact form; b splits the string with f.a and checks
 * the count before building it.
 */
package com.qk.applibrary.util;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.f;

import java.text.ParseException;

import net.jcip.annotations.ThreadSafe;

/**
 * Encrypted JSON Web Token (JWT) (in JWE compact form).
 */
@ThreadSafe
public class a_2 extends JWEObject implements b {

	public a_2(final com.nimbusds.jose.a.b firstPart,
			  final com.nimbusds.jose.a.b secondPart,
			  final com.nimbusds.jose.a.b thirdPart,
			  final com.nimbusds.jose.a.b fourthPart,
			  final com.nimbusds.jose.a.b fifthPart)
			  throws ParseException {
		super(firstPart, secondPart, thirdPart, fourthPart, fifthPart);
	}

	/**
	 * Any string that does not split into exactly five parts is rejected with ParseException at
	 * offset 0.
	 */
	public static a_2 b(final String s)
			throws ParseException {

		com.nimbusds.jose.a.b[] parts = f.a(s);

		if (parts.length != 5) {
			throw new ParseException("Unexpected number of Base64URL parts, must be five", 0);
		}

		return new a_2(parts[0], parts[1], parts[2], parts[3], parts[4]);
	}
}
