/*
 * Stand-in for the JWT library's JSON object parser under the obfuscated name the first commit
 * calls (util.c): parses a JSON object with the served json-smart.
 */
package com.nimbusds.jose.a;

import java.text.ParseException;

import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

public final class c {
    private c() {
    }

    public static JSONObject a(String s) throws ParseException {
        Object parsed;
        try {
            parsed = new JSONParser(JSONParser.MODE_PERMISSIVE).parse(s);
        } catch (net.minidev.json.parser.ParseException e) {
            throw new ParseException("Invalid JSON: " + e.getMessage(), 0);
        }
        if (!(parsed instanceof JSONObject)) {
            throw new ParseException("JSON entity is not an object", 0);
        }
        return (JSONObject) parsed;
    }
}
