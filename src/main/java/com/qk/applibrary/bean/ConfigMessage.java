/*
 * Serializable record for one configuration entry: an int type plus name, value, remark and start
 * and end times, all strings stored exactly as set, with no parsing, range or order checks.
 */
package com.qk.applibrary.bean;

import java.io.Serializable;

public class ConfigMessage implements Serializable{
    private int Type;
    private String Name;
    private String Value;
    private String Remark;
    private String StartTime;

    private String EndTime;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        // Fields start with a capital letter, so the lowercase parameter does not shadow them and
        // no this. prefix is needed.
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
