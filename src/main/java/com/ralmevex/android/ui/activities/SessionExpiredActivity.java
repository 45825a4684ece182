/*
 * Prompts for the logged-in user's password in a dialog that cannot be cancelled, and signs that
 * user in again with it. The dialog's two buttons get their own listeners after show(), so a tap
 * does not close the dialog: OK starts a LoginTask and Cancel invalidates the session and
 * finishes. LoginTask first tries to get a push registration id through its base class. It then
 * either checks the password against the locally stored user when there is no connection, or calls
 * the login service and polls static flags on LoginActivity until its own receive() callback has
 * run. receive() sets the result string and, on success, creates the login session, may sync
 * master data, starts DataSynchronizer and opens HomePageBrickActivity. onPostExecute turns the
 * result into a message or closes the screen.
 */
package com.ralmevex.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.handler.UserResponseHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.MasterDataService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.MasterDataServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.push.GCMRegistrarCompat;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.Arrays;

public class SessionExpiredActivity extends AbstractActivity  {
    private static final String TAG = SessionExpiredActivity.class.getSimpleName();


    /**
     * Static and reassigned on every onCreate, so it always refers to the newest instance; both
     * the button listener and LoginTask.receive use it.
     */
    private static SessionManager session;
    /**
     * Also static and reassigned in onCreate; the online branch of LoginTask fetches its own local
     * instance instead.
     */
    private static UserService   userService     = UserServiceImpl.getInstance();
    private UserRepository       userRepository = UserRepository.getInstance();
    private AlertDialog          alertDialog;
    private EditText             userPassword;
    private TextView             loginErr;
    private ProgressBar          progressBar;
    private ImageView            showPasswordButton;
    /**
     * Mirrors whether the password is currently shown; the eye icon's listener reads it to decide
     * which way to flip.
     */
    private boolean              showPasswordToggled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableEntryTransition(true);
        disableExitTransition(true);
        super.onCreate(savedInstanceState);
        userService = UserServiceImpl.getInstance();
        session = new SessionManager(this);
        setContentView(R.layout.session_expired_activity);
        LayoutInflater inflater = getLayoutInflater();
        // The dialog body is inflated without a parent, so its widgets must be looked up on this
        // view rather than on the activity layout.
        View view = inflater.inflate(R.layout.session_expired_dialog, null);
        userPassword = (EditText) view.findViewById(R.id.et_password);
        loginErr= (TextView) view.findViewById(R.id.message);
        showPasswordButton = (ImageView) view.findViewById(R.id.showPasswordIcon);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Starts masked, which also sets the closed-eye icon and clears the toggle flag, so the
        // first tap on the icon reveals the text.
        showPassword(false);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showPasswordToggled) {
                    showPassword(true);
                } else
                    showPassword(false);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.passwordPromptTitle);
        String message = getString(R.string.passwordPromptMessage);
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so
        // only the button listeners below can dismiss it.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // These no-op listeners only make the builder create the buttons; their handling is
            // replaced once the dialog is shown.
            public void onClick(DialogInterface dialog,int which){
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which){

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
        // Replace the default listeners so the dialog is not dismissed automatically
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener());
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogButtonListener());
    }





    /**
     * Swaps the transformation method, puts the cursor back at the end of the text, and keeps the
     * icon and flag in step with the new state.
     */
    private void showPassword(boolean show) {
        if (show) {
            userPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            userPassword.setSelection( userPassword.getText().length());
            showPasswordButton.setImageResource(R.drawable.eye_gold);
            showPasswordToggled = true;
        } else {
            userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            userPassword.setSelection( userPassword.getText().length());
            showPasswordButton.setImageResource(R.drawable.eye);
            showPasswordToggled = false;
        }
    }

    /**
     * One instance is attached to each button, and onClick tells them apart by comparing the
     * clicked view with the dialog's buttons.
     */
    private class DialogButtonListener implements View.OnClickListener {
        public DialogButtonListener() {
        }

        @Override
        public void onClick(View v) {
            // Masks the password again whichever button was pressed.
            showPassword(false);
            if (v == alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)) {
                String password=userPassword.getText().toString();
                // Only an exactly empty string is rejected, so a password made only of spaces is
                // still sent to LoginTask.
                if(password.equals("")){
                    loginErr.setVisibility(View.VISIBLE);
                    loginErr.setText(getString(R.string.loginPasswordMandatory));
                }
                else{
                    // The external id comes from the currently logged-in user, and each tap
                    // creates a new LoginTask, because a task instance can only be executed once.
                    String externalId=userService.getLoggedInUser().getExternalId();
                    String[] param = new String[] {externalId, password};
                    new LoginTask().execute(param);
                }
            }
            if (v == alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)) {
                alertDialog.dismiss();
                session.invalidateSession();
                finish();
            }
        }
    }


    /**
     * Also acts as the UiHandler in the HandlerContext, so the login flow reports back through
     * receive(), which fills result for doInBackground to return.
     */
    private class LoginTask extends  GCMRegistrarCompat.BaseRegisterTask implements UiHandler {
        private String result;
        private String gcmRegId;
        /**
         * Cleared only at the end of receive(); the online branch of doInBackground polls it to
         * know the response has been handled.
         */
        private boolean processing = true;

        public LoginTask() {
            super(SessionExpiredActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Inputs stay disabled until onPostExecute re-enables them on the failure path.
            userPassword.setEnabled(false);
            showPasswordButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            loginErr.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // gcmRegId starts null on every new task, so each attempt asks the base class for a
            // registration id; if that comes back empty, the user is sent without one.
            if (StringUtil.isEmpty(gcmRegId)){
                gcmRegId= super.doInBackground("YOUR_GCM_SENDER_ID");
            }

            User user = new User();
            user.setExternalId(params[0]);
            user.setPassword(params[1]);
            if (!StringUtil.isEmpty(gcmRegId)){
                user.setGcmRegId(gcmRegId);
            }
            UserResponseHandler handler = new UserResponseHandler();
            HandlerContext userHandlerContext = new HandlerContext(handler, user, Constants.getUrlToLogin(), this,
                    Constants.HttpType.POST);
            // Offline login compares the typed password with the stored server password and calls
            // receive() directly. On success the stored user is then marked logged in and saved;
            // an unknown external id or a wrong password goes through receive() as a failure.
            if (CommonUtil.checkInternetConnection()==false) {
                User userByExternalId = userService.getUserByExternalId(user.getExternalId());
                if (userByExternalId != null) {
                    if (userByExternalId.getServerPassword().equals(user.getPassword())) {
                        userHandlerContext.setModel(userByExternalId);
                        userHandlerContext.setLoginSuccess(true);
                        receive(userHandlerContext);
                        userByExternalId.setLoggedIn(true);
                        userRepository.update(userByExternalId);

                    } else {
                        userHandlerContext.setLoginSuccess(false);
                        receive(userHandlerContext);
                    }
                } else {
                    userHandlerContext.setLoginSuccess(false);
                    receive(userHandlerContext);
                }
            }
            else{
                UserService userService = UserServiceImpl.getInstance();
                // The flag is set before login() is called and the loop checks it every 2 seconds,
                // so this thread blocks until the flag is cleared outside this class.
                LoginActivity.posting=true;
                userService.login(userHandlerContext);
                // Wait until the login request has been posted
                while (LoginActivity.posting){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Log.d(TAG, Arrays.toString(e.getStackTrace()));
                    }

                }
                // With ERR set, receive() reports failure and chooses the technical-difficulties
                // text because ERR is still true when it runs.
                if(LoginActivity.ERR){
                    userHandlerContext.setLoginSuccess(false);
                    receive(userHandlerContext);
                }
                else{
                    // Wait until the response has been handled in receive()
                    while(processing){
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            Log.d(TAG, Arrays.toString(e.getStackTrace()));
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            // With a null result the progress bar is hidden, but the inputs stay disabled and no
            // message is shown.
            if(result!=null){
            // Matches the literal that receive() assigns on success; any other value is treated as
            // an error text.
            if(result.equalsIgnoreCase("Login Success")){
                alertDialog.dismiss();
                finish();
            }
            else{
                userPassword.setEnabled(true);
                showPasswordButton.setEnabled(true);
                // Known server codes are mapped to readable text, and any other non-empty string,
                // such as a server response message, is shown unchanged.
                if(result.equalsIgnoreCase("INVALID_LOGIN"))
                    result="Invalid Password";
                else if(result.equalsIgnoreCase("USER_LOCKED"))
                    result="Too many incorrect attempts, User Locked.\nPlease contact administrator";
                if(StringUtil.isEmpty(result)==false) {
                    loginErr.setText(result);
                    loginErr.setVisibility(View.VISIBLE);
                }

            }
            }

        }

        @Override
        public void receive(HandlerContext userHandlerContext) {
            // On offline success this is the stored user set just before the call; otherwise it is
            // whatever model the HandlerContext carries.
            User user = (User) userHandlerContext.getModel();
            if (userHandlerContext.isLoginSuccess()) {
                result="Login Success";
                // With no "id" in the session, the session is created and master data is synced
                // for the user's workflows before opening the home screen. If the user has no
                // workflows, only the session is created, and onPostExecute then closes the
                // prompt.
                if (session.getUserDetails().get("id") == null) {
                    session.createLoginSession(user.getExternalId(), user.getPassword(), user.getUserName(), user.getWorkflows(), user.getCellPin());
                    MasterDataService masterDataService=MasterDataServiceImpl.getInstance();
                    String[] workflowIds = null;
                    if(user.getWorkflows()!=null){
                        // Workflows are comma-separated ids: "3,7" gives {"3","7"} and then {3,7},
                        // while "5" gives {5}. An entry that is not a plain integer, such as " 7"
                        // with a space, makes Integer.parseInt throw.
                        if(user.getWorkflows().contains(",")){
                            workflowIds = user.getWorkflows().split(",");
                        }else{
                            workflowIds = new String[]{user.getWorkflows()};
                        }
                    }
                    if (workflowIds != null && workflowIds.length > 0) {
                        int[] wfIds = new int[workflowIds.length];
                        for (int i = 0; i < workflowIds.length; i++) {
                            wfIds[i] = Integer.parseInt(workflowIds[i]);
                        }
                            Log.d(TAG, "DataSyncTaskReceiver :  Starting Services");
                        if(wfIds.length>0){
                            masterDataService.syncMasterData(wfIds);
                        }
                        masterDataService.isMasterDataLoaded();
                        startService(new Intent(getApplicationContext(), DataSynchronizer.class));
                                Intent intent = new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class);
                                // Closing all the Activities
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                // Add new Flag to start new Activity
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                alertDialog.dismiss();
                                finish();
                    }
                    }
                 else {
                    // When a session id already exists, the session is rebuilt from the returned
                    // user and the home screen opens without a master data sync.
                    session.createLoginSession(user.getExternalId(), user.getPassword(), user.getUserName(), user.getWorkflows(), user.getCellPin());
                    startService(new Intent(getApplicationContext(), DataSynchronizer.class));

                        Intent intent = new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class);
                        // Closing all the Activities
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // Add new Flag to start new Activity
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);
                    alertDialog.dismiss();
                        finish();
                    }

            } else if (!StringUtil.isEmpty(user.getResponseMessage())) {
                result=user.getResponseMessage();
                if(result!=null) {
                    // USER_INACTIVE closes the prompt straight away; other response codes are left
                    // in result for onPostExecute to map.
                    if (result.equalsIgnoreCase("USER_INACTIVE")) {
                        alertDialog.dismiss();
                        finish();
                    }
                }

            } else {
                // Without a response message, the text depends on whether LoginActivity flagged a
                // request error.
                if (LoginActivity.ERR)
                    result="We Are Facing Some Technical Difficulties\nPlease Try Again Later.";
                else
                    result="Login Failed, Please check your Username/Password";
            }
            // Must stay last, so the polling loop in doInBackground resumes only after result has
            // been set.
            processing = false;
        }
    }



}
