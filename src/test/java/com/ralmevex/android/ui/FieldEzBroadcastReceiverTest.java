/*
 * Registers one FieldEzBroadcastReceiver for two actions named after the CalendarFragment and
 * ComplaintWorkflow classes, then sends one broadcast of each. It checks that the selected-user
 * extra becomes the CallSearchDTO's assignee and that the listener saw a refresh and then a
 * workflow change, in that order.
 */
package com.ralmevex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.ui.fragments.CalendarFragment;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The assignee and workflow broadcasts that keep the call list, calendar and expenses in step. */
@RunWith(RobolectricTestRunner.class)
public class FieldEzBroadcastReceiverTest {

    @Test
    public void assigneeBroadcastFiltersTheListAndWorkflowBroadcastIsHandedOn() {
        final List<String> calls = new ArrayList<>();
        // Each callback is recorded as text in calls, so a single string comparison checks which
        // callbacks ran, what they were given and their order.
        SearchChangeListener listener = new SearchChangeListener() {
            public void refresh(String value) {
                calls.add("refresh " + value);
            }

            public void workflowChanged(String workflowId) {
                calls.add("workflow " + workflowId);
            }
        };
        CallSearchDTO searchDTO = new CallSearchDTO();
        Application app = RuntimeEnvironment.getApplication();
        // Both actions must be in the filter, or the matching broadcast below would not be
        // delivered to the receiver.
        IntentFilter filter = new IntentFilter(CalendarFragment.class.getName());
        filter.addAction(ComplaintWorkflow.class.getName());
        app.registerReceiver(new FieldEzBroadcastReceiver(searchDTO, listener), filter);

        app.sendBroadcast(new Intent(CalendarFragment.class.getName()).putExtra("com.fieldez.mobile.selectedUser", "tech2"));
        app.sendBroadcast(new Intent(ComplaintWorkflow.class.getName()).putExtra("com.fieldez.mobile.workflowName", "Service"));
        // Robolectric queues broadcasts on the main looper, so the receiver sees nothing until the
        // looper is idled; the two intents then arrive in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("tech2", searchDTO.getAssignee());
        // The refresh is passed the assignee key rather than the user value, while the workflow
        // call is passed the name exactly as sent.
        assertEquals("[refresh com.fieldez.mobile.assignee, workflow Service]", calls.toString());
    }
}
