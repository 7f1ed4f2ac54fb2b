/*
 * Holds one user's counts for six categories: deposit, receipt, consume, withdraw, income and
 * transfer. Each count is an int with a plain getter and setter.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class NoticeNum implements Serializable {
    private String UId;
    /**
     * Every count starts at -1: Deposit here and the other five in the later declaration. A count
     * that is never set therefore stays -1 and can be told apart from a real 0.
     */
    private int Deposit = -1;

    public int getDeposit() {
        return Deposit;
    }

    public void setDeposit(int deposit) {
        Deposit = deposit;
    }

    public int getReceipt() {
        return Receipt;
    }

    public void setReceipt(int receipt) {
        Receipt = receipt;
    }

    public int getConsume() {
        return Consume;
    }

    public void setConsume(int consume) {
        Consume = consume;
    }

    public int getWithdraw() {
        return Withdraw;
    }

    public void setWithdraw(int withdraw) {
        Withdraw = withdraw;
    }

    public int getIncome() {
        return Income;
    }

    public void setIncome(int income) {
        Income = income;
    }

    public int getTransfer() {
        return Transfer;
    }

    public void setTransfer(int transfer) {
        Transfer = transfer;
    }

    private int Receipt = -1, Consume = -1, Withdraw = -1, Income = -1, Transfer = -1;

    public String getUId() {
        return UId;
    }

    public void setUId(String uId) {
        this.UId = uId;
    }

}
