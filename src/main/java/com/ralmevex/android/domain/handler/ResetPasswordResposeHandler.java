/*
 * Handles the Volley JSON reply to a password reset. When XmlUtil reports success, it sets
 * ResetPassword true and IS_LOGIN false in the private preferences. It then deletes all stored
 * users, marks the context's login as failed and hands the context to its UI handler. Errors are
 * only logged, and processResponse does nothing.
 */
package com.ralmevex.android.domain.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordResposeHandler implements Response.ErrorListener,Response.Listener<JSONObject>,ResponseHandler {

	SharedPreferences pref = ApplicationContext.getContext().getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	private final static String TAG = ResetPasswordResposeHandler.class.getSimpleName();
	private UserService userService = UserServiceImpl.getInstance();
    private UserRepository userRepository =  UserRepository.getInstance();

	private static final String PREFERENCES = "com.google.android.gcm";
	public ResetPasswordResposeHandler() {
		
	}
	private HandlerContext handlerContext;
	/**
	 * onResponse needs the context given here, since it calls setLoginSuccess and getUiHandler on
	 * it.
	 */
	public ResetPasswordResposeHandler(HandlerContext handlerContext) {
		this.handlerContext =handlerContext;
	}


	@Override
	public void processResponse(String response, HandlerContext handlerContext) {
	}


	@Override
	public void onErrorResponse(VolleyError errorresponse) {
		Log.e("=============================", errorresponse.toString());		
	}


	@Override
	public void onResponse(JSONObject response) {
		if (response != null) {
			Log.d("=============================", response.toString());
			try {
			// A failed reset changes nothing; a JSONException thrown while reading the reply is
			// printed.
			if(XmlUtil.resetPasswordSuccess(response)) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("ResetPassword", true);
					editor.putBoolean("IS_LOGIN", false);
					// commit writes synchronously, so both flags are stored before the users are
					// deleted and the UI is notified.
					editor.commit();
					userService.getLoggedInUser();
					userRepository.deleteAll();
					 handlerContext.setLoginSuccess(false);
					// The UI is told only after the users are deleted, with login success set to
					// false.
					handlerContext.getUiHandler().receive(handlerContext);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
	 		}
		
	}

}
