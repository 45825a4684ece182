/*
 * Shows a call list fragment under a "Select Call" toolbar and keeps an assignee filter in step
 * with another screen. onCreate copies the incoming expense extras into fields, forwards them with
 * a "FROMTAG" marker as the fragment's arguments, and sets a starting assignee on the
 * CallSearchDTO. A FieldEzBroadcastReceiver built with that DTO listens for the ComplaintWorkflow
 * action. It is registered in onCreate, unregistered in onPause and registered again in onResume,
 * and receiverRegistered records which of these states it is in. Picking an assignee from the menu
 * writes it into the DTO, and refresh then broadcasts it to the calendar screen.
 */
package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.FieldEzBroadcastReceiver;
import com.ralmevex.android.ui.fragments.CalendarFragment;
import com.ralmevex.android.ui.fragments.CallListFragment;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;
import com.ralmevex.android.util.MenuUtil;
import com.ralmevex.mobile.R;

/**
 * refresh and workflowChanged come from SearchChangeListener, and setOnActivityTouchListener comes
 * from RecyclerTouchListenerHelper.
 */
public class ExpenseEntityList extends AbstractActivity implements com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.RecyclerTouchListenerHelper, SearchChangeListener {
    /**
     * One static service instance is shared by every instance of this activity; it is used only to
     * choose the starting assignee.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    /**
     * This is the instance handed to the receiver when the receiver is built; setSearchDTO
     * replaces only this field.
     */
    CallSearchDTO searchDTO = new CallSearchDTO();
    LinearLayout fragmentContainer;
    com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener touchListener;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Holds -1 when the extras lack the complaint id key, and stays 0 when the intent has no
     * extras at all.
     */
    private int cId;
    private FieldEzBroadcastReceiver assigneeSelectReceiver = null;
    /**
     * True from a successful registerReceiver call until onPause, so onResume, which runs right
     * after onCreate, does not register the same receiver twice.
     */
    private boolean receiverRegistered = false;
    private String tagCallIds = new String();
    String entityName;
    String expName;
    String expDate;
    String selSpinner;
    String exDateForm;
    String lineItemFormat;
    String userExtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, every string field stays null and is forwarded to the fragment as null.
        if (extras != null) {
            cId = extras.getInt("com.fieldez.android.complaintId", -1);
            entityName = extras.getString("com.fieldez.callTagActivity.entityName");
            expName = extras.getString("com.fieldez.android.expenseName");
            expDate = extras.getString("com.fieldez.android.expenseDate");
            lineItemFormat = extras.getString("com.fieldez.android.eachFormat");
            tagCallIds = extras.getString("com.fieldez.android.tagCallId");
            exDateForm = extras.getString("com.fieldez.android.exDateForm");
            selSpinner = extras.getString("com.fieldez.android.selSpinner");
            userExtId = extras.getString("com.fieldez.android.userExtId");
        }
        setContentView(R.layout.main_activity_layout);
        CallListFragment fragment = new CallListFragment();
        Bundle bundles = new Bundle();
        // The extras are copied under the same keys, so the fragment reads them exactly as this
        // activity received them.
        bundles.putString("Tag", "FROMTAG");
        bundles.putInt("com.fieldez.android.complaintId", cId);
        bundles.putString("com.fieldez.callTagActivity.entityName", entityName);
        bundles.putString("com.fieldez.android.expenseName", expName);
        bundles.putString("com.fieldez.android.expenseDate", expDate);
        bundles.putString("com.fieldez.android.eachFormat", lineItemFormat);
        bundles.putString("com.fieldez.android.tagCallId", tagCallIds);
        bundles.putString("com.fieldez.android.exDateForm", exDateForm);
        bundles.putString("com.fieldez.android.selSpinner", selSpinner);
        bundles.putString("com.fieldez.android.userExtId", userExtId);
        fragment.setArguments(bundles);
        coordinatorLayout = ( CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        fragmentContainer = (LinearLayout) this.findViewById(R.id.fragmentContainer);
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        switch (0) {
            case 0:
                fragTransaction.add(R.id.fragmentContainer,
                        fragment, CallListFragment.class.getName());
                break;
        }
        addSupportToolbar(this, "Select Call", true, false);

        fragTransaction.commit();
        // The starting assignee is the external id of the first user returned by getAllUsers,
        // taken only when someone is logged in; an empty user list would throw here.
        if (userService.getLoggedInUser() != null) {
            searchDTO.setAssignee(userService.getAllUsers().get(0).getExternalId());
        }
        if (assigneeSelectReceiver == null) {
            assigneeSelectReceiver = new FieldEzBroadcastReceiver(searchDTO, this);
        }
        IntentFilter complaintChangeFilter = new IntentFilter(ComplaintWorkflow.class.getName());
        registerReceiver(assigneeSelectReceiver, complaintChangeFilter);
        // Set here so that the onResume that follows onCreate skips registration.
        receiverRegistered = true;
    }

    @Override
    public void refresh(String data) {
        if (!data.equals("com.fieldez.mobile.assignee")) {
            Intent intent1 = new Intent(CalendarFragment.class.getName());
            intent1.putExtra("com.fieldez.mobile.selectedUser", searchDTO.getAssignee());
            sendBroadcast(intent1);
        }


    }

    public CallSearchDTO getSearchDTO() {
        return searchDTO;
    }

    public void setSearchDTO(CallSearchDTO searchDTO) {
        this.searchDTO = searchDTO;
    }

    @Override
    public void workflowChanged(String data) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not currently registered; the catch lets
        // onPause finish, and the cleared flag makes the next onResume register again.
        if (assigneeSelectReceiver != null) {
            try {
                unregisterReceiver(assigneeSelectReceiver);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            receiverRegistered = false;
        }

    }

    @Override
    protected void onResume() {
        // The receiver is rebuilt only if it was never created, and it reuses the current
        // searchDTO.
        if (assigneeSelectReceiver == null) {
            assigneeSelectReceiver = new FieldEzBroadcastReceiver(searchDTO, this);
        }
        if (!receiverRegistered) {
            IntentFilter complaintChangeFilter = new IntentFilter(ComplaintWorkflow.class.getName());
            registerReceiver(assigneeSelectReceiver, complaintChangeFilter);
            receiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Home closes the screen, but the call still falls through to super.
        if (id == android.R.id.home) {
            finish();
        }
        if (id == R.id.menu_assignee_filter) {
            MenuUtil.handleAssigneeFilter(this, true, new MenuUtil.OnAssigneeSelectedListener() {
                @Override
                public void onAssigneeSelected(User selectedUser) {
                    // The chosen user's external id replaces the assignee, and refresh("")
                    // broadcasts it.
                    searchDTO.setAssignee(selectedUser.getExternalId());
                    refresh("");
                }
            });
        }
        return super.onOptionsItemSelected(menuItem);

    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public void setOnActivityTouchListener(com.nikhilpanju.recyclerviewenhanced.OnActivityTouchListener listener) {
        this.touchListener = listener;
    }

}
