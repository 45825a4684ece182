// Part of the stand-in for the card payment SDK, which can't be had here (see Payments).
package com.payment.sdk;

public final class PaymentConstants {

    private PaymentConstants() {
    }

    public enum AuthMode { EZETAP_LOGIN_BYPASS }

    public enum AppMode { EZETAP_DEMO }
}
