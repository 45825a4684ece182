/*
 * Shows one user's attendance record for a day: contact details that open mail or a call, profile
 * and punch photos, punch in and out times, deviation, type, remarks, a map marker at the punch
 * location and the review status. onCreate reads the serialized record and the HAS_PUNCHED flag
 * from the launching intent, and only when the flag is set does it fill the screen through
 * setVisibilities and wire the approve, reject and resubmit buttons. Approve and reject update the
 * stored record by server id, copy the change into the attendanceDTO field and redraw the status
 * area. Resubmit runs a punch-in flow: an optional dialog with a type spinner and camera capture,
 * or a background location fetch, then a confirmation that saves locally and to the server and
 * relaunches this screen. The fields punchingObj, isPhotoTaken, attachments, pathFile and
 * outputFileUri carry state from the dialog through the camera result to the confirmation, so
 * those steps must run in that order.
 */
package com.ralmevex.android.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.LocationRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.LocationStoreService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationStoreServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.Log;
import com.ralmevex.littlefluffylocationlibrary.LocationInfo;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * As the map callback, onMapReady places one marker at the static location; onMarkerClick returns
 * false, so the map's default marker handling still runs.
 */
public class AttendanceDetailActivity extends AbstractActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private static final String TAG = AttendanceDetailActivity.class.getSimpleName();
    /**
     * Passed to startActivityForResult when the camera is launched and matched in onActivityResult
     * to recognise that result.
     */
    private static final int REQUEST_CAMERA_CODE = 20;
    /**
     * Repositories and services are static singleton references, so every instance of this screen
     * uses the same objects.
     */
    private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();
    private static AttachmentsRepository attachmentsRepository = AttachmentsRepository.getInstance();
    private static AttachmentsService attachmentsService = AttachmentsServiceImpl.getInstance();
    private static AttendanceService attendanceService = AttendanceServiceImpl.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private static UserRepository userRepository = UserRepository.getInstance();
    private static LocationService locationService=LocationServiceImpl.getInstance();
    private static LocationRepository locationRepository=LocationRepository.getInstance();
    Context mContext;
    ProgressDialog progressDialog;
    private AttendanceDTO attendanceDTO;
    private PunchAttendance punchingObj;
    /**
     * Role of the logged-in user, read in onCreate; the value 1, together with viewing another
     * user's unreviewed record, shows the approve and reject buttons.
     */
    private int roletype;
    private SupportMapFragment mapFragment;
    /**
     * Static, so its last value is shared by every instance; setVisibilities assigns it only when
     * both coordinates are nonzero and calls getMapAsync right after, and onMapReady reads it.
     */
    private static LatLng location = null;
    private GoogleMap mMap;
    private LocationStoreService locationStoreService = LocationStoreServiceImpl.getInstance();
    private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();

    /**
     * Static 12-hour formatter, recreated by each onCreate; a punch at 14:05 is shown as "02:05
     * PM".
     */
    private static SimpleDateFormat sdf;
    /**
     * File of the last captured photo, set in onActivityResult; its name is used in
     * registerPunchInTime to find the saved attachment row and link it to the punch.
     */
    private File pathFile;
    /**
     * Target of the camera capture, set when the camera is launched and read back in
     * onActivityResult.
     */
    protected Uri outputFileUri;
    /**
     * True only after a successful capture; it is reset when resubmit starts, when the camera is
     * relaunched and when the confirmation is declined. It gates the image-mandatory check and the
     * saving and linking of the attachment.
     */
    private boolean isPhotoTaken = false;
    /**
     * Views of the current punch-in dialog, kept as fields so onActivityResult can show the
     * captured photo in it.
     */
    private ImageView punchin_camera_imageview;
    private RelativeLayout camera_layout;
    /**
     * Built in onActivityResult from the captured file and saved only when registerPunchInTime
     * runs with a photo taken.
     */
    private Attachments attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail);
        mContext = this;
        sdf = new SimpleDateFormat("hh:mm a");
        // The "obj" extra must hold an AttendanceDTO; it is dereferenced on the next line.
        attendanceDTO=(AttendanceDTO) getIntent().getSerializableExtra("obj");
        addSupportToolbar(this, attendanceDTO.getUserName(), true, false);
        // When HAS_PUNCHED is false, only the toolbar is set: no fields are filled, mapFragment
        // stays null and no buttons get listeners.
        boolean hasPunched=getIntent().getExtras().getBoolean("HAS_PUNCHED");
        if(hasPunched) {
            // Looked up before setVisibilities, which either requests the map from this fragment
            // or hides its view.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            roletype = userService.getLoggedInUser().getRoleType();
            setVisibilities();
            Button mPunchInButton = (Button) findViewById(R.id.attendance_detail_btn_approve);
            mPunchInButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAcceptDialogs(attendanceDTO);
                }
            });
            Button mPunchOutButton = (Button) findViewById(R.id.attendance_detail_btn_reject);
            mPunchOutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showRejectDialogs(attendanceDTO);
                }
            });

            // This button is made visible only for the viewer's own rejected record, by
            // setVisibilitiesOfLayout.
            Button mResentButton = (Button) findViewById(R.id.attendance_detail_btn_resubmit);
            mResentButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resubmitAttendance();
                }
            });
        }
    }

    /**
     * Fills the screen from attendanceDTO and decides which of the status text, rejection reason
     * and the three buttons are visible. Both times start as " --" and are overwritten only when
     * the record has them.
     */
    private void setVisibilities() {
        ImageView profilePicImageView = (ImageView) findViewById(R.id.img_profile_pic);
        ImageView todayPicImageView = (ImageView) findViewById(R.id.img_todays_pic);
        if (attendanceDTO.getPhoneNo() != null)
            ((TextView) findViewById(R.id.attendance_detail_contact)).setText(attendanceDTO.getPhoneNo());
        if (attendanceDTO.getEmailId() != null)
            ((TextView) findViewById(R.id.attendance_detail_email)).setText(attendanceDTO.getEmailId());
        ((TextView) findViewById(R.id.attendance_detail_punchin_time)).setText(" --");
        ((TextView) findViewById(R.id.attendance_detail_punchout_time)).setText(" --");

        LinearLayout email_layout=(LinearLayout) findViewById(R.id.email_layout);
        email_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = ((TextView) findViewById(R.id.attendance_detail_email)).getText().toString();
                // Only text that equals a single space is skipped; the intent carries just the
                // recipient, and a device without a mail app gets a toast instead of a crash.
                if (email != null && !email.equalsIgnoreCase(" ")) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setData(Uri.parse("mailto:"));
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                        Log.i("Finished sending email...","");
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(AttendanceDetailActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        LinearLayout phone_layout=(LinearLayout) findViewById(R.id.phone_layout);
        phone_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = ((TextView) findViewById(R.id.attendance_detail_contact)).getText().toString();
                // The shown number goes to callNumber, which asks for confirmation before dialing.
                if (phoneNumber != null) {
                    callNumber(phoneNumber);
                }
            }
        });
        // The profile photo comes from the user row with the record's user id, is cropped to a
        // circle and is resized to the view's layout width and height, with a placeholder while
        // loading.
        User user = userRepository.getById(attendanceDTO.getPunchAttendanceUserId());
        if (user.getAttachmentUrl() != null) {
            Picasso.with(ApplicationContext.getContext())
                    .load(user.getAttachmentUrl())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.ic_user_placeholder)
                    .resize(profilePicImageView.getLayoutParams().width, profilePicImageView.getLayoutParams().height)
                    .centerCrop().into(profilePicImageView);
        }

        // The viewer's own record is replaced with the combined record of the day; another user's
        // record, tapped in the attendance list, is shown as passed in. The approve, reject and
        // history handlers read the attendanceDTO field when clicked, so they act on that record.
        boolean ownRecord = userService.getLoggedInUser().getId() == attendanceDTO.getPunchAttendanceUserId();
        PunchAttendance punchAttendance = ownRecord ? attendanceRepository.getCombinedRecordOfTheDay() : null;
        // When the viewer's own combined record is missing, nothing below runs, so the screen
        // keeps the " --" times and the layout's default visibilities.
        if(punchAttendance != null || !ownRecord) {
            if (punchAttendance != null) {
                attendanceDTO = new AttendanceDTO(punchAttendance);
            }
            // A coordinate of exactly 0.0 in either field counts as no location: latitude 12.9
            // with longitude 0.0 hides the map instead of showing it.
            if(attendanceDTO.getLatitude() != 0.0 && attendanceDTO.getLongitude() != 0.0){
                location=new LatLng(attendanceDTO.getLatitude(), attendanceDTO.getLongitude());
                mapFragment.getMapAsync(this);
            }else{
                mapFragment.getView().setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.attendance_detail_user_name)).setText(attendanceDTO.getUserName());

            // Both times use the static "hh:mm a" formatter, so a punch out at 18:30 shows as
            // "06:30 PM".
            if(attendanceDTO.getPunchTime() != null){
                ((TextView) findViewById(R.id.attendance_detail_punchin_time)).setText(sdf.format(attendanceDTO.getPunchTime()));
            }
            if(attendanceDTO.getPunchOutTime() != null){
                ((TextView) findViewById(R.id.attendance_detail_punchout_time)).setText(sdf.format(attendanceDTO.getPunchOutTime()));
            }

            // A null deviation is shown as "Deviation : --".
            String deviation;
            if (attendanceDTO.getPunchdeviation() != null) {
                deviation = attendanceDTO.getPunchdeviation().toString();
            } else {
                deviation = "--";
            }
            ((TextView) findViewById(R.id.attendance_detail_deviation)).setText("Deviation : "+deviation);

            if (attendanceDTO.getPunchAttendanceType() != null) {
                ((TextView) findViewById(R.id.attendance_detail_type)).setText("Attendance Type : "+attendanceDTO.getPunchAttendanceType());
            } else {
                ((TextView) findViewById(R.id.attendance_detail_type)).setText("Attendance Type : --");
            }

            if (attendanceDTO.getPunchAttendanceRemarks() != null) {
                ((TextView) findViewById(R.id.attendance_detail_remarks)).setText("Remarks : "+attendanceDTO.getPunchAttendanceRemarks());
            } else {
                ((TextView) findViewById(R.id.attendance_detail_remarks)).setText("Remarks : --");
            }
            // With no image URL but a nonzero attachment id, the photo is loaded from the local
            // file path stored in the attachment row, the path that onActivityResult records;
            // otherwise the record's image URL is loaded.
            if (attendanceDTO.getPunchAttendenceImgUrl() == null && attendanceDTO.getAttachmentTableId() != 0) {
                Attachments attachment = attachmentsRepository.getSingleEntityByProperty("id", attendanceDTO.getAttachmentTableId());
                File cachedFile = new File(attachment.getFile());
                Picasso.with(ApplicationContext.getContext())
                        .load(cachedFile)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.ic_user_placeholder)
                        .resize(todayPicImageView.getLayoutParams().width, todayPicImageView.getLayoutParams().height)
                        .centerCrop().into(todayPicImageView);
            } else {
                Picasso.with(ApplicationContext.getContext())
                        .load(attendanceDTO.getPunchAttendenceImgUrl())
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.ic_user_placeholder)
                        .resize(todayPicImageView.getLayoutParams().width, todayPicImageView.getLayoutParams().height)
                        .centerCrop().into(todayPicImageView);
            }

            // A punch time selects the green dot and the status handling; without one the red dot
            // is shown and the buttons keep their layout visibility.
            if (attendanceDTO.getPunchTime() != null) {
                findViewById(R.id.green_dot).setBackgroundResource(R.drawable.round_green);
                // A null status means the record has not been reviewed: approve and reject appear
                // only for role 1 viewing someone else's record, and status, reason and resubmit
                // are hidden.
                if (attendanceDTO.getPunchAttendanceStatus() == null) {
                    if (roletype == 1 && (userService.getLoggedInUser().getId() != attendanceDTO.getPunchAttendanceUserId())) {
                        ((Button) findViewById(R.id.attendance_detail_btn_approve)).setVisibility(View.VISIBLE);
                        ((Button) findViewById(R.id.attendance_detail_btn_reject)).setVisibility(View.VISIBLE);
                    } else {
                        ((Button) findViewById(R.id.attendance_detail_btn_approve)).setVisibility(View.GONE);
                        ((Button) findViewById(R.id.attendance_detail_btn_reject)).setVisibility(View.GONE);
                    }
                    ((LinearLayout) findViewById(R.id.attendance_detail_lin_reason)).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.attendance_detail_btn_resubmit)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.lin_status_text)).setVisibility(View.GONE);
                } else if (attendanceDTO.getPunchAttendanceStatus().equalsIgnoreCase("Approved") || attendanceDTO.getPunchAttendanceStatus().equalsIgnoreCase("Rejected") || attendanceDTO.getPunchAttendanceStatus().equals("Pending")) {
                    // "Approved" and "Rejected" match in any case, "Pending" only exactly; all
                    // three show the status text and hide the buttons.
                    setVisibilitiesOfLayout();
                } else {
                    ((LinearLayout) findViewById(R.id.lin_status_text)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.attendance_detail_lin_reason)).setVisibility(View.GONE);
                    ((Button) findViewById(R.id.attendance_detail_btn_resubmit)).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.green_dot).setBackgroundResource(R.drawable.round_red);
            }
        }
    }

    /**
     * Shows the status text and hides every button and the reason row, then for the exact status
     * "Rejected" shows the reason and, when the viewer owns the record, the resubmit button.
     * approveRejectAttendance calls it again, so the buttons disappear right after a review.
     */
    private void setVisibilitiesOfLayout() {
        TextView tvStatus = (TextView) findViewById(R.id.attendance_detail_tv_status);
        tvStatus.setText(attendanceDTO.getPunchAttendanceStatus());
        ((LinearLayout) findViewById(R.id.lin_status_text)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.attendance_detail_btn_approve)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.attendance_detail_btn_reject)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.attendance_detail_btn_resubmit)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.attendance_detail_lin_reason)).setVisibility(View.GONE);
        if (attendanceDTO.getPunchAttendanceStatus().equals("Rejected")) {
            ((LinearLayout) findViewById(R.id.attendance_detail_lin_reason)).setVisibility(View.VISIBLE);
            TextView tvReason = (TextView) findViewById(R.id.attendance_detail_tv_reason);
            tvReason.setText(attendanceDTO.getPunchCancellationReason());
            if (userService.getLoggedInUser().getId() == attendanceDTO.getPunchAttendanceUserId()) {
                ((Button) findViewById(R.id.attendance_detail_btn_resubmit)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resubmits a punch in. If the user must attach a photo or has attendance types, a dialog
     * collects remarks, type and photo; otherwise it goes straight to checkForLocation.
     */
    private void resubmitAttendance() {
        isPhotoTaken = false;
        if(userService.getLoggedInUser().isImgMandatory() || userService.getLoggedInUser().getUserAttendanceType() != null) {
            final Dialog punchInDialog = new Dialog(mContext);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The dialog is 100 px narrower than the screen: on a 1080 px wide display it is 980
            // px wide.
            int width = size.x;
            width -= 100;
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.punchin_dialog, null);
            java.text.SimpleDateFormat form = new java.text.SimpleDateFormat(
                    "d MMM yyyy hh:mm a");
            // The no-title feature has to be requested before setContentView; Android throws if a
            // window feature is requested after content is set.
            punchInDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            punchInDialog.setContentView(convertView);
            LinearLayout mainlin = (LinearLayout) convertView.findViewById(R.id.lin_main_punchin_dialog);
            ViewGroup.LayoutParams params = mainlin.getLayoutParams();
            params.width = width;
            mainlin.setLayoutParams(params);
            final TextView punchin_punchin = (TextView) convertView.findViewById(R.id.punchin_punchin);
            final Spinner punchin_attendancetype = (Spinner) convertView.findViewById(R.id.punchin_attendancetype);
            final LinearLayout punchin_lin_attendancetype = (LinearLayout) convertView.findViewById(R.id.punchin_lin_attendancetype);
            Button punchin_btn_cancel = (Button) convertView.findViewById(R.id.punchin_btn_cancel);
            Button punchin_btn_submit = (Button) convertView.findViewById(R.id.punchin_btn_submit);
            final EditText punchin_et_remarks = (EditText) convertView.findViewById(R.id.punchin_et_remarks);
            punchin_camera_imageview = (ImageView) convertView.findViewById(R.id.punchin_camera_imageview);
            camera_layout = (RelativeLayout) convertView.findViewById(R.id.punchin_rel_camera_layout);

            if(userService.getLoggedInUser().getUserAttendanceType() == null){
                punchin_lin_attendancetype.setVisibility(View.GONE);
            }

            punchin_punchin.setText(form.format(new Date()));
            List attendanceTypeList;
            String attendanceType=userService.getLoggedInUser().getUserAttendanceType();
            attendanceTypeList = new ArrayList<String>();
            if (attendanceType != null) {
                // Types come from a comma-separated string, so "Select,Office,Field" gives three
                // entries with the first preselected; entries are not trimmed, and the submit
                // check treats "Select" as no choice.
                attendanceTypeList = Arrays.asList(attendanceType.split(","));
                ArrayAdapter feedbackSpinnerData = new ArrayAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, attendanceTypeList);
                punchin_attendancetype.setAdapter(feedbackSpinnerData);
                punchin_attendancetype.setSelection(0);
            }


            camera_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPhotoTaken = false;
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The folder is the external storage root plus a path from string resources; a
                    // failed mkdirs is only logged and the capture still starts.
                    File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.attachmentsFilePath));
                    Log.d(TAG, "About to create directory for attachment files " + file);
                    if (!file.exists()) {
                        if (file.mkdirs()) {
                            Log.d(TAG, "Finished creating directory for attachments");
                        } else {
                            Log.d(TAG, "Error in creating directory for attachments");
                        }

                    } else {
                        Log.d(TAG, "Directory already exists for attachments");
                    }
                    // The photo is named after the current time in milliseconds plus ".jpg", so
                    // each capture gets a new file.
                    File newFile = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    outputFileUri = Uri.fromFile(newFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                    // Relax the VM policy so the file:// URI can be handed to the camera app
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    // The result comes back to onActivityResult, which fills attachments and sets
                    // isPhotoTaken.
                    startActivityForResult(intent, REQUEST_CAMERA_CODE);

                }
            });
            punchin_btn_submit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String remarks = punchin_et_remarks.getText().toString();
                    Object selectedType = punchin_attendancetype.getSelectedItem();
                    // With no selection the type becomes an empty string, which passes the
                    // "Select" check.
                    String attendanceType = selectedType != null ? selectedType.toString() : "";

                    punchingObj = new PunchAttendance();
                    if(userService.getLoggedInUser().getUserAttendanceType() != null)
                        punchingObj.setPunchAttendanceType(attendanceType);
                    punchingObj.setPunchAttendanceRemarks(remarks);
                    // With an image required, a photo must be taken and, when types exist, a type
                    // other than "Select" chosen; without one, only the type is checked. The
                    // condition that opened the dialog requires at least one of the two.
                    if(userService.getLoggedInUser().isImgMandatory()) {
                        if (isPhotoTaken) {
                            if(userService.getLoggedInUser().getUserAttendanceType() != null) {
                                if (attendanceType.equalsIgnoreCase("Select")) {
                                    Toast.makeText(mContext, "Select Attendance Type!!", Toast.LENGTH_LONG).show();
                                } else {
                                    punchInDialog.dismiss();
                                    // Submitting from the dialog goes straight to the
                                    // confirmation, without the location fetch of
                                    // checkForLocation.
                                    registerPunchInTime();
                                }
                            } else{
                                punchInDialog.dismiss();
                                registerPunchInTime();
                            }
                        } else {
                            Toast.makeText(mContext, "Please Capture Image!!", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        if (userService.getLoggedInUser().getUserAttendanceType() != null) {
                            if (attendanceType.equalsIgnoreCase("Select")) {
                                Toast.makeText(mContext, "Select Attendance Type!!", Toast.LENGTH_LONG).show();
                            } else {
                                punchInDialog.dismiss();
                                registerPunchInTime();
                            }
                        }
                    }
                }
            });

            punchin_btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    punchInDialog.dismiss();
                }
            });
            punchInDialog.show();
        } else{
            Log.d(TAG, "mPunchInButton clicked");
            // Without the dialog, a fresh punch object is prepared and the location requirement
            // decides whether a fix is fetched first.
            punchingObj = new PunchAttendance();
            checkForLocation();
        }
    }

    /**
     * Returns true only when location is not required and the confirmation is requested at once.
     * When it is required and GPS or network is on, an AsyncTask waits for a fix and opens the
     * confirmation later; with both off, only an error popup is shown.
     */
    private boolean checkForLocation() {
        boolean result = false;
        if (userService.getLoggedInUser() != null && userService.getLoggedInUser().isLocationMandatoryOnAttendance()) {
            if (CommonUtil.isGPSOn() || CommonUtil.isNetworkOn()) {
                ShowingLatLongDialogue dialog = new ShowingLatLongDialogue();
                dialog.execute(new String[][]{{}});
            } else {
                CommonUtil.popupMessage("GPS Error", "Please turn on GPS", this);
            }
        } else {
            registerPunchInTime();
            result = true;
        }
        return result;
    }

    /**
     * Asks the user to confirm the punch in. The message shows the current time and, when a punch
     * with status "IN" is stored, its time too, e.g. "Punch in at 09:05 AM, Previous Punch in:
     * 08:58 AM, Confirm?".
     */
    protected void registerPunchInTime() {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        PunchAttendance lastPunchIn = attendanceService.getByPunchStatus("IN");
        if(isPhotoTaken) {
            // The attachment is saved before the user confirms, so it is stored even if the punch
            // is declined.
            attachmentsService.save(attachments);
        }
        Spanned message = null;
        if (lastPunchIn != null) {
            message = Html.fromHtml("Punch in at <b>" + format.format(new Date()) + "</b><br>Previous Punch in: <b>" + format.format(lastPunchIn.getPunchTime()) + "</b><br>Confirm?");
        } else {
            message = Html.fromHtml("Punch in at <b>" + format.format(new Date()) + "</b><br>Confirm?");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog.Builder alertDialog = builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                punchingObj.setPunchTime(new Date());
                punchingObj.setActualPunchTime(new Date());
                // populatePunch returns false when no location row is stored; the save is refused
                // only when location is mandatory, otherwise the punch is saved without
                // coordinates.
                boolean result = populatePunch(punchingObj);
                if (!result && userService.getLoggedInUser().isLocationMandatoryOnAttendance()) {
                    Toast.makeText(AttendanceDetailActivity.this, "Please Try one more time", Toast.LENGTH_LONG).show();
                } else {
                    punchingObj.setPunchType("IN");

                    // The attachment saved above is found again by its file name so its row id can
                    // be linked to the punch.
                    if(isPhotoTaken && pathFile !=null){
                        AttachmentsRepository attachmentsRepository = AttachmentsRepository.getInstance();
                        Attachments attachments =attachmentsRepository.getSingleEntityByProperty("attachmentName",pathFile.getName());
                        punchingObj.setAttachmentTableId(attachments.getId());
                    }
                    punchingObj.setPunchAttendanceUserId(userService.getLoggedInUser().getId());
                    // Saved locally first, then sent to the server.
                    attendanceService.save(punchingObj);
                    attendanceService.saveAttendanceToServer(punchingObj);

                    Toast.makeText(mContext, "Punch in Successful", Toast.LENGTH_LONG).show();

                    LocationStore store = null;
                    if (store != null) {
                        store.setLocationDateTime(new Date());
                        store.setUser(userService.getLoggedInUser());
                        locationStoreService.saveToServer(store);
                    }
                    boolean hasPunched=false;
                    // The relaunched screen gets the day's last punch, with HAS_PUNCHED true only
                    // when one exists; an empty record still carries the logged-in user's id.
                    PunchAttendance attendance=attendanceService.getLastPunchForTheDay();
                    if(attendance == null){
                        attendance=new PunchAttendance();
                    }else{
                        hasPunched=true;
                    }
                    attendance.setUserData(userService.getLoggedInUser().getId());
                    AttendanceDTO attendanceDTO=new AttendanceDTO(attendance);
                    // The launching intent is reused with new extras; finish then startActivity
                    // gives a new instance whose onCreate reads them.
                    Intent resultIntent = getIntent();
                    resultIntent.putExtra("obj", attendanceDTO);
                    resultIntent.putExtra("HAS_PUNCHED",hasPunched);
                    finish();
                    startActivity(resultIntent);
                }
            }
        });

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Declining clears the flag, so a later confirmation does not link the
                // already-saved photo unless a new one is taken.
                isPhotoTaken=false;
                arg0.dismiss();

            }
        });
        // alertDialog is the same builder object returned by the setters, so this dialog has both
        // the Yes and No buttons.
        AlertDialog diagUp = builder.create();
        diagUp.show();
    }

    /**
     * Fills user, creation date, dirty flag and location from the last stored location row.
     * Returns false when there is no logged-in user or no location row; in the second case the
     * other fields are still set.
     */
    protected boolean populatePunch(PunchAttendance punchingObj) {
        boolean result = true;
        if (userService.getLoggedInUser() != null) {
            punchingObj.setUser(userService.getLoggedInUser());
            punchingObj.setCreatedDate(new Date());
            punchingObj.setDirty(true);

            LocationStore locationStore = locationStoreRepository.getLastRowLocation();
            if (locationStore != null) {
                punchingObj.setLatitude(locationStore.getLatitude());
                punchingObj.setLongitude(locationStore.getLongitude());
                punchingObj.setProvider(locationStore.getProvider());
                punchingObj.setLocation(locationStore.getAddress());
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Rejection reasons come from the logged-in user's comma-separated string. With none, the
     * spinner is empty, the selection is null, the reason becomes "" and Save does nothing.
     */
    private void showRejectDialogs(final AttendanceDTO pa) {
        String reason=userService.getLoggedInUser().getUserCancellationReason();
        List animalsList=new ArrayList<String>();
        if (reason != null) {
            animalsList = Arrays.asList(reason.split(","));
        }

        final Spinner spinner = new Spinner(this);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, animalsList);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(0);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);

        ll.addView(spinner,params);


        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Reason for Rejection")
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .setView(ll)
                .create();
        // Listeners are attached through getButton after show, because getButton returns null
        // before then; replacing the click handler this way keeps the dialog open until a reason
        // is saved.
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object selectedReason = spinner.getSelectedItem();
                String cancelReasonText = selectedReason != null ? selectedReason.toString() : "";
                if (cancelReasonText.length() != 0) {
                    approveRejectAttendance(pa.getServerId(), "Rejected", cancelReasonText);
                    dialog.dismiss();
                }
            }
        });

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Ok approves with an empty reason; Cancel only closes the dialog.
     */
    private void showAcceptDialogs(final AttendanceDTO pa)  {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert");
        builder.setMessage("Do you want to approve Attendance");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                approveRejectAttendance(pa.getServerId(), "Approved", "");
                pa.setPunchAttendanceStatus("Approved");
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();

    }

    /**
     * Finds the stored record by server id and does nothing when none is found. Otherwise it sets
     * status and reason, marks the record dirty, saves it, copies the change into attendanceDTO so
     * the redraw shows it, and sends the approval to the server.
     */
    private void approveRejectAttendance(int serverId, String status, String reason) {
        PunchAttendance punchAttendance = attendanceRepository.getPunchAttendanceByServerId(serverId, false, true);
        if (punchAttendance != null) {
            punchAttendance.setPunchAttendanceStatus(status);
            punchAttendance.setPunchCancellationReason(reason);
            punchAttendance.setDirty(true);
            attendanceRepository.saveOrUpdate(punchAttendance);
            attendanceDTO.setPunchAttendanceStatus(status);
            attendanceDTO.setPunchCancellationReason(reason);
            setVisibilitiesOfLayout();
            AttendanceServiceImpl.getInstance().saveApprovalToServer(punchAttendance);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a History item that is always shown in the action bar, group 1 and order 100.
        menu.add(1, R.id.menu_history, 100, "History")
                .setIcon(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.ic_history_white_24dp))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            finish();
        }
        // History opens the history screen for the current attendanceDTO, which setVisibilities
        // may have replaced with the viewer's combined record.
        if(id == R.id.menu_history){
            Intent intent=new Intent(this, AttendanceHistoryActivity.class);
            intent.putExtra("userId",attendanceDTO.getPunchAttendanceUserId());
            intent.putExtra("name",attendanceDTO.getUserName());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Places one marker and moves the camera to it without changing the zoom.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.addMarker(new MarkerOptions()
                .position(location)
                .title("My Location"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        mMap.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker mark) {
        // Returning false lets the map run its default marker handling.
        return false;
    }

    /**
     * Handles the camera capture started from the punch-in dialog. On success it records the
     * photo's path and the last stored coordinates in attachments, sets isPhotoTaken and shows the
     * photo in the dialog; a cancelled capture shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.attachConfirmTitle));

                        final EditText edittext = new EditText(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        edittext.setLayoutParams(params);
                        edittext.setHint(getString(R.string.attachConfirmHint));
                        int padding = ConvertMetrics.dpToPx(this, 16);
                        LinearLayout container = new LinearLayout(this);
                        container.setPadding(padding, 0, padding, 0);
                        container.addView(edittext);
                        builder.setView(container);
                        String description = edittext.getText().toString();
                        Double lat;
                        Double lng;

                        // The photo takes the last stored location's coordinates, or 0.0 and 0.0
                        // when no row exists.
                        LocationStore locationStore = locationStoreRepository.getLastRowLocation();
                        if (locationStore != null) {
                            lat = locationStore.getLatitude();
                            lng = locationStore.getLongitude();
                        } else {
                            lat = 0d;
                            lng = 0d;
                        }

                        pathFile = new File(outputFileUri.getPath());
                        System.out.print("finalFile = " + pathFile);
                        String dest = new File(pathFile, "").getAbsolutePath();
                        try {
                            // Coordinates go to compressImage as strings, e.g. "0.0"; any failure
                            // there is logged and the attachment is still built.
                            compressImage(dest, lat.toString(), lng.toString());
                        } catch (Exception e) {
                            Log.e(TAG, "ERROR:" + e.toString());
                        }

                        Display display = getWindowManager().getDefaultDisplay();
                        int width = display.getWidth();
                        User user = userService.getLoggedInUser();
                        // The attachment is only prepared here; registerPunchInTime saves it when
                        // the punch is submitted.
                        attachments = new Attachments();


                        attachments.setLongitude(lng);
                        attachments.setLatitude(lat);
                        attachments.setEntityType("ATTENDANCE_ATTACHMENT");
                        attachments.setAttachmentName(pathFile.getName());
                        attachments.setFile(pathFile.toString());
                        attachments.setContentType("multipart/form-data");

                        // Setting the flag lets the submit button accept a dialog that requires a
                        // photo.
                        isPhotoTaken = true;

                        // The preview is stretched to full width, keeps its height and shows the
                        // captured file.
                        ViewGroup.LayoutParams params1 = punchin_camera_imageview.getLayoutParams();
                        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params1.height = punchin_camera_imageview.getLayoutParams().height;
                        punchin_camera_imageview.setLayoutParams(params1);

                        Picasso.with(mContext).load(pathFile).into(punchin_camera_imageview);
                    } else {
                        Toast.makeText(mContext, getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception in the result handling ends with the same toast as a cancelled
                    // capture.
                    Toast.makeText(mContext, getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks before dialing. If CALL_PHONE is not yet granted, it requests the permission with code
     * 1 and returns without calling, so the user has to tap again after granting.
     */
    @Override
    public void callNumber(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to call " + phoneNumber + " ?").setPositiveButton("Call", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.CALL_PHONE};
                    android.support.v4.app.ActivityCompat.requestPermissions(AttendanceDetailActivity.this, permissions, 1);
                    return;
                }
                startActivity(callIntent);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Waits off the UI thread for a location fix, writes it to the location store, then opens the
     * punch-in confirmation. onPreExecute and onPostExecute run on the UI thread around the wait
     * and share the progressDialog field.
     */
    private class ShowingLatLongDialogue extends AsyncTask<String[], Integer, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the screen stays blocked until the fix
            // arrives.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Fetching Location...");
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(String[]... params) {
            // Busy-wait until a location fix has been captured
            boolean cond = true;
            // The loop ends only when CommonUtil.isCaptureLatLong reports true; it has no timeout.
            while (cond) {
                if (CommonUtil.isCaptureLatLong()) {
                    cond = false;
                }
            }
            tempGetLocation();
            return null;
        }

        @Override
        protected void onPostExecute(Integer results) {
            progressDialog.dismiss();
            // Runs after tempGetLocation has stored the fix, so populatePunch finds the new
            // location row.
            registerPunchInTime();
        }

        /**
         * Clears the location repository, reads the last fix from LocationInfo, reverse-geocodes
         * it into an address and writes a LocationStore row, which populatePunch reads next.
         */
        private void tempGetLocation() {
            locationRepository.deleteAll();
            LocationInfo info = new LocationInfo(ApplicationContext.getContext());
            android.util.Log.e("LocationBroadReceiver", "onReceive: received location update : " + LocationInfo.formatTimeAndDay(info.lastLocationBroadcastTimestamp, true));
            CommonUtil.writeLogToFile("LocationBroadReceiver: onReceive: received location update : " + LocationInfo.formatTimeAndDay(info.lastLocationBroadcastTimestamp, true));

            float latitude = info.lastLat;
            float longitude = info.lastLong;
            String locationAddress ="";
            String provider = info.lastProvider;
            long lastLocationUpdateTimestamp = info.lastLocationUpdateTimestamp;
            Date created = new Date();
            // The row's location time is the fix time when it is positive, otherwise the current
            // time.
            if (lastLocationUpdateTimestamp > 0) {
                created.setTime(lastLocationUpdateTimestamp);
            }
            try {
                Geocoder geocoder = new Geocoder(AttendanceDetailActivity.this, Locale.getDefault());
                // Asks for one address and joins its lines with no separator, so lines "A" and "B"
                // give "AB"; getMaxAddressLineIndex is -1 when there are no lines, so the loop is
                // skipped.
                List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
                StringBuilder addressStringBuffer = new StringBuilder();
                if (listAddresses != null && listAddresses.size() > 0) {
                    Address address = listAddresses.get(0);
                    int maxAddressLineIndex = address.getMaxAddressLineIndex();
                    if (maxAddressLineIndex >= 0) {
                        for (int i = 0; i <= maxAddressLineIndex; i = i + 1) {
                            String addressLine = address.getAddressLine(i);
                            addressStringBuffer.append(addressLine);
                        }
                    }
                }
                locationAddress = addressStringBuffer.toString();
                // Removes "null," and then any remaining "null" text, so "null,Park Road" becomes
                // "Park Road".
                if (locationAddress.contains("null,")) {
                    locationAddress = locationAddress.replaceAll("null,", "");
                }
                if (locationAddress.contains("null")) {
                    locationAddress = locationAddress.replaceAll("null", "");
                }
            } catch (IOException e) {
                // A geocoder IOException and an empty address both give the fixed text "Address
                // could not be determined".
                locationAddress = "Address could not be determined";
            }
            if (locationAddress.equals("")) {
                locationAddress = "Address could not be determined";
            }
            LocationStore tempStore=locationStoreRepository.getLastRowLocation();
            LocationStore store=new LocationStore();
            // The new object takes the id of the last stored row, if one exists, before
            // saveOrUpdate.
            if(tempStore != null){
                store.setId(tempStore.getId());
            }
            store.setAddress(locationAddress);
            // The float coordinates from LocationInfo are widened to Double, so float rounding is
            // kept in the stored values.
            store.setLatitude(Double.valueOf(latitude));
            store.setLongitude(Double.valueOf(longitude));
            store.setCreatedDate(new Date());
            store.setLocationDateTime(created);
            store.setProvider(provider);
            store.setDirty(true);
            locationStoreRepository.saveOrUpdate(store);
        }
    }
}
