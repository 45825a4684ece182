/*
 * Robolectric tests for HomePageBrickActivity, the tile grid of the home screen. The workflow()
 * and call() helpers save active workflows grouped by an entity name and calls flagged as
 * actionable or closed; the first test checks the static per-group count, the second the tiles
 * built on a real launch. The second test also needs a logged-in user and a reset static config
 * flag, then reports the data sync as started and clicks tiles found by title through brick().
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ralmevex.android.BackendSession;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.services.DataSynchronizer;
import com.ralmevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The home screen: a tile per screen of the drawer, with the open call count of each workflow group. */
@RunWith(RobolectricTestRunner.class)
public class HomePageBrickActivityTest {

    /**
     * Saved before returning, since call() links calls to it through getId(); calls are grouped by
     * the entity name, so several workflows can share one.
     */
    private ComplaintWorkflow workflow(String name, String entityName) {
        ComplaintWorkflow workflow = new ComplaintWorkflow();
        workflow.setName(name);
        workflow.setEntityNames(entityName);
        workflow.setActive(true);
        workflow.setEntityLabelDownloaded(true);
        workflow.setAccountType("SERVICE");
        ComplaintWorkflowRepository.getInstance().saveOrUpdate(workflow);
        return workflow;
    }

    /**
     * Each flag pair picks which calls the count should include or skip.
     */
    private void call(ComplaintWorkflow workflow, boolean actionable, boolean closed) {
        Complaint complaint = new Complaint();
        complaint.setWorkflowId(workflow.getId());
        complaint.setActionable(actionable);
        complaint.setClosed(closed);
        ComplaintRepository.getInstance().saveOrUpdate(complaint);
    }

    @Test
    public void groupCountIsItsOpenCallsThatNeedAction() {
        // Worked count for "Jobs": the actionable open calls of service and install give 2; the
        // service call not actionable and the closed service call are skipped, and the visit call
        // falls in "Visits".
        ComplaintWorkflow service = workflow("Service", "Jobs");
        ComplaintWorkflow install = workflow("Install", "Jobs");
        ComplaintWorkflow visit = workflow("Visit", "Visits");
        call(service, true, false);
        call(install, true, false);
        call(service, false, false);
        call(service, true, true);
        call(visit, true, false);

        assertEquals(2, HomePageBrickActivity.getCallCountForWorkflowEntity("Jobs"));
        // A group with no workflows counts 0 and does not fail.
        assertEquals(0, HomePageBrickActivity.getCallCountForWorkflowEntity("Unknown"));
    }

    @Test
    public void tilesOpenTheDrawersScreensAndTheSyncStarts() {
        User user = new User();
        user.setExternalId("tech1");
        user.setUserName("Tech One");
        user.setLoggedIn(true);
        user.setPermission("contacts.view");
        UserRepository.getInstance().saveOrUpdate(user);
        // Stores the login of the same external id as the saved user, marked as logged in.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("tech1", "pw", "Tech One", "", "");
        call(workflow("Service", "Jobs"), true, false);
        // The flag is static and so outlives a single activity; resetting it lets the assert below
        // show that this launch set it.
        HomePageBrickActivity.isConfigSuccess = false;

        HomePageBrickActivity home = Robolectric.buildActivity(HomePageBrickActivity.class).setup().get();

        // Reports the DataSynchronizer as started; the config flag is checked right after it.
        BackendSession.started(DataSynchronizer.class);
        assertTrue(HomePageBrickActivity.isConfigSuccess);
        GridLayout bricks = (GridLayout) home.findViewById(R.id.homeBricks);
        View jobs = brick(bricks, "Jobs");
        // Only one call exists in "Jobs", actionable and open, so its tile shows "1".
        assertEquals("1", ((TextView) jobs.findViewById(R.id.brickCount)).getText().toString());
        brick(bricks, "Customer").performClick();
        assertEquals(ContactsListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        brick(bricks, "Messages").performClick();
        Intent messages = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), messages.getComponent().getClassName());
        // The Messages tile opens MainActivity on tab position 3, passed through the "TAB_POS"
        // extra.
        assertEquals(3, messages.getIntExtra("TAB_POS", -1));
    }

    /**
     * Scans the grid's children in order and returns the first whose title text matches; a missing
     * tile throws AssertionError so the test fails with the title.
     */
    private View brick(GridLayout bricks, String title) {
        for (int i = 0; i < bricks.getChildCount(); i++) {
            View brick = bricks.getChildAt(i);
            if (title.equals(((TextView) brick.findViewById(R.id.brickTitle)).getText().toString())) {
                return brick;
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
