// Stand-in for the card payment SDK (a proprietary card and cash payment service), which can't be
// had here. It takes no payment: every transaction started comes back to the calling activity's
// onActivityResult as not completed (result code RESULT_FAILED, "responseData" holding errorCode
// and errorMessage), through PaymentActivity, which the app's manifest must declare.
package com.payment.sdk;

import android.app.Activity;
import android.content.Intent;

public class Payments {

    public static final int RESULT_SUCCESS = 2001;
    public static final int RESULT_FAILED = 2002;

    static final String EXTRA_AMOUNT = "amount";
    static final String EXTRA_CURRENCY = "currency";

    private final ApiConfig config;

    private Payments(ApiConfig config) {
        this.config = config;
    }

    public static Payments with(ApiConfig config) {
        return new Payments(config);
    }

    public void startPayment(Activity activity, int requestCode, String userName, double amount, String orderNumber,
                             double tip, String mobile, String email) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount + tip);
        intent.putExtra(EXTRA_CURRENCY, config.getCurrencyCode());
        activity.startActivityForResult(intent, requestCode);
    }

    public void startPayment(Activity activity, int requestCode, String userName, double amount, String orderNumber,
                             double tip, String mobile, String email, String externalReference2,
                             String externalReference3, String[] additionalData) {
        startPayment(activity, requestCode, userName, amount, orderNumber, tip, mobile, email);
    }
}
