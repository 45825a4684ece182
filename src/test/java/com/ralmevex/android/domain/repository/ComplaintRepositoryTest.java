/*
 * Checks ComplaintRepository's queries on the device database. save() stores a Complaint with the
 * given flags through saveOrUpdate, and externalIds() turns results into their external ids in
 * result order so lists can be compared. The tests cover the call list search, which calls may be
 * removed, and an activity count that reads a call together with its schedule and activity.
 */
package com.ralmevex.android.domain.repository;

import static org.junit.Assert.assertEquals;

import com.ralmevex.android.domain.customrepository.icici.ICICICustomRepository;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The call list's search over calls saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintRepositoryTest {

    private final ComplaintRepository repository = ComplaintRepository.getInstance();

    private void save(String externalId, String customerName, boolean actionable, boolean closed, boolean deleted,
            boolean dirty) {
        Complaint complaint = new Complaint();
        complaint.setExternalId(externalId);
        complaint.setCustomerName(customerName);
        complaint.setActionable(actionable);
        complaint.setClosed(closed);
        complaint.setDeleted(deleted);
        complaint.setDirty(dirty);
        repository.saveOrUpdate(complaint);
    }

    private List<String> externalIds(List<ComplaintDTO> calls) {
        List<String> ids = new ArrayList<String>();
        for (ComplaintDTO call : calls) {
            ids.add(call.getExternalId());
        }
        return ids;
    }

    @Test
    public void callListFindsTheOpenActionableCallsThatMatch() {
        // Only C-1 and C-2 are actionable, open and not deleted: C-3 is not actionable, C-4 is
        // closed and C-5 is deleted.
        save("C-1", "Mary O'Brien", true, false, false, false);
        save("C-2", "Mary Smith", true, false, false, false);
        save("C-3", "Mary O'Brien", false, false, false, false);
        save("C-4", "Mary O'Brien", true, true, false, false);
        save("C-5", "Mary O'Brien", true, false, true, false);

        CallSearchDTO search = new CallSearchDTO();
        search.setActionableCall(true);
        search.setClosed(false);
        // The expected order puts the later-saved C-2 first, so the order of results is checked
        // too, not just which calls come back.
        assertEquals(Arrays.asList("C-2", "C-1"), externalIds(repository.searchCall(search, false, false)));

        // The search dialog hands the name over with its quote doubled.
        search.setCustomerName("O''Brien");
        // The name filter must match the stored single quote: among the open actionable calls,
        // only C-1 belongs to Mary O'Brien.
        assertEquals(Arrays.asList("C-1"), externalIds(repository.searchCall(search, false, false)));
    }

    @Test
    public void onlySyncedClosedOrDeletedCallsMayBeRemoved() {
        save("OPEN", "A", true, false, false, false);
        save("CLOSED", "B", true, true, false, false);
        save("DELETED", "C", true, false, true, false);
        // A dirty call has changes not yet synced, so the closed but dirty call must stay, and so
        // must the open one.
        save("CLOSED-UNSENT", "D", true, true, false, true);

        List<String> removable = new ArrayList<String>();
        // The query gives database ids, which are looked up so the results can be compared by
        // external id.
        for (Integer id : repository.getDeletedOrClosedCalls()) {
            removable.add(repository.getById(id).getExternalId());
        }
        assertEquals(Arrays.asList("CLOSED", "DELETED"), removable);
    }

    @Test
    public void activityCountByStatusAndAssigneeReadsTheCallsActivitiesAndSchedules() {
        ComplaintWorkflow workflow = new ComplaintWorkflow();
        workflow.setName("Service");
        // Saving fills in the workflow's id, which the call then refers to; the call's id is in
        // turn needed by the schedule and the activity.
        ComplaintWorkflowRepository.getInstance().saveOrUpdate(workflow);
        Complaint call = new Complaint();
        call.setExternalId("C-1");
        call.setWorkflowId(workflow.getId());
        repository.saveOrUpdate(call);
        ComplaintSchedule schedule = new ComplaintSchedule();
        schedule.setComplaintId(call.getId());
        schedule.setAssigneeExternalId("eng.asha");
        ComplaintScheduleRepository.getInstance().saveOrUpdate(schedule);
        ComplaintActivity activity = new ComplaintActivity();
        activity.setComplaintId(call.getId());
        activity.setStatus("Open");
        ComplaintActivityRepository.getInstance().saveOrUpdate(activity);

        CallSearchDTO search = new CallSearchDTO();
        search.setStatus("Open");
        search.setAssignee("eng.asha");
        // The count needs the call's schedule assignee and its activity status to match the
        // search, and one call does.
        assertEquals(1, ICICICustomRepository.getInstance().getActivity(search));
    }
}
