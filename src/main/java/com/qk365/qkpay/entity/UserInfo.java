/*
 * Holds user information: sub, unique_name, iat and exp as strings, a user type, a registration
 * status, the MustRegHuarui string, gray-update settings, a user label and cuid. The gray-update
 * and label fields are public and also have getters and setters, so both routes read and write the
 * same values.
 */
package com.qk365.qkpay.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * sub, unique_name, iat and exp are all kept as Strings, with no parsing or checking here.
     */
    private String sub;
    private String unique_name;
    private String iat;
    private String exp;
    private int userType;

    /**
     * RegStatus is an int while MustRegHuarui is a String; neither value is checked by this class.
     */
    private int RegStatus;
    private String MustRegHuarui;

    /**
     * These three public fields are also read and written through isGrayUpdate,
     * getGrayUpdateVersion, getGrayUpdatePackageUrl and their setters.
     */
    public boolean GrayUpdate;//是否灰度升级
    public String GrayUpdateVersion;//灰度升级版本号
    public String GrayUpdatePackageUrl;//灰度升级包url地址

    public String UserLabel;           //用户标识
    /**
     * cuid is private and reached only through getCuid and setCuid.
     */
    private int cuid;
    /**
     * Because this is a String, testing UserLabel against it needs equals rather than ==.
     */
    public static final String LandLord_USERLABEL = "3"; //房东用户标识

    public int getCuid() {
        return cuid;
    }

    public void setCuid(int cuid) {
        this.cuid = cuid;
    }

    public String getUnique_name() {
        return unique_name;
    }

    public int getRegStatus() {
        return RegStatus;
    }

    public String getMustRegHuarui() {
        return MustRegHuarui;
    }

    public void setMustRegHuarui(String mustRegHuarui) {
        MustRegHuarui = mustRegHuarui;
    }

    public void setRegStatus(int regStatus) {
        RegStatus = regStatus;
    }

    public void setUnique_name(String unique_name) {
        this.unique_name = unique_name;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getIat() {
        return iat;
    }

    public void setIat(String iat) {
        this.iat = iat;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isGrayUpdate() {
        return GrayUpdate;
    }

    public void setGrayUpdate(boolean grayUpdate) {
        GrayUpdate = grayUpdate;
    }

    public String getGrayUpdateVersion() {
        return GrayUpdateVersion;
    }

    public void setGrayUpdateVersion(String grayUpdateVersion) {
        GrayUpdateVersion = grayUpdateVersion;
    }

    public String getGrayUpdatePackageUrl() {
        return GrayUpdatePackageUrl;
    }

    public void setGrayUpdatePackageUrl(String grayUpdatePackageUrl) {
        GrayUpdatePackageUrl = grayUpdatePackageUrl;
    }

    public String getUserLabel() {
        return UserLabel;
    }

    public void setUserLabel(String userLabel) {
        UserLabel = userLabel;
    }

}
