/*
 * Lets the logged-in user edit their phone number and email and replace their profile photo.
 * onCreate fills the fields from the logged-in user and picks a photo source: a dirty local
 * attachment file, otherwise the server URL, sized from screen width and orientation;
 * onConfigurationChanged repeats that choice on rotation. The camera button targets a timestamped
 * file whose URI survives recreation in outputFileUri, so onActivityResult (request code 20) can
 * store and upload it as a new attachment. Saving validates input and POSTs through a lazily
 * created Volley queue; a reply containing the user id updates the local repository and finishes
 * with the new values.
 */
package com.ralmevex.android.ui.activities;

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
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.handler.UserResponseHandler;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CircleTransform;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;

public class UserUpdate extends AbstractActivity {

    public static final String TAG = UserDetailsActivity.class.getSimpleName();
    /**
     * Service singletons are static, so every instance of this activity shares them.
     */
    private static LocationService locationService = LocationServiceImpl.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private static AttachmentsService attachmentService = AttachmentsServiceImpl.getInstance();
    ImageView collapseImageViewUser;
    ImageView user_profile_camera;
    String contactLabel;
    /**
     * Set just before the camera launches and read in onActivityResult; it is saved and restored
     * through the instance state bundle under "outputFileUri", so the photo path survives the
     * activity being recreated while the camera app runs.
     */
    protected Uri outputFileUri;
    TextView userNameValue;
    TextView employeeNumberValue;
    TextView orgNameValue;
    TextView saveEdit;
    ImageView userPic;
    ImageView orgImageLayout;
    Context mContext;
    Button saveButton;
    Drawable orgIcon;
    ProgressBar progressBar;
    FloatingActionButton fab;
    MenuItem menuItem;
    NavigationDrawer nDrawer;
    Toolbar mToolbar;
    private RelativeLayout userinfo;
    private EditText phoneNoValue;
    private EditText emailIdValue;
    private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    private AttachmentsRepository attachmentsRepository = AttachmentsRepository.getInstance();
    /**
     * Holds the user's latest attachment from the repository in onCreate, or the one just built
     * from a camera result; onConfigurationChanged reads it to choose between the local file and
     * the server URL.
     */
    private Attachments attachment = null;
    private UserRepository userRepository = UserRepository.getInstance();
    private Boolean edit = Boolean.valueOf(true);
    /**
     * Read once when the instance is created; saveUser edits and persists this instance, while
     * onCreate and onConfigurationChanged fetch their own local copies from the service.
     */
    User loggedInUser = userService.getLoggedInUser();
    private final int saveCode = 1001;
    private CollapsingToolbarLayout collapsingToolbar;
    private Menu menu;
    /**
     * Created on the first save only, so nothing is allocated if the user never saves; stopped in
     * onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path before anything else, since a camera result may arrive for a
        // recreated instance that never ran the click listener.
        if (savedInstanceState != null) outputFileUri = savedInstanceState.getParcelable("outputFileUri");

        setContentView(R.layout.activity_user_update);
        final User loggedInUser = userService.getLoggedInUser();


        // Title is the logged-in user's name; the two flags are the opposite of the ones
        // onBackPressed passes.
        mToolbar = addSupportToolbar(this, loggedInUser.getUserName(), true, false);

        userPic = (ImageView) findViewById(R.id.user_profile);
        progressBar = (ProgressBar) findViewById(R.id.progressUser);

        employeeNumberValue = (TextView) findViewById(R.id.employeeNumberValue);
        phoneNoValue = (EditText) findViewById(R.id.phoneNoValue);
        emailIdValue = (EditText) findViewById(R.id.emailIdValue);
        contactLabel = userService.getLoggedInUser().getContactLabel();
        orgNameValue = (TextView) findViewById(R.id.orgNameValue);
        orgImageLayout = (ImageView) findViewById(R.id.orgImageLayout);
        collapseImageViewUser = (ImageView) findViewById(R.id.collapseImageViewUser);
        user_profile_camera = (ImageView) findViewById(R.id.user_profile_camera);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUser();
            }
        });
        userinfo = (RelativeLayout) findViewById(R.id.profileLayout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        employeeNumberValue.setText(loggedInUser.getEmployeeNumber());
        phoneNoValue.setText(loggedInUser.getPhoneNo());
        // Moves the cursor to the end of the prefilled text so typing appends to the current
        // value; same for the email field below.
        phoneNoValue.setSelection(phoneNoValue.getText().length());
        emailIdValue.setText(loggedInUser.getEmailId());
        emailIdValue.setSelection(emailIdValue.getText().length());

        orgNameValue.setText(loggedInUser.getOrgName());
        collapseImageViewUser.setAlpha(50);
        // Below API 23 the vector icon goes through VectorDrawableCompat; newer versions load it
        // directly with the theme.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            orgIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_organisation_black_24dp, getApplicationContext().getTheme());
        } else {
            orgIcon = getResources().getDrawable(R.drawable.ic_organisation_black_24dp, getApplicationContext().getTheme());
        }
        // The app logo is used when CommonUtil supplies one, otherwise the organisation icon; note
        // GetAppLogo is called twice.
        orgImageLayout.setImageDrawable(((CommonUtil.GetAppLogo() != null) ? CommonUtil.GetAppLogo() : orgIcon));
        int orientation = this.getResources().getConfiguration().orientation;
        // Looks up the attachment stored for this user's id; null means no local photo exists yet.
        attachment = attachmentsRepository.getAttachmentsByEntityId(loggedInUser.getId());
        user_profile_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The directory is external storage root plus a path from string resources; if it
                // is missing and mkdirs fails, the listener returns without launching the camera.
                File file = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.attachmentsFilePath));
                Log.d(TAG, "About to create directory for attachment files " + file);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        Log.d(TAG, "Finished creating directory for attachments");
                    } else {
                        Log.d(TAG, "Error in creating directory for attachments");
                        return;
                    }
                } else {
                    Log.d(TAG, "Directory already exists for attachments");
                }
                // The name is the current time in milliseconds, e.g. 1500000000000.jpg, so each
                // capture gets a new file instead of overwriting the last.
                File mediaFile = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
                outputFileUri = Uri.fromFile(mediaFile);
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // an empty VM policy lets the file:// URI be handed to the camera app
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // Request code 20 is the one onActivityResult matches to handle the photo.
                startActivityForResult(photoCaptureIntent, 20);
            }
        });
        // Screen width in pixels drives every avatar size below; integer division rounds each term
        // down.
        int width = getWindowManager().getDefaultDisplay().getWidth();

        // With no server URL there is nothing remote to wait for, so the spinner is hidden; a
        // local file load below shows it again.
        if (StringUtil.isEmpty(loggedInUser.getAttachmentUrl())) progressBar.setVisibility(View.GONE);
        // With neither a server photo nor a local attachment, the header gets a flat background
        // color instead of an image.
        if (StringUtil.isEmpty(loggedInUser.getAttachmentUrl()) && (attachment == null)) {
            collapseImageViewUser.setBackgroundColor(Color.parseColor("#3693d0"));
        }
        if (orientation == 1) {   // portrait

            // No server URL yet, but a local photo still marked dirty: show the file. In portrait
            // the avatar side is width/3 + width/9, e.g. width 1080 gives 360 + 120 = 480 px.
            if (StringUtil.isEmpty(loggedInUser.getAttachmentUrl()) && (attachment != null && attachment.isDirty())) {
                File imageFile = new File(attachment.getFile());
                progressBar.setVisibility(View.VISIBLE);
                // The circular, cropped copy goes to the avatar and hides the spinner on success;
                // on error the spinner stays visible.
                Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize((width / 3 + width / 9), (width / 3 + width / 9)).centerCrop().into(userPic, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
                // The full, untransformed image fills the collapsing header.
                Picasso.with(this).load(imageFile).into(collapseImageViewUser);
            }
            // A server URL exists, but a dirty local attachment still wins because it is newer
            // than what the server holds.
            if (!StringUtil.isEmpty(loggedInUser.getAttachmentUrl())) {
                if (attachment != null && attachment.isDirty()) {
                    File imageFile = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize(((width / 3) + (width / 9)), ((width / 3) + (width / 9))).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(this).load(imageFile).into(collapseImageViewUser);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Without a pending local file, the avatar loads the URL with a ".thumbnail"
                    // suffix while the header below loads the full-size URL.
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform()).resize(((width / 3) + (width / 9)), ((width / 3) + (width / 9))).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        } else {
            // Landscape with no server URL shows any local attachment, dirty or not, unlike the
            // portrait branch which requires the dirty flag.
            if (StringUtil.isEmpty(loggedInUser.getAttachmentUrl()) && (attachment != null)) {
                File imageFile = new File(attachment.getFile());
                progressBar.setVisibility(View.VISIBLE);
                // Landscape avatars are width/4 on each side, e.g. width 1920 gives 480 px.
                Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize((width / 4), (width / 4)).centerCrop().into(userPic, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });

                Picasso.with(this).load(imageFile).into(collapseImageViewUser);
            }
            if (!StringUtil.isEmpty(loggedInUser.getAttachmentUrl())) {
                if (attachment != null && attachment.isDirty()) {
                    File imageFile = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize((width / 4), (width / 4)).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });

                    Picasso.with(this).load(imageFile).into(collapseImageViewUser);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform()).resize((width / 4), (width / 4)).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });

                    Picasso.with(this).load(loggedInUser.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Display display = getWindowManager().getDefaultDisplay();
        // Width is read after the change, so on rotation it is the new orientation's width; height
        // is not used.
        int width = display.getWidth();
        int height = display.getHeight();
        final User loggedInUser = userService.getLoggedInUser();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape

            if (StringUtil.isEmpty(loggedInUser.getAttachmentUrl()) && (attachment != null)) {
                File imageFile = new File(attachment.getFile());
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize((width / 4), (width / 4)).centerCrop().into(userPic, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
                Picasso.with(this).load(imageFile).into(collapseImageViewUser);
            }
            if (!StringUtil.isEmpty(loggedInUser.getAttachmentUrl())) {
                if (attachment != null && attachment.isDirty()) {
                    File imageFile = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize((width / 4), (width / 4)).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(this).load(imageFile).into(collapseImageViewUser);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform()).resize((width / 4), (width / 4)).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait repeats onCreate's rule: with no server URL, only a dirty local attachment
            // is shown.
            if (StringUtil.isEmpty(loggedInUser.getAttachmentUrl()) && (attachment != null && attachment.isDirty())) {
                File imageFile = new File(attachment.getFile());
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize((width / 3 + width / 9), (width / 3 + width / 9)).centerCrop().into(userPic, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }

                });
                Picasso.with(this).load(imageFile).into(collapseImageViewUser);
            }
            if (!StringUtil.isEmpty(loggedInUser.getAttachmentUrl())) {
                if (attachment != null && attachment.isDirty()) {
                    File imageFile = new File(attachment.getFile());
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(imageFile).transform(new CircleTransform()).resize(((width / 3) + (width / 9)), ((width / 3) + (width / 9))).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(this).load(imageFile).into(collapseImageViewUser);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl() + ".thumbnail").transform(new CircleTransform()).resize(((width / 3) + (width / 9)), ((width / 3) + (width / 9))).centerCrop().into(userPic, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    Picasso.with(this).load(loggedInUser.getAttachmentUrl()).into(collapseImageViewUser);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        switch (requestCode) {
            case 20:
                try {
                    // Any result other than RESULT_OK, such as the user backing out of the camera,
                    // only shows a cancel toast and leaves the old photo.
                    if (resultCode == RESULT_OK) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.attachConfirmTitle));
                        final EditText input = new EditText(this);
                        input.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        input.setHint(getString(R.string.attachConfirmHint));
                        int margin = ConvertMetrics.dpToPx(this, 16);
                        LinearLayout layout = new LinearLayout(this);
                        layout.setPadding(margin, 0, margin, 0);
                        layout.addView(input);
                        builder.setView(layout);
                        final String discussionMessage = input.getText().toString();
                        // Tags the photo with the last stored location; with no stored location
                        // both coordinates stay 0.0.
                        LocationStore locationStore = locationStoreRepository.getLastRowLocation();
                        Double latitude = 0.0;
                        Double longitude = 0.0;
                        if (locationStore != null) {
                            latitude = locationStore.getLatitude();
                            longitude = locationStore.getLongitude();
                        }
                        // The camera wrote to the file named by outputFileUri, so that path is the
                        // captured photo; a null URI throws here and lands in the catch below.
                        File finalFile = new File(outputFileUri.getPath());
                        System.out.print("finalFile = " + finalFile);
                        File dest = new File(finalFile, "");
                        String path = dest.getAbsolutePath();
                        final int width = getWindowManager().getDefaultDisplay().getWidth();
                        final User loggedInUser = userService.getLoggedInUser();
                        // A fresh attachment replaces the field, so later rotations show this
                        // photo; it is marked dirty so the display rules prefer it over the server
                        // URL.
                        attachment = new Attachments();
                        attachment.setLongitude(longitude);
                        attachment.setLatitude(latitude);
                        attachment.setEntityType("USER_ATTACHMENT");
                        attachment.setEntityId(loggedInUser.getId());
                        attachment.setAttachmentName(finalFile.getName());
                        attachment.setFile(finalFile.toString());
                        attachment.setContentType("multipart/form-data");
                        attachment.setDirty(true);
                        // Stored locally first, then sent to the server, with the same object in
                        // both calls.
                        attachmentService.save(attachment);
                        attachmentService.saveToServer(attachment);
                        // The avatar here uses width/3 + width/8, e.g. width 1080 gives 360 + 135
                        // = 495 px, slightly larger than the 480 px onCreate would use.
                        Picasso.with(getApplicationContext()).load(finalFile).transform(new CircleTransform()).resize((width / 3 + width / 8), (width / 3 + width / 8)).centerCrop().into(userPic);
                        Picasso.with(this).load(finalFile).into(collapseImageViewUser);
                        // Replaces the flat placeholder color set in onCreate when there was no
                        // photo.
                        collapseImageViewUser.setBackgroundColor(Color.parseColor("#000000"));
                    } else {
                        Toast.makeText(this, getString(R.string.attachmentCanceled), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.d(TAG, "Error in saving the captured photo " + e);
                    Toast.makeText(this, "Unable to save the photo, please try again", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate; the value may be null if no photo was
        // started.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue on destroy keeps pending requests from delivering responses to a
        // finished activity.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Redraws the toolbar with the flags reversed from onCreate before leaving.
        mToolbar = addSupportToolbar(this, userService.getLoggedInUser().getUserName(), false, true);
        // Back goes to HomePageBrickActivity as a new start rather than popping to whatever screen
        // opened this one, and this activity finishes.
        Intent startHome = new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class);
        startActivity(startHome);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps a reference to the menu and shows it without inflating any items here.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar home finishes the activity without a result; with no break, the call still
            // falls through to the superclass handler.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs from the floating action button. Order: connectivity check, then email validation, then
     * phone check, then the network request; the user in the repository changes only after the
     * server confirms.
     */
    private void saveUser() {
        if (!CommonUtil.checkInternetConnection())
            CommonUtil.popupMessage("Network Error", "Please connect to Ineternet or WiFi", UserUpdate.this);
        else {
            String phoneNo = phoneNoValue.getText().toString();
            String email = emailIdValue.getText().toString();
            // Empty email is allowed and stored as an empty string; a non-empty one must pass the
            // validator.
            if (!StringUtil.isEmpty(email)) {
                if (!CommonUtil.emailValidator(email)) {
                    Toast.makeText(this, "Please enter a valid email id", Toast.LENGTH_SHORT).show();
                    return;//an invalid email is not sent to the server
                } else {
                    // Changes the in-memory user before the phone check, so an empty phone still
                    // leaves this email set on the object, but it is not persisted.
                    loggedInUser.setEmailId(email);
                }

            } else loggedInUser.setEmailId("");

            // The phone number is required; empty input shows an error popup and sends nothing.
            if (!StringUtil.isEmpty(phoneNo)) {
                loggedInUser.setPhoneNo(phoneNo);
                new UserResponseHandler(this);
                final Integer userid = loggedInUser.getId();
                // All values go in the query string, each escaped with Uri.encode, after the user
                // id appended to the base update URL; e.g. a phone of "+1 555" becomes
                // "%2B1%20555".
                String urlval = Constants.getUrlToUserUpdate() + userid + "?mobileNumber=" + Uri.encode(phoneNo) + "&emailId=" + Uri.encode(email) + "&apiKey=" + Uri.encode(loggedInUser.getExternalId()) + "&apiToken=" + Uri.encode(loggedInUser.getServerPassword());
                // Reuses one queue across repeated saves.
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
                // In Volley, method code 1 is POST.
                requestQueue.add(new StringRequest(1, urlval, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        // Success is judged by the reply text containing the user id, e.g. id 42
                        // matches any response containing "42"; otherwise an error popup is shown
                        // and the screen stays open.
                        if (response.contains(userid.toString())) {
                            // Only after confirmation is the edited user written to the local
                            // repository.
                            userRepository.update(loggedInUser);
                            Intent returnIntent = new Intent();
                            // The caller receives the saved phone and email under the keys
                            // "phoneNo" and "email" with RESULT_OK.
                            returnIntent.putExtra("phoneNo", phoneNo);
                            returnIntent.putExtra("email", email);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else CommonUtil.popupMessage("Error", "Please Try again info is not update", UserUpdate.this);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // Network or HTTP failures are logged and shown in a popup with the
                        // error's text; the local user is not saved.
                        Log.d("Error.Response", error.toString());
                        CommonUtil.popupMessage("Error", error.toString(), UserUpdate.this);
                    }
                }));
            } else CommonUtil.popupMessage(" Error", "Please enter  vaild phone no", this);
        }
    }
}
