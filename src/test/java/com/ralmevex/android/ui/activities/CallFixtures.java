/*
 * Seeds the local store for the screen tests: a logged-in technician with a matching login
 * session, a three-status "Jobs" workflow set as LabelUtil's current one, its labels and its
 * calls. loggedIn comes first. jobs must come before status, label and call, since those read the
 * id of a workflow that has already been saved. fetchingCalls lets a test wait out the open-calls
 * handler's thread. field finds the text box of a form that LabelUtil built.
 */
package com.ralmevex.android.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.OpenComplaintHandler;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.util.LabelUtil;

import org.robolectric.RuntimeEnvironment;

/**
 * A logged-in technician and the "Jobs" workflow as config download leaves them. The workflow
 * cache outlives each test's database, so it is emptied first.
 */
class CallFixtures {

    static void loggedIn() {
        ComplaintWorkflowRepository.getInstance().getWeakHash().clear();
        User user = new User();
        user.setExternalId("tech1");
        user.setUserName("Tech One");
        user.setOrgId("1");
        user.setLoggedIn(true);
        // The user is stored with the logged-in flag and a login session is opened under the same
        // external id and name, so the repository and the session agree on who is logged in.
        UserRepository.getInstance().saveOrUpdate(user);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("tech1", "pw", "Tech One", "", "");
    }

    /**
     * Whether a reply of open calls is still being stored: its handler stores the calls two seconds apart, then asks
     * for the workflows it doesn't know, on a thread that would otherwise run on into the next test.
     */
    static boolean fetchingCalls() {
        // Checks every live thread's stack at this moment and returns true if any frame is in the
        // open-calls handler's class, even a thread that is only waiting inside it.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(OpenComplaintHandler.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Open (first) -Start-> In Progress -Close-> Closed, chosen as the current workflow. */
    static ComplaintWorkflow jobs() {
        ComplaintWorkflow workflow = new ComplaintWorkflow();
        workflow.setName("Service");
        workflow.setEntityNames("Jobs");
        workflow.setActive(true);
        workflow.setEntityLabelDownloaded(true);
        workflow.setAccountType("SERVICE");
        // Saved before the statuses so that getId gives them a workflow id to point at.
        ComplaintWorkflowRepository.getInstance().saveOrUpdate(workflow);
        // Each status is named by the action that reaches it, and its next action names the step
        // after it; Closed has no next action.
        status(workflow, "Create", "Open", 1, "Start");
        status(workflow, "Start", "In Progress", 2, "Close");
        status(workflow, "Close", "Closed", 3, null);
        // Stays in LabelUtil after this returns, so screens built later read this workflow.
        LabelUtil.setWorkflowEntityName("Jobs");
        LabelUtil.setWorkflow(workflow);
        return workflow;
    }

    /**
     * Stores one status of the workflow and returns it with the id that saving gave it.
     */
    static ComplaintStatus status(ComplaintWorkflow workflow, String action, String name, int order, String next) {
        ComplaintStatus status = new ComplaintStatus();
        status.setWorkflowId(workflow.getId());
        status.setAction(action);
        status.setStatus(name);
        status.setStatusOrder(order);
        status.setNextActions(next);
        ComplaintStatusRepository.getInstance().saveOrUpdate(status);
        return status;
    }

    /**
     * Stores a text label for the attribute that is shown on the form and is mandatory only when
     * asked.
     */
    static void label(ComplaintWorkflow workflow, String attribute, String display, boolean mandatory) {
        EntityLabel label = new EntityLabel();
        label.setWorkflowId(workflow.getId());
        label.setAttributeName(attribute);
        label.setDisplayLabel(display);
        label.setDataType("Text");
        label.setMandatory(mandatory);
        label.setDisplayUi(true);
        EntityLabelRepository.getInstance().saveOrUpdate(label);
    }

    /**
     * Stores a call under the workflow's id and name with the given external id and status.
     */
    static Complaint call(ComplaintWorkflow workflow, String externalId, String status) {
        Complaint complaint = new Complaint();
        complaint.setExternalId(externalId);
        complaint.setWorkflowId(workflow.getId());
        complaint.setWorkflowName(workflow.getName());
        complaint.setStatus(status);
        complaint.setCustomerName("Acme");
        ComplaintRepository.getInstance().saveOrUpdate(complaint);
        return complaint;
    }

    /** The text box of a form field that LabelUtil built for the attribute. */
    static EditText field(String attribute) {
        // Returns null when LabelUtil has no view for the attribute or when no EditText lies under
        // its view.
        return edit(LabelUtil.childMap.get(attribute));
    }

    /**
     * Depth first: the view itself, then each child in order, returning the first EditText found,
     * or null when there is none.
     */
    private static EditText edit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = edit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }
}
