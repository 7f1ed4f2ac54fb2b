/*
 * Stand-in for the JWT library's plain (unsecured) object under the obfuscated name util.d extends:
 * holds the payload part.
 */
package com.nimbusds.jose;

import com.nimbusds.jose.a.b;

import java.text.ParseException;

public class m {
    private final b payload;

    public m(b header, b payload) throws ParseException {
        this.payload = payload;
    }
}
