package com.qk365.qkpay.entity;

/**
 * The face-check SDK's meta info (a JSON object), as CheckPersonInfoActivity parses it with
 * fastjson. No field of it is read, so none is declared: fastjson skips the keys.
 */
public class MetaInfoEntity {
}
