/*
 * Robolectric test for adding a line item to an existing call on CreateLineItemActivity. It saves
 * a workflow with two line item labels and a call "C-1", passes the call's id and external id as
 * intent extras, and fills the type and quantity fields. Saving is a two-step action: the save
 * menu item opens a dialog, and the item is only stored after its positive button is pressed. The
 * test then checks the stored item against the call and the typed values.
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
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding a line item to a call. */
@RunWith(RobolectricTestRunner.class)
public class CreateLineItemActivityTest {

    @Test
    public void savedLineItemBelongsToTheCallAndAwaitsUpload() {
        CallFixtures.loggedIn();
        ComplaintWorkflow jobs = CallFixtures.jobs();
        CallFixtures.label(jobs, "ComplaintLineItem.type", "Type", true);
        CallFixtures.label(jobs, "ComplaintLineItem.quantity", "Quantity", false);
        Complaint call = CallFixtures.call(jobs, "C-1", "Open");
        Intent intent = new Intent();
        // The activity learns its parent call only from these two extras; the stored item's
        // complaint id is checked against this id below.
        intent.putExtra("com.fieldez.android.complaintId", call.getId());
        intent.putExtra("com.fieldez.android.complaintExternalId", "C-1");
        CreateLineItemActivity activity = Robolectric.buildActivity(CreateLineItemActivity.class, intent).setup().get();
        CallFixtures.field("ComplaintLineItem.type").setText("Spare");
        CallFixtures.field("ComplaintLineItem.quantity").setText("3");

        // onOptionsItemSelected is called directly with a fake menu item carrying the save id, so
        // no action bar menu has to be inflated.
        RoboMenuItem save = new RoboMenuItem(R.id.menu_save);
        save.setTitle("Save");
        activity.onOptionsItemSelected(save);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work queued by the dialog's positive click runs before the
        // repository is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ComplaintLineItem> items = ComplaintLineItemRepository.getInstance().getAll();
        assertEquals(1, items.size());
        assertEquals(call.getId(), items.get(0).getComplaintId());
        assertEquals("Spare", items.get(0).getType());
        // The quantity is kept as the typed text "3", not as a number.
        assertEquals("3", items.get(0).getQuantity());
        assertTrue(items.get(0).isDirty());
        assertTrue(activity.isFinishing());
    }
}
