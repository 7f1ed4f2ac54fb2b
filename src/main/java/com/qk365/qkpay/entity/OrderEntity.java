/*
 * One entry of a user's order list, with order id, amount, subject and OutTradeNo all held as
 * Strings.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class OrderEntity implements Serializable {
    /*    订单号 */
    private String OrderId;
    /*      订单金额 */
    private String Amount;
    /* 商品描述 */
    private String Subject;
    /* 接入方订单 */
    private String OutTradeNo;

    public String getOutTradeNo() {
        return OutTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        OutTradeNo = outTradeNo;
    }


    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    /**
     * Amount is a String here, unlike the long Amount in OrderDetail.PayingOrder and
     * ConsumeDetail, so arithmetic needs parsing first.
     */
    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }
}
