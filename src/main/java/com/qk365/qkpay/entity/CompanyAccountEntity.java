/*
 * Holds a company account's personal, company and bank details as plain Strings. The setters store
 * values as given, with no format check on mobile, ID number or account number, and every field is
 * null until set.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class CompanyAccountEntity implements Serializable {
    /* 真实姓名 */
    private String Name;
    /* 手机号码 */
    private String Mobile;
    /* 身份证号 */
    private String IdentityNo;
    /* 公司名称 */
    private String CompanyName;
    /* 银行名称 */
    private String BankName;
    /* 银行账号 */
    private String BankAccount;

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

    public String getIdentityNo() {
        return IdentityNo;
    }

    public void setIdentityNo(String identityNo) {
        IdentityNo = identityNo;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    /**
     * Shares most fields with CompanyRegInfo, but calls the account field BankAccount rather than
     * BankAccountNumber and also keeps BankName.
     */
    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }


}
