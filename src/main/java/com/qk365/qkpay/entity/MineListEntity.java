/*
 * Bundles a user's order list, holding OrderEntity items, with four MineEntity lists for deposit,
 * trading, withdrawal and change history. Each list is null until assigned. The getters return the
 * stored list itself rather than a copy, so a caller's changes to it appear in this object, and an
 * empty list stays distinct from an unset one.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;
import java.util.List;

public class MineListEntity implements Serializable {
    private List<OrderEntity> MyOrderList;
    private List<MineEntity> DepositHistoryList;
    private List<MineEntity> TradingHistory;
    private List<MineEntity> WithdrawHistoryList;
    private List<MineEntity> ChangeHistory;


    public List<OrderEntity> getMyOrderList() {
        return MyOrderList;
    }

    public void setMyOrderList(List<OrderEntity> myOrderList) {
        MyOrderList = myOrderList;
    }

    public List<MineEntity> getDepositHistoryList() {
        return DepositHistoryList;
    }

    public void setDepositHistoryList(List<MineEntity> depositHistoryList) {
        DepositHistoryList = depositHistoryList;
    }

    public List<MineEntity> getTradingHistory() {
        return TradingHistory;
    }

    public void setTradingHistory(List<MineEntity> tradingHistory) {
        TradingHistory = tradingHistory;
    }

    public List<MineEntity> getWithdrawHistoryList() {
        return WithdrawHistoryList;
    }

    public void setWithdrawHistoryList(List<MineEntity> withdrawHistoryList) {
        WithdrawHistoryList = withdrawHistoryList;
    }

    public List<MineEntity> getChangeHistory() {
        return ChangeHistory;
    }
}
