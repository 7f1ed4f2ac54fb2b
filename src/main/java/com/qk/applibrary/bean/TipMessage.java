/*
 * Serializable bean of app settings read by other code: update prompt fields, feature switches,
 * payment rates, transfer limits, notices, privacy policy links and an error text map. Every field
 * is private and reached through plain getters and setters that store values as given, with no
 * checks. Unset fields keep Java defaults: false for boolean, 0 for numeric primitives, and null
 * for strings, lists, the map and the Boolean and Integer wrappers. Notices can come as one
 * ConfigMessage or as a list of them, held in two separate fields.
 */
package com.qk.applibrary.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class TipMessage implements Serializable {
    private String androidVersionMessage;
    private String androidVersionNumber;
    /**
     * Boolean wrapper, so an absent value stays null and callers must null-check before unboxing;
     * the primitive flags below default to false instead.
     */
    private Boolean isForceUpdate;
    private String androidNewAppUrl;
    /**
     * Single notice, kept apart from noticeEntityList; nothing here keeps the two consistent.
     */
    private ConfigMessage noticeEntity;
    private boolean isShowBankDownload;//是否显示银行卡APP下载界面.
    private boolean isShowApplyCard;//是否显示申请银行卡.
    private String withdrawSuccessMsg;//提现页面提现后提示语.
    private boolean isShowIntegralFunction;//是否显示积分功能.
    private boolean enableCcbBank;//是否是否启用建行,默认不启用.
    /**
     * Integer rather than int, so null (never set) stays distinct from 0.
     */
    private Integer IsEnableZhimaCredit;//芝麻分
    private String PayChannelSort;
    private int ReloadPayingCounts;
    private int maxTransferNumber;//最大转账次数
    /**
     * Amount kept as a double; it is 0.0 until set, and nothing here requires it to be positive.
     */
    private double singleTransferAmountLimit;

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public List<String> getUnbindBankCardBlackNames() {
        return unbindBankCardBlackNames;
    }

    public void setUnbindBankCardBlackNames(List<String> unbindBankCardBlackNames) {
        this.unbindBankCardBlackNames = unbindBankCardBlackNames;
    }

    /**
     * Serializing this object needs the stored list to be a serializable implementation, since the
     * List type does not promise it.
     */
    private List<String> unbindBankCardBlackNames;//非绑卡的黑名单

    public List<ConfigMessage> getNoticeEntityList() {
        return noticeEntityList;
    }

    public void setNoticeEntityList(List<ConfigMessage> noticeEntityList) {
        this.noticeEntityList = noticeEntityList;
    }

    private List<ConfigMessage> noticeEntityList;
    /**
     * Null when unset, like isForceUpdate.
     */
    private Boolean enableGrpc;

    public Boolean getEnableGrpc() {
        return enableGrpc;
    }

    public void setEnableGrpc(Boolean enableGrpc) {
        this.enableGrpc = enableGrpc;
    }

    public ConfigMessage getNoticeEntity() {
        return noticeEntity;
    }

    public void setNoticeEntity(ConfigMessage noticeEntity) {
        this.noticeEntity = noticeEntity;
    }

    public Boolean getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setIsForceUpdate(Boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public String getAndroidVersionMessage() {
        return androidVersionMessage;
    }

    public void setAndroidVersionMessage(String androidVersionMessage) {
        this.androidVersionMessage = androidVersionMessage;
    }

    /**
     * Version number kept as a String; no parsing or comparison happens in this class.
     */
    public String getAndroidVersionNumber() {
        return androidVersionNumber;
    }

    public void setAndroidVersionNumber(String androidVersionNumber) {
        this.androidVersionNumber = androidVersionNumber;
    }

    public String getAndroidNewAppUrl() {
        return androidNewAppUrl;
    }

    public void setAndroidNewAppUrl(String androidNewAppUrl) {
        this.androidNewAppUrl = androidNewAppUrl;
    }

    /**
     * Getter and setter names follow the field name, so the setter is setIsShowBankDownload rather
     * than setShowBankDownload.
     */
    public boolean isShowBankDownload() {
        return isShowBankDownload;
    }

    public void setIsShowBankDownload(boolean isShowBankDownload) {
        this.isShowBankDownload = isShowBankDownload;
    }

    /**
     * Stored as given with no range check; 0.0 until set.
     */
    private double alipayRate = 0.0;//阿里支付费率.

    public double getAlipayRate() {
        return alipayRate;
    }

    public void setAlipayRate(double alipayRate) {
        this.alipayRate = alipayRate;
    }

    public double getWechatRate() {
        return wechatRate;
    }

    public void setWechatRate(double wechatRate) {
        this.wechatRate = wechatRate;
    }

    private double wechatRate = 0.0;//微信支付费率.

    public boolean isShowIntegralFunction() {
        return isShowIntegralFunction;
    }

    /**
     * This setter and setShowIntegralFunction below both write isShowIntegralFunction, so either
     * name sets the same flag.
     */
    public void setIsShowIntegralFunction(boolean isShowIntegralFunction) {
        this.isShowIntegralFunction = isShowIntegralFunction;
    }

    public boolean isShowApplyCard() {
        return isShowApplyCard;
    }

    public void setIsShowApplyCard(boolean isShowApplyCard) {
        this.isShowApplyCard = isShowApplyCard;
    }

    public String getWithdrawSuccessMsg() {
        return withdrawSuccessMsg;
    }

    public void setWithdrawSuccessMsg(String withdrawSuccessMsg) {
        this.withdrawSuccessMsg = withdrawSuccessMsg;
    }

    /**
     * Returns the live map, not a copy; it is null until set.
     */
    public HashMap<String, String> getErrors() {
        return errors;
    }

    public void setErrors(HashMap<String, String> errors) {
        this.errors = errors;
    }

    private HashMap<String, String> errors;


    public int getMaxTransferNumber() {
        return maxTransferNumber;
    }

    public void setMaxTransferNumber(int maxTransferNumber) {
        this.maxTransferNumber = maxTransferNumber;
    }

    /**
     * Second setter for the same field as setIsShowIntegralFunction; the last call of either one
     * wins.
     */
    public void setShowIntegralFunction(boolean showIntegralFunction) {
        this.isShowIntegralFunction = showIntegralFunction;
    }

    public double getSingleTransferAmountLimit() {
        return singleTransferAmountLimit;
    }

    public void setSingleTransferAmountLimit(double singleTransferAmountLimit) {
        this.singleTransferAmountLimit = singleTransferAmountLimit;
    }

    public boolean isEnableCcbBank() {
        return enableCcbBank;
    }

    public void setEnableCcbBank(boolean enableCcbBank) {
        this.enableCcbBank = enableCcbBank;
    }

    public Integer getIsEnableZhimaCredit() {
        return IsEnableZhimaCredit;
    }

    public void setIsEnableZhimaCredit(Integer enableZhimaCredit) {
        IsEnableZhimaCredit = enableZhimaCredit;
    }

    public String getPayChannelSort() {
        return PayChannelSort;
    }

    public void setPayChannelSort(String payChannelSort) {
        PayChannelSort = payChannelSort;
    }

    public int getReloadPayingCounts() {
        return ReloadPayingCounts;
    }

    public void setReloadPayingCounts(int reloadPayingCounts) {
        ReloadPayingCounts = reloadPayingCounts;
    }

    /**
     * Switch kept as an int, not a boolean; the values it may take are not checked here.
     */
    private int LandLord_AD201901_Switch;
    private String Activity_LandLord_AD201901_URL;
    private String Activity_LandLord_AD201901_IMG_URL;
    private String privacyPolicyLandingUrlForAndroid;
    private String privacyPolicyUrlForAndroid;

    public int getLandLord_AD201901_Switch() {
        return LandLord_AD201901_Switch;
    }

    public void setLandLord_AD201901_Switch(int landLord_AD201901_Switch) {
        LandLord_AD201901_Switch = landLord_AD201901_Switch;
    }

    public String getActivity_LandLord_AD201901_URL() {
        return Activity_LandLord_AD201901_URL;
    }

    public void setActivity_LandLord_AD201901_URL(String activity_LandLord_AD201901_URL) {
        Activity_LandLord_AD201901_URL = activity_LandLord_AD201901_URL;
    }

    public String getActivity_LandLord_AD201901_IMG_URL() {
        return Activity_LandLord_AD201901_IMG_URL;
    }

    public void setActivity_LandLord_AD201901_IMG_URL(String activity_LandLord_AD201901_IMG_URL) {
        Activity_LandLord_AD201901_IMG_URL = activity_LandLord_AD201901_IMG_URL;
    }

    public String getPrivacyPolicyLandingUrlForAndroid() {
        return privacyPolicyLandingUrlForAndroid;
    }

    public void setPrivacyPolicyLandingUrlForAndroid(String privacyPolicyLandingUrlForAndroid) {
        this.privacyPolicyLandingUrlForAndroid = privacyPolicyLandingUrlForAndroid;
    }

    public String getPrivacyPolicyUrlForAndroid() {
        return privacyPolicyUrlForAndroid;
    }

    public void setPrivacyPolicyUrlForAndroid(String privacyPolicyUrlForAndroid) {
        this.privacyPolicyUrlForAndroid = privacyPolicyUrlForAndroid;
    }

    /**
     * Switch held as a String, unlike the boolean and int switches above, so its value is read as
     * text.
     */
    private String AdvApiSwitch;

    public String getAdvApiSwitch() {
        return AdvApiSwitch;
    }

    public void setAdvApiSwitch(String advApiSwitch) {
        AdvApiSwitch = advApiSwitch;
    }
}
