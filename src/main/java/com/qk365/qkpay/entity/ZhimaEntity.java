/*
 * Holds verification state: an int validated value, an authorized flag, a map of certify
 * parameters, and three strings named bizNo, merchantId and extParams.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;
import java.util.HashMap;

public class ZhimaEntity implements Serializable {
    private int Validated;
    private boolean Authorized;
    /**
     * For an instance to serialize, every value put in this map must itself be Serializable,
     * otherwise writing the object throws NotSerializableException.
     */
    private HashMap<String, Object> CertifyParams;
    private String bizNo;
    private String merchantId;
    private String extParams;


    public int getValidated() {
        return Validated;
    }

    public void setValidated(int validated) {
        Validated = validated;
    }

    public boolean isAuthorized() {
        return Authorized;
    }

    public void setAuthorized(boolean authorized) {
        Authorized = authorized;
    }

    /**
     * Returns the stored map itself, so changes made through the result also change this entity.
     */
    public HashMap<String, Object> getCertifyParams() {
        return CertifyParams;
    }

    /**
     * Keeps the given map reference without copying it, so later changes by the caller show up
     * here.
     */
    public void setCertifyParams(HashMap<String, Object> certifyParams) {
        CertifyParams = certifyParams;
    }

    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }

}
