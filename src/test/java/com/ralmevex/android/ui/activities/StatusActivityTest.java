/*
 * Checks that confirming a status action saves it on the call and logs it as an activity, then
 * reopens the status list. The intent carries the action name ("Start") and the status it leads to
 * ("In Progress"). Pressing Save and then the dialog's positive button must change the stored
 * call's status. It must also add exactly one dirty ComplaintActivity tied to the call, and start
 * StatusListActivity with the new current status. The same activity is then reopened in EDIT mode:
 * declining once and confirming once must leave a single record with its action unchanged.
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Updating a call's status with the action picked on the status list. */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    @Test
    public void confirmedActionMovesTheCallOnAndRecordsTheActivity() {
        CallFixtures.loggedIn();
        Complaint call = CallFixtures.call(CallFixtures.jobs(), "C-1", "Open");
        Intent intent = new Intent();
        intent.putExtra("com.fieldez.android.complaintId", call.getId());
        intent.putExtra("com.fieldez.android.complaintExternalId", "C-1");
        // The action that is recorded on the activity, as opposed to the status it leads to on the
        // next line.
        intent.putExtra("com.fieldez.android.complaintNextStatus", "Start");
        intent.putExtra("com.fieldez.android.complaintStatus", "In Progress");
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class, intent).setup().get();

        // Save only opens a confirmation dialog; nothing is stored until a button is pressed.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the click, so the repository reads below see
        // its result.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("In Progress", ComplaintRepository.getInstance().getByExternalId("C-1").getStatus());
        List<ComplaintActivity> activities = ComplaintActivityRepository.getInstance().getAll();
        assertEquals(1, activities.size());
        assertEquals("Start", activities.get(0).getAction());
        assertEquals(call.getId(), activities.get(0).getComplaintId());
        // The new activity is still flagged dirty, the same flag the sync tests check for changes
        // not yet sent.
        assertTrue(activities.get(0).isDirty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatusListActivity.class.getName(), next.getComponent().getClassName());
        // The status list is reopened with the status the call just moved to, not the one it had.
        assertEquals("In Progress", next.getStringExtra("com.fieldez.android.complaintCurrentStatus"));

        // the History tab's edit of that activity, declined once and then confirmed, changes it in place
        Intent edit = new Intent();
        edit.putExtra("com.fieldez.android.complaintId", call.getId());
        edit.putExtra("com.fieldez.android.complaintExternalId", "C-1");
        edit.putExtra("com.fieldez.android.complaintCurrentStatus", "In Progress");
        edit.putExtra("com.fieldez.android.mode", "EDIT");
        // The id of the activity recorded above, so the edit targets that record.
        edit.putExtra("com.fieldez.android.activityId", activities.get(0).getId());
        StatusActivity editing = Robolectric.buildActivity(StatusActivity.class, edit).setup().get();
        editing.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After declining, the screen stays usable, so the same Save is tried a second time.
        shadowOf(Looper.getMainLooper()).idle();
        editing.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activities = ComplaintActivityRepository.getInstance().getAll();
        // The count stays 1: confirming an edit updates the record rather than adding a second
        // one.
        assertEquals(1, activities.size());
        assertEquals("Start", activities.get(0).getAction());
    }
}
