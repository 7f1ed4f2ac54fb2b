/*
 * Pairs a mobile number with an int user type, which defaults to 0 until set.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class RegNoEntity implements Serializable {
    private String Mobile;
    private int UserType;

    public int getUserType() {
        return UserType;
    }

    public void setUserType(int userType) {
        UserType = userType;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }
}
