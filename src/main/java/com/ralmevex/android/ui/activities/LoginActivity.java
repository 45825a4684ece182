/*
 * Runs the sign-in screen. On creation it sends a user who is already signed in to
 * HomePageBrickActivity and a stored user not logged in on the server to ResetPasswordActivity;
 * otherwise it leaves the form, the debug environment chooser and the runtime permission requests
 * in place. A login click starts LoginTask, a background thread that either checks the credentials
 * offline against the stored user or posts them through UserService. It then waits on the static
 * posting flag and its own processing flag until receive() has handled the response. receive()
 * applies the forced-update check, compares workflow ids, creates the session and hands off to
 * ConfigDownload or the home screen through mainHandler. A timer, the ltaskCancelled flag and
 * stopTasks() bound each attempt, and startLoginProcess marks the config-download status partial,
 * which stopTasks reads to decide whether to tear the attempt down.
 */
package com.ralmevex.android.ui.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canelmas.let.DeniedPermission;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.sendbird.android.SendBird;
import com.ralmevex.android.AdvLeaveAPI.AdvLeaveServiceImpl;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.ProductResponseHandler;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.handler.UserResponseHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomModelRepository;
import com.ralmevex.android.domain.repository.DataSourcesRepository;
import com.ralmevex.android.domain.repository.LeaveRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.MasterDataService;
import com.ralmevex.android.domain.service.SendbirdService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.VirtualAssistanceService;
import com.ralmevex.android.domain.service.impl.MasterDataServiceImpl;
import com.ralmevex.android.domain.service.impl.SendbirdServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.domain.service.impl.VirtualAssistanceServiceImpl;
import com.ralmevex.android.push.GCMRegistrarCompat;
import com.ralmevex.android.ui.dialogs.LoginProgressDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConfigDownload;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.FieldEzAppDownloadUtil;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.PermissionUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.VersionUtils;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements RuntimePermissionListener so the permission library can call
 * onShowPermissionRationale and onPermissionDenied for the request declared on processPermissions.
 * The repositories and services below are obtained through their getInstance() methods when the
 * activity is created.
 */
public class LoginActivity extends AbstractActivity implements RuntimePermissionListener {


    UserService userService = UserServiceImpl.getInstance();

    UserRepository userRepository = UserRepository.getInstance();

    /**
     * Cleared, together with dsr and cmr, by LoginTask when changeUser is set, before the new
     * user's credentials are posted.
     */
    LeaveRepository leaverepository = LeaveRepository.getInstance();
    DataSourcesRepository dsr = DataSourcesRepository.getInstance();
    CustomModelRepository cmr = CustomModelRepository.getInstance();
    /**
     * Supplies the workflow ids already stored locally, which receive() compares with the ids
     * listed on the user to choose downloads and deactivations.
     */
    private ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();



    /**
     * Static reference to the latest LoginActivity, set in onCreate; LoginTask uses it for the
     * response handler and for the change-user dialog.
     */
    public static Context mContext;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Three distinct codes for the config-download status kept through SessionManager: not
     * started, partial (a login is under way or was interrupted) and complete; getDlStatus turns
     * them into log labels.
     */
    public static final int DOWNLOAD_NOT_STARTED = 322321;
    public static final int DOWNLOAD_PARTIAL = 963234;
    public static final int DOWNLOAD_COMPLETE = 578254;
    private ConfigDownload cDownload;
    private Button loginBtn;
    private EditText userExternalId;
    private EditText userPassword;
    private ImageView showPasswordButton;
    private TextView termsandcondition;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Push registration id shared by onCreate, which fills it from an existing registration, and
     * LoginTask, which fetches one when it is still empty and attaches it to the login request.
     */
    public static volatile String gcmRegId;
    /**
     * Set by the Switch User link; it lets a login start while offline, triggers the change-user
     * confirmation and makes LoginTask clear leave, data source and custom model data.
     */
    public static volatile boolean changeUser;
    private String externalUser;
    private String externalPassword;
    /**
     * Read by LoginTask after the post and by receive() to pick the technical-difficulties
     * message; this class only reads it.
     */
    public static volatile boolean ERR = false;
    /**
     * LoginTask sets this to true before userService.login and then polls it each second; the wait
     * ends when it becomes false or the attempt is cancelled.
     */
    public static volatile boolean posting = false;
    /**
     * Text for the user, written by LoginTask and receive(); exitThread shows it only when
     * non-empty, so a successful login sets it to an empty string to keep the error label hidden.
     */
    private String result;
    /**
     * mainHandler runs UI work posted from the LoginTask thread on the main looper;
     * loginTimerHandler runs the login timeout.
     */
    Handler mainHandler;
    Handler loginTimerHandler;
    private SessionManager session;
    private TextView loginErr;
    private Dialog loginProgressDialog;
    /**
     * Follows the dialog's show and its dismiss listener, so stopTasks and exitThread dismiss the
     * dialog only while it is shown.
     */
    private boolean isLoginProgressDialogVisible = false;
    /**
     * Latest login attempt; stopTasks interrupts it when the stored status is partial.
     */
    private LoginTask mLoginTask;
    /**
     * Login timeout in milliseconds, computed in onCreate from a resource given in minutes.
     */
    private long TIMER_AMOUNT;
    /**
     * Config-download status read in onCreate; receive() uses it to tell a first download from a
     * relogin, and the change-user Yes button resets it to not started.
     */
    private int downloadStatus;
    /**
     * Cancellation flag read by LoginTask's post and processing wait loops, by receive() before
     * each download step and by the timeout; stopTasks sets it and startLoginProcess clears it.
     */
    private boolean ltaskCancelled = false;
    private boolean debugged = false;
    private boolean showPasswordToggled = false;
    /**
     * Workflow ids to download, held in a field so the runnable posted to the main thread can
     * build the ConfigDownload from them.
     */
    private int[] wfs;
    /**
     * Text passed to ConfigDownload: the settings-download string on a first login, replaced by
     * the settings-update string on a relogin.
     */
    private String message;
    private static SendbirdService sendbirdService = SendbirdServiceImpl.getInstance();
    /**
     * newVersionDownloading and isDialShow coordinate the update dialog with the LoginTask thread:
     * receive() waits while isDialShow is true, and a started update download skips the workflow
     * steps.
     */
    private boolean newVersionDownloading;
    private boolean isDialShow;
    /**
     * Update dialog, built on the main thread by a runnable that receive() posts.
     */
    AlertDialog alert;
    /**
     * Forced true below Android M; otherwise onResume and onRequestPermissionsResult set it, and
     * the login button proceeds only while it is true.
     */
    private boolean allPermissionsGranted = false;
    /**
     * Same preferences file as PREFERENCES; it holds the ResetPassword flag that onCreate reads
     * and clears.
     */
    SharedPreferences pref = ApplicationContext.getContext().getSharedPreferences(
            "com.google.android.gcm", Context.MODE_PRIVATE);
    VirtualAssistanceService virtualAssistanceService = VirtualAssistanceServiceImpl.getInstance();

    private static final String PREFERENCES = "com.google.android.gcm";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Login Activity : OnCreate");
        Log.d("LoginTrace", "Login Activity : onCreate");
        disableEntryTransition(true);
        disableExitTransition(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Converts minutes to milliseconds; a resource value of 2 gives 2 * 60 * 1000 = 120000 ms.
        // The product is computed as an int and then widened to long.
        TIMER_AMOUNT = (getResources().getInteger(R.integer.loginTimeoutMinutes))*60*1000;

        Log.d("LoginTrace", "LoginActivity onCreate - stopTasks() calling...");
        // Runtime permissions only exist from Android M, so older versions count as fully granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            allPermissionsGranted = true;
        }
        // Reads login extras from the launching intent the same way a later intent would be read,
        // so onResume can fill in and submit them.
        onNewIntent(getIntent());
        session = new SessionManager(ApplicationContext.getContext());
        // A partial status means an earlier login or configuration download did not finish, which
        // the warning below tells the user.
        downloadStatus = session.getConfigDownloadStatus();
        boolean isLoggedIn = session.checkLogin();
        loginErr = (TextView) findViewById(R.id.message);
        // No task exists yet, so this mainly sets ltaskCancelled and, when the stored status is
        // partial, logs the session out; the second checkLogin below sees the state after that
        // logout, while isLoggedIn above is only logged.
        stopTasks();

        userExternalId = (EditText) findViewById(R.id.et_login);
        Log.d("LoginTrace", "LoginActivity onCreate - downloadStatus is: " + getDlStatus(downloadStatus) + "\nUser Logged In? " + isLoggedIn);
        if (downloadStatus == DOWNLOAD_PARTIAL) {
            loginErr.setVisibility(View.VISIBLE);
            loginErr.setText(getString(R.string.partialDownloadWarningMessage));
        }
        mainHandler = new Handler(getMainLooper());
        // Created on the main thread, so timeout() runs there and can update loginErr.
        loginTimerHandler = new Handler();
        // Check if user is already logged in or not
        boolean isLoggedInResult = session.checkLogin();
        mContext = LoginActivity.this;
        User loggedInUser = userService.getLoggedInUser();
        // A pending password reset skips all the routing below; the flag is cleared further down
        // once its message is shown.
        Boolean resetPassword = pref.getBoolean("ResetPassword",false);
        if(!resetPassword ) {
            // A session login plus a user the server marks as logged in skips the form; chat is
            // connected first when it is enabled and its connection is not already open.
            if (isLoggedInResult && loggedInUser != null && loggedInUser.isServerLoggedIn()) {
                if (loggedInUser != null && loggedInUser.isEnableChat()) {
                    if (SendBird.getConnectionState() != SendBird.ConnectionState.OPEN) {
                        sendbirdService.registerToSendbird(loggedInUser, LoginActivity.this);
                    }
                }
                //SKIP LOGIN Process
                HomePageBrickActivity.isConfigSuccess = false;
                Intent i = new Intent(LoginActivity.this, HomePageBrickActivity.class);
                Log.d("LoginTrace", "Going in from 1");
                startActivity(i);
                finish();
            } else if (loggedInUser != null && !loggedInUser.isServerLoggedIn()) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                finish();
            } else {
                // No usable session, so the form stays; an existing push registration id is reused
                // so LoginTask need not fetch one.
                if (getResources().getBoolean(R.bool.switchPushNotifications)) {
                    String gcmId = GCMRegistrarCompat.getRegistrationId(this);
                    if (!StringUtil.isEmpty(gcmId)) {
                        Log.d(getClass().getSimpleName(), "Existing registration: " + gcmId);
                        gcmRegId = gcmId;
                    }
                }
                if (loggedInUser != null && loggedInUser.isEnableChat()) {
                    sendbirdService.registerToSendbird(loggedInUser, LoginActivity.this);
                }
            }
        }
        // commit() writes synchronously, so the flag is already off for any later read and the
        // message appears only on this launch.
        if(resetPassword){
            loginErr.setVisibility(View.VISIBLE);
            loginErr.setText("Please re-login with new password");
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("ResetPassword",false);
            editor.commit();
        }
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        userPassword = (EditText) findViewById(R.id.et_password);
        loginBtn = (Button) findViewById(R.id.btn_login);
        TextView registerBtn = (TextView) findViewById(R.id.btn_register);
        showPasswordButton = (ImageView) findViewById(R.id.showPasswordIcon);

        TextView powerMessage = (TextView) findViewById(R.id.powerMessage);
        termsandcondition = (TextView) findViewById(R.id.termsandcondtion);
        LinearLayout powerLayout = (LinearLayout) findViewById(R.id.powerLayout);
        // ---------------Hiding password when login activity re-shown -------------//

        showPassword(false);

        // ---------------- Forgot password -------------------------------//

        TextView forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        // The forgot-password, terms, switch-user and register handlers hide the password before
        // acting, so it is not left readable on the form.
        forgotPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // --------- Hiding password when user goes to another input screen -- //
                showPassword(false);
                CommonUtil.openWebUrl(getString(R.string.forgotPassword), LoginActivity.this);
            }
        });

        // Opening the terms and conditions page
        termsandcondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // --------- Hiding password when user goes to another input screen -- //
                showPassword(false);
                String termsandcondition = "https://www.vendor-site.example/emob/termsandconditions.html";
                CommonUtil.openWebUrl(termsandcondition, LoginActivity.this);
            }
        });

        // For showing or hiding password on click of the eye button
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on showPasswordToggled, which showPassword keeps in step with the
                // field's current state.
                if (!showPasswordToggled)
                    showPassword(true);
                else
                    showPassword(false);
            }
        });

        // The version suffix is appended only when the build's version name is non-empty.
        if(!VersionUtils.getVersionNameFromBuildConfig(this).equals("")){
            powerMessage.setText(getString(R.string.power_2016) + "  "+getString(R.string.versionNumberString)+" "+ VersionUtils.getVersionNameFromBuildConfig(this));
        }

// ------------------ Fill in user details directly if already logged in ------ //

        // Checking for any logged on users
        TextView switchUserTV = (TextView) findViewById(R.id.switchUser);
        // A stored session id pre-fills and locks the id field and offers Switch User in place of
        // Register; without one, Register appears only when the resource enables it.
        if (!session.getUserDetails().isEmpty() && session.getUserDetails().containsKey("id") && session.getUserDetails().get("id") != null) {
            userExternalId.setText(session.getUserDetails().get("id"));
            userExternalId.setEnabled(false);
            switchUserTV.setVisibility(View.VISIBLE);
            registerBtn.setVisibility(View.GONE);
        } else if (getResources().getBoolean(R.bool.enableRegistrationButton)) {
            registerBtn.setVisibility(View.VISIBLE);
        }

        // Setting onClick for Switch User button
        if (switchUserTV.getVisibility() == View.VISIBLE) {
            // Unlocks the id field and sets the static changeUser, which onLoginButtonClick and
            // LoginTask read.
            switchUserTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // --------- Hiding password when user goes to another input screen -- //
                    showPassword(false);

                    userExternalId.setEnabled(true);
                    changeUser = true;
                }
            });
        }

        // Setting onClick for Register button
        if (registerBtn.getVisibility() == View.VISIBLE) {
            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // --------- Hiding password when user goes to another input screen -- //
                    showPassword(false);

                    CommonUtil.openWebUrl(Constants.getUrlForRegistration(), LoginActivity.this);
                }
            });
        }

        // OnLongClickListener for Debug Mode
        if (getResources().getBoolean(R.bool.debugMode)) {
            // Consumes the long press and does nothing else.
            findViewById(R.id.iv_logo_layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;

                }
            });

            // Setting OnClickListener on the server icon to change the environment
            final View ivServerBaseIcon = findViewById(R.id.serverBaseIcon);
            // In debug builds the server icon is made invisible but given the environment chooser;
            // outside debug mode it is shown with no listener.
            ivServerBaseIcon.setVisibility(View.INVISIBLE);
            ivServerBaseIcon.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            LoginActivity.this);
                    // Choosing an item applies it at once: indexes 0 to 3 set a fixed environment
                    // and index 4 opens the custom address dialog; OK and Cancel only close the
                    // chooser. Item 0 is pre-checked whatever the current environment is.
                    alert.setSingleChoiceItems(new String[]{"QA", "Demo", "Staging", "Production", "Debug"}, 0, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // QA
                                Constants.setEnvironment(SessionManager.Environment.QA);
                            } else if (which == 1) {
                                // Demo
                                Constants.setEnvironment(SessionManager.Environment.DEMO);
                            } else if (which == 2) {
                                // Staging
                                Constants.setEnvironment(SessionManager.Environment.STAGING);
                            } else if (which == 3) {
                                // Production
                                Constants.setEnvironment(SessionManager.Environment.PRODUCTION);
                            } else if (which == 4) {
                                setUrlDialog();
                            }
                        }

                    });

                    alert.setNegativeButton("Cancel", null);
                    alert.setPositiveButton("OK", null);

                    AlertDialog alertName = alert.create();
                    alertName.show();
                }
            });
        } else {
            // Showing the environment icon
            View ivServerBaseIcon = findViewById(R.id.serverBaseIcon);
            ivServerBaseIcon.setVisibility(View.VISIBLE);
        }

        // Setting OnClickListener for Login Button
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant arrives asynchronously, so this click goes on only if
                // allPermissionsGranted was already true from an earlier result or an earlier
                // resume.
                processPermissions();
                if (allPermissionsGranted) {
                    onLoginButtonClick();
                }
            }

        });



        // waiting for root layout is attached, for that we will use ViewTreeObserver
        ViewTreeObserver viewTreeObserver = coordinatorLayout.getViewTreeObserver();

        // Requests permissions once the root layout has been laid out; the listener removes itself
        // first so later layout passes do not ask again.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                android.util.Log.d("Permission", "onGlobalLayout: root attached");
                // Check condition, what Android version is running and remove listener from ViewTreeObserver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // removeGlobalOnLayoutListener.
                    coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    coordinatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                processPermissions();
            }
        });

        Log.d("LoginTrace", "LoginActivity: onCreate finished");
    }


    /**
     * Asks for a custom server address for the Debug choice. OK with text stores it under DebugIp
     * in the EnvironmentPrefs preferences and switches Constants to the CUSTOM environment; OK
     * with an empty field only shows a snackbar. The field is a fixed 300 pixels wide.
     */
    private void setUrlDialog() {
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
        input.setLayoutParams(lp);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter debuging add (only ip)");
        alert.setNegativeButton("Cancel", null);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (input.getText().toString() != null && input.getText().toString().length() > 0) {
                    SharedPreferences misc = getSharedPreferences("EnvironmentPrefs", getApplicationContext().MODE_PRIVATE);
                    SharedPreferences.Editor editor = misc.edit();
                    editor.putString("DebugIp", input.getText().toString());
                    // apply() writes to disk asynchronously, but the value is readable from the
                    // preferences at once.
                    editor.apply();
                    Constants.setEnvironment(SessionManager.Environment.CUSTOM);
                } else {
                    Snackbar.make(coordinatorLayout, "Enter proper ip address", Snackbar.LENGTH_LONG).show();

                }

            }
        });
        alert.setView(input);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * The body is empty: the annotation lists the permissions, and the permission library performs
     * the request when this method is called, reporting back through onRequestPermissionsResult,
     * onShowPermissionRationale and onPermissionDenied.
     */
    @com.canelmas.let.AskPermission(
            value = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS"}
    )
    private void processPermissions() {
    }


    /**
     * Shows/Hides the password
     *
     * @param flag true to show the password, false to hide it
     */
    private void showPassword(boolean flag) {
        // Swaps the transformation method and puts the cursor back at the end of the text; the eye
        // icon and showPasswordToggled follow the chosen state.
        if (flag) {
            userPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            userPassword.setSelection(userPassword.getText().length());
            showPasswordButton.setImageResource(R.drawable.eye_gold);
            showPasswordToggled = true;
        } else {
            userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            userPassword.setSelection(userPassword.getText().length());
            showPasswordButton.setImageResource(R.drawable.eye);
            showPasswordToggled = false;
        }
    }


    @Override
    protected void onStart() {
        Log.d("LoginTrace", "Login Activity : OnStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.d("LoginTrace", "Login Activity : OnPause");
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the user id and password extras found under fixed keys; they stay null when
        // absent, and onResume submits the form only when both are non-empty.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            externalUser = extras.getString("com.fieldez.mobile.userID");
            externalPassword = extras.getString("com.fieldez.mobile.password");
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.d("LoginTrace", "Login Activity : OnResume");
        // Re-checked on each resume, which covers a return from the settings screen opened by
        // onPermissionDenied; here the flag is only ever set to true.
        if (PermissionUtil.arePermissionsGranted(this)) {
            allPermissionsGranted = true;
        }

        super.onResume();
        // Auto-login fills both fields and clicks, so it goes through the same permission check
        // and validation as a user's click.
        if (!(StringUtil.isEmpty(externalUser)) && !(StringUtil.isEmpty(externalPassword))) {
            userExternalId.setText(externalUser);
            userPassword.setText(externalPassword);
            loginBtn.performClick();
        }
    }

    @Override
    protected void onStop() {
        Log.d("LoginTrace", "Login Activity : OnStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("LoginTrace", "Login Activity : OnDestroy");
        super.onDestroy();
        // Runs after super.onDestroy so that a login still marked partial is interrupted, its
        // download stopped and the session logged out when the screen goes away.
        stopTasks();
    }

    /**
     * Log label for a status code; any value other than the three codes gives the invalid label.
     */
    private String getDlStatus(int status) {
        if (status == DOWNLOAD_NOT_STARTED) {
            return "Not Started";
        } else if (status == DOWNLOAD_PARTIAL) {
            return "Partial";
        } else if (status == DOWNLOAD_COMPLETE) {
            return "Completed";
        } else
            return "INVALID DL STATUS";
    }

    /**
     * Run by the login timer when the attempt is not cancelled: stopTasks cancels it, logging out
     * if the status is still partial, and the label reports the poor connection.
     */
    private void timeout() {
        stopTasks();
        loginErr.setVisibility(View.VISIBLE);
        loginErr.setText("Connection is poor. Please try again.");

    }

    /**
     * Background thread for one login attempt, created with {id, password}. It passes itself as
     * the UiHandler in the HandlerContext, so both the offline path and the online response reach
     * receive(); run() then waits on the posting and processing flags before calling exitThread.
     * An interrupt only cuts a sleep short; the loops end through their flags or ltaskCancelled.
     */
    public class LoginTask extends Thread implements UiHandler {
        private final String[] params;
        /**
         * Cleared at the end of receive(); run() polls it every two seconds after the post.
         */
        private boolean processing = true;

        public LoginTask(String[] params) {
            this.params = params;
        }

        public void run() {
            Log.d("LoginTrace", "Async Login : doInBackground started");

            // When offline, the status goes back to not started and result gets a message, but the
            // run continues to the offline credential check below, whose receive() call usually
            // replaces result.
            if (!CommonUtil.checkInternetConnection()) {
                session.setConfigDownloadStatus(DOWNLOAD_NOT_STARTED);
                result = "No Internet Connectivity. Cannot Switch User";
            }

            UserResponseHandler handler = new UserResponseHandler(mContext);
            Log.d("LoginTrace", "Async Login : Created ResponseHandler");

            // Checking if device is already registered
            if (StringUtil.isEmpty(gcmRegId)) {
                // Fetches a push registration id when none is known yet and stores it in the
                // shared static for later attempts.
                gcmRegId = GCMRegistrarCompat.getGcmId(getApplicationContext(), "YOUR_GCM_SENDER_ID");
            }


            // Preparing User Data for POST
            User user = new User();
            // params[0] is the trimmed id and params[1] the password as typed, both from
            // onLoginButtonClick.
            user.setExternalId(params[0]);
            user.setPassword(params[1]);
            if (!StringUtil.isEmpty(gcmRegId)) {
                Log.d("LoginTrace", "Async Login : Setting gcmRegId...");
                user.setGcmRegId(gcmRegId);
            }

            // Setting Model in HandlerContext with User object as above
            HandlerContext hc = new HandlerContext(handler, user, Constants.getUrlToLogin(), this, Constants.HttpType.POST);
            Log.d("LoginTrace", "Async Login : Created HandlerContext URL: "+Constants.getUrlToLogin());

            // Calling receive as if the login is being processed either
            // online or offline, for further processing
            if (!CommonUtil.checkInternetConnection()) {
                Log.d("LoginTrace", "Async Login : Checked Internet Connection");
                User u = userService.getUserByExternalId(user.getExternalId());
                if (u != null) {
                Log.d("LoginTrace", "Async Login : User u != null");
                // Local check for Password validation when offline
                if (u.getServerPassword().equals(user.getPassword())) {
                    // Setting Model in HandlerContext with User object from local DB
                    hc.setModel(u);
                    hc.setLoginSuccess(true);
                    Log.d("LoginTrace", "Async Login : before receive");
                    receive(hc);
                    Log.d("LoginTrace", "Async Login : after receive");
                    // The user is saved as logged in only after receive() has returned.
                    u.setLoggedIn(true);
                    userRepository.update(u);
                    exitThread(result);
                    return;
                } else {
                        AdvLeaveServiceImpl.getInstance().getAdvLeaveMasterData();
                        virtualAssistanceService.getSupportLevelsFromServer(Integer.parseInt(u.getOrgId()));
                        virtualAssistanceService.getSupportIdsFromServer(Integer.parseInt(u.getOrgId()));
                        // A wrong password offline reaches receive() with a failed login, which
                        // sets the failure text shown by exitThread.
                        hc.setLoginSuccess(false);
                        receive(hc);
                        exitThread(result);
                        return;
                    }
                }else{
                    // No local user with this id: the offline login fails through receive(), which
                    // sets the failure text.
                    hc.setLoginSuccess(false);
                    receive(hc);
                    exitThread(result);
                    return;
                }
            }

            // Clean up data while changing user
            if (changeUser) {
                leaverepository.deleteAll();
                dsr.deleteAll();
                cmr.deleteAll();
            }
            UserService userService = UserServiceImpl.getInstance();
            // Calling userService.login
            posting = true;
            // login() sends the request; the flags polled below, not its return, mark when the
            // response has been handled.
            userService.login(hc);

            Log.d("LoginTrace", "Ltask - Pre posting");
            // Polls once per second; an interrupt from stopTasks only wakes the sleep, and the
            // loop ends when posting becomes false or ltaskCancelled is set.
            while (posting && !ltaskCancelled) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }

            // The request failed with a network present: receive() with a failed login puts the
            // server's message or the technical-difficulties text in result, and it is shown at
            // once. receive() also clears processing, so the wait below ends straight away.
            if (ERR) { // Internet Connection exists but user login request failed
                hc.setLoginSuccess(false);
                receive(hc);
                exitThread(result);
            }

            Log.d("LoginTrace", "Ltask - Pre processing");

            // Waits, checking every two seconds, for receive() to clear processing or for the
            // attempt to be cancelled.
            while (processing && !ltaskCancelled) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }

            // After the response, leave master data and the support levels and ids for the
            // logged-in user's organisation are fetched; parseInt needs the organisation id to be
            // a plain integer string.
            AdvLeaveServiceImpl.getInstance().getAdvLeaveMasterData();
            if (userService != null && userService.getLoggedInUser() != null) {
                virtualAssistanceService.getSupportLevelsFromServer(Integer.parseInt(userService.getLoggedInUser().getOrgId()));
                virtualAssistanceService.getSupportIdsFromServer(Integer.parseInt(userService.getLoggedInUser().getOrgId()));
            }

            Log.d("LoginTrace", "Ltask - Post processing");
            exitThread(result);


        }


        /**
         * Sets the interrupt flag on the calling thread. Then, only for a non-empty result, posts
         * to the main thread to show the text and dismiss the progress dialog if it is visible.
         * The codes INVALID_LOGIN and USER_LOCKED are matched without case and replaced by
         * readable text, so "invalid_login" shows the invalid credentials message. An empty result
         * posts nothing.
         */
        protected void exitThread(final String result) {
            Log.d("LoginTrace", "exitThread() called...");
            this.currentThread().interrupt();
            if (!StringUtil.isEmpty(result)) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Copied because the captured parameter is final and the mapping below
                        // reassigns the text.
                        String tempResult = result;

                        Log.d("LoginTrace", "exitThread() inside handler run()");
                        Log.d("LoginTrace", "exitThread() result: " + tempResult);
                        if (tempResult.equalsIgnoreCase("INVALID_LOGIN"))
                            tempResult = "Invalid Username or Password";
                        else if (tempResult.equalsIgnoreCase("USER_LOCKED"))
                            tempResult = "Too many incorrect attempts, User Locked.\nPlease contact administrator";

                        if (!StringUtil.isEmpty(tempResult)) {
                            loginErr.setVisibility(View.VISIBLE);
                            loginErr.setText(tempResult);
                        }
                        if (isLoginProgressDialogVisible) {
                            loginProgressDialog.dismiss();
                        }

                    }
                });
            }
        }


        /*
        Handler for the login response, also used when switching the logged in user
        * */
        @Override
        public void receive(final HandlerContext params) {
            // On success it runs the optional forced-update prompt, the workflow comparison,
            // session creation and then either a configuration download or navigation home. On
            // failure it picks the text for result. It runs on whichever thread calls it, the
            // LoginTask thread on the offline path, and ends by clearing processing to release
            // run().
            Log.d("LoginTrace", "Ltask Handler - Start");

            final User user = (User) params.getModel();

            if (params.isLoginSuccess()) {
                result = "";
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        LoginActivity.this);
                // The update prompt applies only when the server demands a strict version match
                // and the device is online; a blank server version never triggers it. A server
                // version of 4.2 against a build of 4.1 shows the dialog.
                if (user.isStrictClientVersionCheck() && CommonUtil.checkInternetConnection()) {
                    // Download latest version and install it if Server's mobile app build version
                    // doesn't match with app build version
                    Log.d("LoginTrace", "Ltask Handler - Checking Version");
                    if (!StringUtil.isEmpty(user.getAndroidAppVersion()) && !user.getAndroidAppVersion().equalsIgnoreCase(VersionUtils.getVersionNameFromBuildConfig(getApplicationContext()))) {
                        Log.d("LoginTrace", "Ltask Handler - Getting new version..");
                        // Open dialog alert which will prompt this any way
                        isDialShow = true;
                        result = "";

                        // isDialShow is set before this is posted, so the loop below blocks the
                        // task thread until OK is tapped; the dialog is not cancelable, so OK is
                        // the only way to close it.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                builder.setMessage(getString(R.string.newVerionAvailableMsg)).setCancelable(false).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                // OK marks an update as in progress, which skips the
                                                // workflow steps below, starts the APK download and
                                                // releases the waiting thread.
                                                newVersionDownloading = true;
                                                dialog.dismiss();
                                                FieldEzAppDownloadUtil fieldEzAppUtil = new FieldEzAppDownloadUtil();
                                                fieldEzAppUtil.startDownload(Constants.getUrlToDownloadUpdatedApk(), LoginActivity.this);
                                                isDialShow = false;
                                            }
                                        });

                                alert = builder.create();
                                alert.show();
                            }
                        });
                    } else {
                        // A matching version clears any earlier update state.
                        newVersionDownloading = false;
                    }
                }


                // Checking configuration Download (WF's)
                while (isDialShow) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Exception " + e);
                    }
                }
                Log.d("LoginTrace", "Ltask Handler - Post DialShow Loop");
                // Skips workflow handling while an update download runs or after the attempt is
                // cancelled.
                if (!newVersionDownloading && !ltaskCancelled) {
                    Log.d("LoginTrace", "Ltask Handler - Getting Workflows..");
                    String[] workflows = null;
                    // The user's workflows arrive as a comma-separated id string: "3,5,8" gives
                    // [3, 5, 8], "7" gives [7], and null leaves the list empty.
                    if (user.getWorkflows() != null) {
                        if (user.getWorkflows().contains(",")) {
                            workflows = user.getWorkflows().split(",");
                        } else {
                            workflows = new String[1];
                            workflows[0] = user.getWorkflows();
                        }
                    }

                    List<String> xmlAL_fromLocal = new ArrayList<String>(0);
                    if (workflows != null) {
                        Log.d("LoginTrace", "Ltask Handler - workflows[]: " + workflows.toString());
                        xmlAL_fromLocal.addAll(Arrays.asList(workflows));
                        Log.d("LoginTrace", "Ltask Handler - workflowList: " + xmlAL_fromLocal);
                    }

                    // Workflow ids already stored locally.
                    List<String> dbAL = workflowRepository.getAllWorkflowIds();

                    Set<String> xmlFinalSet = null;
                    message = getResources().getString(R.string.settingsDownload);
                    // A relogin after a complete download with stored workflows compares the two
                    // lists. With the user listing [3, 5, 8] and [3, 4] stored, xmlFinalSet
                    // becomes {4}, stored but no longer assigned, and xmlAL_fromLocal becomes [5,
                    // 8], the ids not stored yet.
                    if (downloadStatus == DOWNLOAD_COMPLETE && dbAL != null && dbAL.size() > 0 && !ltaskCancelled) {
                        // Means it is not a fresh login but a relogin and only new
                        //workflow download is needed or no changes are needed, if both are same.
                        Log.d("LoginTrace", "Ltask Handler - sessionWorkflows: " + dbAL);
                        message = getResources().getString(R.string.settingsUpdate);

                        Set<String> xmlSet = new HashSet<String>(xmlAL_fromLocal);
                        Set<String> dbSet = new HashSet<String>(dbAL);
                        Log.d("LoginTrace", "Ltask Handler - xmlWf: " + xmlSet);
                        Log.d("LoginTrace", "Ltask Handler - dbWf: " + dbSet);
                        xmlFinalSet = new HashSet<String>(dbSet);
                        xmlFinalSet.removeAll(xmlSet);
                        Log.d("LoginTrace", "Ltask Handler - xmlFinalSet: " + xmlFinalSet);

                        // List.remove(Object) drops only the first match, so an id listed twice
                        // for the user keeps one copy.
                        for (String s : dbAL) {
                            xmlAL_fromLocal.remove(s);
                        }
                        Log.d("LoginTrace", "Ltask Handler - new workflowList: " + xmlAL_fromLocal);
                    }

                    if (ltaskCancelled && session.getUserDetails().get("id") != null && xmlAL_fromLocal.size() <= 0 &&
                            (xmlFinalSet == null || xmlFinalSet.size() <= 0)) {
                        // User has cancelled the login operation
                        if (downloadStatus == DOWNLOAD_COMPLETE && !ltaskCancelled) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    session.createLoginSession(user.getExternalId(), user.getPassword(), user.getUserName(), user.getWorkflows(), user.getCellPin());
                                    HomePageBrickActivity.isConfigSuccess = false;
                                    Intent intent = new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class);
                                    Log.d("LoginTrace", "Ltask Handler - Going in from 2");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    } else {
                        // Logins reaching this point go on to create the session from the user's
                        // id, password, name, workflow string and cell PIN before any download
                        // starts.
                        Log.d("LoginTrace", "Ltask Handler - Entered Big IF Condition");
                        // Creating a Session to store the user details
                        session.createLoginSession(user.getExternalId(), user.getPassword(), user.getUserName(), user.getWorkflows(), user.getCellPin());

                        MasterDataService masterDataService = MasterDataServiceImpl.getInstance();
                        // Converts the ids to download into ints; an entry that is not a plain
                        // integer, such as " 5" from "3, 5", makes parseInt throw
                        // NumberFormatException out of receive().
                        wfs = new int[xmlAL_fromLocal.size()];
                        for (int i = 0; i < xmlAL_fromLocal.size(); i++) {
                            wfs[i] = Integer.parseInt(xmlAL_fromLocal.get(i));
                        }
                        Log.d("LoginTrace", "Ltask Handler - wfs[]: " + Arrays.toString(wfs));

                        Log.d("LoginTrace", "Ltask Handler - Soon going to start ConfigDownload");

                        Log.d(TAG, "DataSyncTaskReceiver :  Starting Services");

                        // Workflows stored locally but no longer assigned to the user are marked
                        // inactive through MasterDataService rather than deleted.
                        if (xmlFinalSet != null && xmlFinalSet.size() > 0 && !ltaskCancelled) {

                            for(String wf: xmlFinalSet){
                                masterDataService.setWorkflowInactive(Integer.parseInt(wf));
                            }
                        }


                        // A download runs only when there are ids to fetch and the stored status
                        // is not complete, as on a first login or one whose earlier download was
                        // interrupted; the progress dialog is dismissed first.
                        if (wfs.length > 0 && !ltaskCancelled && downloadStatus != DOWNLOAD_COMPLETE) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    loginProgressDialog.dismiss();
                                }
                            });

                            Log.d("LoginTrace", "Ltask Handler - ConfigDownload Starting...");
                            // Built on the main thread; ltaskCancelled is checked again because
                            // the attempt can be cancelled between posting and running.
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    cDownload = new ConfigDownload(wfs, Constants.getUrlToGetSpecificWorkflow(), message);
                                    if (!ltaskCancelled) {
                                        cDownload.startConfig();
                                    } else {
                                        Log.d("LoginTrace", "Ltask Handler - ConfigDownload NOT STARTED because lTask was cancelled");
                                    }
                                }
                            });
                        } else if (downloadStatus == DOWNLOAD_COMPLETE && !ltaskCancelled) {
                            // For one exact build version name only, the product master is also
                            // requested by POST from this thread before navigating home.
                            if(VersionUtils.getVersionNameFromBuildConfig(mContext).equalsIgnoreCase("5.5.5")){
                                Log.d("LoginTrace","ProductDownload - Background");
                                String userEx = user.getExternalId();
                                String password = user.getServerPassword();
                                User productUser = new User(userEx,password);
                                String url = Constants.getUrlToGetProductMaster();
                                Product prodResponse = new Product(productUser);
                                ProductResponseHandler productHandler = new ProductResponseHandler();
                                HandlerContext productGetHC = new HandlerContext(productHandler, prodResponse, url, Constants.HttpType.POST);
                                new HttpConnector().postData(productGetHC);
                            }
                            // Navigation runs on the main thread, and finishing removes the login
                            // screen from the back stack.
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // the settings were downloaded before: the download of this login is complete
                                    session.setConfigDownloadStatus(DOWNLOAD_COMPLETE);
                                    HomePageBrickActivity.isConfigSuccess = false;
                                    Intent i = new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class);
                                    Log.d("LoginTrace", "Ltask Handler - Going in from 2");
                                    startActivity(i);

                                    LoginActivity.this.finish();
                                }
                            });
                        }
                    }
                }

            } else if (!newVersionDownloading && !ltaskCancelled) {
                // Failure text priority: the server's response message, then the ERR
                // technical-difficulties text, then a generic credentials message; the last two
                // also reset the download status to not started. Nothing is set while an update
                // downloads or after cancellation.
                if (!StringUtil.isEmpty(user.getResponseMessage())) {
                    result = user.getResponseMessage();
                } else if (ERR) {
                    result = "We Are Facing Some Technical Difficulties\nPlease Try Again Later.";
                    session.setConfigDownloadStatus(DOWNLOAD_NOT_STARTED);
                } else {
                    result = "Login Failed, Please check your Username/Password";
                    session.setConfigDownloadStatus(DOWNLOAD_NOT_STARTED);
                }
            }
            // Releases run()'s processing wait, on the success and failure paths alike.
            processing = false;
        }

    }


    /**
     * Both fields must be non-empty, the id after trimming; an empty one is tinted red instead.
     * Offline logins are refused unless changeUser is set, which lets LoginTask fall back to the
     * local credential check. After Switch User, typing an id different from the stored session id
     * asks for confirmation before the login starts.
     */
    private void onLoginButtonClick() {
        // ------- Hiding password when the user clicks on the login button ------//
        showPassword(false);
        String uId = userExternalId.getText().toString().trim();
        String pwd = userPassword.getText().toString();
        if (!uId.equals("") && !pwd.equals("")) {
            if (!CommonUtil.checkInternetConnection() && !changeUser) {
                loginErr.setVisibility(View.VISIBLE);
                loginErr.setText("No Internet Connectivity");
            } else {
                final String[] params = {uId, pwd};

                // The confirmation appears only when a stored id exists and differs from the typed
                // one, ignoring case; typing the same id logs in directly.
                if (changeUser && !uId.equalsIgnoreCase(session.getUserDetails().get("id")) && session.getUserDetails().get("id") != null) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // create a AlertDialog called builder from the AlertDialog class
                            final AlertDialog dialog = new AlertDialog.Builder(mContext)
                                    .setMessage("You are using " + session.getUserDetails().get("id") + "\nDo you want to use a different User?")
                                    .setTitle("Change User")
                                    .setCancelable(true)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Yes resets the local status to not started, so
                                            // receive() treats the new user as a first login
                                            // rather than a relogin.
                                            downloadStatus = DOWNLOAD_NOT_STARTED;
                                            mainHandler = new Handler(mContext.getMainLooper());
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.cancel();
                                                    startLoginProcess(params);
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // No reloads this screen with CLEAR_TOP and finishes
                                            // the current instance, discarding the typed id.
                                            Intent refresh = new Intent(mContext, LoginActivity.class);
                                            refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(refresh);
                                            finish();
                                        }
                                    })
                                    .show();
                            if (debugged)
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        }
                    });
                } else {
                    startLoginProcess(params);
                }

            }
        } else {
            // mutate() gives each field its own drawable state, so the red filter does not reach
            // other views sharing the same background.
            if (uId.equals(""))
                userExternalId.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            if (pwd.equals(""))
                userPassword.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Starts LoginTask, arms the timeout, shows a non-cancelable progress dialog and marks the
     * status partial, so stopTasks and the next onCreate treat the attempt as unfinished until it
     * is set to complete. ltaskCancelled is cleared after start(), since stopTasks in onCreate
     * left it set.
     */
    private void startLoginProcess(String[] params) {
        mLoginTask = new LoginTask(params);
        mLoginTask.start();
        ltaskCancelled = false;
        // Fires once after TIMER_AMOUNT; stopTasks removes it, so it can only time out an attempt
        // that is still running.
        loginTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("LoginTrace", "---------------TIMER FINISH-----------------");
                if (!ltaskCancelled) {
                    Log.d("LoginTrace", "Going to timeout");
                    timeout();
                }
            }
        }, TIMER_AMOUNT);
        loginProgressDialog = new LoginProgressDialog(mContext, android.R.style.Theme_DeviceDefault);

        loginProgressDialog.setCancelable(false);
        loginProgressDialog.show();

        isLoginProgressDialogVisible = true;

        // Dismissal from any path, including exitThread and the download branch, clears
        // isLoginProgressDialogVisible through this listener.
        loginProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                isLoginProgressDialogVisible = false;
            }
        });
        loginErr.setVisibility(View.GONE);
        session.setConfigDownloadStatus(DOWNLOAD_PARTIAL);
        Log.d("LoginTrace", "Async Login : onPreExecute");
    }


    /**
     * Cancels the current attempt: sets ltaskCancelled for the task's loops, dismisses the
     * progress dialog if shown and removes every pending timer callback, since a null token
     * matches all of them. Only when the stored status is partial does it interrupt LoginTask,
     * stop the configuration download, keep the status partial and log the session out; a complete
     * status leaves the session as it is.
     */
    private void stopTasks() {
        ltaskCancelled = true; // This is to ensure we don't let the download continue
        int dlStatus = session.getConfigDownloadStatus();
        if (isLoginProgressDialogVisible) {
            loginProgressDialog.dismiss();
        }

        Log.d("LoginTrace", "LoginActivity stopTasks(): Download Status - " + getDlStatus(dlStatus));

        if (loginTimerHandler != null) {
            loginTimerHandler.removeCallbacksAndMessages(null);
        }
        Log.d("LoginTrace", "LoginActivity stopTasks(): loginTimerHandler messages removed");
        if (dlStatus == DOWNLOAD_PARTIAL) {
            if (mLoginTask != null) {
                Log.d("LoginTrace", "LoginActivity stopTasks(): mLoginTask is not null - Cancelling...");
                mLoginTask.interrupt();
                ltaskCancelled = true;
            }
            if (cDownload != null) {
                Log.d("LoginTrace", "LoginActivity stopTasks(): cDownload is not null - Cancelling...");
                cDownload.stopConfig();
            }
            cDownload = null;
            session.setConfigDownloadStatus(DOWNLOAD_PARTIAL);
            session.logoutUser();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied entry makes verifyPermissions return false; the results are then passed to
        // the permission library so it can call the listener methods below.
        allPermissionsGranted = PermissionUtil.verifyPermissions(grantResults);
        com.canelmas.let.Let.handle(this, requestCode, permissions, grantResults);
    }

    /**
     * Called when a rationale should be shown; the dialog cannot be dismissed except through Ok,
     * which retries the same request.
     */
    @Override
    public void onShowPermissionRationale(List<String> permissions, final RuntimePermissionRequest permissionRequest) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Required")
                .setMessage(getString(R.string.permission_rationale))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionRequest.retry();
                    }
                }).show();
    }

    /**
     * Reacts only when at least one denied permission has Never Ask Again set, since the system
     * will not prompt for it again. The dialog then offers the app's details settings page, and
     * onResume re-checks the permissions on return. Plain denials show nothing, and the login
     * button stays blocked until the permissions are granted.
     */
    @Override
    public void onPermissionDenied(List<DeniedPermission> permissions) {
        // Check if Never Ask Again selected
        boolean askAgainChecked = false;

        for (DeniedPermission permission : permissions) {
            if (permission.isNeverAskAgainChecked()) {
                askAgainChecked = true;
                break;
            }
        }
        if (askAgainChecked) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage(getString(R.string.permission_denied))
                    .setCancelable(true)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open Settings to allow permissions
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package URI naming this app selects its own settings page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
