/*
 * Stand-in for the JWT library's signature (JWS) algorithm under the obfuscated name util.c tests for.
 */
package com.nimbusds.jose;

public class j extends a_2 {
    public j(String name) {
        super(name);
    }
}
