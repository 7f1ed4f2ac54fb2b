/*
 * Holds one plan's values as plain fields and carries them through a Parcel, field by field in a
 * fixed order.
 */
package com.qk365.qkpay.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One plan of the rent plan: its term and rate with the price they give, or one dated step of a
 * joined plan (start time, brief, done). Parcelable, since RentChooseDialog keeps its plans in
 * the saved state.
 */
public class JoinRentPlan implements Parcelable {
    private int term;
    private double rate;
    private String price;
    private boolean done;
    private String startTime;
    private String brief;

    public JoinRentPlan() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field on
     * one side only would shift every later value.
     */
    protected JoinRentPlan(Parcel in) {
        term = in.readInt();
        rate = in.readDouble();
        price = in.readString();
        // The boolean travels as an int, 1 for true, and any nonzero value reads back as true.
        done = in.readInt() != 0;
        startTime = in.readString();
        brief = in.readString();
    }

    /**
     * The Parcelable framework finds this static field by the name CREATOR and uses it to rebuild
     * single instances and arrays.
     */
    public static final Creator<JoinRentPlan> CREATOR = new Creator<JoinRentPlan>() {
        @Override
        public JoinRentPlan createFromParcel(Parcel in) {
            return new JoinRentPlan(in);
        }

        @Override
        public JoinRentPlan[] newArray(int size) {
            return new JoinRentPlan[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(term);
        dest.writeDouble(rate);
        dest.writeString(price);
        dest.writeInt(done ? 1 : 0);
        dest.writeString(startTime);
        dest.writeString(brief);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
