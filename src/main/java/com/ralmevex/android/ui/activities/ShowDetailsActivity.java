/*
 * Shows one complaint as three swipeable tabs plus an options menu of follow-up actions. The
 * complaint is found by the external id in the launching intent's extras. onCreate checks login
 * state, then getData loads the complaint, its workflow and its customer, and pushes the workflow
 * and its entity name into LabelUtil's static state. The menu, the tab titles and the child
 * screens read that state back. onResume runs getData again and restores any LabelUtil values
 * saved before a child-entity screen was opened. Menu handlers start other activities with the
 * complaint's ids as extras, write and share a text report, or gather part data; Back and Up both
 * go through navigateBack.
 */
package com.ralmevex.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralmevex.android.App;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ScheduledComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.repository.HpPartDetailsRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.printer.customprint.CustomPrintHandler;
import com.ralmevex.android.printer.customprint.FieldEZCustomPrintHandler;
import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.android.ui.fragments.CallDetailsFragment;
import com.ralmevex.android.ui.fragments.HistoryFragment;
import com.ralmevex.android.util.ConfigDownload;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Call order matters in this class. cLayout must be found before getData runs, because getData may
 * anchor a Snackbar to it. getData must run before the menu is built, because the menu reads
 * complaint, entityName1 and LabelUtil's workflow.
 */
public class ShowDetailsActivity extends AbstractActivity {
	/**
	 * Static, so one SessionManager is shared by every instance of this activity; each onCreate
	 * replaces it with a new one built on the application context.
	 */
	private static SessionManager session;
	private ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
	/**
	 * Repositories and services come from getInstance singletons; the static ones are shared by
	 * all instances of this activity.
	 */
	private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	/**
	 * Workflow of the loaded complaint, set by getData. Its type (FMCG, PURCHASE ORDER or anything
	 * else) picks which screen the update and line item actions open. It stays null until a
	 * complaint is found.
	 */
	private ComplaintWorkflow selectedWorkflow;
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
	private UserService userService = UserServiceImpl.getInstance();
	/**
	 * Loaded by getData from complaintExternalId. It stays null if the lookup throws or finds
	 * nothing, and the menu then hides its reschedule and update actions.
	 */
	private Complaint complaint;
	private Customer customer;
	private CustomerRepository customerRepository = CustomerRepository.getInstance();
	private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
	private static WorkLocationRepository wlRepository = WorkLocationRepository.getInstance();
    private static ComplaintActivityService activityService = ComplaintActivityServiceImpl.getInstance();
	private static ComplaintActivityRepository compActRepo = ComplaintActivityRepository.getInstance();
	private static ComplaintStatusRepository csr = ComplaintStatusRepository.getInstance();
	private static EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
	private static HpPartDetailsRepository hpPartDetailsRepository=HpPartDetailsRepository.getInstance();
	
	private CoordinatorLayout cLayout;
	/**
	 * entityName1 is the workflow's child entity name used by the new and view child menu items.
	 * complaintExternalId and complaintWorkflowType come straight from the intent extras.
	 */
	private String entityName1, complaintExternalId,complaintWorkflowType;
	/**
	 * saverWorkflow holds LabelUtil's entity name from before a child screen was opened, so
	 * onResume can put it back. fromStatusActivity triggers the no-action toast when it equals
	 * fromStatus, ignoring case.
	 */
	private String saverWorkflow,fromStatusActivity;
	/**
	 * Workflow saved together with saverWorkflow before LabelUtil is switched to a child entity;
	 * onResume restores it.
	 */
	private ComplaintWorkflow saverComplaintWorkflow;
	/**
	 * Non-null exactly while the receiver is registered; onDestroy unregisters it and sets the
	 * field back to null.
	 */
	private LogoutReceiver logoutReceiver;
	/**
	 * Status copied from the complaint by getData; LabelUtil maps it to the list of next actions
	 * when the user asks to update the activity.
	 */
	private String complaintCurrentStatus;
	DetailsViewPagerAdapter mAdapter;
	/**
	 * True only for launches that carry a workflow name extra. Together with a non-null
	 * taskStackBuilder, it makes navigateBack rebuild a home stack instead of just finishing.
	 */
	private boolean notificationIntent;
	private TaskStackBuilder taskStackBuilder;
	private ViewPager mViewPager;
	/**
	 * Rebuilt on each run of the part status action. Each entry joins a line item's externalId,
	 * attribute13 and attribute1 with two dashes.
	 */
	ArrayList<String> complaintLineItems;
	AttendanceRepository repository=AttendanceRepository.getInstance();
	/**
	 * Last punch of the day, fetched only when a status update needs a prior punch-in.
	 */
	PunchAttendance punchAttendance;
	/**
	 * Copied from the logged-in user in onCreate. When true, the update action requires today's
	 * last punch to be an IN punch. It stays false when no user is logged in.
	 */
	private boolean isStatusUpdateafterPunchin =false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every launch parameter below is read from this bundle. Callers must use exactly these
		// key strings.
		Bundle bundle = getIntent().getExtras();
        // The try covers a missing fromStatusActivity extra: calling equalsIgnoreCase on null
        // throws, the catch prints the trace, and creation carries on without the toast.
        try{

		fromStatusActivity=bundle.getString("com.fieldez.android.fromStatusActivity");
		if(fromStatusActivity.equalsIgnoreCase("fromStatus")){
			Toast.makeText(this,"No Further Action Required", Toast.LENGTH_SHORT).show();
		}
        }catch (Exception e){
			e.printStackTrace();
		}
		// complaintExternalId must be set before getData runs further down, since getData loads
		// the complaint by it.
		complaintExternalId = bundle.getString("com.fieldez.android.complaintExternalId");
        // Compared with PURCHASE ORDER, ignoring case, to hide line items in the menu and to guard
        // unsaved cart edits on back.
        complaintWorkflowType = bundle.getString("com.fieldez.android.typeOfWorkflow");
		bundle.getInt("com.fieldez.android.complaintId");

		// Launches from a notification skip the entry transition. This happens before
		// super.onCreate is called.
		if (bundle.getBoolean("com.fieldez.android.notification")) {
			disableEntryTransition(true);
		}
		
		// A non-empty workflow name extra marks a notification launch. The entity name is taken
		// from the extra, the schedule is primed from the complaint's DTO, and a back stack is
		// prepared.
		if (!StringUtil.isEmpty(bundle.getString("com.fieldez.android.notification.workflowName"))) {
			disableEntryTransition(true);
			notificationIntent = true;
			LabelUtil.setWorkflowEntityName(getIntent().getExtras().getString("com.fieldez.android.notification.workflowName"));
            // The DTO is looked up by the same external id; when none exists, the schedule held by
            // IntentUtil is left untouched.
            ComplaintDTO complaintDTO=complaintService.getDTOForExternalId(complaintExternalId);
            if(complaintDTO!=null){
                IntentUtil.setSchedule(new ScheduledComplaintDTO(complaintDTO.getStartTime(),complaintDTO.getEndTime(),complaintDTO));
            }
            // The stack is HomePageBrickActivity at the root with MainActivity on top.
            // navigateBack starts both, so leaving MainActivity leads to the home page.
            Intent backIntent = new Intent(this, MainActivity.class);
            Intent upIntent = new Intent(this, HomePageBrickActivity.class);
            // Only the root intent gets NEW_TASK and CLEAR_TOP, so the rebuilt stack starts fresh
            // from the home page.
            upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			taskStackBuilder = TaskStackBuilder.create(this).addNextIntent(upIntent).addNextIntent(backIntent);
		}
		// super.onCreate runs only after the transition flags and the notification stack are
		// handled.
		super.onCreate(savedInstanceState);
		session = new SessionManager(ApplicationContext.getContext());
		// The null check here and the one in onResume keep the receiver registered at most once
		// per instance; onDestroy is the only place that unregisters it.
		if (logoutReceiver == null) {
			IntentFilter intentLogoutFilter = new IntentFilter();
		    intentLogoutFilter.addAction("com.fieldez.android.ACTION_LOGOUT");
		    logoutReceiver = new LogoutReceiver(this);
		    registerReceiver(logoutReceiver, intentLogoutFilter);
		}
		// Login gate. If the static server-login flag is false, the user is sent to reset the
		// password. Otherwise a lost session sends them to the login screen. In both cases this
		// activity is finished.
		if(!ConfigDownload.serverLoggedInFlag){
			Intent i = new Intent(ApplicationContext.getContext(), com.ralmevex.android.ui.activities.ResetPasswordActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NO_HISTORY keeps the reset screen off the back stack once the user leaves it.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
			startActivity(i);
			finish();
		}
		else if (!session.isLoggedIn()) {
			Intent i = new Intent(ApplicationContext.getContext(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(i);
			finish();
		}
		setContentView(R.layout.activity_invoice_detail);
		cLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
		// A null logged-in user leaves the punch-in requirement off.
		if(userService.getLoggedInUser()!=null){
			isStatusUpdateafterPunchin=userService.getLoggedInUser().isStatusUpdateAfterPunchIn();
		}
		// Runs after cLayout is found, because getData may show a Snackbar anchored to it for a
		// closed or deleted complaint.
		getData();
		// The title uses the entity name getData has just put into LabelUtil. For example, an
		// entity name of Ticket gives Ticket Details.
		addSupportToolbar(this,LabelUtil.getWorkflowEntityName() + " Details", true, false);
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		mAdapter = new DetailsViewPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(mAdapter);
		// There are three pages, so a limit of 2 keeps every page's fragment alive from any
		// position, and switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		// The showHistory extra opens straight on the third page, the history tab.
		if (bundle.getBoolean("com.fieldez.android.showHistory")) {
			mViewPager.setCurrentItem(2);
		}
	}
	
	/**
	 * Loads the complaint by external id, then its workflow and its customer, and publishes the
	 * workflow and entity name through LabelUtil. It is called from onCreate and again on every
	 * onResume, so edits made on other screens show up here.
	 */
	private void getData() {
		// Any exception in these three lines is caught and printed, including one from a complaint
		// that was not found. The null checks below then skip the rest.
		try {
			complaint = complaintRepository.getByExternalId(complaintExternalId);
			// The customer name goes into a static LabelUtil field that other screens read.
			LabelUtil.getCustomerName = complaint.getCustomerName();
			// The child entity name is resolved against the workflow LabelUtil holds at this
			// moment. That is set from this complaint only a few lines further down.
			entityName1 = workflowRepository.getWorkflowChildEntityName(LabelUtil.getWorkflow(), complaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (complaint != null) {
			// The workflow found here becomes both selectedWorkflow and LabelUtil's current
			// workflow.
			ComplaintWorkflow workflow = workflowRepository.getWorkflowById(complaint.getWorkflowId());
			
			selectedWorkflow = workflow;
			// Status is cached so the update action can ask LabelUtil for the next actions without
			// reloading the complaint.
			complaintCurrentStatus = complaint.getStatus();
			LabelUtil.setWorkflow(workflow);
			String entityName = workflow.getEntityNames();
			customer = customerRepository.getByRowId(complaint.getCustomerId());
			// An empty entity name leaves LabelUtil's previous entity name in place.
			if (!StringUtil.isEmpty(entityName)) {
				LabelUtil.setWorkflowEntityName(entityName);
			}
		}
		// A closed or deleted complaint gets a message, and the menu is rebuilt so its actions
		// disappear. Because getData also runs on each resume, the message shows again every time
		// the screen comes back.
		if (complaint != null && (complaint.isClosed() || complaint.isDeleted())) {
			String msg = "";
			if (complaint.isClosed()) {
				// {0} in the string resource is replaced by the entity name. For example, a
				// template of "{0} closed" with entity Ticket becomes "Ticket closed".
				msg = getString(R.string.callClosedMsg).replace("{0}", LabelUtil.getWorkflowEntityName());
			}
			// the deleted message takes precedence over the closed one
			if (complaint.isDeleted()) {
				msg = getString(R.string.callDeletedMsg).replace("{0}", LabelUtil.getWorkflowEntityName());
			}
			// LENGTH_INDEFINITE keeps the message on screen until the user taps OK.
			final Snackbar snackbar = Snackbar.make(cLayout, msg, Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction("OK", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snackbar.dismiss();
				}
			});
			snackbar.show();
			// Makes onCreateOptionsMenu run again so it can hide reschedule and update for this
			// state.
			invalidateOptionsMenu();
		}

	}

    /**
     * Builds the menu from the state getData left behind: complaint, entityName1, and LabelUtil's
     * workflow and entity name. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_details_menu, menu);
        
        // A local named like its type; it holds the same singleton as the userService field.
        UserService UserService = UserServiceImpl.getInstance();
      
        MenuItem reSchedule = menu.findItem(R.id.reSchedule);
        MenuItem updateActivity = menu.findItem(R.id.update_activity);
        MenuItem viewLineItem = menu.findItem(R.id.view_line_item);
        MenuItem print = menu.findItem(R.id.print);
        MenuItem sendToMail1 = menu.findItem(R.id.sendToMail);
        MenuItem addNewPartStatus=menu.findItem(R.id.view_addPartStatus);
		// The part status item shows only for one fixed workflow entity name, compared ignoring
		// case.
		if(LabelUtil.getWorkflowEntityName().equalsIgnoreCase("HP Breakfix")){
			addNewPartStatus.setVisible(true);
		}
		else {
			addNewPartStatus.setVisible(false);
		}

        // Hide the menu when there is no action
        if (complaint == null || complaint.isClosed() || complaint.isDeleted()) {
            reSchedule.setVisible(false);
            updateActivity.setVisible(false);
        } else {
            // For an open complaint only reschedule depends on the user, who needs the
            // complaint.schedule permission. update_activity keeps the visibility given in the
            // menu resource.
            if (UserService.getLoggedInUser() != null && UserService.getLoggedInUser().hasPermission("complaint.schedule")) {
                reSchedule.setVisible(true);
            } else {
                reSchedule.setVisible(false);
            }
        }
       
        // LabelUtil.getWorkflow must already be set by getData here. The line item entry takes the
        // workflow's own label, falling back to Line Items, and stays hidden for purchase order
        // workflows.
        if (!LabelUtil.getWorkflow().isCreateLineItem()) {
        	viewLineItem.setVisible(false);
		} else {
			viewLineItem.setTitle(LabelUtil.getWorkflow().getLineItemLabel() != null ? LabelUtil.getWorkflow().getLineItemLabel() : "Line Items");
			if(complaintWorkflowType != null && complaintWorkflowType.equalsIgnoreCase("PURCHASE ORDER")){
				viewLineItem.setVisible(false);
			}
		}

        // Resource booleans switch mailing and printing on or off per build.
        if (getResources().getBoolean(R.bool.enableSendToMail)) {
            sendToMail1.setVisible(true);
            sendToMail1.setTitle(getString(R.string.sendToMail));

        }
		if(getResources().getBoolean(R.bool.enablePrinting)) {
			print.setTitle(getString(R.string.printerBtnLabel));
			// For one customization code, printing is limited to Ticket workflows or two specific
			// statuses. These contains checks are case-sensitive.
			if(getResources().getString(R.string.customizationCode).equalsIgnoreCase("ScienceAdda")) {
				if (complaint != null && (complaint.getWorkflowName().contains("Ticket") || complaint.getStatus().contains("Consignment Delivered")
						|| complaint.getStatus().contains("Product/Offer Details Entered"))) {
					print.setVisible(true);
				} else {
					print.setVisible(false);
				}
			}
			CustomPrintHandler fieldezPrintHandler;
			// The print handler class is named in a string resource and created by reflection. Any
			// failure there, from a missing class to a failed cast, falls back to the default
			// handler constructed directly.
			String customPrintService = getString(R.string.CustomPrintHandler);
			try {
				Class customPrintClass = Class.forName(customPrintService);

				fieldezPrintHandler = (CustomPrintHandler) customPrintClass.newInstance();

			}catch (Exception e){
				fieldezPrintHandler = new FieldEZCustomPrintHandler();

			}
			// The handler decides how the print item is set up for this complaint; complaint may
			// be null at this point.
			fieldezPrintHandler.checkAndInitPrint(print,this,complaint);
		}

		// With no child entity name there is nothing to create or view, so both items are hidden.
		// Otherwise the titles read New and View plus the name; for example, entityName1 of Task
		// gives New Task and View Task.
		if(entityName1 == null) {
 			menu.findItem(R.id.addNewCall).setVisible(false);
 			menu.findItem(R.id.viewCall).setVisible(false);
		}
		else {
			menu.findItem(R.id.addNewCall).setTitle("New " + entityName1);
			menu.findItem(R.id.viewCall).setTitle("View " + entityName1);
			menu.findItem(R.id.addNewCall).setVisible(true);
			menu.findItem(R.id.viewCall).setVisible(true);
		}
		// These three lines run after every branch above, so the mail, print and new-child items
		// end up hidden whatever was chosen earlier.
		sendToMail1.setVisible(false);
		print.setVisible(false);
		menu.findItem(R.id.addNewCall).setVisible(false);

        return true;

    }

	/**
	 * Only delegates. The notification stack is built in onCreate and started from navigateBack.
	 */
	@Override
    public void onCreateSupportNavigateUpTaskStack(TaskStackBuilder builder) {
		super.onCreateSupportNavigateUpTaskStack(builder);
	}

	/**
	 * Shared by the hardware back key and the toolbar Up item, so both behave the same.
	 */
	private void navigateBack(){
	    // For notification launches, the prepared stack is started, putting MainActivity over
	    // HomePageBrickActivity, and this screen finishes.
	    if(notificationIntent && taskStackBuilder != null) {
	        taskStackBuilder.startActivities();
	        finish();
	    } else {
	        // A purchase order with unsaved cart edits is not left silently; the edits are tracked
	        // in a static flag on CallDetailsFragment. OK switches to the second page, and Cancel
	        // clears the flag and leaves.
	        if (complaintWorkflowType != null && complaintWorkflowType.equalsIgnoreCase("PURCHASE ORDER")
	                && CallDetailsFragment.cartEdited) {

	            AlertDialog.Builder ad = new AlertDialog.Builder(this);
	            ad.setTitle("Alert");
	            ad.setMessage("Please Save the changes made!");
	            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    mViewPager.setCurrentItem(1);
	                }
	            });

	            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // The static flag is cleared before finishing, so the next purchase order
	                    // screen starts without the warning.
	                    CallDetailsFragment.cartEdited = false;
	                    finish();
	                }
	            });
	            ad.show();

	        } else {
	            finish(); // close this activity and return to the previous activity (if there is any)

	        }
	    }
	}

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Dispatches on the item id. The method returns true for every id, matched or not, so the
     * event always counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
        }else if (id == R.id.update_activity) {
			// FMCG workflows whose line items are not yet synced block the update;
			// dirtyLineItemList checks this by complaint row id.
			if(selectedWorkflow.getTypeOfWorkflow() != null && selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG") && dirtyLineItemList(complaint.getId())) {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("Alert");
				ad.setMessage("All SKUs are not updated yet. Please try using manual sync and try again after some time");
				ad.setPositiveButton("OK", null);
				ad.show();
			}else{
				// The next actions come from the current status cached by getData. A null or empty
				// list ends with the no-action toast.
				List<String> nextAction = LabelUtil.getNextActionFromStatus(complaintCurrentStatus);
				if (nextAction != null && nextAction.size() != 0) {
					// With the punch-in rule on, the last punch of the day must exist and have
					// type IN, compared ignoring case. Otherwise a toast asks the user to punch
					// in.
					if(isStatusUpdateafterPunchin){
						 punchAttendance=repository.getLastPunchForTheDay();
						if(punchAttendance!=null && punchAttendance.getPunchType().equalsIgnoreCase("IN")){
							// Before the status list opens, the static voice flag is set and the
							// shared list of newly attached files is emptied. This stops
							// attachments from an earlier update being carried over.
							ApplicationContext.isVoiceEnable = true;
							AttachmentListActivity.newAttachedFileList.clear();
							Intent intent = new Intent(this, StatusListActivity.class);
							// StatusListActivity gets the complaint's row id, external id and
							// current status.
							intent.putExtra("com.fieldez.android.complaintId", complaint.getId());
							intent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
							intent.putExtra("com.fieldez.android.complaintCurrentStatus", complaintCurrentStatus);
							startActivity(intent);
						}else{
							Toast.makeText(this,"Please punch in before status update", Toast.LENGTH_SHORT).show();
						}
					}else{
						ApplicationContext.isVoiceEnable = true;
						AttachmentListActivity.newAttachedFileList.clear();
						Intent intent = new Intent(this, StatusListActivity.class);
						intent.putExtra("com.fieldez.android.complaintId", complaint.getId());
						intent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
						intent.putExtra("com.fieldez.android.complaintCurrentStatus", complaintCurrentStatus);
						startActivity(intent);
					}

					// Runs after either branch, so it also logs when the punch-in check failed.
					Log.e("Punch-In-day","---"+new Gson().toJson(repository.getLastPunchForTheDay()));

				} else {
					Toast.makeText(this,"No Further Action Required", Toast.LENGTH_SHORT).show();
				}
			}

        } else if (id == R.id.reSchedule) {
            Intent intent = new Intent(this, ScheduleActivity.class);
            // Only the IS_FROM_LIST flag is passed; no complaint id goes with this intent.
            intent.putExtra("IS_FROM_LIST", true);
            startActivity(intent);
        } else if (id == R.id.view_line_item) {
        	// The screen depends on the workflow type. FMCG opens the line item editor marked as
        	// coming from the details page. PURCHASE ORDER opens the order screen with its cart
        	// shown. Any other type opens the plain line item list.
        	if(selectedWorkflow.getTypeOfWorkflow() != null && selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("FMCG")){
        		Intent intent = new Intent(this, CallLineItemActivity.class);
        		intent.putExtra("com.fieldez.android.externalId", complaintExternalId);
        		intent.putExtra("com.fieldez.android.complaintId", complaint.getId());
        		intent.putExtra("com.fieldez.android.isFromDetailsPage", true);
        		startActivity(intent);
        	}else if(selectedWorkflow.getTypeOfWorkflow() != null && selectedWorkflow.getTypeOfWorkflow().equalsIgnoreCase("PURCHASE ORDER")){
        		Intent intent = new Intent(this, CreateCallPOActivity.class);
        		// customer was loaded by getData; both its local row id and its server id are
        		// sent.
        		intent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
	            intent.putExtra("com.fieldez.android.customerServerId", customer.get_id());
        		intent.putExtra("com.fieldez.android.externalId", complaintExternalId);
        		intent.putExtra("com.fieldez.android.complaintId", complaint.getId());
        		intent.putExtra("com.fieldez.android.showcart",true);
        		startActivity(intent);
        	}else{
	            Intent intent = new Intent(this, LineItemListActivity.class);
	            intent.putExtra("com.fieldez.android.complaintId", complaint.getId());
	            intent.putExtra("com.fieldez.android.complaintExternalId", complaintExternalId);
	            startActivity(intent);
        	}
        } else if (id == R.id.show_map) {
            showGoogleMaps(customer);
        } else if (id == R.id.view_attachments) {
            // Attachments are listed for this complaint as a call, with deletion allowed.
            Intent intent = new Intent(this, AttachmentListActivity.class);
            intent.putExtra("com.fieldez.android.complaintId", complaint.getId());
			intent.putExtra("com.fieldez.android.isCall", true);
			intent.putExtra("com.fieldez.android.isDeleteAttachment", true);
            startActivity(intent);
        } else if (id == R.id.addNewCall) {
            // The current workflow and entity name are saved before LabelUtil is switched to the
            // child entity, because the next screen reads LabelUtil. onResume restores the saved
            // values when the user returns.
            saverComplaintWorkflow = LabelUtil.getWorkflow();
            saverWorkflow = LabelUtil.getWorkflowEntityName();
            LabelUtil.setWorkflowEntityName(entityName1);
            Intent i = new Intent();
            // The new child is linked to this complaint by its server id and external id; the
            // target activity is named by a string.
            i.putExtra("com.fieldez.android.parentComplaintServerId", complaint.getServerId());
            i.putExtra("com.fieldez.android.parentComplaintExternalId", complaintExternalId);
            i.setClassName(this, "com.ralmevex.android.ui.activities.CreateCallActivity");
            startActivity(i);
      } else if (id == R.id.sendToMail) {
    	  // The report file is written first so sendToMail can attach it. sendToMail returns
    	  // without acting if no readable file is found.
    	  createAndDisplayPdf();
            sendToMail();
    }else if (id == R.id.viewCall) {
            Intent i = new Intent();
            saverComplaintWorkflow = LabelUtil.getWorkflow();
            saverWorkflow = LabelUtil.getWorkflowEntityName();
            LabelUtil.setWorkflowEntityName(entityName1);
            // MainActivity is opened filtered to children of this complaint, labelled with the
            // parent workflow's entity names, read from the workflow saved just above.
            i.putExtra("com.fieldez.android.parentId", complaintExternalId);
            i.putExtra("com.fieldez.android.parentName" , saverComplaintWorkflow.getEntityNames());
        	i.setClassName(this, "com.ralmevex.android.ui.activities.MainActivity");
        	startActivity(i);
      } else if (item.getItemId() == R.id.view_addPartStatus) {
		  // Collects line items whose externalId, attribute13 and attribute1 are all set, skipping
		  // any item missing one. For example, externalId L1, attribute13 A and attribute1 B gives
		  // the entry L1--A--B.
		  complaintLineItems = new ArrayList<>();
		  List<ComplaintLineItem> complaintLineItems1=complaintLineItemRepository.getComplaintDetails(complaint.getId());
		  Log.i("data"," "+complaintLineItems1);
		  if(complaintLineItems1.size()>0){
			  for(ComplaintLineItem complaintLineItem:complaintLineItems1){
				  if(complaintLineItem.getExternalId()!=null && complaintLineItem.getAttribute1()!=null && complaintLineItem.getAttribute13()!=null){
					  String str= complaintLineItem.getExternalId()+"--"+complaintLineItem.getAttribute13()+"--"+complaintLineItem.getAttribute1();

					  complaintLineItems.add(""+str);
					  Log.i("arrayList","---"+complaintLineItems);
					  // Each collected item is also stored through the part details repository
					  // together with its complaint id.
					  hpPartDetailsRepository.savePartDetails(complaintLineItem.getExternalId(),complaintLineItem.getAttribute13(),complaintLineItem.getAttribute1(),complaintLineItem.getComplaintId());
				  }
			  }
			  if(complaintLineItems.size()>0){
				  // The list is handed over through the App singleton, not the intent. The status
				  // screen receives only the complaint's server id and row id.
				  App.getInstance().setPartDetails(complaintLineItems);
				  Intent intent = new Intent(this, PartStatusActivity.class);
				  intent.putExtra("serverId",complaint.getServerId());
				  intent.putExtra("complaintId",complaint.getId());
				  startActivity(intent);
			  }else{
				  // Line items exist but none has all three fields set, so there is nothing to
				  // add.
				  final Snackbar snackbar = Snackbar.make(cLayout, "Presently There is No Part Status to Add", Snackbar.LENGTH_LONG);
				  snackbar.setAction("OK", new View.OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  snackbar.dismiss();
					  }
				  });
				  snackbar.show();
			  }
		  }else{
			  // A complaint with no line items at all gets the same message.
			  final Snackbar snackbar = Snackbar.make(cLayout, "Presently There is No Part Status to Add", Snackbar.LENGTH_LONG);
			  snackbar.setAction("OK", new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  snackbar.dismiss();
				  }
			  });
			  snackbar.show();
		  }
		  Log.d("query2","---"+hpPartDetailsRepository.getAll());
      }


        return true;
  }
	
	/**
	 * Returns true when the repository returns at least one dirty line item for the complaint id;
	 * a null list and an empty list both give false.
	 */
	public boolean dirtyLineItemList(int complaintId){
		boolean result = false;
		List<ComplaintLineItem> dirtyLineItem = complaintLineItemRepository.getDirtyLineItem(complaintId);
		if(dirtyLineItem != null && dirtyLineItem.size() != 0){
			result = true;
		}
		return result;
	}

  
	@Override
	protected void onResume() {
		// Registers the logout receiver only when none is held, so a receiver already registered
		// in onCreate is not added twice.
		if (logoutReceiver == null) {
			IntentFilter intentLogoutFilter = new IntentFilter();
		    intentLogoutFilter.addAction("com.fieldez.android.ACTION_LOGOUT");
		    logoutReceiver = new LogoutReceiver(this);
		    registerReceiver(logoutReceiver, intentLogoutFilter);
		}
		// Restores LabelUtil's workflow and entity name saved before a child screen was opened.
		// This happens before getData, which resolves entityName1 from LabelUtil's workflow.
		if (saverComplaintWorkflow != null){
			LabelUtil.setWorkflow(saverComplaintWorkflow);
		}
		// An empty saved name counts as none and leaves LabelUtil as it is.
		if(saverWorkflow !=null && !saverWorkflow.equals("")) {
			LabelUtil.setWorkflowEntityName(saverWorkflow);
		}
		// Reloading picks up changes made on other screens, such as a status update; this is also
		// where the cached status used by the update action is refreshed.
		getData();
	    super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
	    // Unregisters only while registered and then clears the field, pairing with the null
	    // checks in onCreate and onResume.
	    if (logoutReceiver != null) {
	      unregisterReceiver(logoutReceiver);
	      logoutReceiver = null;
	    }
	    super.onDestroy();
	}
	/**
	 * Writes a plain-text report of the complaint into a file with a .pdf name in a fixed folder
	 * on external storage. The report holds the customer fields, the latest activity remarks,
	 * signature prompts, a receipt address, then one block per activity and one per line item. Any
	 * IOException is logged and the method returns; it displays nothing itself.
	 */
	public void createAndDisplayPdf(){
		try {
		        File docsFolder = new File(Environment.getExternalStorageDirectory().toString() + "/Directss" );
		        if (!docsFolder.exists()) {
		        	docsFolder.mkdirs();
		        }
		        File pdfFile = new File(docsFolder + "/newFile.pdf");
		        // Opening the stream creates the file if it is absent and truncates an existing
		        // one. A FileNotFoundException here is an IOException, so the catch below logs it
		        // and nothing after it runs.
		        FileOutputStream pdfOut = new FileOutputStream(pdfFile);
		        ComplaintActivity complaintActivity = null;
		        // The last element of the list returned for the activityTime key supplies the
		        // remarks line; a null or empty list leaves that line blank.
		        List<ComplaintActivity> activityList = activityService.getByComplaintId(complaint.getId(), "activityTime");
			    	
			    	if (activityList != null && activityList.size() > 0) {
			    		complaintActivity = activityList.get(activityList.size()-1);
			    	}
			    	StringBuilder text = new StringBuilder();
			    	
			    	// Each header line is a label, padding and a value; a null value prints as
			    	// empty.
			    	text.append("\n"+ LabelUtil.getLabelName("Complaint.customerName") +"     : "+(complaint.getCustomerName() != null ? complaint.getCustomerName() : ""));
			    	text.append("\n"+ LabelUtil.getLabelName("Complaint.customerAddress1") + " : "+ (complaint.getCustomerAddress1() != null ? complaint.getCustomerAddress1() : ""));
			    	text.append("\n"+ LabelUtil.getLabelName("Complaint.customerContactNo")+ "     : " + (complaint.getCustomerContactNo() != null ? complaint.getCustomerContactNo() : ""));
			    	text.append("\n"+ LabelUtil.getLabelName("Complaint.customerContact") +"       : "+(complaint.getCustomerContact() != null ? complaint.getCustomerContact() : ""));
			    	text.append("\n"+ LabelUtil.getLabelName("Complaint.modelName")  +" : "+(complaint.getModelName() != null ? complaint.getModelName() : ""));
					text.append("\n"+ LabelUtil.getLabelName("Complaint.remarks")  +"     : "+(complaint.getRemarks() != null ? complaint.getRemarks() : ""));
			    	// Status is concatenated directly, so a null status prints the text null.
			    	text.append("\n"+ complaint.getStatus());
			    	text.append("\n"+(complaintActivity != null && complaintActivity.getRemarks() != null ? complaintActivity.getRemarks() : ""));
			    	text.append("\n\n");
			    	
			    	text.append("\n"+ ApplicationContext.getContext().getString(R.string.customerSignaturePrompt));
			    	text.append("\n\n");
			    	
			    	text.append("\n"+ ApplicationContext.getContext().getString(R.string.organizationSignaturePrompt));
			    	
			    	// The receipt address comes from the complaint's work location description,
			    	// with semicolons turned into line breaks; for example, Floor 2;Main Road
			    	// becomes two lines. A missing location or empty description falls back to the
			    	// organizationAddress string.
			    	int workLocationId = complaint.getWorklocationId();
					WorkLocation location = wlRepository.getById(workLocationId);
					String receiptAddress = location != null ? location.getDescription() : "";
					if (receiptAddress != null && receiptAddress.contains(";")) {
						receiptAddress = receiptAddress.replace(";", "\n");
					}

					if (receiptAddress == null || receiptAddress.equals("")) {
						receiptAddress = ApplicationContext.getContext().getString(R.string.organizationAddress);
					}
					text.append("\n\n");
					text.append("\nReceipt Address is - " +receiptAddress);
			    
					
					// reportCLI holds the complaint's line items and echallanList its activities;
					// they feed the two sections below.
					List<ComplaintLineItem> reportCLI =complaintLineItemRepository.getByComplaintLineItem(complaint.getId());
					List<ComplaintActivity> echallanList = compActRepo.getActivityByComplaintID(complaint.getId());
					  
					text.append("\nSTATUS");
					text.append("\n---------------------------------");

					// A null activity list skips the status blocks but keeps the STATUS heading
					// written above.
					if(echallanList != null) {
						for(int i=0;i< echallanList.size();i++){
							// Each activity's status is looked up in the complaint's workflow.
							// Activities whose status is not found, or whose status order is 1,
							// are left out of the report.
							ComplaintStatus csStatus = csr.getIdByWorkflowAndStatus(echallanList.get(i).getStatus(), complaint.getWorkflowId());
							if(csStatus != null && csStatus.getStatusOrder() != 1 ) {
								// Each field line pairs a label, looked up by workflow, field key
								// and status id, with the activity's value. A missing label prints
								// the literal text null and a missing value prints nothing. The
								// same pattern runs for action, attribute1 to attribute50, and
								// purpose.
								EntityLabel actionLabel = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "ComplaintActivity.action", csStatus.getId());
								text.append("\n"+(actionLabel != null ? actionLabel.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAction() != null ? echallanList.get(i).getAction() : ""));
								EntityLabel complaintActivityAttribute1 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute1", csStatus.getId());
								text.append("\n"+(complaintActivityAttribute1 != null ? complaintActivityAttribute1.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute1() != null ? echallanList.get(i).getAttribute1() : ""));
								EntityLabel caAttribute2 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute2", csStatus.getId());
								text.append("\n"+(caAttribute2 != null ? caAttribute2.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute2() != null ? echallanList.get(i).getAttribute2() : ""));
								EntityLabel caAttribute3 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute3", csStatus.getId());
								text.append("\n"+(caAttribute3 != null ? caAttribute3.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute3() != null ? echallanList.get(i).getAttribute3() : ""));
								EntityLabel caAttribute4 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute4", csStatus.getId());
								text.append("\n"+(caAttribute4 != null ? caAttribute4.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute4() != null ? echallanList.get(i).getAttribute4() : ""));
								EntityLabel caAttribute5 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute5", csStatus.getId());
								text.append("\n"+(caAttribute5 != null ? caAttribute5.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute5() != null ? echallanList.get(i).getAttribute5() : ""));
								EntityLabel caAttribute6 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute6", csStatus.getId());
								text.append("\n"+(caAttribute6 != null ? caAttribute6.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute6() != null ? echallanList.get(i).getAttribute6() : ""));
								EntityLabel caAttribute7 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute7", csStatus.getId());
								text.append("\n"+(caAttribute7 != null ? caAttribute7.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute7() != null ? echallanList.get(i).getAttribute7() : ""));
								EntityLabel caAttribute8 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute8", csStatus.getId());
								text.append("\n"+(caAttribute8 != null ? caAttribute8.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute8() != null ? echallanList.get(i).getAttribute8() : ""));
								EntityLabel caAttribute9 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute9", csStatus.getId());
								text.append("\n"+(caAttribute9 != null ? caAttribute9.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute9() != null ? echallanList.get(i).getAttribute9() : ""));
								EntityLabel caAttribute10 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute10", csStatus.getId());
								text.append("\n"+(caAttribute10 != null ? caAttribute10.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute10() != null ? echallanList.get(i).getAttribute10() : ""));
								EntityLabel caAttribute11 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute11", csStatus.getId());
								text.append("\n"+(caAttribute11 != null ? caAttribute11.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute11() != null ? echallanList.get(i).getAttribute11() : ""));
								EntityLabel caAttribute12 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute12", csStatus.getId());
								text.append("\n"+(caAttribute12 != null ? caAttribute12.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute12() != null ? echallanList.get(i).getAttribute12() : ""));
								EntityLabel caAttribute13 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute13", csStatus.getId());
								text.append("\n"+(caAttribute13 != null ? caAttribute13.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute13() != null ? echallanList.get(i).getAttribute13() : ""));
								EntityLabel caAttribute14 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute14", csStatus.getId());
								text.append("\n"+(caAttribute14 != null ? caAttribute14.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute14() != null ? echallanList.get(i).getAttribute14() : ""));
								EntityLabel caAttribute15 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute15", csStatus.getId());
								text.append("\n"+(caAttribute15 != null ? caAttribute15.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute15() != null ? echallanList.get(i).getAttribute15() : ""));
								EntityLabel caAttribute16 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute16", csStatus.getId());
								text.append("\n"+(caAttribute16 != null ? caAttribute16.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute16() != null ? echallanList.get(i).getAttribute16() : ""));
								EntityLabel caAttribute17 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute17", csStatus.getId());
								text.append("\n"+(caAttribute17 != null ? caAttribute17.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute17() != null ? echallanList.get(i).getAttribute17() : ""));
								EntityLabel caAttribute18 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute18", csStatus.getId());
								text.append("\n"+(caAttribute18 != null ? caAttribute18.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute18() != null ? echallanList.get(i).getAttribute18() : ""));
								EntityLabel caAttribute19 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute19", csStatus.getId());
								text.append("\n"+(caAttribute19 != null ? caAttribute19.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute19() != null ? echallanList.get(i).getAttribute19() : ""));
								EntityLabel caAttribute20 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute20", csStatus.getId());
								text.append("\n"+(caAttribute20 != null ? caAttribute20.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute20() != null ? echallanList.get(i).getAttribute20() : ""));
								EntityLabel caAttribute21 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute21", csStatus.getId());
								text.append("\n"+(caAttribute21 != null ? caAttribute21.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute21() != null ? echallanList.get(i).getAttribute21() : ""));
								EntityLabel caAttribute22 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute22", csStatus.getId());
								text.append("\n"+(caAttribute22 != null ? caAttribute22.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute22() != null ? echallanList.get(i).getAttribute22() : ""));
								EntityLabel caAttribute23 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute23", csStatus.getId());
								text.append("\n"+(caAttribute23 != null ? caAttribute23.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute23() != null ? echallanList.get(i).getAttribute23() : ""));
								EntityLabel caAttribute24 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute24", csStatus.getId());
								text.append("\n"+(caAttribute24 != null ? caAttribute24.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute24() != null ? echallanList.get(i).getAttribute24() : ""));
								EntityLabel caAttribute25 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute25", csStatus.getId());
								text.append("\n"+(caAttribute25 != null ? caAttribute25.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute25() != null ? echallanList.get(i).getAttribute25() : ""));
								EntityLabel caAttribute26 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute26", csStatus.getId());
								text.append("\n"+(caAttribute26 != null ? caAttribute26.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute26() != null ? echallanList.get(i).getAttribute26() : ""));
								EntityLabel caAttribute27 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute27", csStatus.getId());
								text.append("\n"+(caAttribute27 != null ? caAttribute27.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute27() != null ? echallanList.get(i).getAttribute27() : ""));
								EntityLabel caAttribute28 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute28", csStatus.getId());
								text.append("\n"+(caAttribute28 != null ? caAttribute28.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute28() != null ? echallanList.get(i).getAttribute28() : ""));
								EntityLabel caAttribute29 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute29", csStatus.getId());
								text.append("\n"+(caAttribute29 != null ? caAttribute29.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute29() != null ? echallanList.get(i).getAttribute29() : ""));
								EntityLabel caAttribute30 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute30", csStatus.getId());
								text.append("\n"+(caAttribute30 != null ? caAttribute30.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute30() != null ? echallanList.get(i).getAttribute30() : ""));
								EntityLabel caAttribute31 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute31", csStatus.getId());
								text.append("\n"+(caAttribute31 != null ? caAttribute31.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute31() != null ? echallanList.get(i).getAttribute31() : ""));
								EntityLabel caAttribute32 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute32", csStatus.getId());
								text.append("\n"+(caAttribute32 != null ? caAttribute32.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute32() != null ? echallanList.get(i).getAttribute32() : ""));
								EntityLabel caAttribute33 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute33", csStatus.getId());
								text.append("\n"+(caAttribute33 != null ? caAttribute33.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute33() != null ? echallanList.get(i).getAttribute33() : ""));
								EntityLabel caAttribute34 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute34", csStatus.getId());
								text.append("\n"+(caAttribute34 != null ? caAttribute34.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute34() != null ? echallanList.get(i).getAttribute34() : ""));
								EntityLabel caAttribute35 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute35", csStatus.getId());
								text.append("\n"+(caAttribute35 != null ? caAttribute35.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute35() != null ? echallanList.get(i).getAttribute35() : ""));
								EntityLabel caAttribute36 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute36", csStatus.getId());
								text.append("\n"+(caAttribute36 != null ? caAttribute36.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute36() != null ? echallanList.get(i).getAttribute36() : ""));
								EntityLabel caAttribute37 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute37", csStatus.getId());
								text.append("\n"+(caAttribute37 != null ? caAttribute37.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute37() != null ? echallanList.get(i).getAttribute37() : ""));
								EntityLabel caAttribute38 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute38", csStatus.getId());
								text.append("\n"+(caAttribute38 != null ? caAttribute38.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute38() != null ? echallanList.get(i).getAttribute38() : ""));
								EntityLabel caAttribute39 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute39", csStatus.getId());
								text.append("\n"+(caAttribute39 != null ? caAttribute39.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute39() != null ? echallanList.get(i).getAttribute39() : ""));
								EntityLabel caAttribute40 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute40", csStatus.getId());
								text.append("\n"+(caAttribute40 != null ? caAttribute40.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute40() != null ? echallanList.get(i).getAttribute40() : ""));
								EntityLabel caAttribute41 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute41", csStatus.getId());
								text.append("\n"+(caAttribute41 != null ? caAttribute41.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute41() != null ? echallanList.get(i).getAttribute41() : ""));
								EntityLabel caAttribute42 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute42", csStatus.getId());
								text.append("\n"+(caAttribute42 != null ? caAttribute42.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute42() != null ? echallanList.get(i).getAttribute42() : ""));
								EntityLabel caAttribute43 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute43", csStatus.getId());
								text.append("\n"+(caAttribute43 != null ? caAttribute43.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute43() != null ? echallanList.get(i).getAttribute43() : ""));
								EntityLabel caAttribute44 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute44", csStatus.getId());
								text.append("\n"+(caAttribute44 != null ? caAttribute44.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute44() != null ? echallanList.get(i).getAttribute44() : ""));
								EntityLabel caAttribute45 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute45", csStatus.getId());
								text.append("\n"+(caAttribute45 != null ? caAttribute45.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute45() != null ? echallanList.get(i).getAttribute45() : ""));
								EntityLabel caAttribute46 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute46", csStatus.getId());
								text.append("\n"+(caAttribute46 != null ? caAttribute46.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute46() != null ? echallanList.get(i).getAttribute46() : ""));
								EntityLabel caAttribute47 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute47", csStatus.getId());
								text.append("\n"+(caAttribute47 != null ? caAttribute47.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute47() != null ? echallanList.get(i).getAttribute47() : ""));
								EntityLabel caAttribute48 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute48", csStatus.getId());
								text.append("\n"+(caAttribute48 != null ? caAttribute48.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute48() != null ? echallanList.get(i).getAttribute48() : ""));
								EntityLabel caAttribute49 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute49", csStatus.getId());
								text.append("\n"+(caAttribute49 != null ? caAttribute49.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute49() != null ? echallanList.get(i).getAttribute49() : ""));
								EntityLabel caAttribute50 = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "Activity.attribute50", csStatus.getId());
								text.append("\n"+(caAttribute50 != null ? caAttribute50.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getAttribute50() != null ? echallanList.get(i).getAttribute50() : ""));
								EntityLabel purposeOfCall = entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId(), "ComplaintActivity.purpose", csStatus.getId());
								text.append("\n"+(purposeOfCall != null ? purposeOfCall.getDisplayLabel().toString() : "null")+"     : "+(echallanList.get(i).getPurpose() != null ? echallanList.get(i).getPurpose() : ""));
								// Remarks uses a fixed label rather than a looked-up one.
								text.append("\nRemarks     : "+(echallanList.get(i).getRemarks() != null ? echallanList.get(i).getRemarks() : ""));

								LabelUtil.getLabelName("Complaint.status");
								LabelUtil.getLabelName("Activity.remarks");
								entityLabelRepository.getLabelNameByIds(complaint.getWorkflowId() ,"ComplaintActivity.action", csStatus.getId());

								text.append("\n -----------------------------------");

							}
						}
					}
					// A null line item list skips this section entirely, heading included.
					if(reportCLI != null){
						text.append("\nLINE ITEMS");
						for(int j=0;j<reportCLI.size();j++){
							// The lookup uses the complaint's current status and gives the same
							// result for every item. If that status is not in the workflow, no
							// item fields are written, only the LINE ITEMS heading.
							ComplaintStatus csStatus = csr.getIdByWorkflowAndStatus(complaint.getStatus(), complaint.getWorkflowId());
							if(csStatus != null){
								// Line item labels are looked up by workflow and field key only,
								// with no status id; the product name uses the key Name.
								EntityLabel externalId  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.externalId");
								text.append("\n"+(externalId != null ? externalId.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getExternalId() != null ? reportCLI.get(j).getExternalId() : ""));
								EntityLabel quantity  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.quantity");
								text.append("\n"+(quantity != null ? quantity.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getQuantity() != null ? reportCLI.get(j).getQuantity() : ""));
								EntityLabel unit  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.unit");
								text.append("\n"+(unit != null ? unit.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getUnit() != null ? reportCLI.get(j).getUnit() : ""));
								EntityLabel type  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.type");
								text.append("\n"+(type != null ? type.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getType() != null ? reportCLI.get(j).getType() : ""));
								EntityLabel productName  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"Name");
								text.append("\n"+(productName != null ? productName.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getProductName() != null ? reportCLI.get(j).getProductName() : ""));
								EntityLabel lineAtribute1  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute1");
								text.append("\n"+(lineAtribute1 != null ? lineAtribute1.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute1() != null ? reportCLI.get(j).getAttribute1() : ""));
								EntityLabel lineAtribute2  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute2");
								text.append("\n"+(lineAtribute2 != null ? lineAtribute2.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute2() != null ? reportCLI.get(j).getAttribute2() : ""));
								EntityLabel lineAtribute3  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute3");
								text.append("\n"+(lineAtribute3 != null ? lineAtribute3.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute3() != null ? reportCLI.get(j).getAttribute3() : ""));
								EntityLabel lineAtribute4  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute4");
								text.append("\n"+(lineAtribute4 != null ? lineAtribute4.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute4() != null ? reportCLI.get(j).getAttribute4() : ""));
								EntityLabel lineAtribute5  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute5");
								text.append("\n"+(lineAtribute5 != null ? lineAtribute5.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute5() != null ? reportCLI.get(j).getAttribute5() : ""));
								EntityLabel lineAtribute6  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute6");
								text.append("\n"+(lineAtribute6 != null ? lineAtribute6.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute6() != null ? reportCLI.get(j).getAttribute6() : ""));
								EntityLabel lineAtribute7  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute7");
								text.append("\n"+(lineAtribute7 != null ? lineAtribute7.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute7() != null ? reportCLI.get(j).getAttribute7() : ""));
								EntityLabel lineAtribute8  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute8");
								text.append("\n"+(lineAtribute8 != null ? lineAtribute8.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute8() != null ?reportCLI.get(j).getAttribute8() : ""));
								EntityLabel lineAtribute9  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute9");
								text.append("\n"+(lineAtribute9 != null ? lineAtribute9.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute9() != null ? reportCLI.get(j).getAttribute9() : ""));
								EntityLabel lineAtribute10  = entityLabelRepository.getLabelNameFromLineByWorkflowId(complaint.getWorkflowId(),"ComplaintLineItem.attribute10");
								text.append("\n"+(lineAtribute10 != null ? lineAtribute10.getDisplayLabel().toString() : "null") +"     : "+(reportCLI.get(j).getAttribute10() != null ? reportCLI.get(j).getAttribute10() : ""));
								text.append("\n -----------------------------------");
							}

						}
					}


					try {
						// getBytes encodes with the platform default charset. The finally closes
						// the stream even when the write fails, and the IOException still reaches
						// the outer catch.
						pdfOut.write(text.toString().getBytes());
					} finally {
						pdfOut.close();
					}
		} catch (IOException ioException) {
			Log.e("PDFCreator", "ioException:" + ioException);
		}

	}
	/**
	 * Opens a chooser to share the report file as an attachment, with a preset recipient, subject
	 * and body. It rebuilds the same path createAndDisplayPdf writes to, from the external storage
	 * root plus a relative path. If the file is missing or unreadable, it returns without any
	 * message.
	 */
	public void sendToMail(){
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type is text/plain, which matches the plain text createAndDisplayPdf writes
		// into the file.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT,  "Enter Your Subject");
		intent.putExtra(Intent.EXTRA_TEXT, "Enter Body Text");
		File root = Environment.getExternalStorageDirectory();
		String pathToMyAttachedFile = "Directss/newFile.pdf";
		File file = new File(root, pathToMyAttachedFile);
		if (!file.exists() || !file.canRead()) {
		    return;
		}
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, "Pick an Email provider"));
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the new intent. The fields read from extras
		// in onCreate are not read again, so the next onResume still loads the complaint from the
		// first launch's external id.
		super.onNewIntent(intent);
		setIntent(intent);
	}


	/**
	 * Supplies the three tabs: two CallDetailsFragment pages built with different arguments, and
	 * the history page. FragmentPagerAdapter keeps created fragments in the fragment manager, so
	 * getItem is only called for a page that has no fragment yet.
	 */
	private class DetailsViewPagerAdapter extends FragmentPagerAdapter {
		String frag1Tag, frag2Tag, frag3Tag;
		
		public DetailsViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			switch (position) {
			case 0:
				// Pages 0 and 1 use the same fragment class and differ only in the argument passed
				// to newInstance.
				frag = CallDetailsFragment.newInstance(3412);
				break;
			case 1:
				frag = CallDetailsFragment.newInstance(2592);
				break;
			case 2:
				frag = HistoryFragment.newInstance();
				break;
			// Positions beyond 2 return null; getCount stops the pager from asking for them.
			default:
				break;
			}
			return frag;
		}

		@Override
		public int getCount() {
			// This count of 3 must match the cases in getItem and getPageTitle. With it,
			// setOffscreenPageLimit(2) in onCreate keeps every page alive.
			return 3;
		}
				
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch (position) {
			case 0:
				// The first tab is titled with LabelUtil's current entity name, as set by getData.
				title = LabelUtil.getWorkflowEntityName();
				break;
			case 1:
				// The second tab uses the logged-in user's contact label. It falls back to
				// Customer when there is no user or the label is empty.
				if (userService.getLoggedInUser() != null) {
			        title = userService.getLoggedInUser().getContactLabel();
			    } else {
			        title = "Customer";
			    }
				if (StringUtil.isEmpty(title)) {
					title = "Customer";
				}
			    break;
			case 2:
				// The third tab is fixed; showHistory in onCreate opens on this page.
				title = "History";
				break;

			default:
				break;
			}
			return title;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either a fragment the manager already holds or a new one from getItem.
			// Its tag is recorded for its position in frag1Tag to frag3Tag.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			switch (position) {
			case 0:
				frag1Tag = fragment.getTag();
				break;
			case 1:
				frag2Tag = fragment.getTag();
				break;
			case 2:
				frag3Tag = fragment.getTag();
				break;
			default:
				break;
			}
			return fragment;
		}
	}
	
}
