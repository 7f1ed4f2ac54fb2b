/*
 * Stand-in for the JWT library's signed object (util.e extends it): a() gives the decoded payload
 * text. The signature is not checked, as the first commit never asks for it.
 */
package com.nimbusds.jose;

import com.nimbusds.jose.a.b;

import java.text.ParseException;

public class JWSObject {
    private final b payload;

    public JWSObject(b header, b payload, b signature) throws ParseException {
        this.payload = payload;
    }

    public String a() {
        return payload.b();
    }
}
