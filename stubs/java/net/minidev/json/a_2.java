/*
 * Stand-in for json-smart's JSON-aware interface under the obfuscated name the first commit's
 * Base64 value (com.nimbusds.jose.a.a_2) implements; it is the served net.minidev.json.JSONAware.
 */
package net.minidev.json;

public interface a_2 extends JSONAware {
}
