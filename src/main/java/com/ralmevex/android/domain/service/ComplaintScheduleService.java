/*
 * Contract for complaint schedules: saving and updating return an int, and either a schedule or a
 * whole Complaint can be sent to the server. It looks schedules up by assignee or by complaint id
 * and turns complaint DTOs into scheduled DTOs for a given date. It also lists schedules that
 * clash with a proposed one and builds appointment notifications.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.model.ScheduleComplaintWrapper;

import java.util.Date;
import java.util.List;

public interface ComplaintScheduleService {

    int update(ComplaintSchedule complaintSchedule);

    int save(ComplaintSchedule complaintSchedule);

    void saveToServer(ComplaintSchedule complaintSchedule);

    List<ComplaintSchedule> getByAssignee(String assignee);

    List<ScheduledComplaintDTO> getComplaintScheduleDTO(List<ComplaintDTO> complaintList, Date date);

    ComplaintSchedule getByComplaintId(int complaintId);

    List<ScheduleComplaintWrapper> showConflictionschedules(ComplaintSchedule complaintSchedule, Complaint complaint);

    void saveToServer(Complaint complaint);

    List<Notification> getAppointmentNotification();
}
