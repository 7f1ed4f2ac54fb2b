package com.qk365.qkpay.entity;

import java.io.Serializable;

/**
 * One payee of a funds transfer, sent in the "items" list of FundsTransfer. Gson writes the
 * fields by name, so they carry the server's names, as TransferContact's do.
 */
public class TransferRequest implements Serializable {
    /* 金额，单位分 */
    private double Amount;
    /* 留言 */
    private String Remark;
    /* 收款人 uid */
    private int Uid;

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public void setUid(int uid) {
        Uid = uid;
    }
}
