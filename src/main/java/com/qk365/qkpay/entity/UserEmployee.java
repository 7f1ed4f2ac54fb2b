/*
 * Records whether the user is an employee and the company name, with a toString that prints both.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class UserEmployee implements Serializable {
    private boolean IsEmployee;
    private String CompanyName;

    public boolean isEmployee() {
        return IsEmployee;
    }

    public void setIsEmployee(boolean isEmployee) {
        IsEmployee = isEmployee;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    @Override
    public String toString() {
        // Produces text such as UserEmployee{IsEmployee=true, CompanyName='X'}; a null company
        // name prints as 'null'.
        return "UserEmployee{IsEmployee=" + IsEmployee
                + ", CompanyName='" + CompanyName
                + "'}";
    }
}
