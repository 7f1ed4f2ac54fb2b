/*
 * Describes a bank and optionally one of its branches, mapped to a SQLite table named BankInfo
 * through the library's Table annotation. Each constructor fills a different subset of fields and
 * leaves the rest null or 0. The two code getters return trimmed values, while toString prints the
 * raw fields.
 */
package com.qk365.qkpay.entity;

import com.qk.applibrary.db.sqlite.annotation.Table;
import com.qk.applibrary.util.CommonUtil;

import java.io.Serializable;

@Table(name = "BankInfo")
public class BankInfo implements Serializable {
    /**
     * Defaults to 0 unless set through setId or the four-argument constructor.
     */
    private int id;
    /* 银行Code */
    private String BankCode;
    /* 银行名称 */
    private String BankName;
    private String bank_extend_id;
    /* 支行名称 */
    private String BranchName;
    /* 支行Code */
    private String BranchCode;
    private String fullname;

    public BankInfo() {
    }

    /**
     * Sets only the branch fields. Bank code, bank name, extended id and full name stay null.
     */
    public BankInfo(String branchCode, String branchName) {
        BranchCode = branchCode;
        BranchName = branchName;
    }

    /**
     * The first argument goes through Integer.parseInt, so "12" gives id 12. Null, an empty string
     * or "12a" throws NumberFormatException before any field is assigned.
     */
    public BankInfo(String string, String bankCode, String bankName, String bank_extend_id) {
        super();
        this.id = Integer.parseInt(string);
        BankCode = bankCode;
        BankName = bankName;
        this.bank_extend_id = bank_extend_id;
    }

    public BankInfo(String bankCode, String bankName, String bank_extend_id) {
        super();
        BankCode = bankCode;
        BankName = bankName;
        this.bank_extend_id = bank_extend_id;
    }

    /**
     * Here branchName comes before branchCode, the reverse of the order in the two-argument
     * constructor.
     */
    public BankInfo(String bankCode, String bankName, String bank_extend_id, String branchName, String branchCode, String fullname) {
        super();
        BankCode = bankCode;
        BankName = bankName;
        this.bank_extend_id = bank_extend_id;
        BranchName = branchName;
        BranchCode = branchCode;
        this.fullname = fullname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getBranchCode() {
        // Returns the code trimmed, unless CommonUtil.isEmpty(BranchCode) is true, in which case the stored value
        // is returned unchanged.
        if (!CommonUtil.isEmpty(BranchCode)) {
            return BranchCode.trim();
        }
        return BranchCode;
    }

    public void setBranchCode(String branchCode) {
        BranchCode = branchCode;
    }

    public String getBankCode() {
        // Same rule as getBranchCode: the code is trimmed unless CommonUtil.isEmpty reports true.
        if (!CommonUtil.isEmpty(BankCode)) {
            return BankCode.trim();
        }
        return BankCode;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    @Override
    public String toString() {
        // Uses the raw fields, not the trimming getters, so a BankCode of " AB " prints as ' AB '
        // while getBankCode returns "AB".
        return "BankInfo{" +
                "id=" + id +
                ", BankCode='" + BankCode + '\'' +
                ", BankName='" + BankName + '\'' +
                ", bank_extend_id='" + bank_extend_id + '\'' +
                ", BranchName='" + BranchName + '\'' +
                ", BranchCode='" + BranchCode + '\'' +
                ", fullname='" + fullname + '\'' +
                '}';
    }

    public String getBank_extend_id() {
        return bank_extend_id;
    }

    public void setBank_extend_id(String bank_extend_id) {
        this.bank_extend_id = bank_extend_id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
}
