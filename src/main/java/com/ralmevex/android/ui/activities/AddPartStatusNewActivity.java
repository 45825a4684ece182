/*
 * Screen that records the status of a replaced part against a complaint and submits it. onCreate
 * reads complaintId and serverId from the launching intent, fills four spinners, and wires a
 * failure-code listener and a submit button. On submit, the three text fields are validated. The
 * selected part-status item is split into order, part and line numbers, and an HpPartDetails is
 * built from the form and written locally through the repository. If the update touches any row,
 * the record goes to the service with serverId and the screen closes. Back and the toolbar home
 * button both go through a discard-confirmation dialog.
 */
package com.ralmevex.android.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralmevex.android.App;
import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.repository.HpPartDetailsRepository;
import com.ralmevex.android.domain.service.PartDetailService;
import com.ralmevex.android.domain.service.SavePartDetailsCallBack;
import com.ralmevex.android.domain.service.impl.PartDetailsServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DataUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

/**
 * Activity class for add PartStatusNew
 */

public class AddPartStatusNewActivity extends AbstractActivity {

    /**
     * Both collaborators are singletons taken in the constructor, so they are ready before
     * onCreate wires any listener that uses them.
     */
    private HpPartDetailsRepository hpPartDetailsRepository;
    private PartDetailService partDetailService;
    private Spinner failureCodeSpinner, partStatusSpinner;
    private Spinner additionalFailureCodesSpinner;
    private EditText additionalFCTextbox;
    private TextInputLayout tilPOTextBox;
    private Spinner usageCodeSpinner;
    /**
     * Read from the intent extras; complaintId becomes the record's complaint foreign key and is
     * passed to the local save, and serverId is passed only to the service call.
     */
    private int complaintId;
    private int serverId;
    private EditText poTextbox;
    private EditText removedSNTextbox;
    private TextInputLayout removedSNLabel;
    private EditText removedPNTextbox;
    private TextInputLayout removedPNLabel;
    private EditText installedPDTextbox;
    private EditText removedPDTextbox;
    private Button submit;
    /**
     * Rebuilt by each checkMandatoryFields call and read by the submit handler's failure branch to
     * list the missing field in the popup.
     */
    StringBuilder stringBuilder;

    public AddPartStatusNewActivity() {
        hpPartDetailsRepository = HpPartDetailsRepository.getInstance();
        partDetailService = PartDetailsServiceImpl.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_part_status_new);

        // The launcher must supply extras, since getExtras returns null otherwise; a missing key
        // reads as 0 through Bundle.getInt.
        Bundle bundle = getIntent().getExtras();
        complaintId = bundle.getInt("complaintId");
        serverId = bundle.getInt("serverId");
        addSupportToolbar(this, " Add Part StatusDetails", true, false);

        // Must run before the listener below, because failureCodeSpinner is only assigned inside
        // setSpinnerViews.
        setSpinnerViews();

        poTextbox = (EditText) findViewById(R.id.PoTextbox);

        additionalFCTextbox = (EditText) findViewById(R.id.AdditionalFCTextbox);
        removedSNTextbox = (EditText) findViewById(R.id.RemovedSNTextbox);
        removedPNTextbox = (EditText) findViewById(R.id.RemovedPNTextbox);
        installedPDTextbox = (EditText) findViewById(R.id.InstalledPDTextbox);
        removedPDTextbox = (EditText) findViewById(R.id.RemovedPDTextbox);
        submit = (Button) findViewById(R.id.submit_partStatus);
        tilPOTextBox = (TextInputLayout) findViewById(R.id.PoLabel);
        removedSNLabel = (TextInputLayout) findViewById(R.id.RemovedSNLabel);
        removedPNLabel = (TextInputLayout) findViewById(R.id.RemovedPNLabel);
        // The free-text field starts hidden; the listener below decides which of it and the
        // additional-code spinner is shown once a failure code is reported as selected.
        additionalFCTextbox.setVisibility(View.GONE);

        failureCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the exact label "55 - DOA", ignoring case, swaps in the fixed list of
                // additional codes; any other code shows the free-text box instead.
                if (adapterView.getItemAtPosition(i).toString().equalsIgnoreCase("55 - DOA")) {
                    additionalFCTextbox.setVisibility(View.GONE);
                    additionalFailureCodesSpinner.setVisibility(View.VISIBLE);
                } else {
                    additionalFCTextbox.setVisibility(View.VISIBLE);
                    additionalFailureCodesSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Text fields are checked first, then the part status; an empty part-status
                // adapter gives a null selection, which is caught here before the split.
                if (checkMandatoryFields()) {
                    if (partStatusSpinner.getSelectedItem() == null) {
                        CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), "Part Status is Mandatory", AddPartStatusNewActivity.this);
                        return;
                    }
                    // Part status items are "orderNumber--partNumber--lineNumber"
                    String[] partDetailsSplit = partStatusSpinner.getSelectedItem().toString().split("--");
                    // For an item "A--B--C", the split gives ["A", "B", "C"], so items need at
                    // least two "--" separators for index 2 to exist.
                    hpPartDetailsRepository.getComplaintId(partDetailsSplit[0], partDetailsSplit[1], partDetailsSplit[2]);
                    final HpPartDetails hpPartDetails = new HpPartDetails();
                    hpPartDetails.setComplaint_fk(AddPartStatusNewActivity.this.complaintId);
                    hpPartDetails.setPartOrderNumber(partDetailsSplit[0]);
                    hpPartDetails.setPartNumber(partDetailsSplit[1]);
                    hpPartDetails.setLineNumber(partDetailsSplit[2]);
                    // Attributes 1 to 8 hold, in order, PO, failure code, additional code, usage
                    // code, installed PD, removed PD, removed SN and removed PN; the same object
                    // goes to both the local update and the service.
                    hpPartDetails.setAttribute1(poTextbox.getText().toString());
                    hpPartDetails.setAttribute2(failureCodeSpinner.getSelectedItem().toString());
                    // Uses the same label test as the listener, so attribute3 is read from
                    // whichever control is currently visible.
                    if (failureCodeSpinner.getSelectedItem().toString().equalsIgnoreCase("55 - DOA")) {
                        hpPartDetails.setAttribute3(additionalFailureCodesSpinner.getSelectedItem().toString());
                    } else {
                        hpPartDetails.setAttribute3(additionalFCTextbox.getText().toString());
                    }
                    hpPartDetails.setAttribute4(usageCodeSpinner.getSelectedItem().toString());
                    hpPartDetails.setAttribute5(installedPDTextbox.getText().toString());
                    hpPartDetails.setAttribute6(removedPDTextbox.getText().toString());
                    hpPartDetails.setAttribute7(removedSNTextbox.getText().toString());
                    hpPartDetails.setAttribute8(removedPNTextbox.getText().toString());
                    // Marked dirty before the local write; the success callback later passes false
                    // to updateDB together with the server's message.
                    hpPartDetails.setDirty(true);
                    // The local save runs with the split keys and complaintId before the update,
                    // and the update's row count then decides the outcome.
                    hpPartDetailsRepository.savePartDetails(partDetailsSplit[0], partDetailsSplit[1], partDetailsSplit[2], AddPartStatusNewActivity.this.complaintId);
                    int noRowAffected = hpPartDetailsRepository.updatePartDetails(hpPartDetails);
                    // Zero affected rows is treated as a duplicate: the dialog is shown and the
                    // form stays open, so nothing is sent to the service.
                    if (noRowAffected == 0) {
                        dupliCateEntryAlert();
                    } else {
                        partDetailService.savePartDetails(serverId, hpPartDetails, new SavePartDetailsCallBack() {
                            @Override
                            public void onSuccess(String message) {
                                Log.i("updated", "---" + hpPartDetailsRepository.updateDB(false, message, hpPartDetails));
                            }
                        });
                        // The screen closes without waiting for the callback; the callback touches
                        // only the repository and the captured record, not any view.
                        finish();
                    }
                    Log.i("noRowAffected", "---" + noRowAffected);

                } else {
                    // stringBuilder holds just one line here, because validation stops at the
                    // first empty field.
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), getString(R.string.MultipleMandatoryFieldMissingMsg) + "\n" + stringBuilder, AddPartStatusNewActivity.this);
                }
            }
        });
    }

    /**
     * Checks PO, removed serial number and removed part number in that order and stops at the
     * first empty one, setting that field's error and appending one line. Errors on the other two
     * fields are cleared only if they hold text. Example: PO filled, SN empty, PN empty sets the
     * SN error, clears the PO error, leaves PN untouched and returns false. Only all three filled
     * returns true.
     */
    private boolean checkMandatoryFields() {
        boolean flag = false;
        // A fresh builder each call keeps messages from earlier failed submits out of the popup.
        stringBuilder = new StringBuilder();
        if (poTextbox.getText().toString().equals("")) {
                tilPOTextBox.setError("Installed PO Serial Number is Mandatory");
                stringBuilder.append("Installed PO Serial Number is Mandatory" + "\n");
            if (!removedSNTextbox.getText().toString().equals("")) {
                removedSNLabel.setErrorEnabled(false);
            }
            if (!removedPNTextbox.getText().toString().equals("")) {
                removedPNLabel.setErrorEnabled(false);
            }
        } else if (removedSNTextbox.getText().toString().equals("")) {
                removedSNLabel.setError("Removed Serial Number is Mandatory");
                stringBuilder.append("Removed Serial Number is Mandatory" + "\n");
            if (!poTextbox.getText().toString().equals("")) {
                tilPOTextBox.setErrorEnabled(false);
            }
            if (!removedPNTextbox.getText().toString().equals("")) {
                removedPNLabel.setErrorEnabled(false);
            }
        } else if (removedPNTextbox.getText().toString().equals("")) {
                removedPNLabel.setError("Removed Part Number is Mandatory");
                stringBuilder.append("Removed Part Number is Mandatory" + "\n");
            if (!removedSNTextbox.getText().toString().equals("")) {
                removedSNLabel.setErrorEnabled(false);
            }
            if (!poTextbox.getText().toString().equals("")) {
                tilPOTextBox.setErrorEnabled(false);
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Each spinner gets an adapter with the same item and dropdown layouts; the part-status items
     * come from App's part details and must follow the "--" format the submit handler splits.
     */
    private void setSpinnerViews() {
        failureCodeSpinner = (Spinner) findViewById(R.id.failureCodeSpinner);
        ArrayAdapter<String> failureCodeAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, DataUtil.getFailureCodeList());
        failureCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        failureCodeSpinner.setAdapter(failureCodeAdapter);

        additionalFailureCodesSpinner = (Spinner) findViewById(R.id.AdditionalFCSpinner);
        ArrayAdapter<String> additionalFailureCodeAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, DataUtil.getAdditionalFailureCodeList());
        additionalFailureCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        additionalFailureCodesSpinner.setAdapter(additionalFailureCodeAdapter);

        usageCodeSpinner = (Spinner) findViewById(R.id.UsageCdSpinner);
        ArrayAdapter<String> usageCodeAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, DataUtil.getUsageCodeSpinnerList());
        usageCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        usageCodeSpinner.setAdapter(usageCodeAdapter);

        partStatusSpinner = (Spinner) findViewById(R.id.pSSpinner);
        ArrayAdapter<String> partStatusAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, App.getInstance().getPartDetails());
        partStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        partStatusSpinner.setAdapter(partStatusAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow only opens the confirmation dialog here; super is still called for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            ShowAlert();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by touching outside or pressing back, so the user must pick
     * Yes, which finishes the activity, or No, which keeps the form.
     */
    public void ShowAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("All" + " form data will be lost. Do you wish to continue?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * super.onBackPressed is not called, so back never closes the screen directly; only Yes in the
     * dialog does.
     */
    @Override
    public void onBackPressed() {
        ShowAlert();
    }

    /**
     * Shown when the local update affected no rows; Yes leaves the screen, and No keeps the
     * entered data so another part status can be chosen.
     */
    public void dupliCateEntryAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Already Part Details Exist with this Part Status ")
                .setMessage("Do you want to Exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
