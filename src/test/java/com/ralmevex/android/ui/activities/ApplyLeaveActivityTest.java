/*
 * Applies for leave through the leave form twice for one logged-in user stored before each test.
 * The first application must be stored as Pending under that user and open the leave list. The
 * second covers days inside the first range, so it must start no screen and store nothing.
 */
package com.ralmevex.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;

import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.LeaveRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** Applying for leave: it is stored for the user and the list opens; days already applied for are refused. */
@RunWith(RobolectricTestRunner.class)
public class ApplyLeaveActivityTest {

    /**
     * Kept after setup so the test can compare the stored leave's user id with the id that saving
     * gave this user.
     */
    private User user;

    @Before
    public void loggedInUser() {
        user = new User();
        user.setExternalId("eng.asha");
        user.setUserName("Asha Rao");
        user.setLoggedIn(true);
        // Saving gives the user an id, which the test reads later through getId.
        UserRepository.getInstance().saveOrUpdate(user);
    }

    private ApplyLeaveActivity apply(String from, String to) {
        // setup runs create, start and resume, so the form's views can be found and filled at
        // once.
        ApplyLeaveActivity screen = Robolectric.buildActivity(ApplyLeaveActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.fromLeaveDateEditText)).setText(from);
        ((EditText) screen.findViewById(R.id.toLeaveDateEditTextView)).setText(to);
        ((EditText) screen.findViewById(R.id.leaveReasonvalue)).setText("Family function");
        ((RadioButton) screen.findViewById(R.id.mCasualLeave)).performClick();
        // The save item is passed straight to onOptionsItemSelected instead of coming from the
        // screen's menu.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        return screen;
    }

    @Test
    public void aLeaveIsStoredAndTheListOpensButTheSameDaysAreRefusedAfterwards() {
        ApplyLeaveActivity first = apply("10-Mar-2025", "12-Mar-2025");

        List<Leave> leaves = LeaveRepository.getInstance().getAllLeaves();
        assertEquals(1, leaves.size());
        assertEquals("Pending", leaves.get(0).getLeaveStatus());
        // The leave keeps its user id as a string, so the numeric id is converted before
        // comparing.
        assertEquals(String.valueOf(user.getId()), leaves.get(0).getUsrId());
        assertEquals(LeaveListActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A one-day range inside the first three-day range; the null start and the unchanged count
        // of one show it was refused.
        ApplyLeaveActivity second = apply("11-Mar-2025", "11-Mar-2025");
        assertNull(shadowOf(second).getNextStartedActivity());
        assertEquals(1, LeaveRepository.getInstance().getAllLeaves().size());
    }
}
