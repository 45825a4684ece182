/*
 * Shows the logged-in user's profile (employee number, phone, email and organisation) with a
 * circular profile picture and a larger header image. It also lets the user take a new picture
 * with the camera or open an edit screen. onCreate reads the user and any stored attachment for
 * that user's id, then picks the picture source: a dirty local attachment file is preferred over
 * the user's attachment URL, whose thumbnail variant fills the circular view.
 * onConfigurationChanged repeats that choice with sizes for the new orientation, reading the
 * attachment field so a photo taken in this session stays visible. The camera path spans several
 * methods: the click handler chooses a target file and stores its URI in outputFileUri,
 * onSaveInstanceState and onCreate carry that URI across recreation, and request code 20 in
 * onActivityResult turns the captured file into a saved attachment.
 */
package com.ralmevex.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;

public class UserDetailsActivity extends AbstractActivity {
    public static final String TAG = UserDetailsActivity.class.getSimpleName();
    /**
     * Service singletons are held in static fields, so they are fetched once when the class loads
     * and shared by every instance of this activity.
     */
    private static LocationService locationService = LocationServiceImpl.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private static AttachmentsService attachmentService = AttachmentsServiceImpl.getInstance();
    /**
     * Repositories are fetched per instance, unlike the static service fields above.
     */
    private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    private AttachmentsRepository attachmentsRepository = AttachmentsRepository.getInstance();
    TextView emailIdValue;
    TextView employeeNumberValue;
    TextView phoneNoValue;
    TextView userNameValue;
    TextView orgNameValue;
    ImageView orgImageLayout;
    Context mContext;
    Drawable orgIcon;
    FloatingActionButton fab;
    ImageView userPic;
    NavigationDrawer nDrawer;
    ProgressBar progressBar;
    Toolbar mToolbar;
    ImageView user_profile_camera;
    /**
     * Attachment for the logged-in user. It is loaded by entity id in onCreate, replaced by the
     * new capture in onActivityResult, and read again by onConfigurationChanged. It is null when
     * the repository returns none.
     */
    private Attachments attachment = null;
    /**
     * Target file of the current camera capture. It is set by the camera click handler, persisted
     * by onSaveInstanceState, restored in onCreate and read when request code 20 returns. It is
     * null until a capture has been started.
     */
    protected Uri outputFileUri;
    ImageView collapseImageViewUser;

    /**
     * Must stay equal to the literal case 101 in onActivityResult, which handles the result of the
     * edit screen.
     */
    public final int userUpdateRequestCode = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_screen);
        // Restores the capture target so that a result arriving after the activity was recreated,
        // for example while the camera app was in front, can still find the file path.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        // The user is fetched once here and its fields fill the views; results from the edit
        // screen are written to the views directly in onActivityResult rather than by reloading
        // this user.
        User user = userService.getLoggedInUser();
        mToolbar = addSupportToolbar(this, user.getUserName(), true, false);
        userPic = (ImageView) findViewById(R.id.user_profile);
        progressBar = (ProgressBar)findViewById(R.id.progressUser);
        employeeNumberValue = (TextView) findViewById(R.id.employeeNumberValue);
        phoneNoValue = (TextView) findViewById(R.id.phoneNoValue);
        emailIdValue = (TextView) findViewById(R.id.emailIdValue);
        orgNameValue = (TextView) findViewById(R.id.orgNameValue);
        orgImageLayout = (ImageView) findViewById(R.id.orgImageLayout);
        collapseImageViewUser = (ImageView) findViewById(R.id.collapseImageViewUser);
        user_profile_camera = (ImageView) findViewById(R.id.user_profile_camera);
        employeeNumberValue.setText(user.getEmployeeNumber());
        // Only users holding this permission get the button made visible and given a click
        // listener; everyone else gets no edit entry point from this screen.
        if (userService.getLoggedInUser().hasPermission("user.profile.edit")) {
            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(UserDetailsActivity.this, UserUpdate.class);
                    // The request code lets onActivityResult route the returned email and phone
                    // values to case 101.
                    startActivityForResult(intent, userUpdateRequestCode);
                }
            });
        }
        phoneNoValue.setText(user.getPhoneNo());
        emailIdValue.setText(user.getEmailId());
        orgNameValue.setText(user.getOrgName());
        // ImageView's int setAlpha takes a value from 0 to 255, so 50 leaves the header image
        // mostly transparent.
        collapseImageViewUser.setAlpha(50);
        // Below API 23 the vector resource is inflated through VectorDrawableCompat; from API 23
        // on it is loaded with the themed getDrawable overload.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            orgIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_organisation_black_24dp, getApplicationContext().getTheme());
        }else {
            orgIcon = getResources().getDrawable(R.drawable.ic_organisation_black_24dp, getApplicationContext().getTheme());
        }
        // An app logo from CommonUtil takes precedence; the organisation icon is used only when
        // that logo is null.
        orgImageLayout.setImageDrawable(CommonUtil.GetAppLogo() != null ? CommonUtil.GetAppLogo() : orgIcon);
        // Read once at creation. The branches below compare it with 1, the value of
        // Configuration.ORIENTATION_PORTRAIT, and give every other value the landscape sizing.
        int orientation = this.getResources().getConfiguration().orientation;
        // Looked up by the user's id and may be null; each picture branch below checks for null
        // before reading the attachment's file.
        attachment = attachmentsRepository.getAttachmentsByEntityId(user.getId());
        user_profile_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The target directory is the external storage root joined with a path taken from
                // a string resource.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.attachmentsFilePath));

                Log.d(TAG, "About to create directory for attachment files " + mediaStorageDir);

                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {

                    // A failed mkdirs is logged and the capture intent is not sent.
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d(TAG, "Error in creating directory for attachments");
                        return;
                    } else {
                        Log.d(TAG, "Finished creating directory for attachments");
                    }
                } else {
                    Log.d(TAG, "Directory already exists for attachments");
                }

                // Names the file after the current time in milliseconds, so a capture at
                // millisecond 12345 is written to 12345.jpg inside that directory.
                File f2 = new File(mediaStorageDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                outputFileUri = Uri.fromFile(f2);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                // Reset the VM policy so the file:// URI can be handed to the camera app
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // Request code 20 must match the literal case in onActivityResult that saves the
                // captured file.
                startActivityForResult(intent, 20);
            }
        });
        // Display.getWidth gives the current screen width in pixels, and every picture size below
        // is derived from it.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // With no attachment URL there is no remote load to wait for, so the spinner is hidden up
        // front. If there is no local attachment either, the header gets a fixed background color
        // instead of an image.
        if (StringUtil.isEmpty(user.getAttachmentUrl())){
            progressBar.setVisibility(View.GONE);
            if (attachment == null) {
                collapseImageViewUser.setBackgroundColor(Color.parseColor("#f27c21"));
            }
        }
        // In portrait the circular picture is a square of width/3 + width/9 pixels; with a width
        // of 1080 that is 360 + 120 = 480. With an empty URL, only a dirty local attachment is
        // drawn, and a clean one leaves both views as the layout defines them.
        if(orientation == 1) {
            if (StringUtil.isEmpty(user.getAttachmentUrl()) && attachment != null && attachment.isDirty()) {
                File file = new File(attachment.getFile());
                // The spinner is hidden again only in onSuccess; onError is empty, so after a
                // failed load the spinner stays as it is.
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(this).load(file).transform(new CircleTransform())
                        .resize(width / 3+width/9, width /3+width/9).centerCrop()
                        .into(userPic, new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override public void onError() {
                            }
                        });
                // The header gets the same file at its own size, with no transform, resize or
                // callback.
                Picasso.with(this).load(file).into(collapseImageViewUser);
            }
            // When a URL exists, a dirty local attachment still takes precedence over it.
            if(!StringUtil.isEmpty(user.getAttachmentUrl())){
                if (attachment != null && attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 3+width/9, width /3+width/9).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The circular view loads the URL with ".thumbnail" appended, while the header
                    // on the next load uses the plain URL.
                    Picasso.with(this).load(user.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform())
                            .resize(width / 3+width/9, width / 3+width/9).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(user.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        }
        else{
            // Non-portrait orientations use width/4, so a width of 1920 gives 480 pixels. Unlike
            // the portrait branch, an empty URL here draws any local attachment, whether it is
            // dirty or not.
            if(StringUtil.isEmpty(user.getAttachmentUrl())) {
                if (attachment != null) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 4, width / 4).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                }
            }
            // Same precedence as in portrait: a dirty local file first, otherwise the remote
            // thumbnail and the full image.
            if(!StringUtil.isEmpty(user.getAttachmentUrl())){
                if (attachment != null && attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 4, width / 4).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(user.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform())
                            .resize(width / 4, width / 4).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(user.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }

        }

    }

    /**
     * Redraws the profile picture at the size for the new orientation, using the display width
     * measured after the change. It reads the attachment field instead of querying the repository,
     * so a photo captured earlier in this session is what gets drawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        Display display = getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;
        width = display.getWidth();
        height = display.getHeight();
        User user = userService.getLoggedInUser();
        // The landscape branch uses the same rules and the width/4 size as the non-portrait branch
        // in onCreate.
        if(newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            if (StringUtil.isEmpty(user.getAttachmentUrl())) {
                if (attachment != null) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 4, width / 4).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                }
            }
            if (!StringUtil.isEmpty(user.getAttachmentUrl())) {
                if (attachment != null && attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 4, width / 4).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(user.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform())
                            .resize(width / 4, width / 4).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(user.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        }
        else if(newconfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // The portrait branch follows onCreate: with an empty URL, the local file is drawn
            // only when it is dirty. Orientations that are neither landscape nor portrait reach
            // neither branch, so nothing is redrawn.
            if(StringUtil.isEmpty(user.getAttachmentUrl())&&attachment!=null) {
                if (attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 3 + width / 9, width / 3 + width / 9).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                }
            }
            if(!StringUtil.isEmpty(user.getAttachmentUrl())){
                if (attachment != null && attachment.isDirty()) {
                    File file = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(file).transform(new CircleTransform())
                            .resize(width / 3+width/9, width /3+width/9).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(file).into(collapseImageViewUser);
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(user.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform())
                            .resize(width / 3+width/9, width / 3+width/9).centerCrop()
                            .into(userPic, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override public void onError() {
                                }
                            });
                    Picasso.with(this).load(user.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        }
    }

    /**
     * Handles two request codes: 20 for a camera capture started from the profile picture, and 101
     * for the edit screen started by the floating button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 20:
                try {

                    // Any other result code, including a cancelled capture, only shows a toast;
                    // outputFileUri keeps the path chosen before the camera was launched.
                    if (resultCode == Activity.RESULT_OK) {

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

                        builder.setTitle(getString(R.string.attachConfirmTitle));

                    /*The purpose of this block is to create a linear layout to place the edit text box inside the confirmation dialog
                     * This is done by creating a layout and setting its parameters and then adding it */
                        final EditText editText = new EditText(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        editText.setLayoutParams(lp);
                        editText.setHint(getString(R.string.attachConfirmHint));

                        int padding = ConvertMetrics.dpToPx(this, 16);
                        LinearLayout l = new LinearLayout(this);
                        l.setPadding(padding, 0, padding, 0);
                        l.addView(editText);

                        builder.setView(l);
                        String description = editText.getText().toString();

                        // Coordinates come from the last stored location row; when there is none,
                        // both stay 0.
                        LocationStore lastLocation = locationStoreRepository.getLastRowLocation();

                        Double latitude = 0d;
                        Double longitude = 0d;

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }

                        // outputFileUri was set by the camera click or restored in onCreate. If it
                        // is null here, getPath throws and the outer catch shows the failure
                        // toast.
                        final File finalFile = new File(outputFileUri.getPath());

                        System.out.print("finalFile = " + finalFile);

                        final String imagefilepath = new File(finalFile, "").getAbsolutePath();

                        try {

                            // The coordinates are passed as decimal strings, for example "0.0"
                            // when no location was stored. A failure in this call is only logged,
                            // and the attachment is still built and saved below.
                            compressImage(imagefilepath, latitude.toString(), longitude.toString());

                        } catch (Exception e) {
                            Log.e(TAG, "ERROR:" + e.toString());
                        }

                        // The width is measured again here because the orientation may differ from
                        // the one seen in onCreate.
                        Display display = getWindowManager().getDefaultDisplay();
                        int width = 0;
                        width = display.getWidth();
                        User user = userService.getLoggedInUser();
                        // Stored in the attachment field, so later orientation changes draw from
                        // this new value.
                        attachment = new Attachments();
                        attachment.setLongitude(longitude);
                        attachment.setLatitude(latitude);
                        attachment.setEntityType("USER_ATTACHMENT");
                        attachment.setEntityId(user.getId());
                        attachment.setAttachmentName(finalFile.getName());
                        attachment.setFile(finalFile.toString());
                        attachment.setContentType("multipart/form-data");
                        // Marking the attachment dirty makes the picture branches in onCreate and
                        // onConfigurationChanged prefer this local file over the user's attachment
                        // URL.
                        attachment.setDirty(true);
                        // It is saved locally first and then passed to saveToServer; an exception
                        // thrown by either call skips the image loading below and ends in the
                        // outer catch's toast.
                        attachmentService.save(attachment);
                        attachmentService.saveToServer(attachment);

                        // The size here is width/3 + width/8, so a width of 1080 gives 360 + 135 =
                        // 495 pixels, slightly more than onCreate's 480. No callback is attached,
                        // so the progress bar is not changed by this load.
                        Picasso.with(getApplicationContext()).load(finalFile).transform(new CircleTransform())
                                .resize(width / 3+width/8, width / 3+width/8).centerCrop()
                                .into(userPic);
                        Picasso.with(this).load(finalFile).into(collapseImageViewUser);
                        // Replaces the fixed background color that onCreate sets when the user had
                        // no picture.
                        collapseImageViewUser.setBackgroundColor(Color.parseColor("#000000"));

                    } else {
                        Toast.makeText(this, getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {

                    // Any exception from the capture path is logged and reported to the user with
                    // a toast, and the method then returns normally.
                    Log.e(TAG, "ERROR:" + ex.toString());
                    Toast.makeText(this, "Unable to save the photo, please try again", Toast.LENGTH_SHORT).show();
                }

                break;

            // An empty or missing email clears the email field, while an empty phone number leaves
            // the shown value unchanged. A null data intent throws inside the try, and the catch
            // shows a toast. No break follows this case, so control continues into default, which
            // only breaks.
            case 101:

                try {

                    if (resultCode == Activity.RESULT_OK) {
                        String email = data.getStringExtra("email");
                        String phoneNo = data.getStringExtra("phoneNo");
                        if (!StringUtil.isEmpty(email)) {
                            emailIdValue.setText(email);
                        } else {
                            emailIdValue.setText("");
                        }
                        if (!StringUtil.isEmpty(phoneNo)) {
                            phoneNoValue.setText(phoneNo);
                        }
                    }
                } catch (Exception ex) {

                    Toast.makeText(this, getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
                }

            default:
                break;
        }
    }

    /**
     * Stores the capture target under the key that onCreate reads back; before any capture the
     * stored value is null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    /**
     * Back navigation launches the home page activity and then finishes this one, instead of only
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        User user = userService.getLoggedInUser();
        mToolbar = addSupportToolbar(this, "User Detail", false, true);
        startActivity(new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class));
        finish();
    }

    /**
     * Returning true with no items inflated shows an empty options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The toolbar's Up button finishes this activity. There is no break after it, so for every
     * item, including home, control still reaches the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();

        }

        return super.onOptionsItemSelected(item);
    }
}
