/*
 * Carries a transfer result query: a user id as a String and an amount and a status as ints, with
 * plain getters and setters.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class TransferResultQuery implements Serializable
{

    private String Uid;
    /**
     * Amount is an int here, while TransferContact holds its amount as a double.
     */
    private int Amount;
    private int Status;

    public String getUid() 
	{
        return Uid;
    }

    public void setUid(String value) 
	{
        this.Uid = value;
    }

    public int getAmount() 
	{
        return Amount;
    }

    public void setAmount(int value) 
	{
        this.Amount = value;
    }

    public int getStatus() 
	{
        return Status;
    }

    public void setStatus(int value) 
	{
        this.Status = value;
    }
}
