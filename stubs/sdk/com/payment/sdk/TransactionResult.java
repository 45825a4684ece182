// Part of the stand-in for the card payment SDK, which can't be had here (see Payments). Reads a
// completed transaction's response; the stand-in itself never completes one.
package com.payment.sdk;

import org.json.JSONObject;

public class TransactionResult {

    private final double amount;
    private final String txnId;
    private final boolean signatureCaptured;

    private TransactionResult(double amount, String txnId, boolean signatureCaptured) {
        this.amount = amount;
        this.txnId = txnId;
        this.signatureCaptured = signatureCaptured;
    }

    public static TransactionResult parse(JSONObject response) {
        JSONObject result = response.optJSONObject("result") != null ? response.optJSONObject("result") : response;
        return new TransactionResult(result.optDouble("amount", 0), result.optString("txnId", null),
                result.optBoolean("signatureCaptured", false));
    }

    public double getAmount() {
        return amount;
    }

    public String getTxnId() {
        return txnId;
    }

    public boolean isSignatureCaptured() {
        return signatureCaptured;
    }
}
