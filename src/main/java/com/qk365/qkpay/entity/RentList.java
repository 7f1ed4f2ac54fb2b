package com.qk365.qkpay.entity;

/**
 * One record of the rent history: the amount as text, its state (1 = being paid out, otherwise
 * submitted) and its date.
 */
public class RentList {
    private String money;
    private int state;
    private String time;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
