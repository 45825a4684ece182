/*
 * Checks that the call details menu's view-child-calls item opens the child workflow's call list.
 * The test saves a "Tasks" workflow, then links the jobs workflow to it through a child workflow
 * id and a trigger status id. It stores a call sitting in that trigger status and opens the
 * details screen for it. It then expects MainActivity to be started for the parent call, with
 * LabelUtil switched to the child's entity name.
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call details screen and the screens its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class ShowDetailsActivityTest {

    @Test
    public void viewChildCallsOpensTheCallListOfTheChildWorkflow() {
        CallFixtures.loggedIn();
        ComplaintWorkflow tasks = new ComplaintWorkflow();
        tasks.setName("Task");
        tasks.setEntityNames("Tasks");
        ComplaintWorkflowRepository.getInstance().saveOrUpdate(tasks);
        // The parent workflow; the test expects "Jobs" as its name in the started intent.
        ComplaintWorkflow jobs = CallFixtures.jobs();
        ComplaintStatus open = CallFixtures.status(jobs, "Reopen", "Reopened", 4, "Close");
        // The link is stored as the child workflow's id turned into a string, so tasks must be
        // saved first for getId() to hold a value.
        jobs.setChildWorkflow(String.valueOf(tasks.getId()));
        // Only a call whose status id equals this trigger status takes part in the child-workflow
        // link that this test exercises.
        jobs.setChildTriggerStatus(String.valueOf(open.getId()));
        ComplaintWorkflowRepository.getInstance().saveOrUpdate(jobs);
        Complaint call = CallFixtures.call(jobs, "C-1", "Reopened");
        call.setComplaintStatusId(open.getId());
        ComplaintRepository.getInstance().saveOrUpdate(call);
        // Making jobs the current workflow before the screen opens lets the final assertion show a
        // switch to the child's label.
        LabelUtil.setWorkflow(jobs);
        Intent intent = new Intent();
        intent.putExtra("com.fieldez.android.complaintId", call.getId());
        intent.putExtra("com.fieldez.android.complaintExternalId", "C-1");
        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.viewCall);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
        // The parent is identified by its external id, not by the local row id.
        assertEquals("C-1", list.getStringExtra("com.fieldez.android.parentId"));
        assertEquals("Jobs", list.getStringExtra("com.fieldez.android.parentName"));
        // The click must also change the global label to the child's entity name, so the list
        // shows "Tasks" wording.
        assertEquals("Tasks", LabelUtil.getWorkflowEntityName());
    }
}
