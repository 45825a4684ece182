/*
 * Checks that line items are complete before a complaint activity is saved. validate picks one of
 * two rule sets by the activity status and workflow name, loads the complaint's line items through
 * the line-item service, and returns the message for the first missing field it finds, or null
 * when nothing is missing. checkLineItemDependency separately reports whether a closed activity
 * still has line items with unsaved changes. Both methods cast the model to ComplaintActivity
 * without checking its type.
 */
package com.ralmevex.android.customvalidator.wipro;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class WiproActivityUpdateValidator extends CustomValidator {
    private static ComplaintStatusRepository statusRepository = ComplaintStatusRepository.getInstance();
    private static ComplaintLineItemService lineItemService = ComplaintLineItemServiceImpl.getInstance();
    /**
     * Status codes that trigger the first rule set; List.contains matches them exactly and
     * case-sensitively.
     */
    private final String status[] = new String[] {"51", "53", "61", "62", "64", "65", "66"};

    private List<String> statusList = Arrays.asList(status);
    @Override
    public String validate(final BaseModel model, String actionName, Context context) {
        ComplaintActivity activity = (ComplaintActivity) model;
        ComplaintWorkflow complaintWorkflow = LabelUtil.getWorkflow();
        // Messages are prefixed with the workflow's own line-item label, or with the app's default
        // label string when the workflow has none.
        String lineItemLabel = complaintWorkflow.getLineItemLabel() != null? complaintWorkflow.getLineItemLabel(): context.getString(R.string.viewLineItemsLabel);
        if(statusList.contains(activity.getStatus())) {
            List<ComplaintLineItem> lineItems = lineItemService.getByComplaintId(activity.getComplaintId());
            if(lineItems != null && lineItems.size() > 0) {
                // Items are checked one at a time, and each field in turn, so the first gap in the
                // first incomplete item decides the message; for example, status "61" with an item
                // whose attribute6 is "POH" but whose attribute3 is empty gives the Commodity
                // message.
                for(ComplaintLineItem lineItem : lineItems) {
                    if (lineItem.getAttribute6() == null || lineItem.getAttribute6().equals("")) {
                        return context.getString(R.string.lineItemNotUpdatedErrorMsg);
                    } else if (lineItem.getAttribute3() == null || lineItem.getAttribute3().equals("")) {
                        return lineItemLabel + " - Commodity is mandatory";
                    } else if (lineItem.getAttribute4() == null || lineItem.getAttribute4().equals("")) {
                        return lineItemLabel + " - Failure Reason is mandatory";
                    } else if (lineItem.getAttribute7() == null || lineItem.getAttribute7().equals("")) {
                        return lineItemLabel + " - Bar code / PPID is mandatory";
                    } else if(complaintWorkflow.getName().equalsIgnoreCase("Dell:Break Fix") || complaintWorkflow.getName().equalsIgnoreCase("Dell:Enterprise")) {
                        if(lineItem.getAttribute6() != null && lineItem.getAttribute6().equalsIgnoreCase("POH") && (activity.getAttribute13() == null || activity.getAttribute13().equalsIgnoreCase("")))
                            return "Dell Tech Support Approval is mandatory";
                        if(lineItem.getAttribute6() != null && lineItem.getAttribute6().equalsIgnoreCase("DOA") && !activity.getStatus().equalsIgnoreCase("63")) {
                           return "Please Update RC 63, as part status is DOA.";
                        }
                    }
                }
            }
        } else if (complaintWorkflow.getName().equalsIgnoreCase("WCCC:Breakfix") && activity.getStatus().equalsIgnoreCase("Incident Resolved")) {
            List<ComplaintLineItem> lineItemList = lineItemService.getByComplaintId(activity.getComplaintId());
            if (lineItemList != null)
            for (ComplaintLineItem lineItem: lineItemList) {
                // Fields are required in the order attribute10, 12, 13, 14, then 2, and the first
                // empty one names the message.
                if (lineItem.getAttribute10() == null || lineItem.getAttribute10().equals("")) {
                    return lineItemLabel + " - Spare status is mandatory";
                } else if (lineItem.getAttribute12() == null || lineItem.getAttribute12().equals("")) {
                    return lineItemLabel + " - Good Returned Reason is mandatory";
                } else if (lineItem.getAttribute13() == null || lineItem.getAttribute13().equals("")) {
                    return lineItemLabel + " - Ack. PDS date is mandatory";
                } else if (lineItem.getAttribute14() == null || lineItem.getAttribute14().equals("")) {
                    return lineItemLabel + " - Defective item# is mandatory";
                } else if (lineItem.getAttribute2() == null || lineItem.getAttribute2().equals("")) {
                    return lineItemLabel + " - Actual Delivery Date is not available";
                }
            }
        }

     return null;
    }

    /**
     * Returns true only when the activity's status id is a closed status and at least one of the
     * complaint's line items is dirty; no items, or a status that is not closed, gives false.
     */
    @Override
    public boolean checkLineItemDependency(final BaseModel model) {
        ComplaintActivity activity = (ComplaintActivity) model;
        if (statusRepository.isClosedStatus(activity.getStatusId())) {
            List<ComplaintLineItem> lineItems = lineItemService.getByComplaintId(activity.getComplaintId());
            if(lineItems != null && lineItems.size() > 0) {
                Iterator<ComplaintLineItem> iterator = lineItems.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().isDirty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
