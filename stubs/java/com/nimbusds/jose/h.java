/*
 * Stand-in for the JWT library's encryption (JWE) algorithm under the obfuscated name util.c tests for.
 */
package com.nimbusds.jose;

public class h extends a_2 {
    public h(String name) {
        super(name);
    }
}
