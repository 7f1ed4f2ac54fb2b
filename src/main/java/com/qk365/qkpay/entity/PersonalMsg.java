/*
 * Holds a user's personal and bank details: account number and a separate hidden form of it, name,
 * mobile, identity type and number, bank flag, bank code and bank name. isHuaRui combines the flag
 * and the bank code into one test.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class PersonalMsg implements Serializable {
    /* 银行账号 */
    private String BankAccountNo;
    /**
     * Set independently of BankAccountNo. Nothing here derives one from the other, so updating one
     * leaves the other unchanged.
     */
    private String hideBankAccountNo;
    /* 用户名字 */
    private String Name;
    /* 手机号码*/
    private String Mobile;
    /* 身份证类型 */
    private String IdentityType;
    /* 身份证号码*/
    private String IdentityNumber;
    /* 1:是华瑞银行,0:其他银行 */
    private int IsHuarui;
    /* 银行代码 */
    private int BankCode;
    /* 银行名字 */
    private String Bank;

    /**
     * Returns true if IsHuarui is 1 or BankCode is 323. For example, IsHuarui 0 with BankCode 323
     * gives true, IsHuarui 1 with BankCode 0 gives true, and the defaults of 0 and 0 give false.
     */
    public boolean isHuaRui() {
        return IsHuarui == 1 || BankCode == 323;
    }

    public String getBankAccountNo() {
        return BankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        BankAccountNo = bankAccountNo;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getIdentityType() {
        return IdentityType;
    }

    public void setIdentityType(String identityType) {
        IdentityType = identityType;
    }

    public String getIdentityNumber() {
        return IdentityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        IdentityNumber = identityNumber;
    }

    public String getHideBankAccountNo() {
        return hideBankAccountNo;
    }

    public void setHideBankAccountNo(String hideBankAccountNo) {
        this.hideBankAccountNo = hideBankAccountNo;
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


    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }


}
