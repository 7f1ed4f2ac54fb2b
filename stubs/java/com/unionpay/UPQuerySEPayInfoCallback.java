/*
 * Stand-in for UnionPay's com.unionpay.UPQuerySEPayInfoCallback (billing service, not served): the
 * answer to UPPayAssistEx.getSEPayInfo.
 */
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    /** The device has a phone-maker pay wallet of this seType ("02", "04", "25"). */
    void onResult(String seName, String seType, int cardNumbers, Bundle extData);

    void onError(String seName, String seType, String errCode, String errDesc);
}
