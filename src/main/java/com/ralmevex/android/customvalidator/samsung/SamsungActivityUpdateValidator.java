/*
 * Blocks a complaint activity from being saved as Approved or Rejected when the logged-in user is
 * the one who created the complaint. validate returns that refusal message, or null to let the
 * update go ahead, and it looks up the user and the complaint through shared service singletons.
 */
package com.ralmevex.android.customvalidator.samsung;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;

public class SamsungActivityUpdateValidator extends CustomValidator {

    /**
     * Shared by every instance; it supplies the logged-in user whose external id is compared with
     * the complaint's creator.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();

    @Override
    public String validate(BaseModel model, String actionName, Context context) {
        if (model instanceof ComplaintActivity) {
            ComplaintActivity activity = (ComplaintActivity) model;
            User user = userService.getLoggedInUser();
            int complaintId = activity.getComplaintId();
            Complaint loggedComplaint = complaintService.getComplaintDetailsById(complaintId);
            if(loggedComplaint != null && user != null) {
                // Status and creator are both compared ignoring case: status "approved", creator
                // "EMP1" and user external id "emp1" give the refusal.
                if ((activity.getStatus().equalsIgnoreCase("Approved")
                        || activity.getStatus().equalsIgnoreCase("Rejected"))
                        && loggedComplaint.getCreatedBy().equalsIgnoreCase(user.getExternalId()))
                    return "You are not authorized to update this.";
            }
        }
        return null;
    }
}
