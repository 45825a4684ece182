/*
 * Shows today's punch times and enables whichever of punch in or punch out fits the day's last
 * punch. A punch passes through a chain: punchIn may open a dialog for type, remarks and a camera
 * photo, confirmPunch checks location and asks the user to confirm, a location fix is fetched when
 * a provider is on, and punch saves the record. The photo flow spans takePhoto and
 * onActivityResult, which share outputFileUri, attachments, isPhotoTaken and cameraImageView with
 * the dialog and with punch. refresh runs on each resume and after a punch is saved.
 */
package com.ralmevex.android.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.ui.activities.AttendanceDetailActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LocationUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The attendance tab of a user who is not a manager: today's punch in and punch out, the buttons
 * that record them, and the day's record in AttendanceDetailActivity.
 */
public class AttendanceFragment extends Fragment {

    /**
     * Hours after a punch in during which the work is tracked.
     */
    public static int validDuration = 8;

    private static final String TAG = AttendanceFragment.class.getSimpleName();
    /**
     * onActivityResult handles only results carrying this code and passes all others to the
     * superclass.
     */
    private static final int REQUEST_CAMERA_CODE = 21;
    /**
     * Static singletons shared by every instance of the fragment.
     */
    private static AttendanceService attendanceService = AttendanceServiceImpl.getInstance();
    private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();
    private static AttachmentsService attachmentsService = AttachmentsServiceImpl.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();

    private TextView punchInTime;
    private TextView punchOutTime;
    private Button punchInButton;
    private Button punchOutButton;
    private ImageView cameraImageView;
    /**
     * The file the camera writes to. takePhoto sets it, and onActivityResult reads it back.
     */
    private Uri outputFileUri;
    /**
     * Built after a successful capture, but saved only by punch, and only while isPhotoTaken is
     * true.
     */
    private Attachments attachments;
    /**
     * Becomes true only after a successful capture. The dialog's submit check and punch both rely
     * on it.
     */
    private boolean isPhotoTaken = false;

    public AttendanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        punchInTime = (TextView) view.findViewById(R.id.attendance_punchin_time);
        punchOutTime = (TextView) view.findViewById(R.id.attendance_punchout_time);
        punchInButton = (Button) view.findViewById(R.id.attendance_btn_punch_in);
        punchOutButton = (Button) view.findViewById(R.id.attendance_btn_punch_out);
        // Punch in may go through the dialog, while punch out goes straight to confirmation with
        // no type, remarks or photo.
        punchInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                punchIn();
            }
        });
        punchOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmPunch("OUT", null, null);
            }
        });
        view.findViewById(R.id.attendance_btn_details).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDetails();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Punch in is offered while the day's last punch is not an IN, punch out while it is.
     */
    private void refresh() {
        // Times use a 12-hour clock, so 14:05 shows as "02:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        PunchAttendance combined = attendanceRepository.getCombinedRecordOfTheDay();
        Date in = null;
        Date out = null;
        if (combined != null) {
            // If the combined record has a punch-out time, it holds both times. Otherwise its
            // punch type decides whether its single time is the in or the out. For example, an IN
            // at 09:00 with no out shows "Punch in : 09:00 AM" and "Punch out : --".
            if (combined.getPunchOutTime() != null) {
                in = combined.getPunchTime();
                out = combined.getPunchOutTime();
            } else if ("OUT".equalsIgnoreCase(combined.getPunchType())) {
                out = combined.getPunchTime();
            } else {
                in = combined.getPunchTime();
            }
        }
        punchInTime.setText("Punch in : " + (in != null ? sdf.format(in) : "--"));
        punchOutTime.setText("Punch out : " + (out != null ? sdf.format(out) : "--"));
        // The buttons follow the last punch, not the combined record. With no punch today, only
        // punch in is enabled, and the type comparison ignores case.
        PunchAttendance last = attendanceService.getLastPunchForTheDay();
        boolean punchedIn = last != null && "IN".equalsIgnoreCase(last.getPunchType());
        punchInButton.setEnabled(!punchedIn);
        punchOutButton.setEnabled(punchedIn);
    }

    private void openDetails() {
        boolean hasPunched = false;
        // This is the last punch of the day, or an empty new one when there is none. HAS_PUNCHED
        // tells the detail screen which of the two it received.
        PunchAttendance attendance = attendanceService.getLastPunchForTheDay();
        if (attendance == null) {
            attendance = new PunchAttendance();
        } else {
            hasPunched = true;
        }
        // The user id is set on both the real punch and the empty one.
        attendance.setUserData(userService.getLoggedInUser().getId());
        Intent intent = new Intent(getActivity(), AttendanceDetailActivity.class);
        intent.putExtra("obj", new AttendanceDTO(attendance));
        intent.putExtra("HAS_PUNCHED", hasPunched);
        startActivity(intent);
    }

    /**
     * Asks for the attendance type, remarks and photo when the user's settings call for them.
     */
    private void punchIn() {
        // Resetting here keeps a photo from an earlier abandoned dialog from being attached to
        // this punch.
        isPhotoTaken = false;
        attachments = null;
        final User user = userService.getLoggedInUser();
        // When neither a photo nor an attendance type is needed, no dialog is shown and the punch
        // goes out with null type and remarks.
        if (!user.isImgMandatory() && user.getUserAttendanceType() == null) {
            confirmPunch("IN", null, null);
            return;
        }
        final Dialog punchInDialog = new Dialog(getActivity());
        View convertView = getLayoutInflater().inflate(R.layout.punchin_dialog, null);
        // requestFeature has to come before setContentView, or Android throws.
        punchInDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        punchInDialog.setContentView(convertView);
        ((TextView) convertView.findViewById(R.id.punchin_punchin)).setText(new SimpleDateFormat("d MMM yyyy hh:mm a").format(new Date()));
        final Spinner typeSpinner = (Spinner) convertView.findViewById(R.id.punchin_attendancetype);
        final EditText remarks = (EditText) convertView.findViewById(R.id.punchin_et_remarks);
        // Kept in a field so onActivityResult can show the preview inside this dialog.
        cameraImageView = (ImageView) convertView.findViewById(R.id.punchin_camera_imageview);
        if (user.getUserAttendanceType() == null) {
            convertView.findViewById(R.id.punchin_lin_attendancetype).setVisibility(View.GONE);
        } else {
            // The types are split on commas without trimming. "Select,Office" gives the entries
            // Select and Office with Select chosen, while "Select, Office" gives " Office" with a
            // leading space.
            typeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                    Arrays.asList(user.getUserAttendanceType().split(","))));
            typeSpinner.setSelection(0);
        }
        convertView.findViewById(R.id.punchin_rel_camera_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto();
            }
        });
        convertView.findViewById(R.id.punchin_btn_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty spinner yields "".
                Object selectedType = typeSpinner.getSelectedItem();
                String attendanceType = selectedType != null ? selectedType.toString() : "";
                // The photo is checked before the type. A user who needs both is told about the
                // photo first, and while the "Select" entry is chosen the type is refused.
                if (user.isImgMandatory() && !isPhotoTaken) {
                    Toast.makeText(getActivity(), "Please Capture Image!!", Toast.LENGTH_LONG).show();
                } else if (user.getUserAttendanceType() != null && attendanceType.equalsIgnoreCase("Select")) {
                    Toast.makeText(getActivity(), "Select Attendance Type!!", Toast.LENGTH_LONG).show();
                } else {
                    punchInDialog.dismiss();
                    // The type is passed only when the user has attendance types. Remarks are
                    // always passed, possibly as an empty string.
                    confirmPunch("IN", user.getUserAttendanceType() != null ? attendanceType : null, remarks.getText().toString());
                }
            }
        });
        convertView.findViewById(R.id.punchin_btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                punchInDialog.dismiss();
            }
        });
        punchInDialog.show();
    }

    private void takePhoto() {
        isPhotoTaken = false;
        // The folder is the external storage root plus the path from the string resource, and it
        // is created when missing.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.attachmentsFilePath));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named by the current time in milliseconds, for example 1700000000000.jpg.
        outputFileUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        // An empty VM policy turns off StrictMode's VM checks for the process. On newer Android
        // those checks would otherwise reject the file URI handed to the camera app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            // If no app can handle the capture intent, the user only sees the cancellation toast.
            startActivityForResult(intent, REQUEST_CAMERA_CODE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the superclass.
        if (requestCode != REQUEST_CAMERA_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // On cancel, or when the URI was lost, isPhotoTaken stays false because takePhoto already
        // cleared it.
        if (resultCode != Activity.RESULT_OK || outputFileUri == null) {
            Toast.makeText(getActivity(), getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(outputFileUri.getPath());
        // This is the last stored location, or 0,0 when none is stored. It is given both to
        // compressImage and to the attachment.
        LocationStore locationStore = locationStoreRepository.getLastRowLocation();
        Double lat = locationStore != null ? locationStore.getLatitude() : 0d;
        Double lng = locationStore != null ? locationStore.getLongitude() : 0d;
        try {
            // fitted and stamped as the resubmitted punch's photo is; a failure leaves the camera's file
            ((AbstractActivity) getActivity()).compressImage(file.getAbsolutePath(), lat.toString(), lng.toString());
        } catch (Exception e) {
            Log.e(TAG, "ERROR:" + e.toString());
        }
        // The attachment is built even when compressImage failed, in which case it points at the
        // file as the camera wrote it.
        attachments = new Attachments();
        attachments.setLatitude(lat);
        attachments.setLongitude(lng);
        attachments.setEntityType("ATTENDANCE_ATTACHMENT");
        attachments.setAttachmentName(file.getName());
        attachments.setFile(file.toString());
        attachments.setContentType("multipart/form-data");
        // The flag is set only after the attachment is complete, so submit and punch never see a
        // half-built attachment.
        isPhotoTaken = true;
        // The preview is shown only if the punch-in dialog has set the image view.
        if (cameraImageView != null) {
            cameraImageView.setImageURI(outputFileUri);
        }
    }

    private void confirmPunch(final String punchType, final String attendanceType, final String remarks) {
        User user = userService.getLoggedInUser();
        // When location is mandatory and both GPS and network providers are off, the user is
        // stopped before the confirmation dialog.
        if (user.isLocationMandatoryOnAttendance() && !CommonUtil.isGPSOn() && !CommonUtil.isNetworkOn()) {
            CommonUtil.popupMessage("GPS Error", "Please turn on GPS", getActivity());
            return;
        }
        String label = "IN".equals(punchType) ? "Punch in" : "Punch out";
        new AlertDialog.Builder(getActivity())
                .setMessage(Html.fromHtml(label + " at <b>" + new SimpleDateFormat("hh:mm a").format(new Date()) + "</b><br>Confirm?"))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The providers are checked again when the user confirms. If one is on, a
                        // progress dialog that cannot be cancelled stays up until a fix arrives.
                        if (CommonUtil.isGPSOn() || CommonUtil.isNetworkOn()) {
                            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Fetching Location...", true, false);
                            LocationUtil.getSingleLocUpdate(getActivity(), new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    progressDialog.dismiss();
                                    // The first location in the result is stored before punch
                                    // runs, because punch reads the newest stored location row.
                                    LocationUtil.saveLocationRecord(locationResult.getLocations().get(0), getActivity(), false, "0");
                                    punch(punchType, attendanceType, remarks);
                                }
                            });
                        } else {
                            // Without a provider, punch uses whatever location was stored last, if
                            // there is one.
                            punch(punchType, attendanceType, remarks);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag keeps the photo from being attached to a later punch,
                        // since punch needs both the flag and the attachment.
                        isPhotoTaken = false;
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Saves the punch with the last stored location (the fix just taken while GPS or network is on), locally as
     * dirty and then to the server.
     */
    private void punch(String punchType, String attendanceType, String remarks) {
        User user = userService.getLoggedInUser();
        PunchAttendance punch = new PunchAttendance();
        // The punch, actual punch and created times each come from their own new Date, all taken
        // at save time.
        punch.setPunchTime(new Date());
        punch.setActualPunchTime(new Date());
        punch.setPunchType(punchType);
        punch.setPunchAttendanceType(attendanceType);
        punch.setPunchAttendanceRemarks(remarks);
        punch.setUser(user);
        punch.setCreatedDate(new Date());
        // Marked dirty before it is saved locally.
        punch.setDirty(true);
        LocationStore locationStore = locationStoreRepository.getLastRowLocation();
        // With no stored location, a user for whom location is mandatory gets a toast and nothing
        // is saved. Any other user's punch is saved without coordinates.
        if (locationStore != null) {
            punch.setLatitude(locationStore.getLatitude());
            punch.setLongitude(locationStore.getLongitude());
            punch.setProvider(locationStore.getProvider());
            punch.setLocation(locationStore.getAddress());
        } else if (user.isLocationMandatoryOnAttendance()) {
            Toast.makeText(getActivity(), "Please Try one more time", Toast.LENGTH_LONG).show();
            return;
        }
        if (isPhotoTaken && attachments != null) {
            // The attachment is read back by its name, which is the millisecond file name, to get
            // the id it was given when saved.
            attachmentsService.save(attachments);
            Attachments saved = AttachmentsRepository.getInstance().getSingleEntityByProperty("attachmentName", attachments.getAttachmentName());
            if (saved != null) {
                punch.setAttachmentTableId(saved.getId());
            }
        }
        punch.setPunchAttendanceUserId(user.getId());
        // The punch is saved locally first and then handed to the server call.
        attendanceService.save(punch);
        attendanceService.saveAttendanceToServer(punch);
        isPhotoTaken = false;
        Toast.makeText(getActivity(), ("IN".equals(punchType) ? "Punch in" : "Punch out") + " Successful", Toast.LENGTH_LONG).show();
        // Refreshing shows the new times and flips which button is enabled.
        refresh();
    }
}
