/*
 * Stand-in for the JWT library's compact-serialization splitter under the obfuscated name the
 * first commit calls (util.a_2, c, d, e): splits a token into its three (plain/JWS) or five (JWE)
 * Base64URL parts.
 */
package com.nimbusds.jose;

import com.nimbusds.jose.a.b;

import java.text.ParseException;

public final class f {
    private f() {
    }

    public static b[] a(String s) throws ParseException {
        String[] pieces = s.split("\\.", -1);
        if (pieces.length != 3 && pieces.length != 5) {
            throw new ParseException("Invalid serialized plain/JWS/JWE object: "
                    + (pieces.length - 1) + " part delimiters", 0);
        }
        b[] parts = new b[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            parts[i] = new b(pieces[i]);
        }
        return parts;
    }
}
