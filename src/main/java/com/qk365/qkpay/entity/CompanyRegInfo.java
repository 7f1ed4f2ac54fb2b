/*
 * Carries company registration input as five Strings, each kept exactly as set and null until set.
 * Unlike CompanyAccountEntity it has no bank name field, so copying data from this class into that
 * one leaves the bank name unset.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class CompanyRegInfo implements Serializable {
    /* 真实姓名 */
    private String Name;
    /* 公司名称 */
    private String CompanyName;
    /* 手机号码 */
    private String Mobile;
    /* 身份证号码 */
    private String IdentityNo;
    /* 银行账号 */
    private String BankAccountNumber;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getIdentityNo() {
        return IdentityNo;
    }

    public void setIdentityNo(String identityNo) {
        IdentityNo = identityNo;
    }

    public String getBankAccountNumber() {
        return BankAccountNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        BankAccountNumber = bankAccountNumber;
    }
}
