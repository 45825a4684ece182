/*
 * When an activity's status is one of five "Collected by" payment statuses, issues the next
 * receipt number from the session sequence and writes it into the activity's purpose. It always
 * returns null, so it never blocks the update.
 */
package com.ralmevex.android.customvalidator.akshyapatra;

import android.content.Context;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.util.Log;

public class AkshyapatraActivityUpdateValidator extends CustomValidator {
	private static final String TAG = AkshyapatraActivityUpdateValidator.class.getSimpleName();
	private static UserService userService = UserServiceImpl.getInstance();
	/**
	 * This is static but reassigned from the caller's context on every validate call.
	 */
	private static SessionManager sessionManager;

	@Override
	public String validate(BaseModel model, String calledFrom, Context context) {
		String validationMessage = null;
		ComplaintActivity complaintActivity = (ComplaintActivity) model;
		String actStatus = complaintActivity.getStatus();
		sessionManager = new SessionManager(context);
		User loggedInUser = userService.getLoggedInUser();

		// A null status throws here, because equals is called on it.
		if (actStatus.equals("Collected by Cheque")
				|| actStatus.equals("Collected by DD")
				|| actStatus.equals("Collected by Cash")
				|| actStatus.equals("Collected by Online Transfer")
				|| actStatus.equals("Collected by Credit Card")) {
			if (loggedInUser != null) {
				// Next receipt number: stored sequence + 1, zero-padded to five digits
				String receiptSequenceNo = sessionManager.getReceiptSeq();
				// A missing or non-numeric stored sequence leaves 0, so the first receipt becomes
				// 00001.
				int sequence = 0;
				try{
					sequence = Integer.parseInt(receiptSequenceNo);
				}
				catch(Exception ex)
				{
					Log.e(TAG, "Error parsing receipt number to int");
				}
				
				sequence++;
				// For example, a stored "00041" gives 42, which becomes "00042"; 10000 and above
				// are written without padding.
				if(sequence<10000) {
					receiptSequenceNo = String.format("%05d", sequence);
				} else {
					receiptSequenceNo = sequence + "";
				}
				// The sequence is saved on every matching call, so validating the same activity
				// twice uses up two numbers.
				sessionManager.updateReceiptSeq(receiptSequenceNo);
				// The purpose is built as attribute1, user external id and sequence; for example
				// "A", "U7" and 42 give "A-U7-00042".
				complaintActivity.setPurpose(complaintActivity.getAttribute1()+"-"+loggedInUser.getExternalId()+"-"+receiptSequenceNo);
			}
		}
		return validationMessage;
	}

}
