/*
 * Stand-in for the JWT library's algorithm name under the obfuscated name util.c compares with:
 * a is the "none" algorithm of plain (unsecured) tokens.
 */
package com.nimbusds.jose;

public class a_2 {
    public static final a_2 a = new a_2("none");

    private final String name;

    public a_2(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a_2 && name.equals(o.toString());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
