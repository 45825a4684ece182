/*
 * Supplies shared activity behaviour: toolbar and status-bar setup, slide transitions, a logout
 * broadcast receiver, a one-shot current-location lookup, date/time and multi-select pickers, map
 * and phone shortcuts, and processing of camera, signature, voice and barcode results. The
 * pickers, the multi-select dialog and the voice and barcode results all write into one static
 * EditText, so a caller must point it at the target field through setOutputField before opening a
 * dialog or starting a scan. Most state is held in static fields and is therefore shared by every
 * instance. For a camera result, the most recently updated attachment row names the photo file;
 * compressImage then shrinks and stamps that file in place before the row is updated. While the
 * static inProgress flag is true, dispatchTouchEvent swallows all touches; a successful voice
 * result clears it.
 */
package com.ralmevex.android.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.callbackInterface.CurrentLocationListener;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.IntentResult;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.IntentIntegrator;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.MultiSelectOnSelectListener;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extends AppCompatActivity so the helpers below can use the support action bar, the fragment
 * manager for the picker dialogs, and the activity lifecycle for registering and unregistering the
 * receiver.
 */
public class AbstractActivity extends AppCompatActivity {

    private static final String TAG = AbstractActivity.class.getSimpleName();

    /**
     * Request code matched in onActivityResult; an OK result carries the signature file name in
     * its extras and reveals tickMark.
     */
    protected static final int SIGNATURE_ACTIVITY = 1;

    static final int CREDITCARD_ACTIVITY = 2;

    /**
     * Request code for a photo capture; the photo file is found through the last updated
     * attachment row rather than through the result intent.
     */
    static final int CAMERA_REQUEST = 20;

    /**
     * Request code for speech-to-text; its result is parsed by the same IntentIntegrator call as a
     * barcode scan and the text is copied into editText.
     */
    static final int STT_VOICE_ACTIVITY = 426;

    /**
     * Request code for a barcode scan; onActivityResult parses the result through IntentIntegrator
     * and writes its contents into editText.
     */
    static final int BARCODE_ACTIVITY = 49374;

    /**
     * Compared case-insensitively with "EDIT" in both getCustomItem overloads to choose between
     * the key-based lookup and the default one.
     */
    protected String mode = "";


    public static String mode1 = "";

    protected String fromList = "";

    /**
     * Made visible when a signature result returns OK, so it must be assigned before that result
     * arrives or onActivityResult fails on a null reference.
     */
    protected ImageView tickMark;

    /**
     * Set from the "signfilename" extra of an OK signature result and kept for later use by the
     * activity.
     */
    protected String signatureFile;

    /**
     * Created in onCreate; getSessionUser reads the stored user details from it, so it cannot be
     * used before onCreate has run.
     */
    protected SessionManager session;
    /**
     * Checked state for each entry of listValues; showMultiSelectDialog recreates it whenever it
     * receives a new array and passes it to the dialog as the initial checks.
     */
    protected static boolean[] _selections;

    private Context context = this;

    /**
     * Written by setDateSelectionType; as a static field it holds one value for all activity
     * instances.
     */
    private static int currentDateSelectionType;

    /**
     * Called with the comma-joined selection and entityLabel when the multi-select dialog's OK
     * button is pressed.
     */
    private static MultiSelectOnSelectListener mListener;
    /**
     * Values checked in the multi-select dialog, in the order they were checked; the OK handler
     * joins them with commas.
     */
    private static List<String> selected;

    /**
     * Label handed back to mListener along with the selection; replaced only when
     * showMultiSelectDialog gets both a listener and a label.
     */
    private static EntityLabel entityLabel;
    /**
     * Entries shown by the multi-select dialog; kept between calls, so a call with a null array
     * reuses the previous list.
     */
    private static String[] listValues;

    /**
     * Toolbar most recently looked up by addSupportToolbar; the collapsing variant uses its own
     * local variable and leaves this field unchanged.
     */
    private static Toolbar mToolbar;

    private static ImageView cameraIcon;
    /**
     * Single output field shared by all instances; date and time pickers, the multi-select dialog
     * and the voice and barcode results all write their text here.
     */
    private static EditText editText;

    public static EditText getEditText() {
        return editText;
    }

    /**
     * Must be called before opening a picker or starting a scan so the result reaches the intended
     * field; the value stays until it is replaced.
     */
    public static void setOutputField(EditText editTextValue) {
        editText = editTextValue;
    }

    public static void setDateSelectionType(int restype) {
        currentDateSelectionType = restype;
    }


    /**
     * Service and repository singletons are fetched once, when the class loads, and shared by
     * every instance; the camera-result path uses the attachment, label and location-store ones.
     */
    private static LocationService locationService = LocationServiceImpl.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
    private static EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
    private static LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();

    /**
     * Replaced on each listenForCurrentLocation call and disconnected in onStop, so only the
     * latest client is ever disconnected.
     */
    private static GoogleApiClient mGoogleApiClient;

    /**
     * Builds a location client and connects it; once connected, the listener gets the fused
     * provider's last known location, which can be null. When neither location permission is
     * granted, a popup asks the user to enable them and the listener is never called.
     */
    protected void listenForCurrentLocation(Context context, final CurrentLocationListener listener) {
        mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                int fineLocationPermissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocationPermissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Either permission alone is enough; the popup appears only when both fine and
                // coarse location are denied.
                if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED && coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    String appName = context.getString(R.string.app_name);
                    CommonUtil.popupMessage("Enable Permission","Please enable all permissions for "+appName+" in \nSettings > Apps > "+appName+" > Permissions", context);
                    return;
                }
                listener.onCurrentLocationReceived(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
            }
        }).addApi(LocationServices.API).build();
        // Connecting is asynchronous, so onConnected and the listener run later, not before this
        // method returns.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // The client exists only after listenForCurrentLocation has run at least once.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Finds R.id.mToolbar in the given activity and installs it as the action bar only if none is
     * set yet, so later calls keep the first title, up button and logo. The title gets a leading
     * space; the logo comes from CommonUtil.GetAppLogo() when that is non-null, otherwise from the
     * bundled drawable.
     */
    public Toolbar addSupportToolbar(AppCompatActivity activity, String title, boolean leftButtonAction, boolean showAppLogo) {
        mToolbar = (Toolbar) activity.findViewById(R.id.mToolbar);
        if (activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(mToolbar);
            if (leftButtonAction)
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null)
                activity.getSupportActionBar().setTitle(" " + title);
            if (showAppLogo)
                activity.getSupportActionBar().setLogo(CommonUtil.GetAppLogo() != null ? CommonUtil.GetAppLogo() : ContextCompat.getDrawable(activity, R.drawable.logo_actionbar));
        }
        return mToolbar;
    }

    /**
     * Works like addSupportToolbar but also sets the title on the collapsing layout, and it does
     * so on every call, even when the action bar is already installed; a null collapsingToolbar
     * view makes the call fail.
     */
    public Toolbar addSupportCollapsingToolbar(AppCompatActivity activity, String title, boolean leftButtonAction, boolean showAppLogo) {
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) activity.findViewById(R.id.collapsingToolbar);
        collapsingToolbarLayout.setTitle(title);
        Toolbar mToolbar = (Toolbar) activity.findViewById(R.id.mToolbar);
        if (activity.getSupportActionBar() == null) {
            activity.setSupportActionBar(mToolbar);
            if (leftButtonAction)
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null)
                activity.getSupportActionBar().setTitle(" " + title);
            if (showAppLogo)
                activity.getSupportActionBar().setLogo(CommonUtil.GetAppLogo() != null ? CommonUtil.GetAppLogo() : ContextCompat.getDrawable(activity, R.drawable.logo_actionbar));
        }
        return mToolbar;
    }

    /**
     * On Lollipop and later, paints the status bar with colorPrimaryDark; the
     * DRAWS_SYSTEM_BAR_BACKGROUNDS flag is what makes the window honour setStatusBarColor.
     */
    public void addSupportStatusBar(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
        }
    }

    /**
     * Registered in onCreate or onResume while null, and unregistered and nulled in onDestroy; the
     * null checks keep one instance from registering it twice.
     */
    private BroadcastReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (logoutReceiver == null) {
            IntentFilter ifLogout = new IntentFilter();
            ifLogout.addAction("com.fieldez.android.ACTION_LOGOUT");
            logoutReceiver = new LogoutReceiver(this);
            // A LogoutReceiver bound to this activity is registered for the custom logout
            // broadcast action.
            registerReceiver(logoutReceiver, ifLogout);
        }

        // session manager
        session = new SessionManager(this);

        // noEntryTransition is only true if disableEntryTransition ran before this point, which
        // for a subclass means before it calls super.onCreate; otherwise the slide-in animation
        // plays.
        if (!noEntryTransition)
            overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_left_activity);
        super.onCreate(savedInstanceState);
    }

    private boolean noEntryTransition;

    /**
     * Takes effect only if called before onCreate reaches the transition check.
     */
    protected void disableEntryTransition(boolean disable) {
        this.noEntryTransition = disable;
    }

    private boolean noExitTransition;

    /**
     * Read in finish, so it can be changed at any time before the activity closes.
     */
    protected void disableExitTransition(boolean disable) {
        this.noExitTransition = disable;
    }

    /**
     * For "Date", shows a date picker and writes the chosen date to editText in the date display
     * format. For "DateTime", the date picker's button reads "Next" and opens a 12-hour time
     * picker, whose result is written in the date-time format. Any other inputType shows nothing.
     * Both pickers open at the current date and time, and minDate and maxDate bound the selectable
     * dates.
     */
    public void showDateDialog(String inputType, Calendar minDate, Calendar maxDate) {

        // Launch Date Picker Dialog
        Calendar cal = Calendar.getInstance();
        // These values for the current moment serve both as the pickers' starting position and as
        // the comparison for detecting that today was chosen.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = null;
        if (inputType.equalsIgnoreCase("Date")) {
            datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                            Calendar outputCal = Calendar.getInstance();
                            outputCal.set(year, month, day);
                            if (editText != null) {
                                editText.setError(null);
                                editText.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), outputCal));
                            }
                        }
                    }, year, month, day);
        } else if (inputType.equalsIgnoreCase("DateTime")) {
            datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog datePickerDialog, final int selectedYear, final int selectedMonth, final int selectedDay) {
                            final Calendar outputCal = Calendar.getInstance();
                            outputCal.set(selectedYear, selectedMonth, selectedDay);
                            // hour and min, captured when showDateDialog was called, are the time
                            // picker's initial values; the false argument selects 12-hour mode
                            // with AM/PM.
                            final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePickerDialog radialPickerLayout, int hourOfDay, int minute, int secondOfMinute) {
                                    outputCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    outputCal.set(Calendar.MINUTE, minute);
                                    // With no output field set, falls back to the from-date or
                                    // to-date field of the current layout, chosen by
                                    // CreateCallActivity's startedit and endedit flags, and resets
                                    // whichever flag was used so a later pick does not reuse it.
                                    if(editText==null) {
                                        if (CreateCallActivity.startedit == 1) {
                                             editText = (EditText) findViewById(R.id.fromDateEditTextView);
                                            CreateCallActivity.startedit =0;
                                        }else if(CreateCallActivity.endedit ==1){
                                            editText = (EditText) findViewById(R.id.toDateEditTextView);
                                            CreateCallActivity.endedit=0;

                                        }
                                    }
                                    if (editText != null) {
                                        editText.setError(null);
                                        editText.setText(DateFormat.format(getString(R.string.ActivityAttribDateTimeDisplayFormat), outputCal));

                                        // Only on API 23, the text is formatted again and the
                                        // "a.m."/"p.m." markers are replaced, for example "10:15
                                        // p.m." becomes "10:15 PM", before it overwrites the text
                                        // set just above.
                                        if (Build.VERSION.SDK_INT == 23) {


                                            String csc_test = (String) DateFormat.format(getString(R.string.ActivityAttribDateTimeDisplayFormat), outputCal);
                                            if (csc_test != null) {
                                                Log.d(TAG, "Changing a.m/p.m to AM/PM" + csc_test);
                                            }
                                            csc_test = csc_test.replace("p.m.", "PM");
                                            csc_test = csc_test.replace("a.m.", "AM");
                                            editText.setText(csc_test);
                                            if (csc_test != null) {
                                                Log.d(TAG, "Changing a.m/p.m to AM/PM" + csc_test);
                                            }
                                        }
                                    }
                                }
                            }, hour, min, false);
                            // time limits only apply when today's date was picked
                            if (outputCal.get(Calendar.DAY_OF_MONTH) == day && outputCal.get(Calendar.MONTH) == month && outputCal.get(Calendar.YEAR) == selectedYear) {
                                // Only the hour, minute and second of minDate and maxDate are used
                                // as time limits; their date part is ignored here.
                                if (minDate != null)
                                    timePickerDialog.setMinTime(minDate.get(Calendar.HOUR_OF_DAY), minDate.get(Calendar.MINUTE), minDate.get(Calendar.SECOND));
                                if (maxDate != null)
                                    timePickerDialog.setMaxTime(maxDate.get(Calendar.HOUR_OF_DAY), maxDate.get(Calendar.MINUTE), maxDate.get(Calendar.SECOND));
                            }
                            timePickerDialog.setAccentColor(ContextCompat.getColor(getApplicationContext(), R.color.date_picker_accent));
                            timePickerDialog.show(getFragmentManager(), "timePicker");
                        }
                    }, year, month, day);
            // The date step is not final in this mode, so the confirm button reads "Next" while a
            // time picker follows.
            datePickerDialog.setOkText("Next");
        }

        // Non-null only when inputType matched "Date" or "DateTime", so other values never show a
        // dialog.
        if (datePickerDialog != null) {
            // set min date for date picker dialog
            if (minDate != null)
                datePickerDialog.setMinDate(minDate);
            // set max date for date picker dialog
            if (maxDate != null)
                datePickerDialog.setMaxDate(maxDate);
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.date_picker_accent));
            datePickerDialog.show(getFragmentManager(), "datePicker");
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Shows a checkbox list with the values already in editText pre-checked; on OK the
     * comma-joined selection goes back into editText and to the listener. A null listValuesArg
     * reuses the previous list, checks and selection. The listener and label are replaced only
     * when both are non-null.
     */
    public void showMultiSelectDialog(String[] listValuesArg, MultiSelectOnSelectListener mListener, EntityLabel entityLabelobj) {

        if (mListener != null && entityLabelobj != null) {
            AbstractActivity.mListener = mListener;
            AbstractActivity.entityLabel = entityLabelobj;
        }
        if (listValuesArg != null) {
            AbstractActivity.listValues = listValuesArg;
            _selections = new boolean[listValuesArg.length];
            selected = new ArrayList<String>();
        }
        // The field text is split on commas without trimming, so only exact matches are checked.
        // Example: text "A,B" with values {"A","B","C"} checks A and B and gives selected [A, B],
        // while "A, B" would check only A.
        if (editText != null && !StringUtil.isEmpty(editText.getText().toString())) {
            String[] enteredValues = editText.getText().toString().split(",");

            for (int i = 0; i < listValues.length; i++) {
                for (int j = 0; j < enteredValues.length; j++) {
                    if (listValues[i].equals(enteredValues[j])) {
                        _selections[i] = true;
                        selected.add(listValues[i]);
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Select")
                .setMultiChoiceItems(listValues, _selections,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Checking appends the value to selected; unchecking removes its
                                // first equal entry, so the order of values matches the order of
                                // clicks.
                                if (isChecked) {
                                    selected.add(listValues[which]);
                                } else {
                                    selected.remove(listValues[which]);
                                }
                            }
                        });

        // Set the action buttons
        builder.setPositiveButton("OK", new DialogButtonClickHandler());
        builder.setNegativeButton("Cancel", new DialogButtonClickHandler());

        AlertDialog _dialogBox = builder.create();
        _dialogBox.show();

    }


    /**
     * Handles both dialog buttons. OK joins selected with commas, removes the trailing comma,
     * writes the result to editText and notifies mListener. Example: selected [A, C] gives "A,C",
     * and an empty selection gives "", which clears the field. Cancel just dismisses the dialog.
     */
    public class DialogButtonClickHandler implements
            DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int clicked) {
            String result = "";
            switch (clicked) {
                case DialogInterface.BUTTON_POSITIVE:
                    // user clicked on OK
                    if (selected != null && selected.size() > 0) {
                        for (String s : selected) {
                            result += s + ",";
                        }

                    }
                    if (!result.equals(""))
                        result = result.substring(0, result.length() - 1);
                    editText.setText(result);
                    if (mListener != null) {
                        mListener.onSelect(result, entityLabel);
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // user clicked on Cancel
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Builds a User from the session's "id" and "password" entries; needs session, which is
     * created in onCreate.
     */
    protected User getSessionUser() {
        Map<String, String> user = session.getUserDetails();
        return new User(user.get("id"), user.get("password"));
    }

    /**
     * Dispatches on the request codes declared above; any other code reaches default and is
     * ignored here, so screens with their own codes must handle them separately.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case SIGNATURE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    // The signature screen passes the saved file name in this extra; a missing
                    // extras bundle would fail here.
                    signatureFile = bundle.getString("com.fieldez.mobile.signfilename");
                    tickMark.setVisibility(View.VISIBLE);
                    Log.d(TAG, "Signature File name returned as:" + signatureFile);
                }
                break;

            case CAMERA_REQUEST: {
                if (resultCode == RESULT_OK) {
                    AlertDialog.Builder ImageTextAlert = new AlertDialog.Builder(this);
                    ImageTextAlert.setTitle(getString(R.string.attachConfirmTitle));
                    // Set an EditText view to get user input

                    final EditText fileEdit = new EditText(this);

                    fileEdit.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    fileEdit.setHint(getString(R.string.attachConfirmHint));
                    int checkpadding = ConvertMetrics.dpToPx(this, 16);
                    LinearLayout layoutP = new LinearLayout(this);
                    layoutP.setPadding(checkpadding, 0, checkpadding, 0);
                    layoutP.addView(fileEdit);
                    ImageTextAlert.setView(layoutP);

                    // A camera result is paired with the most recently updated attachment row,
                    // whose stored output URI names the captured photo file.
                    final ComplaintAttachment attachmentDummy = AbstractActivity.attachmentRepository.getLastUpdateRow();
                    try {
                        Uri selectedImageUri = Uri.parse(attachmentDummy.getOutputFileUri());
                        final String tempdescription = fileEdit.getText().toString();

                        // When no location has been stored yet, "0" is stamped for both latitude
                        // and longitude.
                        String latitude = "0";
                        String longitude = "0";
                        LocationStore locationStore = locationStoreRepository.getLastRowLocation();

                        if (locationStore != null) {
                            latitude = "" + locationStore.getLatitude();
                            longitude = "" + locationStore.getLongitude();

                        }
                        File finalFile = new File(selectedImageUri.getPath());
                        System.out.print("finalFile = " + finalFile);
                        File file = new File(finalFile, "");
                        String finalPath = file.getAbsolutePath();
                        // Compression errors are only logged, and the row below is still updated
                        // from whatever file is on disk.
                        try {
                            compressImage(finalPath, latitude, longitude);
                        } catch (Exception ev) {
                            Log.e(TAG, "ERROR:" + ev.toString());
                        }

                        if (attachmentDummy != null) {

                            attachmentDummy.setDirty(false);
                            attachmentDummy.setAttachDate(new Date());
                            attachmentDummy.setPath(finalFile.getPath());
                            attachmentDummy.setAttachment(finalFile.toString());
                            // File length in bytes divided by 1024 with integer truncation, for
                            // example 153600 bytes gives 150 KB.
                            attachmentDummy.setAttachSize(finalFile.length() / 1024); // in KB

                            // The updated row, now marked not dirty and carrying date, path, file
                            // name and size, is saved through the attachment service.
                            AbstractActivity.attachmentService.update(attachmentDummy);

                            EntityLabel entityLabel1 = AbstractActivity.entityLabelRepository
                                    .getById(attachmentDummy
                                            .getEntityId());
                        }

                    } catch (Exception _ex) {
                        Log.e(TAG, "ERROR:" + _ex.toString());
                    }

                }
                break;
            }
            case STT_VOICE_ACTIVITY: {
                // Voice input is parsed through the same IntentIntegrator call as a barcode scan;
                // on success the text goes to editText and inProgress is cleared so touches reach
                // the views again.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult != null) {
                    if (resultCode == RESULT_OK)
                        try {
                            editText.setText(scanResult.getContents());
                            inProgress = false;
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                }
                break;
            }
            case BARCODE_ACTIVITY: {
                // A successful scan's contents replace the text of editText; any error while
                // writing it is only logged.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (scanResult != null) {
                    if (resultCode == RESULT_OK)
                        try {
                            editText.setText(scanResult.getContents());
                        } catch (Exception ex) {
                            Log.e(TAG, "ERROR:" + ex.toString());
                        }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rewrites the image in place: decodes it subsampled to fit within 612x816, draws it into a
     * bitmap of exactly the target size, overlays a half-transparent band with longitude,
     * latitude, customer name, time and date, applies the EXIF rotation, then saves it as JPEG
     * quality 80 to the imageUri path. It returns imageUri unchanged.
     */
    public String compressImage(String imageUri, String latitude, String longitude) {

        // The resolved path is used only for reading; the output stream below is opened on
        // imageUri itself.
        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        // Both ratios compare width to height; the target ratio is 612/816 = 0.75.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Example: a 4000x3000 photo (ratio 1.33, above 0.75) gets width 612 and height
            // 3000*612/4000 = 459; a 2000x4000 photo (0.5) gets height 816 and width 408; a
            // 3000x4000 photo (exactly 0.75) becomes 612x816.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer the decoder uses while reading the file.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            ThrowableExtension.printStackTrace(exception);
        }

        // outWidth and outHeight now hold the subsampled decode size, so these ratios scale it to
        // the target. Example: 4000x3000 sampled by 4 decodes to 1000x750, giving ratioX 612/1000
        // and ratioY 459/750, both 0.612.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The decoded bitmap is drawn centred, and the centred scale above makes it fill the
        // target bitmap exactly.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        //for applying timestamp.
        //get the current date and time as a Date object
        Date CurrentTime = Calendar.getInstance().getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
        String mTime = sdf.format(CurrentTime);
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
        String curDate = mdformat.format(new Date());
        final Canvas canvasNew = new Canvas(scaledBitmap);
        final Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(7.0f);
        //get the flattened color, 50% opaque black
        paint.setAlpha(127);
        Paint.FontMetrics fm = new Paint.FontMetrics();
        paint.setTextSize(16 );
        paint.getFontMetrics(fm);
        // The band covers the bottom 37 pixels plus the font descent, and its two text rows sit 20
        // and 3 pixels above the bottom edge.
        canvasNew.drawRect(0, canvasNew.getHeight() - 37, canvasNew.getWidth(), canvasNew.getHeight() + fm.bottom + 5, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(16);
        canvasNew.drawText(longitude, 0, canvasNew.getHeight() - 3, paint);
        canvasNew.drawText(latitude, 0, canvasNew.getHeight() - 20, paint);
        // The customer name starts 35 pixels left of the horizontal centre; time and date are
        // right-aligned by measuring their width.
        canvasNew.drawText(LabelUtil.getCustomerName, canvasNew.getWidth() / 2 - 35, canvasNew.getHeight() - 20, paint);
        canvasNew.drawText(mTime, canvasNew.getWidth() - paint.measureText(mTime), canvasNew.getHeight() - 3, paint);
        canvasNew.drawText(curDate, canvasNew.getWidth() - paint.measureText(curDate), canvasNew.getHeight() - 20, paint);

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // EXIF values 6, 3 and 8 map to rotations of 90, 180 and 270 degrees; any other value
            // leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        FileOutputStream out = null;
        try {
            // The output overwrites the source path; a FileNotFoundException is only printed, and
            // the stream is closed in finally.
            out = new FileOutputStream(imageUri);
            // Write to SD Card
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return imageUri;
    }


    /**
     * Starts from the smaller of the rounded height and width ratios to the requested size, then
     * raises the value until the sampled pixel count is at most twice the requested area. Example:
     * 4000x3000 to 612x459 gives round(6.54) = 7 for both; 12,000,000/49 ≈ 244,898 is under the
     * cap of 561,816, so 7 is returned, which BitmapFactory rounds down to a power of two, 4.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
//      raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The result stays 1 when the image already fits and its area is within the cap.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

//          inSampleSize decides the image scale after it is decoded; the smaller of the two ratios is used

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        // Each step divides the pixel count by the square of the sample size, so even an image
        // that already fits is sampled down if it has more than twice the requested pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    //get the actual file path of image using the URI
    private String getRealPathFromURI(String contentURI) {
        // When the query gives no cursor, the URI's own path component is returned; otherwise the
        // DATA column of the first row.
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            } finally {
                // The cursor is closed in finally, after the return value has been read.
                cursor.close();
            }
        }
    }


    /**
     * In EDIT mode the item is looked up by key; otherwise the overload taking false is used. Both
     * branches pass this activity, not the context argument.
     */
    protected CustomItemDTO getCustomItem(String customAttributeName, Context context, String key) {
        return mode.equalsIgnoreCase("EDIT") ? LabelUtil.getCustomItem(customAttributeName, this, key) : LabelUtil.getCustomItem(customAttributeName, this, false);
    }

    /**
     * Same choice as the overload above, with the Complaint also passed to the lookup.
     */
    protected CustomItemDTO getCustomItem(String customAttributeName, Context context, String key, Complaint activity) {
        return mode.equalsIgnoreCase("EDIT") ? LabelUtil.getCustomItem(customAttributeName, this, key, activity) : LabelUtil.getCustomItem(customAttributeName, this, false, activity);
    }

    /**
     * Prefers turn-by-turn navigation to the customer's coordinates in attributes 16 and 17 when
     * CommonUtil accepts them; otherwise it searches by address with line breaks and commas turned
     * into '+', for example "X, Y\nZ" becomes "X+Y+Z".
     */
    public void showGoogleMaps(final Customer customer) {
        final StringBuilder locationQuery = new StringBuilder("");

        if (CommonUtil.hasValidLatLong(customer)) {
            locationQuery.append("google.navigation:q=" + customer.getCustomerAttribute16() + "," + customer.getCustomerAttribute17());

        } else if (!StringUtil.isEmpty(LabelUtil.getCustomerAddress(customer))) {
            locationQuery.append("geo:0,0?q=" + LabelUtil.getCustomerAddress(customer).replace("\n", "+").replace(", ", "+").replace(",", "+"));
        }

        // Neither coordinates nor address produced a query, so an error popup is shown instead of
        // the confirmation dialog.
        if (StringUtil.isEmpty(locationQuery.toString())) {
            CommonUtil.popupMessage("Error",
                    "Could not find correct address or location data for the customer. Please enter correct address or geo-tag the customers location.",
                    this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to open location in Google Maps?");
            builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {

                        Uri gmmIntentUri = Uri.parse(locationQuery.toString());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Restricts the intent to the Google Maps app; if it cannot be started,
                        // the exception is caught and a short toast is shown.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), getString(R.string.mapsApiNotFoundMsg), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNegativeButton("Cancel", null);
            // Create the AlertDialog object and show it
            builder.create().show();
        }
    }

    /**
     * Asks for confirmation, then places a call directly. Without CALL_PHONE it requests the
     * permission with request code 1 and returns without calling, so the user has to press Call
     * again after granting it.
     */
    public void callNumber(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to call " + phoneNumber + " ?");
        builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));

                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    String permission = Manifest.permission.CALL_PHONE;
                    String[] permissionArray = {permission};

                    ActivityCompat.requestPermissions(AbstractActivity.this, permissionArray, 1);
                    return;
                }

                startActivity(callIntent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    @Override
    protected void onResume() {

        // Uses the same guarded registration as onCreate, so a receiver that is still registered
        // is not registered a second time.
        if (logoutReceiver == null) {
            IntentFilter ifLogout = new IntentFilter();
            ifLogout.addAction("com.fieldez.android.ACTION_LOGOUT");
            logoutReceiver = new LogoutReceiver(this);
            registerReceiver(logoutReceiver, ifLogout);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard from whichever view has focus, so it does not stay open over the
        // next screen.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and nulled so that it is never unregistered twice.
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        // LabelUtil's static spinner and child maps are cleared on every destroy unless
        // SelectListValueActivity.spinnerdestory is set, which keeps them for the next screen.
        if (!SelectListValueActivity.spinnerdestory) {
            LabelUtil.childMap.clear();
            LabelUtil.spinnerMap.clear();
        }
        super.onDestroy();
    }


    @Override
    public void finish() {
        super.finish();
        // The exit slide plays after super.finish unless disableExitTransition(true) was called;
        // the override has to follow finish to apply to this closing.
        if (!noExitTransition)
            overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_right_activity);
    }

    public int getColour(int id) {
        return ContextCompat.getColor(this, id);
    }

    /**
     * Safe to call with null, in which case nothing happens.
     */
    public void hideKeyBoard(View v) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Global touch lock shared by all instances; while true, no touch reaches any view. In this
     * class, only a successful voice result sets it back to false.
     */
    public static boolean inProgress = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super marks the event as handled, so it is never
        // dispatched to the view tree.
        if (!inProgress) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

}
