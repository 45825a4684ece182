/*
 * Raises a reminder notification when the device is offline and local data still waits to be
 * synced. onReceive first checks connectivity through CommonUtil and does nothing more while a
 * connection exists. When offline, checkDirtyData queries the repositories one after another and
 * stops at the first that returns a non-empty list; only then does showNotification send a fixed
 * notification through NotificationUtil. The repositories are static singletons fetched once when
 * the class loads and shared by every broadcast.
 */
package com.ralmevex.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.NotificationUtil;

import java.util.List;

/**
 * If there is any dirty data in the local DB and no internet connectivity then a Notification will be displayed.
 * It is mainly to alert the user to turn on internet connectivity for syncing the data.
 */
public class DirtySyncTaskReceiver extends BroadcastReceiver {
    private static final String TAG = DirtySyncTaskReceiver.class.getSimpleName();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private static ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
    private static ComplaintActivityRepository complaintActivityRepository = ComplaintActivityRepository.getInstance();
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    private static ComplaintScheduleRepository scheduleRepository = ComplaintScheduleRepository.getInstance();
    private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
    private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();
    private static LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();
    private static CustomerRepository customerRepository = CustomerRepository.getInstance();
    private static AttachmentsRepository attachPicRepository = AttachmentsRepository.getInstance();
    /**
     * The same id and message are used for every notification this receiver sends.
     */
    private static int DIRTY_SYNC_NOTIF_ID = 8564;
    private static String NOTIF_MESSAGE = "Turn on internet and click here";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "DirtySyncTaskReceiver's OnReceive Called");
        Log.d(TAG, "Calling DirtySyncTaskReceiver Service");
        // Stays false when online, since the repository checks are skipped then.
        boolean dirtyData = false;
        if(!CommonUtil.checkInternetConnection()){
            dirtyData = checkDirtyData();
            // A single notification is sent per broadcast, however many repositories hold dirty
            // rows.
            if(dirtyData)
                showNotification();
        }
    }


    /**
     * Checks whether any locally stored entity still waits to be synced.
     */
    private boolean checkDirtyData() {
        // A null list counts the same as an empty one. Each check returns true as soon as its list
        // holds an entry, so later repositories are not queried.
        List<Complaint> dirtyComplaintList = complaintRepository.getDirty();
        if(dirtyComplaintList != null && dirtyComplaintList.size()>0) return true;
        List<ComplaintLineItem> dirtyLineItems = complaintLineItemRepository.getDirty();
        if(dirtyLineItems != null && dirtyLineItems.size()>0) return true;
        List<ComplaintSchedule> dirtySchedule = scheduleRepository.getDirty();
        if(dirtySchedule != null && dirtySchedule.size()>0) return true;
        // Workflows are checked twice: once with the dirty query and once for any whose
        // dependentListDownloaded property is false. A workflow with that property false therefore
        // raises the notification even when the dirty query returns nothing.
        List<ComplaintWorkflow> dirtyWorkflow = workflowRepository.getDirtyWorkflowsOrEls();
        if(dirtyWorkflow != null && dirtyWorkflow.size()>0) return true;
        dirtyWorkflow = workflowRepository.getEntityByProperty("dependentListDownloaded", false);
        if(dirtyWorkflow != null && dirtyWorkflow.size()>0) return true;
        List<ComplaintAttachment> dirtyAttachment = attachmentRepository.getDirty();
        if(dirtyAttachment != null && dirtyAttachment.size()>0) return true;
        List<Attachments> dirtyAttachPic = attachPicRepository.getDirty();
        if(dirtyAttachPic != null && dirtyAttachPic.size()>0) return true;
        List<PunchAttendance> dirtyAttendance = attendanceRepository.getDirty();
        if(dirtyAttendance != null && dirtyAttendance.size()>0) return true;
        List<ComplaintActivity> dirtyActivityList = complaintActivityRepository.getDirty();
        if (dirtyActivityList != null && dirtyActivityList.size() > 0) return true;
        List<LocationStore> locationList = locationStoreRepository.getDirty();
        if(locationList != null && locationList.size()>0) return true;
        // Customers are the last check, so their result decides the answer when every earlier list
        // was null or empty.
        List<Customer> customerList = customerRepository.getDirty();
        return (customerList != null && customerList.size()>0);
    }
    
    /**
     * Called only when the device is offline and dirty data was found.
     */
    private void showNotification(){
        Notification notif = new Notification(DIRTY_SYNC_NOTIF_ID, NotificationType.DIRTY_NOTIF, NOTIF_MESSAGE);
        NotificationUtil.sendNotification(notif);
    }
}
