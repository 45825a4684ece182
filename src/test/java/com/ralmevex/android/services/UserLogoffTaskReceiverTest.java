/*
 * Stores a logged-in user with sync and timeout settings, creates the synchronizer service, and
 * takes the intent aimed at the logoff receiver from the scheduled alarms. That intent goes
 * straight to a new receiver, and the next started activity must be the session-expired screen.
 */
package com.ralmevex.android.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.ui.activities.SessionExpiredActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The automatic logoff: when the login time runs out the password prompt comes up. */
@RunWith(RobolectricTestRunner.class)
public class UserLogoffTaskReceiverTest {

    @Test
    public void logoffAlarmOpensTheSessionExpiredScreen() {
        Application app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setExternalId("tech1");
        user.setLoggedIn(true);
        user.setCallSyncTime("15");
        user.setLoginTimeOut("8");
        UserRepository.getInstance().saveOrUpdate(user);

        // Only create() runs, so the logoff alarm has to be scheduled during service creation for
        // the loop below to find it.
        Robolectric.buildService(DataSynchronizer.class).create();

        Intent logoff = null;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // If several alarms target the receiver, the last one found wins; if none does, logoff
        // stays null.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (UserLogoffTaskReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                logoff = intent;
            }
        }
        // The alarm is never fired; handing its saved intent over directly means the test does not
        // wait for the timeout to pass.
        new UserLogoffTaskReceiver().onReceive(app, logoff);

        assertEquals(SessionExpiredActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
