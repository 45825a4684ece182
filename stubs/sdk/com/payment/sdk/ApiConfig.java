// Part of the stand-in for the card payment SDK, which can't be had here (see Payments).
package com.payment.sdk;

public class ApiConfig {

    private final PaymentConstants.AuthMode authMode;
    private final String appKey;
    private final String merchantName;
    private final String currencyCode;
    private final PaymentConstants.AppMode appMode;
    private final boolean captureSignature;

    public ApiConfig(PaymentConstants.AuthMode authMode, String appKey, String merchantName, String currencyCode,
                     PaymentConstants.AppMode appMode, boolean captureSignature) {
        this.authMode = authMode;
        this.appKey = appKey;
        this.merchantName = merchantName;
        this.currencyCode = currencyCode;
        this.appMode = appMode;
        this.captureSignature = captureSignature;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
