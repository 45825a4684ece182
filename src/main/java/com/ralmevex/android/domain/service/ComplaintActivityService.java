/*
 * Contract for complaint activities. It lists them per complaint, optionally filtered by action
 * taken, and saves them locally or to the server with a token. It also updates them and checks
 * dirty state or whether any activity exists for a date; save and update return an int.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.ComplaintActivity;

import java.util.Date;
import java.util.List;

public interface ComplaintActivityService {

    List<ComplaintActivity> getByComplaintId(int complaintId);

    int save(ComplaintActivity complaintActivity);

    void saveLocally(ComplaintActivity complaintActivity);

    void saveToServer(ComplaintActivity complaintActivity, String token);

    int update(ComplaintActivity complaintActivity);

    void saveResidueToServer(ComplaintActivity complaintActivityModel);

    boolean isComplaintActivityDirty(int id);

    boolean getActivityForDay(Date date);

    List<ComplaintActivity> getByComplaintId(int complaintId,String actionTaken);

    ComplaintActivity getById(int id);
}
