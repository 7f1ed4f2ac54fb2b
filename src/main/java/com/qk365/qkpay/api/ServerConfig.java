/*
 * Holds the base URLs for the app's servers in one lazily created instance. getInstance writes all
 * four URLs on every call, so a value changed through a setter lasts only until the next
 * getInstance.
 */
package com.qk365.qkpay.api;

public class ServerConfig {

    private String apiUrl;
    private String payUrl;
    private String mobileUrl;
    private static ServerConfig instance;
    /**
     * The http-scheme counterpart of apiUrl; payUrl is set to the same value as apiUrl.
     */
    private String httpApiUrl;
    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getPayUrl() {
        return this.payUrl;
    }


    public static ServerConfig getInstance() {
        if (instance == null) {
            instance = new ServerConfig();
        }
        instance.setApiUrl("https://api.wallet.example");
        instance.setMobileUrl("https://m.wallet.example");
        instance.setPayUrl("https://api.wallet.example");
        instance.setHttpApiUrl("http://api.wallet.example");
        return instance;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getHttpApiUrl() {
        return httpApiUrl;
    }

    public void setHttpApiUrl(String httpApiUrl) {
        this.httpApiUrl = httpApiUrl;
    }
}
