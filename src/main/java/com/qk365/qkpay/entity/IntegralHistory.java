/*
 * One points history entry: points, money, type and time. All four are Strings stored as given, so
 * sorting by CTime or summing Points requires the caller to parse them first.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class IntegralHistory implements Serializable {
    private String Points, Money, Type, CTime;

    public String getPoints() {
        return Points;
    }

    public void setPoints(String points) {
        Points = points;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getCTime() {
        return CTime;
    }

    public void setCTime(String cTime) {
        CTime = cTime;
    }
}
