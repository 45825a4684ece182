/*
 * Screen for rejecting one leave request passed in the intent as an AdvLeaveLog, with a rejection
 * reason required. onCreate fills the name and date fields from that log and wires the reject
 * button. The button checks for a reason and a network connection before rejectLeave asks for
 * confirmation. On "Yes" a new AdvLeaveLog is built with the status "Rejected" and the typed
 * remarks, and sent through approveOrRejectLeave. The outcome is shown in a dialog or toast, after
 * which the activity closes. Back and the toolbar home button both go through a
 * discard-confirmation dialog.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

public class RejectLeave extends AbstractActivity {

    private Toolbar mToolbar;
    private AdvLeaveLog advLeaveLog;
    private EditText et_rejectLeaveFromDate, et_rejectLeaveToDate, et_rejectLeaveReason, et_rejectLeaveUserName;
    private Button bt_rejectLeave;
    private TextInputLayout etl_rejectLeaveReason;
    private AdvLeaveService advLeaveService = AdvLeaveServiceImpl.getInstance();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_leave);
        mToolbar = addSupportToolbar(this, "Reject Leave ", true, false);
        et_rejectLeaveUserName = (EditText) findViewById(R.id.et_appr_leave_subOrdinateName);
        et_rejectLeaveFromDate = (EditText) findViewById(R.id.et_apprvLeaveFromDate);
        et_rejectLeaveToDate = (EditText) findViewById(R.id.et_apprvLeaveToDate);
        et_rejectLeaveReason = (EditText) findViewById(R.id.et_reject_Leave_Reason);
        bt_rejectLeave = (Button) findViewById(R.id.bt_rejectLeave);
        etl_rejectLeaveReason = (TextInputLayout) findViewById(R.id.etl_reject_Leave_Reason);

        // The intent must carry extras with this serializable entry; all three fields filled below
        // read from it.
        advLeaveLog = (AdvLeaveLog) getIntent().getExtras().getSerializable("com.fieldez.android.subordinateLeaveDetails");
        et_rejectLeaveUserName.setText(advLeaveLog.getFirstName());
        et_rejectLeaveFromDate.setText(InvoiceUtil.getDateMonthFormat(advLeaveLog.getStart_date()));
        et_rejectLeaveToDate.setText(InvoiceUtil.getDateMonthFormat(advLeaveLog.getEnd_date()));


        bt_rejectLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtil.checkInternetConnection()) {
                    Toast.makeText(RejectLeave.this, "No data network connection", Toast.LENGTH_SHORT).show();
                }
                // An empty reason shows a popup and an inline error on the layout. Otherwise the
                // error is cleared and the request goes on only if a connection is available.
                if (et_rejectLeaveReason.getText().length() == 0) {
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), "Reason For Rejection\n is Mandatory", RejectLeave.this);
                    etl_rejectLeaveReason.setError("Reason For Rejection is Mandatory");
                } else {
                    etl_rejectLeaveReason.setErrorEnabled(false);
                    if (!CommonUtil.checkInternetConnection()) {
                        Toast.makeText(RejectLeave.this, "No data network connection", Toast.LENGTH_SHORT).show();
                    } else {
                        rejectLeave();
                    }
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow uses the same discard confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            ShowAlertForBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity closes only when the user picks "Yes" in the
        // dialog.
        ShowAlertForBack();
    }

    private void ShowAlertForBack() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage("All the form data will be lost. Do you wish to continue?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        build.create().show();
    }

    private void rejectLeave() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage("Are you Sure. you Want to Reject Leave ?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored in a field so that the service callbacks can dismiss it later.
                        progressDialog = new ProgressDialog(RejectLeave.this, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setMessage("Please Wait......");
                        progressDialog.show();
                        // A fresh object copies only the listed fields from the incoming log, adds
                        // the typed rejection remarks and sets the status to "Rejected".
                        AdvLeaveLog advLeaveLog1 = new AdvLeaveLog();
                        advLeaveLog1.setUsrId(advLeaveLog.getUsrId());
                        advLeaveLog1.setReason(advLeaveLog.getReason());
                        advLeaveLog1.setRejected_remarks(et_rejectLeaveReason.getText().toString());
                        advLeaveLog1.setStart_date(advLeaveLog.getStart_date());
                        advLeaveLog1.setEnd_date(advLeaveLog.getEnd_date());
                        advLeaveLog1.setServerId(advLeaveLog.getServerId());
                        advLeaveLog1.setFirstName(advLeaveLog.getFirstName());
                        advLeaveLog1.setLeave_count(advLeaveLog.getLeave_count());
                        advLeaveLog1.setStatus("Rejected");
                        advLeaveService.approveOrRejectLeave(advLeaveLog1, new SaveLeaveAppliedCallBackService() {
                            @Override
                            public void onSuccess(final String responseMessage) {
                                // The service may call back off the main thread, so the dialog and
                                // UI work are posted with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String popupMessage = "";
                                        // An empty response is replaced with a fixed failure text,
                                        // and any other response is shown as the dialog title.
                                        // responseMessage must not be null.
                                        if (responseMessage.equalsIgnoreCase("")) {
                                            popupMessage = "Failed to Approve CompOff Leave";
                                        } else {
                                            popupMessage = responseMessage;
                                        }
                                        Log.i("responseMessage", responseMessage);
                                        progressDialog.dismiss();
                                        new AlertDialog.Builder(RejectLeave.this)
                                                .setTitle(popupMessage)
                                                .setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                // Whatever the message, closing the dialog with Ok
                                                // also finishes the activity.
                                                finish();
                                            }
                                        }).show();
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), "Error while Connecting Server. Check Internet Connection", Toast.LENGTH_SHORT).show();
                                        // On error the activity finishes right after the toast, so
                                        // the typed reason is not kept.
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        build.create().show();
    }

}
