/*
 * Collects an amount, an optional email and a mobile number, starts a cash or card payment through
 * the payment SDK, and hands the outcome back to the activity that launched this screen. onCreate
 * wires both buttons, which check the amount and email before calling the SDK. The SDK's result
 * arrives in onActivityResult, which builds a message, appends transaction details to resultmsg
 * and shows the prepared dialog. Pressing its Okay button returns resultmsg with RESULT_OK, while
 * the back key returns a cancelled result.
 */
package com.ralmevex.android.ezepay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.payment.sdk.ApiConfig;
import com.payment.sdk.Payments;
import com.payment.sdk.TransactionResult;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FieldPayment extends AbstractActivity {

    private static final String TAG = FieldPayment.class.getSimpleName();

    /**
     * Built once when the class loads and reused by both buttons through Payments.with.
     */
    public static ApiConfig API_CONFIG = new ApiConfig(ApiConfigConstants.authMode, ApiConfigConstants.appKey,
            ApiConfigConstants.merchantName, ApiConfigConstants.currencyCode, ApiConfigConstants.appMode, ApiConfigConstants.captureSignature);

    private EditText amount;
    private EditText email;
    private EditText mobile;
    private Button cash, card;
    private String dialogMsg = "";
    private AlertDialog.Builder movebackdialog;
    private Context mcontext;
    /**
     * Appended to, never reset, on each successful result, so two successful payments in one
     * activity instance return the details of both.
     */
    private String resultmsg = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.field_payment);

        addSupportToolbar(FieldPayment.this, null, true,false);

        mcontext = FieldPayment.this;

        amount = (EditText) findViewById(R.id.pg_amount);
        email = (EditText) findViewById(R.id.pg_crdh_email);
        mobile = (EditText) findViewById(R.id.pg_crdh_mobile);

        cash = (Button) findViewById(R.id.pg_cash);
        card = (Button) findViewById(R.id.pg_card);


        // Built here but shown only from onActivityResult; it cannot be dismissed without pressing
        // Okay, which is the only place this class sets RESULT_OK.
        movebackdialog = new AlertDialog.Builder(mcontext);
        movebackdialog.setCancelable(false);
        movebackdialog.setPositiveButton("Okay",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent2 = new Intent();
                        intent2.putExtra("com.fieldez.mobile.PaymentProcessedDetails", resultmsg);
                        setResult(Activity.RESULT_OK, intent2);
                        finish();
                    }
                });
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Email is optional and is validated only when non-empty. A non-numeric amount
                    // makes parseDouble throw, and the user is asked for a valid amount.
                    if (amount.getText() != null && !amount.getText().toString().equals("")) {
                        if (email.getText() != null && !email.getText().toString().equals("")) {
                            if (emailValidator(email.getText().toString())) {
                                startCashPayment();
                            } else {
                                Toast.makeText(mcontext, "Please enter a valid email id", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startCashPayment();
                        }
                    } else {
                        Toast.makeText(mcontext, "Please enter amount", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Exception " + e);
                    Toast.makeText(mcontext, "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e);
                }
            }

            // Cash passes request code 2002 where card passes 2001. parseDouble runs here, so an
            // amount such as "12a" throws before the SDK is called. The reference is "RNO"
            // followed by the current millisecond count, so taps in different milliseconds get
            // different references.
            private void startCashPayment() {
                Payments.with(API_CONFIG).startPayment(FieldPayment.this,
                        2002, ApiConfigConstants.UserName, Double.parseDouble(amount.getText().toString()),
                        "RNO" + System.currentTimeMillis(), 0, mobile.getText().toString(), email.getText().toString());
            }
        });

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Unlike the cash button there is no NumberFormatException handler, so a
                    // non-numeric amount reaches the general handler and is only logged, with no
                    // message shown.
                    if (amount.getText() != null && !amount.getText().toString().equals("")) {
                        if (email.getText() != null && !email.getText().toString().equals("")) {
                            if (emailValidator(email.getText().toString())) {
                                startCardPayment();
                            } else {
                                Toast.makeText(mcontext, "Please enter a valid email id", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startCardPayment();
                        }

                    } else {
                        Toast.makeText(mcontext, "Please enter amount", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e);
                }
            }

            // Same arguments as the cash flow except request code 2001, two fixed reference
            // strings and a trailing null.
            private void startCardPayment() {
                Payments.with(API_CONFIG).startPayment(FieldPayment.this,
                        2001, ApiConfigConstants.UserName, Double.parseDouble(amount.getText().toString()),
                        "RNO" + System.currentTimeMillis(), 0, mobile.getText().toString(), email.getText().toString(),
                        "externalReference2", "externalReference3",
                        null);
            }
        });

    }

    @Override
    public void onBackPressed() {
        try {
            // Puts "cancelled" under the payment-result key with RESULT_CANCELED before finishing.
            Intent intent2 = new Intent();
            intent2.putExtra("com.fieldez.mobile.paymentresult", "cancelled");
            setResult(Activity.RESULT_CANCELED, intent2);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e);
        }
        finish();
        super.onBackPressed();
    }

    public boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("DEBUG_TAG", "ResultCode=" + resultCode);

        TransactionResult transactionResult = null;

        String msg = "";

        // Switches on resultCode, not requestCode, so cash and card results are handled alike:
        // 2001 is parsed as a transaction, any other code as an error.
        switch (resultCode) {
            case 2001:
                try {
                    // If data or its responseData cannot be read here, msg stays empty, the dialog
                    // is skipped and the activity stays open.
                    JSONObject rspObject = new JSONObject(data.getStringExtra("responseData"));
                    transactionResult = TransactionResult.parse(rspObject);
                    // Formats to two decimals, so 150.5 becomes 150.50; resultmsg receives the
                    // amount and transaction id, while the signature line goes only to the dialog.
                    msg = "\nAmount : " + String.format("%.2f", transactionResult.getAmount());
                    resultmsg = resultmsg + "\nAmount : " + String.format("%.2f", transactionResult.getAmount());
                    msg = msg + "\nTxn :" + transactionResult.getTxnId();
                    resultmsg = resultmsg + "\nTxn :" + transactionResult.getTxnId();
                    if (transactionResult.isSignatureCaptured()) {
                        msg = msg + "\nSignature attached.";
                    } else {
                        msg = msg + "\nSignature not captured.";
                    }
                } catch (Exception ex) {
                    Log.v("DEBUG_TAG", "RESULT_SUCCESS=" + ex);
                    ex.printStackTrace();
                }
                break;
            default:
                try {
                    // Any failure here, including missing data, falls back to a fixed error text,
                    // so this branch always leaves msg non-empty and the dialog appears.
                    JSONObject rspObject = new JSONObject(data.getStringExtra("responseData"));
                    msg = "Error:" + rspObject.get("errorCode");
                    msg = msg + "\n" + rspObject.get("errorMessage");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = "Error:\n could not complete transation.";
                }
                break;
        }
        // msg is empty only when the 2001 branch fails before its first assignment; then no dialog
        // is shown.
        if(msg.length() > 0) {
            dialogMsg = msg;
            movebackdialog.setMessage(dialogMsg);
            movebackdialog.show();
        }

    }
}
