/*
 * Shows a form where the logged-in user requests comp-off leave for a date range. It checks the
 * range against the user's own pending or approved comp-offs and submits it through the leave
 * service. onCreate wires up the date pickers and fills the leave-type spinner from the current
 * year's leave master records. The save menu item then parses both dates, looks for overlapping
 * days and validates the fields; only if every check passes does it show a progress dialog and
 * call applyCompOff. The service callback dismisses that dialog and closes the screen, while back
 * and home both ask for confirmation before the form is discarded.
 */
package com.ralmevex.android.ui.advanceLeave;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralmevex.android.AdvLeaveAPI.AdvLeaveService;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvCompOffLogRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveMasterRepository;
import com.ralmevex.android.AdvLeaveAPI.Repository.AdvLeaveRepository;
import com.ralmevex.android.AdvLeaveAPI.handlers.SaveLeaveAppliedCallBackService;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AdvApplyCompOffActivity extends AbstractActivity {
    private Toolbar mToolbar;


    /**
     * Shared singletons from getInstance; the activity only reads the logged-in user and
     * repository data and never owns their lifecycle.
     */
    private UserService userService = UserServiceImpl.getInstance();
    private AdvLeaveMasterRepository advLeaveMasterRepository = AdvLeaveMasterRepository.getInstance();
    private AdvLeaveRepository advLeaveRepository = AdvLeaveRepository.getInstance();
    private AdvCompOffLogRepository advCompOffLogRepository = AdvCompOffLogRepository.getInstance();

    private String userEmployeeType;
    private int userId;
    private AdvLeaveService advLeaveService = AdvLeaveServiceImpl.getInstance();
    /**
     * Calendar year captured in onCreate; it scopes both the spinner's leave types and the overlap
     * lookup in getLeaveBtwTwoDays.
     */
    private int year;
    private ProgressDialog progressDialog;

    private EditText et_advCompOffFromDate, et_advCompOffToDate, et_advCompOffCount, et_advCompOffReason;
    private TextInputLayout etl_advCompOffFromDate, etl_advCompOffToDate, etl_advCompOffCount, etl_advCompOffReason;
    private ImageView iv_advCompOffFromDate, iv_advCompOffToDate;
    private Spinner sp_advCompOffType;
    private String compOffStartDate, compOffEndDate;
    /**
     * Last successfully parsed range, kept across save taps; a blank or unparsable field leaves
     * the previous value (or null on the first tap) in place.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Recomputed on every save tap from getLeaveBtwTwoDays, so it reflects the dates currently in
     * the fields.
     */
    private Boolean compOffAllReadyApplied = false;
    /**
     * sdf reads the dates typed in the form, and sdfddmmyy reads the dates stored on saved
     * comp-off logs; the overlap check needs both formats to compare days.
     */
    SimpleDateFormat sdf, sdfddmmyy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adv_apply_comp_off);

        mToolbar = addSupportToolbar(this,"Request CompOff", true, false);

        // Read once, so a screen left open across New Year keeps the year it opened with, while
        // applyCompOff stamps the model with the year at submit time.
        year = Calendar.getInstance().get(Calendar.YEAR);
        userId = userService.getLoggedInUser().getId();
        userEmployeeType = userService.getLoggedInUser().getEmployeeType();

        et_advCompOffFromDate = (EditText) findViewById(R.id.et_advCompOffFromDate);
        et_advCompOffToDate = (EditText) findViewById(R.id.et_advCompOffToDate);
        iv_advCompOffFromDate = (ImageView) findViewById(R.id.iv_advCompOffFromDate);
        iv_advCompOffToDate = (ImageView) findViewById(R.id.iv_advCompOffToDate);
        sp_advCompOffType = (Spinner) findViewById(R.id.sp_advCompOffType);
        et_advCompOffCount = (EditText) findViewById(R.id.et_advCompOffCount);
        et_advCompOffReason = (EditText) findViewById(R.id.et_advCompOffReason);
        etl_advCompOffFromDate = (TextInputLayout) findViewById(R.id.etl_advCompOffFromDate);
        etl_advCompOffToDate = (TextInputLayout) findViewById(R.id.etl_advCompOffToDate);
        etl_advCompOffCount = (TextInputLayout) findViewById(R.id.etl_advCompOffCount);
        etl_advCompOffReason = (TextInputLayout) findViewById(R.id.etl_advCompOffReason);

        // The icon and the text field both carry the same EditText as their tag, so one
        // DateClickListener class can fill the right field whichever view is tapped.
        iv_advCompOffFromDate.setTag(et_advCompOffFromDate);
        et_advCompOffFromDate.setTag(et_advCompOffFromDate);
        et_advCompOffFromDate.setOnClickListener(new DateClickListener());
        iv_advCompOffFromDate.setOnClickListener(new DateClickListener());

        iv_advCompOffToDate.setTag(et_advCompOffToDate);
        et_advCompOffToDate.setTag(et_advCompOffToDate);
        et_advCompOffToDate.setOnClickListener(new DateClickListener());
        iv_advCompOffToDate.setOnClickListener(new DateClickListener());

        // The employee type selects the leave column; for example, type "Staff" gives
        // "leave_staff".
        String leaveType = "leave_" + userEmployeeType.toLowerCase();
        List<AdvLeaveMaster> allLeaveOrgNameForCompOff = advLeaveMasterRepository.getAllLeaveOrgNameForCompOff(year, leaveType,"Comp Off");
        List<String> listLeaveType = new ArrayList<String>();
        // With no matching records the spinner stays empty, its selected position is -1, and the
        // save path reports "Leave Type is Mandatory".
        if (allLeaveOrgNameForCompOff.size() > 0) {
            for (AdvLeaveMaster master : allLeaveOrgNameForCompOff) {
                listLeaveType.add(master.getLeave_orgName());
            }
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.create_call_spinner_item, listLeaveType);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        sp_advCompOffType.setAdapter(spinnerArrayAdapter);

         // Both formatters are created last in onCreate but are used only in save and overlap
         // handling, which run after onCreate returns.
         sdf = new SimpleDateFormat("dd-MMM-yyyy");
         sdfddmmyy = new SimpleDateFormat("dd/MM/yyyy");

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advance_applyleave_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Home and back share the same confirm-before-leaving dialog.
        if (id == android.R.id.home) {
            ShowAlertForBack();
        }
        if (id == R.id.menu_advApplyLeave_save) {

            compOffStartDate = et_advCompOffFromDate.getText().toString();
            compOffEndDate = et_advCompOffToDate.getText().toString();
            // Parsing runs only when both fields have text, because a parse of an empty string
            // would only throw and print.
            if(compOffStartDate.length()!=0 && compOffEndDate.length()!=0){
                try {
                    startDate = sdf.parse(compOffStartDate);
                    endDate = sdf.parse(compOffEndDate);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            // Any overlap with an existing pending or approved comp-off marks the request as a
            // duplicate, for example a new 02-Mar to 04-Mar against a stored 03/03 to 05/03.
            List<AdvCompOffLog> leavesBtwTwoDays = getLeaveBtwTwoDays(startDate, endDate);
            if(leavesBtwTwoDays != null && leavesBtwTwoDays.size() > 0){
                compOffAllReadyApplied = true;
            }else if(leavesBtwTwoDays.size() == 0){
                compOffAllReadyApplied = false;
            }
            // This only warns; validation still runs, and applyCompOff repeats the check before
            // calling the service.
            if (!CommonUtil.checkInternetConnection()) {
                Toast.makeText(this, "No data network connection", Toast.LENGTH_SHORT).show();
            }
            // Every field must be filled and a leave type selected; otherwise the else branch
            // builds a list of the missing fields.
            if(et_advCompOffFromDate.getText().length()!=0 && et_advCompOffToDate.getText().length()!=0
                    && et_advCompOffReason.getText().length() != 0
                    && et_advCompOffCount.getText().length() != 0
                    && sp_advCompOffType.getSelectedItemPosition() >= 0){
                // The date order is checked before the duplicate check, so an inverted range
                // reports the order error first.
                if(endDate.compareTo(startDate)<0) {
                    // The inline errors are cleared before the popup so that stale "Mandatory"
                    // markers from an earlier failed save don't remain beside fields that are now
                    // filled.
                    etl_advCompOffFromDate.setErrorEnabled(false);
                    etl_advCompOffToDate.setErrorEnabled(false);
                    etl_advCompOffReason.setErrorEnabled(false);
                    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), "To Date is less than From Date", AdvApplyCompOffActivity.this);
                }else if(compOffAllReadyApplied){
                    etl_advCompOffFromDate.setErrorEnabled(false);
                    etl_advCompOffToDate.setErrorEnabled(false);
                    etl_advCompOffReason.setErrorEnabled(false);
                    CommonUtil.popupMessage("Choose another date", "You have already Applied.", AdvApplyCompOffActivity.this);
                }else{
                    // The dialog is stored in a field because applyCompOff and both service
                    // callbacks dismiss it.
                    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage("Please Wait......");
                    progressDialog.show();
                    applyCompOff();
                }

            }else{
                // ValidateCompOff both returns the popup text and sets or clears each field's
                // inline error.
                CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle), ValidateCompOff(), AdvApplyCompOffActivity.this);
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        ShowAlertForBack();
    }

    /**
     * "Yes" finishes the activity and drops the entered data; "No" only closes the dialog, and
     * setCancelable(false) means a tap outside can't dismiss it.
     */
    private void ShowAlertForBack() {
        AlertDialog.Builder backposition = new AlertDialog.Builder(this);
        backposition.setMessage("All the form data will be lost. Do you wish to continue?")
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
        AlertDialog dialog = backposition.create();
        dialog.show();

    }

    /**
     * Builds one newline-separated message with a line for each empty field; filled fields have
     * their inline error turned off, so repeated saves don't leave stale errors.
     */
    private String ValidateCompOff() {
        String message = "";

        if (et_advCompOffFromDate.getText().length() == 0) {
            message += "From Date is Mandatory \n";
            etl_advCompOffFromDate.setError("From Date is Mandatory");
        } else {
            etl_advCompOffFromDate.setErrorEnabled(false);
        }

        if (et_advCompOffToDate.getText().length() == 0) {
            message += "To Date is Mandatory \n";
            etl_advCompOffToDate.setError("To Date is Mandatory");
        } else {
            etl_advCompOffToDate.setErrorEnabled(false);
        }


        // The spinner has no TextInputLayout, so a missing type only shows up in the returned
        // message.
        if (sp_advCompOffType.getSelectedItemPosition() < 0) {
            message += "Leave Type is Mandatory \n";
        }

        if (et_advCompOffCount.getText().length() == 0) {
            message += "Leave Count is Mandatory \n";
            etl_advCompOffCount.setError("Leave Count is Mandatory");
        } else {
            etl_advCompOffCount.setErrorEnabled(false);
        }

        if (et_advCompOffReason.getText().length() == 0)  {
            message += "Reason is Mandatory \n";
            etl_advCompOffReason.setError("Reason is Mandatory");
        } else {
            etl_advCompOffReason.setErrorEnabled(false);
        }

        return message;
    }

    /**
     * Builds an AdvCompOffLog from the form and hands it to the leave service; the caller must
     * already have shown progressDialog.
     */
    private void applyCompOff(){
        AdvCompOffLog advCompoffModel = new AdvCompOffLog();
        // With no network, the dialog shown by the caller is dismissed here, because no callback
        // will arrive to dismiss it.
        if (!CommonUtil.checkInternetConnection()) {
            Toast.makeText(this, "No data network connection", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }else if(et_advCompOffFromDate.getText().toString() != "" || et_advCompOffToDate.getText().toString() != ""||
                et_advCompOffReason.getText().toString()!=""||
                sp_advCompOffType.getSelectedItem().toString()!=null||
                et_advCompOffCount.getText().toString()!=null){

            // The spinner shows organisation names, so the selected name is looked up again to get
            // the id the service stores.
            advCompoffModel.setLeave_OrgId(advLeaveMasterRepository.getLeaveOrgId(sp_advCompOffType.getSelectedItem().toString()).getLeave_orgId());
            // The raw field text is sent as the start and end dates, not the parsed Date objects.
            advCompoffModel.setStartDate(et_advCompOffFromDate.getText().toString());
            advCompoffModel.setEndDate(et_advCompOffToDate.getText().toString());
            advCompoffModel.setYear(Calendar.getInstance().get(Calendar.YEAR));
            // Every new request starts as "Pending", which is one of the statuses
            // getPendingApprovedLeaves later counts as an overlap.
            advCompoffModel.setLeave_count(Integer.parseInt(et_advCompOffCount.getText().toString()));
            advCompoffModel.setStatus("Pending");
            advCompoffModel.setReason(et_advCompOffReason.getText().toString());
            advCompoffModel.setUsrId(userService.getLoggedInUser().getId());
            advCompoffModel.setFirstName(userService.getLoggedInUser().getUserName());

            // The callback may arrive off the main thread, so both paths post their UI work
            // through runOnUiThread.
            advLeaveService.saveAppliedCompOffLeave(advCompoffModel, new SaveLeaveAppliedCallBackService() {
                @Override
                public void onSuccess(final String responseMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty response becomes a failure title; any other text from the
                            // server is shown as it stands.
                            final String message = responseMessage.equalsIgnoreCase("") ? "Failed to Apply CompOff Leave" : responseMessage;
                            Log.i("responseMessage", responseMessage);
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(AdvApplyCompOffActivity.this);
                            builder.setTitle(message)
                                    .setCancelable(true)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Pressing Ok closes the form whatever message was
                                            // shown.
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    });

                }

                @Override
                public void onError(final String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Error while Connecting Server. Check Internet Connection", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }


            });

        }
    }

    /**
     * Hands the EditText stored in the clicked view's tag to LabelUtil.initDateDialog with the
     * "PAST_CURRENT_FUTURE" mode.
     */
    private class DateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LabelUtil.initDateDialog(AdvApplyCompOffActivity.this, null, "Date", "PAST_CURRENT_FUTURE", (EditText) v.getTag());
        }

    }

    // Returns the first pending or approved comp-off whose days overlap the given range.
    private List<AdvCompOffLog> getLeaveBtwTwoDays(Date startDate, Date endDate){
        // The loops stop at the first overlap found, so this list holds either zero or one log.
        List<AdvCompOffLog> listLeavesActual = new ArrayList<AdvCompOffLog>();
        List<AdvCompOffLog> leavesTaken;

        // Only this user's pending or approved logs for the current year are compared.
        leavesTaken = advCompOffLogRepository.getPendingApprovedLeaves(year, userId);
        Log.i("leavesTaken", "----" + leavesTaken.size());

        userService.getLoggedInUser();
        Boolean boolAlreadyApplied = false;

        if (leavesTaken != null) {
            // The requested range is expanded once into single days; each stored log is then
            // expanded and compared day by day.
            List<Date> listOfLeaves = getListOfDaysBetweenTwoDates(startDate, endDate);

            for (int j = 0; j < leavesTaken.size(); j++) {
                List<Date> listOfDaysAppliedLeaves = null;
                try {
                    // Stored dates use the dd/MM/yyyy format; a log that fails to parse is skipped
                    // after its stack trace is printed, and the loop goes on with the next one.
                    listOfDaysAppliedLeaves = getListOfDaysBetweenTwoDates(sdfddmmyy.parse(leavesTaken.get(j).getStartDate()), sdfddmmyy.parse(leavesTaken.get(j).getEndDate()));

                    if (listOfDaysAppliedLeaves != null && listOfLeaves != null) {
                        for (int k = 0; k < listOfDaysAppliedLeaves.size(); k++) {
                            for (int m = 0; m < listOfLeaves.size(); m++) {
                                // Date.equals compares exact milliseconds, and this works because
                                // both formatters parse to local midnight with no time part.
                                if (listOfLeaves.get(m).equals(listOfDaysAppliedLeaves.get(k))) {
                                    boolAlreadyApplied = true;
                                    listLeavesActual.add(leavesTaken.get(j));
                                    break;
                                }
                            }
                            // Both outer loops check the flag so that the first match ends the
                            // whole search, not just the inner loop.
                            if(boolAlreadyApplied){
                                break;
                            }
                        }
                        if(boolAlreadyApplied){
                            break;
                        }
                    }

                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return listLeavesActual;
    }


    /**
     * Returns every day from startDate to endDate inclusive, each at the time of day of startDate;
     * an end before the start gives an empty list.
     */
    private List<Date> getListOfDaysBetweenTwoDates(Date startDate, Date endDate) {
        List<Date> listOfLeave = new ArrayList<Date>();
        Calendar endStartDate = Calendar.getInstance();
        Calendar endStartDate1 = Calendar.getInstance();
        if (endStartDate != null && endDate != null) {
            endStartDate.setTime(startDate);
            endStartDate1.setTime(endDate);
            // Moving the end one day ahead and looping while the cursor is before it makes the end
            // day inclusive; 01/03 to 03/03 yields 01/03, 02/03 and 03/03.
            endStartDate1.add(Calendar.DAY_OF_YEAR, 1);
            while (endStartDate.before(endStartDate1)) {

                listOfLeave.add(endStartDate.getTime());
                endStartDate.add(Calendar.DAY_OF_YEAR, 1);

            }

        }
        return listOfLeave;
    }
}
