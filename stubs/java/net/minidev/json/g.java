/*
 * Stand-in for json-smart's value helper under the obfuscated name the first commit calls:
 * a(String) escapes a string for JSON, handing on to the served JSONValue.escape.
 */
package net.minidev.json;

public final class g {
    private g() {
    }

    public static String a(String s) {
        return JSONValue.escape(s);
    }
}
