/*
 * One points item with id, points, money, description and time. Every field is a String held
 * exactly as set and null until set, so values such as Points or Money must be parsed before any
 * comparison or arithmetic.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class IntegralItem implements Serializable {
    private String ItemId, Points, Money, Description, CTime;

    public String getItemId() {
        return ItemId;
    }

    public void setItemId(String itemId) {
        ItemId = itemId;
    }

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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCTime() {
        return CTime;
    }

    public void setCTime(String cTime) {
        CTime = cTime;
    }


}
