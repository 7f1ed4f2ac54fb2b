/*
 * Stand-in for the JWT library's encrypted object (util.a_2 extends it). The first commit never
 * decrypts one, so it keeps nothing of the five parts.
 */
package com.nimbusds.jose;

import com.nimbusds.jose.a.b;

import java.text.ParseException;

public class JWEObject {
    public JWEObject(b header, b encryptedKey, b iv, b cipherText, b authTag) throws ParseException {
    }
}
