/*
 * Lets the logged-in user change their password using three masked fields (old, new, retype), each
 * with an eye icon that toggles visibility. The reset button validates in order: all three filled,
 * new entries equal, old entry equal to the logged-in user's stored server password, then a
 * strength rule when that user's policy flag is set. Passing input starts the ResetPassword task,
 * which hands itself to the user service as the UiHandler. Its receive method then opens the home
 * screen on success or the login screen otherwise.
 */
package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.MyProgressBar;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.UiHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.dialogs.LoginProgressDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.ConfigDownload;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

public class ResetPasswordActivity extends AbstractActivity {

	private SessionManager session;
	
	private MyProgressBar progressBar;
	private TextView errorMessage;	
	private EditText oldPassEt;
	private EditText newPassEt;
	private EditText retypePassEt;	
	private String oldPassword;
	private String newPassword;
	private String newPassword2;
	private UserService userService;
    private LoginProgressDialog loginProgressDialog;
    private ImageView showPass_old,showPass_new,showPass_retype;
    /**
     * Each flag mirrors whether its field is shown in plain text; the eye listeners flip it right
     * after toggling.
     */
    private boolean showPass_old_toggled=false,showPass_new_toggled=false,showPass_retype_toggled=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.reset_password);
	
		userService = UserServiceImpl.getInstance();
		
		oldPassEt = (EditText) findViewById(R.id.et_old_password);
		newPassEt = (EditText) findViewById(R.id.et_new_password);
		retypePassEt = (EditText) findViewById(R.id.et_retype_new_password);

		Button resetPassButton = (Button) findViewById(R.id.button1);
		progressBar = (MyProgressBar) findViewById(R.id.myProgressBar1);
		errorMessage = (TextView) findViewById(R.id.message);
		showPass_old= (ImageView) findViewById(R.id.showPasswordIcon_old);
		showPass_new=(ImageView) findViewById(R.id.showPasswordIcon_new);
		showPass_retype=(ImageView) findViewById(R.id.showPasswordIcon_retype);
		// Start with every field masked and every flag false, matching the plain eye icons.
		hideAllPasswords();
		showPass_old.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!showPass_old_toggled)
				{
					showPassword(true,oldPassEt,showPass_old);

				}
				else
				{
					showPassword(false,oldPassEt,showPass_old);

				}
				showPass_old_toggled=!showPass_old_toggled;
			}
		});
		showPass_new.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!showPass_new_toggled)
				{
					showPassword(true,newPassEt,showPass_new);

				}
				else
				{
					showPassword(false,newPassEt,showPass_new);

				}
				showPass_new_toggled=!showPass_new_toggled;
			}
		});
		showPass_retype.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!showPass_retype_toggled)
				{
					showPassword(true,retypePassEt,showPass_retype);

				}
				else
				{
					showPassword(false,retypePassEt,showPass_retype);

				}
				showPass_retype_toggled=!showPass_retype_toggled;
			}
		});


		resetPassButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap clears the previous error and masks all fields again before validating.
				errorMessage.setVisibility(View.GONE);
				hideAllPasswords();
				boolean isInternetConnected = CommonUtil.checkInternetConnection();
				if(!isInternetConnected) {
					errorMessage.setVisibility(View.VISIBLE);
					errorMessage.setText("No Internet Connectivity");
					return;
				}
				// Reset first so a value read on an earlier tap cannot pass the emptiness check
				// when its field is now empty.
				oldPassword = null;
				newPassword = null;
				newPassword2 = null;
				if (oldPassEt.getText() != null && !(StringUtil.isEmpty(oldPassEt.getText().toString())))
				{
					oldPassword = oldPassEt.getText().toString();
				}
				else
				{
					// Empty field: tint its background red; mutate gives this view its own
					// drawable state so the tint doesn't spread to other views sharing that
					// background.
					Drawable background = oldPassEt.getBackground();
					background.mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
				}

				if (newPassEt.getText() != null && !(StringUtil.isEmpty(newPassEt.getText().toString())))
				{
					newPassword = newPassEt.getText().toString();
				}
				else
				{
					Drawable background = newPassEt.getBackground();
					background.mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
				}
				if (retypePassEt.getText() != null && !(StringUtil.isEmpty(retypePassEt.getText().toString())))
				{
					newPassword2 = retypePassEt.getText().toString();
				}
				else
				{
					Drawable background = retypePassEt.getBackground();
					background.mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
				}
				// Continues only when all three are filled; otherwise the red tints are the only
				// feedback.
				if (!(StringUtil.isEmpty(newPassword)) && !(StringUtil.isEmpty(oldPassword)) && !(StringUtil.isEmpty(newPassword2)))
				{
					if (newPassword.equals(newPassword2)) {

						User user = userService.getLoggedInUser();

						// The old password is checked locally against the stored server password;
						// a null user gets the same "Incorrect Old Password" message as a
						// mismatch.
						if (user != null && user.getServerPassword().equals(oldPassword)) {
							User localUser = userService.getLoggedInUser();
							if(localUser!=null && localUser.getEnablePasswordPolicy())
							{
								// Strength rule: 8 to 20 characters with at least one lowercase
								// letter, one digit, one uppercase letter and one symbol from the
								// listed set. Example: "Abcdef1!" passes; "abcdef12" fails (no
								// uppercase, no symbol), and all fields are then unmasked so the
								// user can see what was typed.
								if((!newPassword.matches("((?=.*[a-z])(?=.*\\d)(?=.*[A-Z])(?=.*[ !#$%&'\"*+,-./:;<=>?@\\^_`{|}~\\(\\)\\[\\]]).{8,20})") ) ||(!newPassword2.matches("((?=.*[a-z])(?=.*\\d)(?=.*[A-Z])(?=.*[ !#$%&'\"*+,-./:;<=>?@\\^_`{|}~\\(\\)\\[\\]]).{8,20})")))
								{
									showAllPasswords();
									Toast.makeText(ResetPasswordActivity.this,"Use 8 or more characters with a mix of minimum one Uppercase,Lowercase, number & symbol",Toast.LENGTH_SHORT).show();
								}

								else {
									// Fields are locked while the reset runs; receive finishes
									// this screen on either outcome.
									oldPassEt.setEnabled(false);
									newPassEt.setEnabled(false);
									retypePassEt.setEnabled(false);
									new ResetPassword().execute();
								}
							}
							else
							{
								oldPassEt.setEnabled(false);
								newPassEt.setEnabled(false);
								retypePassEt.setEnabled(false);
								new ResetPassword().execute();
							}

						} else {
							errorMessage.setVisibility(View.VISIBLE);
							errorMessage.setText("Incorrect Old Password");
						}
					} else {
						errorMessage.setVisibility(View.VISIBLE);
						errorMessage.setText("New Passwords do not match");
					}
				}
			}
		});

	}
	/**
	 * Unmasks all three fields and sets every flag true, so the next eye tap on any field masks it
	 * again.
	 */
	private void showAllPasswords()
	{
		showPassword(true,oldPassEt,showPass_old);
		showPassword(true, newPassEt, showPass_new);
		showPassword(true, retypePassEt, showPass_retype);
		showPass_old_toggled=true;
		showPass_new_toggled=true;
		showPass_retype_toggled=true;
	}

	/**
	 * true shows plain text with the gold eye, false masks with the plain eye; either way the
	 * cursor is placed at the end of the text.
	 */
	private void showPassword(boolean value,EditText editText,ImageView imageView)
	{
		if (value)
		{
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			editText.setSelection(editText.getText().length());
			imageView.setImageResource(R.drawable.eye_gold);
		}
		else
		{
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			editText.setSelection(editText.getText().length());
			imageView.setImageResource(R.drawable.eye);
		}
	}
	private void hideAllPasswords()
	{
		showPassword(false, oldPassEt, showPass_old);
		showPassword(false, newPassEt, showPass_new);
		showPassword(false, retypePassEt, showPass_retype);
		showPass_old_toggled=false;
		showPass_new_toggled=false;
		showPass_retype_toggled=false;
	}
	/**
	 * Shows a non-cancelable progress dialog, calls the service reset in doInBackground, and
	 * dismisses the dialog in onPostExecute; the result is always 1.
	 */
	private class ResetPassword extends AsyncTask<String, String, Integer> implements UiHandler {

		@Override
	    protected void onPreExecute() {
			loginProgressDialog = new LoginProgressDialog(ResetPasswordActivity.this,
					android.R.style.Theme_DeviceDefault);
			loginProgressDialog.setCancelable(false);
			loginProgressDialog.show();
			super.onPreExecute();
	    }
		@Override
		protected Integer doInBackground(String... params) {
			userService.resetPassword(newPassword,this);
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loginProgressDialog.dismiss();

		}



		@Override
		public void receive(HandlerContext ctx) {
			// Success opens the home screen with CLEAR_TOP; failure opens login with NO_HISTORY as
			// well, so login is not kept on the back stack. Both paths set the server-logged-in
			// flag to true and finish this screen.
			if (ctx.isLoginSuccess()) {
				Intent in = new Intent(ApplicationContext.getContext(), HomePageBrickActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ConfigDownload.serverLoggedInFlag = true;
				startActivity(in);
				finish();
			} else {
				Intent in = new Intent(ApplicationContext.getContext(), LoginActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				ConfigDownload.serverLoggedInFlag=true;
				startActivity(in);
				finish();
			}

		}

		
	}
	
	
}
