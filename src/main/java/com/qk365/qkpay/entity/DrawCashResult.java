/*
 * Holds the code and message returned for a cash withdrawal. Code defaults to 0 and Message to
 * null until set.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class DrawCashResult implements Serializable {
    private int Code;
    private String Message;

    public void setCode(int code) {
        this.Code = code;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
