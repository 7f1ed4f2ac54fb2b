/*
 * Describes the result of one transaction notice: ids, type, success flag and message.
 * TransactionType is a String here, while MineEntity keeps its type as an int, so comparing the
 * two needs a conversion.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class NoticeTransaction implements Serializable {

    private String TransactionId, TransactionType, UId;
    private boolean Success;
    private String Message;

    public String getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(String transactionType) {
        TransactionType = transactionType;
    }

    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    /**
     * Success defaults to false, so an instance whose success was never set reads as failed.
     */
    public boolean getSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }


    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getUId() {
        return UId;
    }

    public void setUId(String uId) {
        UId = uId;
    }
}
