/*
 * Represents one line of a user's money history, the type MineListEntity uses for its deposit,
 * trading, withdrawal and change lists. It holds amount, balance, type codes and text fields, all
 * stored as given. getTransactionTypeString turns the numeric TransactionType into a display
 * label.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class MineEntity implements Serializable {
    private String Username;
    private String Remark;
    private String CTime;
    /**
     * IsCredit is an int that defaults to 0, and the code here gives its values no meaning.
     */
    private int IsCredit;
    /**
     * Amount and CurrentBalance are whole-number longs, and no unit or scale is set for them here.
     */
    private long Amount;
    private String ConsumeId;
    /**
     * Only TransactionType feeds getTransactionTypeString. No method in this class reads
     * TransferType or AmountType.
     */
    private int TransactionType;
    private int TransferType;
    private String Memo;
    /* 钱目前剩余 */
    private long CurrentBalance;
    private String Bank;
    private String Executor;
    private String Status;


    private int AmountType;
    /**
     * OrderType is a String, unlike the int type codes above.
     */
    private String OrderType;

    public int getAmountType() {
        return AmountType;
    }

    public void setAmountType(int amountType) {
        AmountType = amountType;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getExecutor() {
        return Executor;
    }

    public void setExecutor(String executor) {
        Executor = executor;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public long getAmount() {
        return Amount;
    }

    public void setAmount(long amount) {
        Amount = amount;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String memo) {
        Memo = memo;
    }

    public String getCTime() {
        return CTime;
    }

    public void setCTime(String cTime) {
        CTime = cTime;
    }

    public long getCurrentBalance() {
        return CurrentBalance;
    }

    public void setCurrentBalance(long currentBalance) {
        CurrentBalance = currentBalance;
    }

    public String getConsumeId() {
        return ConsumeId;
    }

    public void setConsumeId(String consumeId) {
        ConsumeId = consumeId;
    }

    public int getTransferType() {
        return TransferType;
    }

    public void setTransferType(int transferType) {
        TransferType = transferType;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public int getIsCredit() {
        return IsCredit;
    }

    public void setIsCredit(int isCredit) {
        IsCredit = isCredit;
    }

    public String getOrderType() {
        return OrderType;
    }

    public void setOrderType(String orderType) {
        OrderType = orderType;
    }

    /**
     * A switch maps codes 1 through 16 to fixed labels. Codes 4 and 8 give the same label. Any
     * other value gives an empty string rather than null, including the 0 of an entity whose type
     * was never set. For example, an entity built without setTransactionType returns "", and one
     * set to 8 returns the same text as one set to 4.
     */
    public String getTransactionTypeString() {

        switch (getTransactionType()) {
            case 1:
                return "付款";
            case 2:
                return "提交";
            case 3:
                return "消费";
            case 4:
                return "收款";
            case 5:
                return "系统回退";
            case 6:
                return "积分兑换";
            case 7:
                return "转账";
            case 8:
                return "收款";
            case 9:
                return "消费回退";
            case 10:
                return "负值收款";
            case 11:
                return "负值消费";
            case 12:
                return "负值清零";
            case 13:
                return "提交回退";
            case 14:
                return "企业充值";
            case 15:
                return "代提交扣款";
            case 16:
                return "代提交退还";
            default:
                return "";
        }

    }

}
