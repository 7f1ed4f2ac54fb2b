/*
 * Serializable reply bean holding an int Validated value, a BizNo string and a Url, each stored
 * and returned exactly as set through its getter and setter.
 */
package com.qk.applibrary.bean;

import java.io.Serializable;

public class ZhimaCreditResponse implements Serializable{
    private int Validated;
    private String BizNo;
    private String Url;

    public int getValidated() {
        return Validated;
    }

    public void setValidated(int validated) {
        Validated = validated;
    }

    public String getBizNo() {
        return BizNo;
    }

    public void setBizNo(String bizNo) {
        BizNo = bizNo;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
