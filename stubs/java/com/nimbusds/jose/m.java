/*
 * Stand-in for the JWT library's plain (unsecured) object under the obfuscated name util.d extends.
 * The first commit never reads its parts, so it keeps nothing of them.
 */
package com.nimbusds.jose;

import com.nimbusds.jose.a.b;

import java.text.ParseException;

public class m {
    public m(b header, b payload) throws ParseException {
    }
}
