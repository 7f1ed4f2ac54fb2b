/*
 * Describes one consumption record: order id, amount, time, summary, merchant, consumer account
 * and OutTradeNo. Every value is stored as given, with no checks.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class ConsumeDetail implements Serializable {
    /* 支付单号 */
    private String OrderId;
    /* 支付金额 */
    private long Amount;
    /* 消费时间 */
    private String CTime;
    /*  消费备注 */
    private String Summary;
    /*  商户名字 */
    private String MerchantName;
    /* 消费者账户 */
    private String Account;
    private String OutTradeNo;

    public String getOutTradeNo() {
        return OutTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        OutTradeNo = outTradeNo;
    }

    /**
     * Amount is a long that defaults to 0, while OrderEntity keeps its amount as a String, so
     * moving values between the two needs an explicit conversion.
     */
    public long getAmount() {
        return Amount;
    }

    public void setAmount(long amount) {
        Amount = amount;
    }

    /**
     * CTime is kept as a String, and no parsing or format check happens here.
     */
    public String getCTime() {
        return CTime;
    }

    public void setCTime(String cTime) {
        CTime = cTime;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getMerchantName() {
        return MerchantName;
    }

    public void setMerchantName(String merchantName) {
        MerchantName = merchantName;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

}
