/*
 * Applies the server's reply to a saved complaint activity. On errorCode 200 it parses the server
 * id, raises the parent complaint's version unless a set of org and workflow checks all match, and
 * marks the stored activity clean with that id. It then uploads the activity's dirty attachments
 * with the logged-in user and the server activity id. For org 2640 and three listed statuses it
 * also starts the DataSynchronizer service once, 90 seconds later.
 */
package com.ralmevex.android.domain.handler;

import android.content.Intent;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SaveActivityHandler implements ResponseHandler {

    private static final String TAG = SaveActivityHandler.class.getSimpleName();
    private static ComplaintActivityRepository car = ComplaintActivityRepository.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
    private static UserService userService = UserServiceImpl.getInstance();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();

    private static DataSyncService dataSyncService = DataSyncServiceImpl.getInstance();

    @Override
    public void processResponse(String xml, HandlerContext handlerContext) {
        // The cast runs before the try block, so a context holding any other model type throws a
        // ClassCastException out of this method.
        ComplaintActivity model = (ComplaintActivity)handlerContext.getModel();

        if (xml != null && xml.contains("<errorCode>200</errorCode>")) {
            try {
                // The id is parsed first, so a parse exception skips every later step and the
                // activity stays dirty.
                int activityId = XmlUtil.getSaveReturnId(xml);
                Log.e(TAG, "inside--response" + xml);
                Log.e(TAG, "---version---" + model.getComplaintCallId());

                if (model.getComplaintCallId() != 0 && model.getComplaintCallId() > 0) {
                    Complaint complaint = complaintRepository.getByServerId(model.getComplaintCallId());
                    // the version is not bumped for the break-fix workflow of org 2621
                    if (complaint != null && (userService.getLoggedInUser() == null
                            || !userService.getLoggedInUser().getOrgId().equals("2621")
                            || !String.valueOf(complaint.getWorkflowId()).equals("3282")
                            || LabelUtil.getWorkflow() == null
                            || !LabelUtil.getWorkflow().getName().equals("Acme Break Fix"))) {
                        // The version rises by one when the complaint exists and any one skip
                        // condition fails: no logged-in user, another org, another workflow id, no
                        // current workflow label, or another workflow name. For example, org 2621
                        // with workflow 3282 but no current label workflow still goes from version
                        // 5 to 6.
                        complaint.setVersion(complaint.getVersion() + 1);
                        complaintRepository.update(complaint);
                    }
                }

                // The stored row is preferred; if the lookup finds nothing, the passed model
                // itself is updated.
                ComplaintActivity activity = car.getById(model.getId());
                if(activity == null)
                    activity = model;

                activity.setDirty(false);
                activity.setServerId(activityId);
                activity.setSyncDateTime(new Date());
                car.update(activity);

                // Attachments are found by the local complaint and activity ids but are sent with
                // the server activity id parsed above.
                List<ComplaintAttachment> caList = attachmentRepository.getDirtyAttachments(activity.getComplaintId(), activity.getId());
                User user = userService.getLoggedInUser();
                // Without a logged-in user nothing is uploaded and the attachments are left as
                // they were.
                if(user != null && caList != null && caList.size() > 0) {
                    for(ComplaintAttachment att : caList) {
                       att.setUser(user);
                       att.setActivityIdServer(activityId);
                       attachmentService.saveToServer(att);
                    }
                }

                /**Trigger a data sync on installation done**/
                if (user != null && Integer.parseInt(user.getOrgId()) == 2640 && (activity.getStatus().equalsIgnoreCase("Installation Done") ||
                        activity.getStatus().equalsIgnoreCase("Replace ONT and STB") || activity.getStatus().equalsIgnoreCase("Replace ONT"))) {
                    // A new Timer runs one task after 90 000 ms; the task cancels its own timer in
                    // a finally block, so the timer thread ends even if startService throws.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                ApplicationContext.getContext().startService(new Intent(ApplicationContext.getContext(), DataSynchronizer.class));
                            } finally {
                                timer.cancel();
                            }
                        }
                        //trigger after 90 sec
                    }, 90000);
                }
            } catch (Exception e) {
                // Steps done before a failure stay done and later ones are skipped; for example, a
                // failed attachment upload leaves the activity already marked clean.
                Log.e(TAG, "Exception", e);
            }
        } else {
            // A null or non-200 reply changes nothing locally, so the activity stays dirty.
            Log.e(TAG, "XML DOES NOT CONTAIN " + " <errorCode>200</errorCode>" + xml);
        }
    }
}
