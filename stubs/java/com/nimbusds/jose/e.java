/*
 * Stand-in for the JWT library's header under the obfuscated name util.c calls: a(JSONObject)
 * reads the header's "alg", telling plain ("none"), encrypted (an "enc" beside it) and signed
 * algorithms apart.
 */
package com.nimbusds.jose;

import java.text.ParseException;

import net.minidev.json.JSONObject;

public final class e {
    private e() {
    }

    public static a_2 a(JSONObject header) throws ParseException {
        Object alg = header.get("alg");
        if (!(alg instanceof String)) {
            throw new ParseException("Missing \"alg\" in header JSON object", 0);
        }
        if (a_2.a.toString().equals(alg)) {
            return a_2.a;
        }
        return header.containsKey("enc") ? new h((String) alg) : new j((String) alg);
    }
}
