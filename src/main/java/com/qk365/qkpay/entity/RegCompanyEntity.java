/*
 * Holds the outcome of a company registration: result, company name, a mobile and a TotalMobile
 * value. All are Strings stored as given and null until set.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class RegCompanyEntity implements Serializable {
    private String Result;
    private String CompanyName;
    private String Mobile;
    /**
     * TotalMobile is kept apart from Mobile, and no method here relates the two.
     */
    private String TotalMobile;

    public String getTotalMobile() {
        return TotalMobile;
    }

    public void setTotalMobile(String totalMobile) {
        TotalMobile = totalMobile;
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

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

}
