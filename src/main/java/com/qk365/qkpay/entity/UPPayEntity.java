/*
 * Holds a payment response made of three strings: a result, a total amount and an order id, each
 * with a plain getter and setter.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class UPPayEntity implements Serializable {
    private String Result;
    /**
     * The total amount stays a String, so any arithmetic needs the caller to parse it first.
     */
    private String TotalAmount;
    private String OrderId;

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

}
