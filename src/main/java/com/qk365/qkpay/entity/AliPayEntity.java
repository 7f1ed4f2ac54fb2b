/*
 * Holds the outcome of a payment: paid amount, result and order id. All three are Strings kept
 * without parsing, so a caller must convert TotalAmount before doing arithmetic on it.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class AliPayEntity implements Serializable {
    /* 实际支付的钱 */
    private String TotalAmount;
    /* 返回结果 */
    private String Result;
    /*	 订单Id */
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
