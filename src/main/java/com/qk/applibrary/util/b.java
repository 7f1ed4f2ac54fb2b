package com.qk.applibrary.util;

/**
 * JSON Web Token (JWT). Base interface for JSON Web Signatures (JWS),
 * encrypted JSON Web Tokens (JWT) and plain (unsecured) JWTs. 
 */
public interface b {}
