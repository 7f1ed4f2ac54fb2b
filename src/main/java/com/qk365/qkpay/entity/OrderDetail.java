/*
 * Describes an order awaiting payment, together with the wallet balance and a payment type. The
 * order itself sits in the nested PayingOrder, which holds the account, order and merchant ids,
 * amount, subject and OutTradeNo.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    /*	钱包账户里目前的余额 */
    private long CurrentBalance;

    /**
     * Null until setPayingOrder is called. getPayingOrder then returns that same object.
     */
    private PayingOrder payingOrder;
    private String payment_type;

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public long getCurrentBalance() {
        return CurrentBalance;
    }

    public void setCurrentBalance(long currentBalance) {
        CurrentBalance = currentBalance;
    }

    public PayingOrder getPayingOrder() {
        return payingOrder;
    }

    public void setPayingOrder(PayingOrder payingOrder) {
        this.payingOrder = payingOrder;
    }


    /**
     * PayingOrder is a non-static inner class, so each instance holds a hidden reference to an
     * OrderDetail and must be created from one, as in detail.new PayingOrder(). Serializing a
     * PayingOrder therefore also writes out its enclosing OrderDetail.
     */
    public class PayingOrder implements Serializable {
        /* 消费账户 */
        private String Account;
        /* 订单Id */
        private String OrderId;
        /* 商户ID */
        private String MerchantId;
        /* 商户名字 */
        private String MerchantName;
        /*	 商品金额 */
        private long Amount;
        private String Subject;
        /* 接入方订单 */
        private String OutTradeNo;

        public void setOutTradeNo(String outTradeNo) {
            OutTradeNo = outTradeNo;
        }

        public String getOutTradeNo() {
            return OutTradeNo;
        }

        public String getAccount() {
            return Account;
        }

        public void setAccount(String account) {
            Account = account;
        }

        public String getOrderId() {
            return OrderId;
        }

        public void setOrderId(String orderId) {
            OrderId = orderId;
        }

        public String getMerchantId() {
            return MerchantId;
        }

        public void setMerchantId(String merchantId) {
            MerchantId = merchantId;
        }

        public String getMerchantName() {
            return MerchantName;
        }

        public void setMerchantName(String merchantName) {
            MerchantName = merchantName;
        }

        /**
         * Amount is a long that defaults to 0, the same type as CurrentBalance, so the two can be
         * compared without parsing.
         */
        public long getAmount() {
            return Amount;
        }

        public void setAmount(long amount) {
            Amount = amount;
        }

        public String getSubject() {
            return Subject;
        }

        public void setSubject(String subject) {
            Subject = subject;
        }
    }

}
