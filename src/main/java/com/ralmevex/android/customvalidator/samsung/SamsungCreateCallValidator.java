/*
 * Stops call creation until the logged-in user has a customer profile, and for one workflow until
 * at least one attachment is listed; validate returns the first failing message or null.
 */
package com.ralmevex.android.customvalidator.samsung;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.ui.activities.AttachmentListActivity;
import com.ralmevex.android.util.LabelUtil;

public class SamsungCreateCallValidator extends CustomValidator {

    private static UserService userService = UserServiceImpl.getInstance();
    private static CustomerRepository customerRepository = CustomerRepository.getInstance();

    @Override
    public String validate(BaseModel model, String actionName, Context context) {
        // check if customer profile created
        String customerQuery = "select customerId from complaint c , complaintschedule cs where c.id = cs.complaintId and cs.assigneeExternalId =\"" + userService.getLoggedInUser().getExternalId() + "\" limit 1";
        int rowId = customerRepository.getRowIdByCustomQuery(customerQuery);
        // The profile check runs first; the attachment count comes from the static list held by
        // AttachmentListActivity.
        return rowId <= 0 ? "No profile found, Please create a profile before proceeding" :
                LabelUtil.getWorkflow().getId() == 3348 && AttachmentListActivity.attachments.size() <= 0 ? "There are no attachments attached,\nPlease attach a minimum of 1 attachment" : null;
    }
}
