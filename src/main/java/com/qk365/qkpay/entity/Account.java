/*
 * Carries one user's account record: bank name, account holder name and number, mobile, balance,
 * bank code and a flag. Each field is read and written through a plain getter and setter with no
 * checks, and Serializable lets instances go through Java serialization.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class Account implements Serializable {
    private String Bank, BankAccountName, BankAccountNum, Mobile;
    /**
     * Balance is a whole-number long that defaults to 0, and the code here gives it no unit or
     * scale.
     */
    private long Balance;
    /**
     * Both are ints that default to 0 until set, and the setters accept any value.
     */
    private int BankCode, IsHuarui;

    public Account() {
        super();
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getBankAccountName() {
        return BankAccountName;
    }

    public void setBankAccountName(String bankAccountName) {
        BankAccountName = bankAccountName;
    }

    public String getBankAccountNum() {
        return BankAccountNum;
    }

    public void setBankAccountNum(String bankAccountNum) {
        BankAccountNum = bankAccountNum;
    }

    public long getBalance() {
        return Balance;
    }

    public void setBalance(long balance) {
        Balance = balance;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public int getBankCode() {
        return BankCode;
    }

    public void setBankCode(int bankCode) {
        BankCode = bankCode;
    }

    public int getIsHuarui() {
        return IsHuarui;
    }

    public void setIsHuarui(int isHuarui) {
        IsHuarui = isHuarui;
    }

}
