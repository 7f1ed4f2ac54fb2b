package com.qk.applibrary.util;

import com.nimbusds.jose.f;
import com.nimbusds.jose.h;
import com.nimbusds.jose.j;

import java.text.ParseException;

import net.minidev.json.JSONObject;

/**
 * Abstract JSON Web Token (JWT) parser that supports JSON Web Signatures
 * (JWS), encrypted JSON Web Tokens (JWT) and plain (unsecured) JWTs. The
 * detection is based on the algorithm of the header.
 */
public final class c {

	public static b a(final String s)
			throws ParseException {

		// Get first part of plain / JWS / JWE

		com.nimbusds.jose.a.b[] parts = f.a(s);
		
		JSONObject jsonObject;
		
		try {
			jsonObject = com.nimbusds.jose.a.c.a(parts[0].b());
		} catch (ParseException e) {
			throw new ParseException("Invalid plain/JWS/JWE header: " + e.getMessage(), 0);
		}

		com.nimbusds.jose.a_2 alg = com.nimbusds.jose.e.a(jsonObject);

		if (alg.equals(com.nimbusds.jose.a_2.a)) {

			// Plain JWT
			return d.b(s);

		} else if (alg instanceof j) {

			// JWS
			return e.b(s);

		} else if (alg instanceof h) {

			// JWE
			return a_2.b(s);

		} else {

			throw new AssertionError("Unexpected algorithm type: " + alg);
		}
	}
}
