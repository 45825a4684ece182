package com.ralmevex.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.AttendanceDTO;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.ui.activities.AttendanceDetailActivity;
import com.ralmevex.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The attendance tab: punching in and out for the day, and the day's record. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceFragmentTest {

    private FragmentActivity host(boolean imgMandatory) {
        User user = new User();
        user.setExternalId("tech1");
        user.setUserName("Tech One");
        user.setLoggedIn(true);
        user.setImgMandatory(imgMandatory);
        UserRepository.getInstance().saveOrUpdate(user);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AttendanceFragment()).commitNow();
        return activity;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void punchInThenOutIsTheDaysRecord() throws Exception {
        FragmentActivity activity = host(false);
        View punchIn = activity.findViewById(R.id.attendance_btn_punch_in);
        View punchOut = activity.findViewById(R.id.attendance_btn_punch_out);
        assertTrue(punchIn.isEnabled());
        assertFalse(punchOut.isEnabled());

        punchIn.performClick();
        confirm();
        PunchAttendance last = AttendanceRepository.getInstance().getLastPunchForTheDay();
        assertEquals("IN", last.getPunchType());
        assertTrue(last.isDirty());
        assertFalse(punchIn.isEnabled());
        assertTrue(punchOut.isEnabled());

        Thread.sleep(5);
        punchOut.performClick();
        confirm();
        assertEquals("OUT", AttendanceRepository.getInstance().getLastPunchForTheDay().getPunchType());
        assertTrue(punchIn.isEnabled());
        assertFalse(((TextView) activity.findViewById(R.id.attendance_punchout_time)).getText().toString().endsWith("--"));

        activity.findViewById(R.id.attendance_btn_details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttendanceDetailActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("HAS_PUNCHED", false));
        assertEquals("OUT", ((AttendanceDTO) details.getSerializableExtra("obj")).getPunchType());
    }

    @Test
    public void aRequiredPhotoHoldsThePunchBack() {
        FragmentActivity activity = host(true);
        activity.findViewById(R.id.attendance_btn_punch_in).performClick();
        Dialog punchInDialog = ShadowDialog.getLatestDialog();
        punchInDialog.findViewById(R.id.punchin_btn_submit).performClick();
        assertEquals("Please Capture Image!!", ShadowToast.getTextOfLatestToast());
        assertSame(punchInDialog, ShadowDialog.getLatestDialog());
        assertTrue(punchInDialog.isShowing());
        assertNull(AttendanceRepository.getInstance().getLastPunchForTheDay());
    }
}
