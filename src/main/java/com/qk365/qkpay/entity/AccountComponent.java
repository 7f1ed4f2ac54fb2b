/*
 * Groups the amounts that make up an account: total, frozen, account, income and expenditure. Each
 * is a double stored exactly as its setter receives it.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

/**
 * 账户组成
 */
public class AccountComponent implements Serializable {
    /*  账户总金额 */
    private double TotalAmount;
    /* 冻结金额 */
    private double FrozeAmount;
    /*  账户金额 */
    private double AccountAmount;
    /*  收入 */
    private double TotalIncome;
    /* 支出 */
    private double TotalExpenditure;

    /**
     * No setter keeps the parts consistent. Setting TotalAmount changes no other field, so any sum
     * rule is the caller's job. Unlike Account's long Balance, these are doubles, so a value such
     * as 12.5 is held directly, with binary floating-point rounding.
     */
    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        TotalAmount = totalAmount;
    }

    public double getFrozeAmount() {
        return FrozeAmount;
    }

    public void setFrozeAmount(double frozeAmount) {
        FrozeAmount = frozeAmount;
    }

    public double getAccountAmount() {
        return AccountAmount;
    }

    public void setAccountAmount(double accountAmount) {
        AccountAmount = accountAmount;
    }

    public double getTotalIncome() {
        return TotalIncome;
    }

    public void setTotalIncome(double totalIncome) {
        TotalIncome = totalIncome;
    }

    public double getTotalExpenditure() {
        return TotalExpenditure;
    }

    public void setTotalExpenditure(double totalExpenditure) {
        TotalExpenditure = totalExpenditure;
    }
}
