// Part of the stand-in for the card payment SDK, which can't be had here (see Payments): the
// payment screen, which declines at once.
package com.payment.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            response.put("errorCode", "TRANSACTION_NOT_COMPLETED");
            response.put("errorMessage", "Payment service not available; the transaction was not completed.");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(Payments.RESULT_FAILED, new Intent().putExtra("responseData", response.toString()));
        finish();
    }
}
