/*
 * Holds one transfer contact: a user id, a name and a mobile number, plus list state (sort
 * letters, selection), a transferred flag, an amount and a status. Instances are Serializable, and
 * deepClone copies one through a serialization round trip.
 */
package com.qk365.qkpay.entity;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TransferContact implements Serializable {
	private String Mobile;
	private String Name;
	private int Uid;
	private boolean IsTransfered = false;
	private String sortLetters;
	private boolean isSelect = false;
	
	public TransferContact(){}
	
	/**
	 * Arguments come in the order uid, Name, phoneNumber, and phoneNumber is stored as Mobile.
	 * Every other field keeps its default: false flags, zero amount and status, null sortLetters.
	 */
	public TransferContact(int uid,String Name,String phoneNumber){
		this.Mobile=phoneNumber;
		this.Name=Name;
		this.Uid=uid;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public int getUid() {
		return Uid;
	}

	public void setUid(int Uid) {
		this.Uid = Uid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public boolean getIsTransfered() {
		return IsTransfered;
	}

	/**
	 * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setIsTransfered(Boolean IsTransfered) {
		this.IsTransfered = IsTransfered;
	}

	private double Amount;
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double value) {
		this.Amount = value;
	}
	
	private int Status ;
	public int getStatus() {
		return Status;
	}

	public void setStatus(int value) {
		this.Status = value;
	}
	
	@Override
	public String toString() {
		return "TransferContact{" +
				"Mobile='" + Mobile + '\'' +
				", Name='" + Name + '\'' +
				", Uid=" + Uid +
				", IsTransfered='" + IsTransfered + '\'' +
				", sortLetters='" + sortLetters + '\'' +
				", isSelect=" + isSelect +
				", Amount=" + Amount +
				", Status=" + Status +
				'}';
	}

	/**
	 * Writes this object into an in-memory byte array and reads it back, giving a separate
	 * instance with its own copies of the fields; the caller must cast the Object result. On
	 * IOException or ClassNotFoundException it prints the stack trace and returns null, so callers
	 * need a null check.
	 */
	public Object deepClone() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(this);
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			return ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

}
