/*
 * Singleton that stores complaint activities locally and posts them to the server. saveToServer
 * saves the activity and binds its captured location and the attachments waiting on
 * AttachmentListActivity to it. It then updates the parent Complaint's status, actionable and
 * closed flags and links attachments that have no complaint row id. It posts only when online,
 * when the custom validator does not block it and when the repository reports the previous status
 * as posted. saveResidueToServer sends an already stored activity, saveLocally updates storage
 * with no network call, and the remaining methods read through the repositories.
 */
package com.ralmevex.android.domain.service.impl;

import android.text.TextUtils;

import com.ralmevex.android.domain.handler.SaveActivityHandler;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.ui.activities.AttachmentListActivity;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ComplaintActivityServiceImpl implements ComplaintActivityService {

    private static final String TAG = ComplaintActivityServiceImpl.class.getSimpleName();
    /**
     * These are static fields, but the private constructor is the only code that assigns them, so
     * they stay null until getInstance has run once.
     */
    private static ComplaintActivityRepository activityRepo = null;
    private static ComplaintRepository complaintRepository = null;
    private static ComplaintAttachmentService attachmentService = null;
    private static ComplaintWorkflowRepository workflowRepository = null;
    private static LocationStoreRepository locationStoreRepository = null;
    private static ComplaintAttachmentRepository complaintAttachmentRepository = null;
    private static ComplaintActivityRepository complaintActivityRepository = null;
    private static UserService userService = null;
    private static ComplaintActivityServiceImpl instance = null; // Singleton
    private ComplaintStatusRepository complaintStatusRepository = null;

    private ComplaintActivityServiceImpl() {
        activityRepo = ComplaintActivityRepository.getInstance();
        complaintRepository = ComplaintRepository.getInstance();
        complaintStatusRepository = ComplaintStatusRepository.getInstance();
        attachmentService = ComplaintAttachmentServiceImpl.getInstance();
        workflowRepository = ComplaintWorkflowRepository.getInstance();
        locationStoreRepository = LocationStoreRepository.getInstance();
        complaintAttachmentRepository = ComplaintAttachmentRepository.getInstance();
        complaintActivityRepository = ComplaintActivityRepository.getInstance();
        userService = UserServiceImpl.getInstance();
    }

    public static ComplaintActivityServiceImpl getInstance() {
        if (instance == null) {
            instance = new ComplaintActivityServiceImpl();
        }
        return instance;
    }

    @Override
    public int save(ComplaintActivity activity) {
        Log.d(TAG, "--created--" + activity.getId());
        return activityRepo.persist(activity);
    }

    @Override
    public int update(ComplaintActivity activity) {
        Log.d(TAG, "--updated--" + activity.getId());
        return activityRepo.update(activity);
    }

    @Override
    public List<ComplaintActivity> getByComplaintId(int complaintId) {
        // Matches activities on the complaintId property only; the two-argument overload also
        // filters by mode through getActivity.
        return activityRepo.getEntityByProperty("complaintId", complaintId);
    }

    @Override
    public List<ComplaintActivity> getByComplaintId(int complaintId, String complaintMode) {
        List<ComplaintActivity> complaintActivities = activityRepo.getActivity(complaintId, complaintMode);
        return complaintActivities;
    }

    @Override
    public void saveToServer(ComplaintActivity activity, String mode) {
        // Saving first gives a new activity its local id, which the location tag, the attachment
        // links and the later previous-status check all rely on.
        activityRepo.saveOrUpdate(activity);
        Log.d(TAG, "Entered Saving status");
        //Call Status Locations
        if (activity.getId() > 0) {
            // If closed, there should be a location captured available in ComplaintActivity.locationStore
            // Adding the ActivityId to the location stored so that it can be captured
            final LocationStore locationStore = activity.getLocationStore();
            // Tagging the location with the activity id lets it be found later by its activityId
            // property, which is the lookup getLocationStoreByActivityId performs.
            if (locationStore != null) {
                locationStore.setActivityId(activity.getId());
                locationStoreRepository.saveOrUpdate(locationStore);
            }

            //Store the images to the ComplaintAttachment Table
            if (AttachmentListActivity.attachments.size() > 0) {
                // The list is static on the attachment screen; each entry is tied to this
                // activity, marked dirty with callSaved 1 and saved.
                for (ComplaintAttachment complaintAttachment : AttachmentListActivity.attachments) {
                    complaintAttachment.setActivityId(activity.getId());
                    complaintAttachment.setDirty(true);
                    complaintAttachment.setCallSaved(1);
                    attachmentService.save(complaintAttachment);
                }
                // Clearing the list keeps the same images from being attached again to the next
                // activity saved.
                AttachmentListActivity.attachments.clear();
            }
        }
        Complaint complaint = complaintRepository.getById(activity.getComplaintId());
        String url = null;
        // actionable is true when the workflow still has a next action after the new status.
        complaint.setActionable(workflowRepository.hasNextAction(activity.getStatus(), complaint.getWorkflowId()));
        complaint.setComplaintStatusId(activity.getStatusId());
        complaint.setStatus(activity.getStatus());
        // Remarks are copied onto the complaint only for the Expense Management workflow, compared
        // ignoring case.
        if (complaint.getWorkflowName().equalsIgnoreCase("Expense Management")) {
            complaint.setRemarks(activity.getRemarks());
        }
        // closed comes from the status table, so the complaint is marked closed only when the new
        // status id is flagged as closed there.
        complaint.setClosed(complaintStatusRepository.isClosedStatus(activity.getStatusId()));

        // Retry the local update, waiting a second after each failed attempt
        int complaintId = 0;
        // Because the loop also stops once lFrequency passes 10, a complaint that never updates
        // costs at most 11 attempts, and the thread sleeps for about 11 seconds in total.
        int lFrequency = 0;
        do {
            // In EDIT mode the id is forced to 1, so the loop runs once and this method does not
            // write the complaint changes made above.
            if (mode != null && mode.equals("EDIT")) {
                complaintId = 1;
            } else {
                complaintId = complaintRepository.update(complaint);
            }
            if (complaintId == 0) {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (Exception e) {
                    Log.e("Exception : ", "Interrupted Exception :  " + e);
                }
            }
            lFrequency++;
        } while (complaintId == 0 && lFrequency <= 10);

        // EDIT selects the edit-status URL; any other mode, including null, selects the
        // post-status URL.
        if (mode != null && mode.equals("EDIT")) {
            url = Constants.getUrlToEditCallStatus();
        } else {
            url = Constants.getUrlToPostCallStatus();
        }


        // Attachments stored without a complaint row id are adopted by this complaint and
        // activity; they start not dirty, and those with a positive entity id are marked dirty and
        // given the complaint id.
        List<ComplaintAttachment> listAttachmentHavingEmptyrowID = complaintAttachmentRepository.getEmptyComplaintRowId();
        if (!listAttachmentHavingEmptyrowID.isEmpty() || listAttachmentHavingEmptyrowID != null) {
            for (ComplaintAttachment emptyRowAttachment : listAttachmentHavingEmptyrowID) {
                System.out.print("emptyRowAttachment" + emptyRowAttachment);
                emptyRowAttachment.setComplaintRowId(complaint.getId());
                emptyRowAttachment.setActivityId(activity.getId());
                emptyRowAttachment.setActivityUnSyncId(0);
                emptyRowAttachment.setDirty(false);
                if (emptyRowAttachment.getEntityId() > 0) {
                    emptyRowAttachment.setDirty(true);
                    emptyRowAttachment.setComplaintId(activity.getComplaintId());
                }
                complaintAttachmentRepository.saveOrUpdate(emptyRowAttachment);
            }
        }

        // Posting needs, in order, a connection, no blocking result from the custom validator and
        // an already posted previous status; if any check fails, the activity stays only in local
        // storage.
        if (CommonUtil.checkInternetConnection()) {
            if (!checkCrossDependency(activity)) {
                if (activityRepo.isPreviousStatusPosted(complaint.getId(), activity.getId())) {
                    // The complaint's external and server ids are copied onto the activity so the
                    // request identifies its complaint; SaveActivityHandler handles the reply.
                    activity.setComplaintExternalId(complaint.getExternalId());
                    activity.setComplaintCallId(complaint.getServerId());
                    HandlerContext context = new HandlerContext(new SaveActivityHandler(), activity, url, Constants.HttpType.POST);
                    HttpConnector connector = new HttpConnector();
                    connector.postData(context);
                }
            }
        }

        Log.d(TAG, "End Saving status");
    }

    @Override
    public void saveResidueToServer(ComplaintActivity activity) {
        // Updating the call status details
        Complaint complaint = complaintRepository.getById(activity.getComplaintId());
        if (CommonUtil.checkInternetConnection()) {

            // A positive server id means the activity already exists on the server, so it goes
            // straight to the edit URL without the validator or previous-status checks.
            if (activity.getServerId() > 0) {
                activity.setComplaintExternalId(complaint.getExternalId());
                activity.setComplaintCallId(complaint.getServerId());
                HandlerContext context = new HandlerContext(new SaveActivityHandler(), activity, Constants.getUrlToEditCallStatus(), Constants.HttpType.POST);
                HttpConnector connector = new HttpConnector();
                connector.postData(context);
                Log.d(TAG, "Coming...");
            } else {
                if (!checkCrossDependency(activity)) {
                    // This log line calls isPreviousStatusPosted itself, so the repository is
                    // queried twice on this path.
                    Log.d(TAG, "Coming--" + complaint.getId() + "---" + activity.getId() + "---" + activityRepo.isPreviousStatusPosted(complaint.getId(), activity.getId()));
                    if (activityRepo.isPreviousStatusPosted(complaint.getId(), activity.getId())) {
                        activity.setComplaintExternalId(complaint.getExternalId());
                        activity.setComplaintCallId(complaint.getServerId());
                        Log.d(TAG, "Coming");
                        HandlerContext context = new HandlerContext(new SaveActivityHandler(), activity, Constants.getUrlToPostCallStatus(), Constants.HttpType.POST);
                        HttpConnector connector = new HttpConnector();
                        connector.postData(context);
                    }
                }
            }
        }
    }

    @Override
    public void saveLocally(ComplaintActivity activity) {
        // Performs the same status update as saveToServer, but without the actionable and remarks
        // fields, the retry loop, attachment linking or any network call.
        activityRepo.saveOrUpdate(activity);
        Complaint complaint = complaintRepository.getById(activity.getComplaintId());
        complaint.setComplaintStatusId(activity.getStatusId());
        complaint.setStatus(activity.getStatus());
        complaint.setClosed(complaintStatusRepository.isClosedStatus(activity.getStatusId()));
        complaintRepository.update(complaint);
    }

    @Override
    public ComplaintActivity getById(int id) {
        return activityRepo.getById(id);
    }

    // Runs the validator class named in resources, if any, against the activity
    private boolean checkCrossDependency(ComplaintActivity activity) {
        // An empty class name in the CustomActivityValidator resource returns false. Otherwise the
        // class is loaded with its no-argument constructor, and any exception is logged and also
        // returns false, so a validator that cannot load never blocks posting; a true result makes
        // callers skip the post.
        String clazz = ApplicationContext.getContext().getString(R.string.CustomActivityValidator);

        if (!TextUtils.isEmpty(clazz)) {
            try {
                CustomValidator customValidator = (CustomValidator) Class.forName(clazz).newInstance();
                return customValidator.checkLineItemDependency(activity);
            } catch (InstantiationException e) {
                Log.e(TAG, "Exception", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Exception", e);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Exception", e);
            } catch (Exception e) {
                Log.e(TAG, "Exception", e);
            }
        }
        return false;
    }

    // Checking whether in the meantime, a callstatus has been posted
    private boolean checkIfPosting(ComplaintActivity activity) {
        // Re-reads the stored activity by id, so the flag reflects storage rather than the passed
        // object.
        ComplaintActivity complaintActivity = activityRepo.getById(activity.getId());
        return complaintActivity.isPosting();
    }

    private LocationStore getLocationStoreByActivityId(int activityId) {
        // Non-positive ids return null without a query.
        if (activityId > 0) {
            return locationStoreRepository.getSingleEntityByProperty("activityId", activityId);
        }
        return null;
    }

    @Override
    public boolean getActivityForDay(Date c) {
        // Truncates to midnight in the default time zone, e.g. 09:10:00.500 becomes 00:00:00.000
        // the same day, so any activity on that day matches.
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date date = cal.getTime();
        return activityRepo.getActivityForDate(date);
    }

    @Override
    public boolean isComplaintActivityDirty(int complaintId) {
        return complaintActivityRepository.isComplaintActivityDirty(complaintId);
    }

}
