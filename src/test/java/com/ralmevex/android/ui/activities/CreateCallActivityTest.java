/*
 * Robolectric tests for creating a call on CreateCallActivity. form() logs a user in, builds a
 * workflow with two labelled call fields through CallFixtures, launches the activity and drains
 * the main looper; each test then presses submit. One test fills both fields and expects a single
 * stored call and a hand-off to ShowDetailsActivity. The other leaves the form empty and expects a
 * dialog, with nothing stored and no screen started.
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Creating a call from the form of the current workflow. */
@RunWith(RobolectricTestRunner.class)
public class CreateCallActivityTest {

    /**
     * The workflow and its labels must exist before the activity is built, because the form is
     * laid out during setup; the customer name label gets true and the problem label false.
     */
    private CreateCallActivity form() {
        CallFixtures.loggedIn();
        ComplaintWorkflow jobs = CallFixtures.jobs();
        CallFixtures.label(jobs, "Complaint.customerName", "Customer", true);
        CallFixtures.label(jobs, "Complaint.problemDescription", "Problem", false);
        CreateCallActivity activity = Robolectric.buildActivity(CreateCallActivity.class, new Intent()).setup().get();
        // Runs any work queued on the main looper during setup, so the tests see the form in its
        // settled state before they look up fields.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void savedCallStartsInTheFirstStatusAndOpensItsDetails() {
        CreateCallActivity activity = form();
        CallFixtures.field("Complaint.customerName").setText("Acme");
        CallFixtures.field("Complaint.problemDescription").setText("No power");

        // The repository is read right after the click without idling the looper, so the save has
        // to complete within the click handler.
        activity.findViewById(R.id.submitButton).performClick();

        List<Complaint> calls = ComplaintRepository.getInstance().getAll();
        assertEquals(1, calls.size());
        Complaint call = calls.get(0);
        assertEquals("Acme", call.getCustomerName());
        assertEquals("No power", call.getProblemDescription());
        // By the test name, "Open" is the first status of the workflow from CallFixtures.jobs(); a
        // new call starts there.
        assertEquals("Open", call.getStatus());
        assertTrue(call.isDirty());
        // The details screen gets the new call's external id as an extra, and the form then
        // finishes itself.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(call.getExternalId(), details.getStringExtra("com.fieldez.android.complaintExternalId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingMandatoryFieldStoresNothing() {
        CreateCallActivity activity = form();

        activity.findViewById(R.id.submitButton).performClick();

        // Submitting with the customer name empty must show a dialog instead of saving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ComplaintRepository.getInstance().getAll().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
