/*
 * Maps a row of the TAB_Transaction_History table through the app library's @Table annotation. A
 * row holds an int id, a String uid and six int values named Deposit, Receipt, Consume, Withdraw,
 * Income and Transfer.
 */
package com.qk365.qkpay.entity.db;

import com.qk.applibrary.db.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * The table name is given explicitly and matches the class name.
 */
@Table(name = "TAB_Transaction_History")
public class TAB_Transaction_History implements Serializable {
	/**
	 * id has its getter here and its setter further down, after the accessors for the six values.
	 */
	private int id;
	private String uid;
	private int Deposit;
	private int Receipt;
	private int Consume;
	private int Withdraw;
	private int Income;
	private int Transfer;
	
	public int getId() {
		return id;
	}
     public int getDeposit() {
 		return Deposit;
 	}
 	public void setDeposit(int deposit) {
 		Deposit = deposit;
 	}
 	
 	public int getReceipt() {
 		return Receipt;
 	}
 	public void setReceipt(int receipt) {
 		Receipt = receipt;
 	}
 	
 	public int getConsume() {
 		return Consume;
 	}
 	public void setConsume(int consume) {
 		Consume = consume;
 	}
 	
 	public int getWithdraw() {
 		return Withdraw;
 	}
 	public void setWithdraw(int withdraw) {
 		Withdraw = withdraw;
 	}
 	
 	public int getIncome() {
 		return Income;
 	}
 	public void setIncome(int income) {
 		Income = income;
 	}
 	
 	public int getTransfer() {
 		return Transfer;
 	}
 	public void setTransfer(int transfer) {
 		Transfer = transfer;
 	}
 	
	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
