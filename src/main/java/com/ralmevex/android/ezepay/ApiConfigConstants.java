/*
 * Fixed settings from which FieldPayment builds its shared payment SDK configuration, plus the
 * user name sent with both the cash and card payment requests.
 */
package com.ralmevex.android.ezepay;

import com.payment.sdk.PaymentConstants;

public interface ApiConfigConstants {

    public static final String appKey = "YOUR_APP_KEY";
    String UserName = "9999999999";
    PaymentConstants.AuthMode authMode = PaymentConstants.AuthMode.EZETAP_LOGIN_BYPASS;
    String merchantName = "DemoMerchant";
    PaymentConstants.AppMode appMode = PaymentConstants.AppMode.EZETAP_DEMO;
    String currencyCode = "INR";
    boolean captureSignature = true;

}
