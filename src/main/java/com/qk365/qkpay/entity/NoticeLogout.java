/*
 * Carries a logout notice: user id, message and timestamp. All three are Strings stored as given,
 * and Timestamp is not parsed.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class NoticeLogout implements Serializable {
    private String UId;
    private String Message;
    private String Timestamp;

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setMessage(String message) {
        this.Message = message;
    }

    public void setUId(String uId) {
        this.UId = uId;
    }

    public String getMessage() {
        return Message;
    }

    public String getUId() {
        return UId;
    }


}
