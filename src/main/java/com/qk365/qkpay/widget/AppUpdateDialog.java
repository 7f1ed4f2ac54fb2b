package com.qk365.qkpay.widget;

/**
 * Holds the listener type of the upgrade flow; the upgrade dialog itself is {@link UpdateAppDialog}.
 */
public class AppUpdateDialog {

    public interface AppUpdateListener {
        void cancelUpdate();

        void updateError(String errorMsg);
    }
}
