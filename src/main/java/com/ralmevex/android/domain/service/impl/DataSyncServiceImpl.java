/*
 * Pushes locally changed records to the server and pulls selected server data, with one public
 * entry point per area: messages, calls, the general dirty-data pass, complaint activities,
 * locations, customers and invoices. A single lazily created instance uses static references to
 * the repositories and services it coordinates. Most entry points first check connectivity through
 * CommonUtil.checkInternetConnection and read the logged-in user. They then walk each repository's
 * dirty records, hand each one to the matching service's upload method and sleep between posts to
 * pace the requests. Location sync also turns raw points into end records that carry a distance
 * before uploading them. Shared state includes ApplicationContext sync flags, a SharedPreferences
 * file of reminder counters and invoice buffer lists that are reused across calls.
 */
package com.ralmevex.android.domain.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.InvoiceAPI.InvoiceComplaintRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.InvoiceAPI.InvoicePaymentRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceService;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.LocationRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintScheduleService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.LeaveService;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.LocationStoreService;
import com.ralmevex.android.domain.service.MasterDataService;
import com.ralmevex.android.domain.service.MessageService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.services.ActivitySyncTaskReceiver;
import com.ralmevex.android.ui.fragments.AttendanceFragment;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.LocationUtil;
import com.ralmevex.android.util.NotificationUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.SystemCheck;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every collaborator below is a static field filled from its own getInstance when the class loads,
 * so all callers share them and they exist before the first getInstance of this class.
 */
public class DataSyncServiceImpl implements DataSyncService {
	/**
	 * Holds the one instance handed out by getInstance; it stays null until the first call.
	 */
	private static DataSyncService syncService = null;
	private static int DIRTY_SYNC_NOTIF_ID = 8564;
	private static ComplaintRepository complaintRepository = ComplaintRepository
			.getInstance();
	private static ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository
			.getInstance();
	private static ComplaintActivityRepository complaintActivityRepository = ComplaintActivityRepository
			.getInstance();
	private static LocationRepository locationRepository = LocationRepository
			.getInstance();

	private static LocationService locationService = LocationServiceImpl
			.getInstance();
	private boolean isEntityLabelDirty;
	private static ComplaintService complaintService = ComplaintServiceImpl
			.getInstance();
	private static ComplaintScheduleService complaintScheduleService = ComplaintScheduleServiceImpl
			.getInstance();
	private static ComplaintLineItemService complaintLineItemService = ComplaintLineItemServiceImpl
			.getInstance();
	private static ComplaintActivityService activityService = ComplaintActivityServiceImpl
			.getInstance();
	private static UserService userService = UserServiceImpl.getInstance();
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository
			.getInstance();
	private static MasterDataService masterDataService = MasterDataServiceImpl
			.getInstance();
	private static ComplaintScheduleRepository scheduleRepository = ComplaintScheduleRepository
			.getInstance();
	private static MessageService messageService = MessageServiceImpl
			.getInstance();
	private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository
			.getInstance();
	private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl
			.getInstance();
	private static AttendanceService attendanceService = AttendanceServiceImpl
			.getInstance();
	private static AttendanceRepository attendanceRepository = AttendanceRepository
			.getInstance();
	private static LocationStoreRepository locationStoreRepository = LocationStoreRepository
			.getInstance();
	private static LocationStoreService locationStoreService = LocationStoreServiceImpl
			.getInstance();
	private static CustomerService customerService = CustomerServiceImpl
			.getInstance();
	private static CustomerRepository customerRepository = CustomerRepository
			.getInstance();
	private static LeaveService leaveService = LeaveServiceImpl.getInstance();
	private static AttachmentsRepository attachPicRepository = AttachmentsRepository
			.getInstance();
	private static AttachmentsService attachPicService = AttachmentsServiceImpl
			.getInstance();
	private static InvoiceService invoiceService = com.ralmevex.android.InvoiceAPI.InvoiceServiceImpl
			.getInstance();
	private static InvoiceRepository invoiceRepository = InvoiceRepository
			.getInstance();
	private static InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository
			.getInstance();
	private static InvoicePaymentRepository invoicePaymentRepository = InvoicePaymentRepository
			.getInstance();
	private static InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository
			.getInstance();
	/**
	 * Log tag taken from the class's simple name and used by most Log calls below.
	 */
	private final String TAG = DataSyncServiceImpl.class.getSimpleName();
	/**
	 * Name of the private SharedPreferences file that stores the two reminder counters read and
	 * written by sync.
	 */
	private static final String PREFERENCES = "com.google.android.gcm";

	/**
	 * Private, so instances come only from getInstance.
	 */
	private DataSyncServiceImpl() {
	};

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 * Building it also runs the instance field initialisers below, including the SharedPreferences
	 * lookup, so ApplicationContext must already hold a context.
	 */
	public static DataSyncService getInstance() {
		if (syncService == null) {
			syncService = new DataSyncServiceImpl();
		}
		return syncService;

	}

	/**
	 * Raises ApplicationContext.isMessagesSync, then fetches open messages from the server only
	 * when a connection is available; offline, it only logs start and finish.
	 */
	@Override
	public void syncMessages() {
		ApplicationContext.isMessagesSync = true;
		Log.d(TAG, "syncMessages: started");
		if (CommonUtil.checkInternetConnection()) {
			messageService.getOpenMessagesFromServer();
		}
		Log.d(TAG, "syncMessages: finished");
	}

	/**
	 * Fetches open calls when online, after an optional system check switched by the
	 * enableSystemConfigCheck resource. It then runs syncLocation whether or not the device is
	 * online, so a calls pass also uploads pending location data.
	 */
	@Override
	public void syncCalls() {
		Log.d(TAG, "syncCalls: started");
		ApplicationContext.isCallsSync = true;
		if (ApplicationContext.getContext().getResources()
				.getBoolean(R.bool.enableSystemConfigCheck)) {
			// The object is not kept, so whatever the check does happens in its constructor.
			new SystemCheck();
		}
		if (CommonUtil.checkInternetConnection()) {
			Log.e("=======================", "getting open calls : syncCalls");
			Log.e("API-Call", "---2---");
			complaintService.getOpenCallsFromServer();
		}
		Log.d(TAG, "syncCalls: finished");
		syncLocation();
		Log.d(TAG, "sync Loc ");
	}

	/**
	 * Read once when the instance is built; the same preferences object serves every sync call.
	 */
	final SharedPreferences prefs = ApplicationContext.getContext()
			.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	Calendar cal = Calendar.getInstance();
	int i = 1;
	/**
	 * Preference key for the one-shot early warning; a stored 1 means the warning has been shown
	 * and blocks repeats.
	 */
	String rem = "reminderCoutForPuchOut";
	/**
	 * Preference key for the one-shot notice sent once the full duration is reached, with the same
	 * 0/1 meaning.
	 */
	String rem2 = "reminderCout";
	/**
	 * Refreshed from preferences at the start of each sync call, so a value written during one
	 * pass is seen on the next.
	 */
	int reminderCoutForPuchOutCount, reminder;
	String[] stringArray;
	/**
	 * Reusable buffers for syncInvoice; each is cleared and refilled for every invoice before
	 * being attached to it.
	 */
	ArrayList<InvoiceItem> filterInvItemList=new ArrayList<>();
    ArrayList<InvoiceComplaint> filterInvCompList=new ArrayList<>();
	/**
	 * Runs the main upload pass in a fixed order. Punch reminders come first and need no network.
	 * When online, the pass then handles deleted calls, dirty complaints, line items, schedules,
	 * workflow label and dependent-list refreshes, complaint attachments, generic attachments,
	 * attendance, cleanup of synced locations and leaves. Line items, schedules and most
	 * attachments are skipped while their complaint is still dirty, which is why complaints are
	 * handled before them.
	 */
	@Override
	public void sync() {
		// Set on entry and cleared only at the end of the online branch.
		ApplicationContext.isDataSync = true;
		Log.d(TAG, "sync: started");
		Log.e("=======================", "dirty Call sync Started");
		// May be null. The complaint, line item, schedule and workflow steps below run only for a
		// non-null user; the attachment, attendance and location steps do not test it.
		User user = userService.getLoggedInUser();
		reminderCoutForPuchOutCount = prefs.getInt(rem, 0);
		reminder = prefs.getInt(rem2, 0);
		PunchAttendance punchAtendance;
		long punchTime = 0;
		Calendar cal = Calendar.getInstance();
		boolean isFirstLogin = false, punchedOut = false;
		// Decides whether the user counts as punched in. If today's last punch is of type IN,
		// isFirstLogin and its time are set; if it is OUT, punchedOut is set. When today has no
		// punch at all, the previous day's last punch, of any type, is treated as still punched
		// in.
		punchAtendance = attendanceService.getLastPunchForTheDay();

		if (punchAtendance != null) {
			if (punchAtendance.getPunchType() != null
					&& punchAtendance.getPunchType().equalsIgnoreCase("IN")) {
				isFirstLogin = true;
				punchTime = punchAtendance.getActualPunchTime().getTime();
			} else if (punchAtendance.getPunchType() != null
					&& punchAtendance.getPunchType().equalsIgnoreCase("OUT")) {
				punchedOut = true;
			}
		} else {
			punchAtendance = attendanceService
					.getLastPunchForThePreviousDay();
			if (punchAtendance != null) {
				isFirstLogin = true;
				punchTime = punchAtendance.getActualPunchTime().getTime();
			}

		}
		// Clock values for the reminder text. nextHour is just currentHour + 1, so at 23:xx the
		// message shows 24.
		long currentTime = cal.getTimeInMillis();
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int nextHour = currentHour + 1;
		int currentMin = cal.get(Calendar.MINUTE);
		if (isFirstLogin) {
			// Elapsed whole hours since the punch, modulo 24. Example: punch at 09:10 and now
			// 17:40 give a duration of 30,600,000 ms; dividing by 3,600,000 gives 8 (truncated),
			// and 8 % 24 = 8. An elapsed 25 hours would read as 1.
			long duration = (currentTime - punchTime);
			long hour = (duration / (60 * 60 * 1000) % 24);

			// Reminders are shown only for users whose org id equals "4702", compared without
			// regard to case.
			if (user != null && user.getOrgId() != null
					&& user.getOrgId().equalsIgnoreCase("4702")) {
				// Two one-shot notices are keyed to AttendanceFragment.validDuration: the early
				// warning one hour before it and the stop notice at exactly that hour. With a
				// validDuration of 9, elapsed hour 8 triggers the first and hour 9 the second.
				// Each fires only while its counter is 0 and then stores 1. Because the hour must
				// match exactly, a notice is skipped if no pass runs during that hour.
				if (hour == AttendanceFragment.validDuration - 1
						&& reminderCoutForPuchOutCount == 0) {
					// Minutes are not zero-padded, so 17:05 is shown as 17:5.
					String msg = currentHour
							+ ":"
							+ currentMin
							+ " The system will not track work progress from "
							+ nextHour
							+ ":"
							+ currentMin
							+ ". Punch-in to Keep track of work";

					NotificationUtil.showReminderForPunchOut(R.drawable.logo,
							msg, " PunchOut Reminder");
					// commit writes synchronously, so the counter is stored before the next sync
					// reads it at the top of the method.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(rem, 1);
					editor.commit();
				} else if (hour == AttendanceFragment.validDuration
						&& reminder == 0) {
					String msg1 = currentHour
							+ ":"
							+ currentMin
							+ " The system has stopped tracking work progress";
					NotificationUtil.showReminderForPunchOut(R.drawable.logo,
							msg1, "PunchOut Reminder ");// notification
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(rem2, 1);
					editor.commit();

				}
			}

		}
		// Every upload step needs a connection; offline, the method ends after the reminder check.
		if (CommonUtil.checkInternetConnection()) {
			if (user != null) {
				// Calls flagged as deleted or closed locally are removed through the service
				// before any dirty complaint is pushed.
				List<Integer> deletedComplaintIds = complaintRepository
						.getDeletedOrClosedCalls();
				if (deletedComplaintIds != null
						&& deletedComplaintIds.size() > 0) {
					for (Integer complaintId : deletedComplaintIds) {
						complaintService.deleteComplaint(complaintId);
					}
				}
				// Used without a null check, so getDirty must return a list here, possibly an
				// empty one.
				List<Complaint> dirtyComplaints = complaintRepository
						.getDirty();
				CommonUtil.writeLogToFile("DataSyncServiceImpl dirtyComplaints Size : "
						+ dirtyComplaints.size());
				if (dirtyComplaints.size() > 0) {
					for (Complaint dirtyComplaint : dirtyComplaints) {
						CommonUtil.writeLogToFile("DataSyncServiceImpl dirtyComplaint : "
								+ dirtyComplaint);
						// The expense workflow is looked up again for every complaint; when none
						// exists, both expense tests below are false.
						ComplaintWorkflow expenseWF = workflowRepository
								.getByAccType("EXPENSE");
						// An open expense goes through saveExpenseToServer and skips the pause.
						// Its workflow name matches the expense workflow and its status is null or
						// neither Rejected nor Approved. Every other complaint, including approved
						// or rejected expenses, takes the regular path. getWorkflowName is
						// dereferenced, so it must not be null when an expense workflow exists.
						if (expenseWF != null
								&& dirtyComplaint.getWorkflowName()
										.equalsIgnoreCase(
												expenseWF.getName())
								&& (dirtyComplaint.getStatus() == null || (!dirtyComplaint
										.getStatus().equalsIgnoreCase(
												"Rejected") && !dirtyComplaint
										.getStatus().equalsIgnoreCase(
												"Approved")))) {
							complaintService.saveExpenseToServer(dirtyComplaint);
						} else {
							// A complaint tied to a local customer row first flags that customer
							// as posting if the customer is dirty. A customer already dirty and
							// posting is only logged, and a clean customer is left untouched. The
							// customer lookup is assumed to return a record.
							if (dirtyComplaint.getCustomerId() > 0) {
								CommonUtil.writeLogToFile("DataSyncServiceImpl dirtyComplaint customer id is > 0 : "
										+ dirtyComplaint);
								Customer customer = customerService
										.getByRowId(dirtyComplaint
												.getCustomerId());
								CommonUtil.writeLogToFile("DataSyncServiceImpl dirtyComplaint : dirty customer : "
										+ customer
										+ "For call : "
										+ dirtyComplaint.getExternalId());
								if (customer.isDirty() && customer.isPosting()) {
									CommonUtil.writeLogToFile("DataSyncServiceImpl customer is dirty and posting : "
											+ dirtyComplaint);
								} else if (customer.isDirty()) {
									CommonUtil.writeLogToFile("DataSyncServiceImpl customer is only dirty : "
											+ dirtyComplaint);
									customerService.setPosting(
											customer.getRowId(), true);
								}
							}
							CommonUtil.writeLogToFile("DataSyncServiceImpl dirtyComplaint customer id is !> 0 : "
									+ dirtyComplaint.getExternalId());
							Log.e("======================",
									("getdirtyComplaint : "
											+ dirtyComplaint.getExternalId() + "Posting :"
											+ dirtyComplaint.isPosting()));
							// Operation code: empty for a complaint never saved on the server,
							// EDIT once it has a server id, and EDITEXPENSE overriding either when
							// its workflow id equals the expense workflow's. Example: server id 57
							// on an ordinary workflow gives EDIT; server id 0 on the expense
							// workflow gives EDITEXPENSE.
							String operation = "";
							if (dirtyComplaint.getServerId() > 0) {
								operation = "EDIT";
							}
							// The logged-in user and the complaint's schedule are attached before
							// the upload, so the service call receives them together with the
							// complaint.
							dirtyComplaint.setUser(user);
							dirtyComplaint
									.setSchedule(complaintScheduleService
											.getByComplaintId(dirtyComplaint
													.getId()));
							if (expenseWF != null
									&& dirtyComplaint.getWorkflowId() == expenseWF
											.getId()) {
								operation = "EDITEXPENSE";
							}
							complaintService.saveToServer(dirtyComplaint,
									operation);
							// Pauses Constants.SERVER_DELAY milliseconds after each regular
							// complaint post; an interruption is printed and the loop goes on.
							try {
								Thread.currentThread();
								Thread.sleep(Constants.SERVER_DELAY);
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
						}
					}
				}

				// Dirty line items are split by their complaint's workflow type. FMCG items are
				// collected per complaint for one batch call later. Other items are sent one at a
				// time, with EDIT when they already have a server id, and are skipped while their
				// complaint is still dirty. The complaint and its workflow must exist for every
				// dirty item, as both are dereferenced.
				List<ComplaintLineItem> lineItems = complaintLineItemRepository
						.getDirty();
				HashMap<Integer, List<ComplaintLineItem>> compLineItemsMap = new HashMap<Integer, List<ComplaintLineItem>>();
				if (lineItems != null && lineItems.size() > 0) {
					for (ComplaintLineItem dirtyLineItem : lineItems) {
						Complaint complaint = complaintRepository
								.getById(dirtyLineItem.getComplaintId());
						ComplaintWorkflow complaintWF = workflowRepository
								.getWorkflowById(complaint.getWorkflowId());
						if (!StringUtil.isEmpty(complaintWF.getTypeOfWorkflow())
								&& complaintWF.getTypeOfWorkflow()
										.equalsIgnoreCase("FMCG")) {
							// Gets or creates the per-complaint list; the put is what stores a
							// newly created list in the map.
							List<ComplaintLineItem> lineItemsTemp = compLineItemsMap
									.get(complaint.getId());
							if (lineItemsTemp == null) {
								lineItemsTemp = new ArrayList<ComplaintLineItem>();
							}
							lineItemsTemp.add(dirtyLineItem);
							compLineItemsMap.put(complaint.getId(),
									lineItemsTemp);
						} else if (!complaint.isDirty()) {
							dirtyLineItem.setComplaintExternalId(complaint
									.getExternalId());
							dirtyLineItem.setUser(user);
							String operation = "";
							if (dirtyLineItem.getServerId() > 0) {
								operation = "EDIT";
							}
							complaintLineItemService.saveToServer(
									dirtyLineItem, operation);
						}
					}
				}
				// Makes one updateAndCreateInServer call per complaint, with all its FMCG items
				// and false as the flag. Example: items 11 and 12 on complaint 5 and item 13 on
				// complaint 8 produce two calls.
				Iterator<Integer> iterator = compLineItemsMap.keySet().iterator();
				while (iterator.hasNext()) {
					Integer complaintId = iterator.next();
					List<ComplaintLineItem> fmcgLineItems = compLineItemsMap
							.get(complaintId);
					complaintLineItemService.updateAndCreateInServer(
							fmcgLineItems, false, complaintId);
				}

				// Dirty schedules are sent only when their complaint is clean, with the user and
				// the complaint's external id set first. The pause runs after every schedule,
				// skipped ones included.
				List<ComplaintSchedule> schedules = scheduleRepository
						.getDirty();

				if (schedules != null && schedules.size() > 0) {
					for (ComplaintSchedule dirtySchedule : schedules) {
						Complaint complaint = complaintRepository
								.getById(dirtySchedule.getComplaintId());
						if (!complaint.isDirty()) {
							dirtySchedule.setUser(user);
							dirtySchedule.setComplaintExternalId(complaint
									.getExternalId());
							complaintScheduleService
									.saveToServer(dirtySchedule);
						}
						try {
							Thread.currentThread();
							Thread.sleep(Constants.SERVER_DELAY);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}

				// Copies the ids of the workflows returned by getDirtyWorkflowsOrEls into an array
				// for one syncEntityLabels call; three workflows with ids 4, 7 and 9 give [4, 7,
				// 9].
				List<ComplaintWorkflow> dirtyWorkflowsOrEls = workflowRepository
						.getDirtyWorkflowsOrEls();
				if (dirtyWorkflowsOrEls != null
						&& dirtyWorkflowsOrEls.size() > 0) {
					int workflowIds[] = new int[dirtyWorkflowsOrEls.size()];
					Iterator<ComplaintWorkflow> itrTemp1 = dirtyWorkflowsOrEls
							.iterator();
					int index = 0;
					while (itrTemp1.hasNext()) {
						ComplaintWorkflow complaintWorkflow = itrTemp1.next();
						workflowIds[index] = complaintWorkflow.getId();
						index++;
					}
					masterDataService.syncEntityLabels(workflowIds);
				}

				// Collects ids in the same way for workflows whose dependentListDownloaded
				// property is false and passes them to getDependentList in one call.
				List<ComplaintWorkflow> pendingDependentWorkflows = workflowRepository
						.getEntityByProperty("dependentListDownloaded", false);
				if (pendingDependentWorkflows != null
						&& pendingDependentWorkflows.size() > 0) {
					int workflowIds[] = new int[pendingDependentWorkflows.size()];
					Iterator<ComplaintWorkflow> itrTemp1 = pendingDependentWorkflows
							.iterator();
					int index = 0;
					while (itrTemp1.hasNext()) {
						ComplaintWorkflow complaintWorkflow = itrTemp1.next();
						workflowIds[index] = complaintWorkflow.getId();
						index++;
					}
					masterDataService.getDependentList(workflowIds);
				}
			}

			// From here on, the steps run on any connected pass, whether or not a user is logged
			// in.
			ApplicationContext.isAttachmentsRunning = true;
			// Attachments returned by getEmptyComplaintId are re-linked. The complaint is found by
			// the attachment's complaint row id, and the row attachment for that row and entity
			// gets the complaint's id. That attachment is then marked dirty, updated locally and
			// uploaded. Rows that are already dirty, or that lack a matching complaint or row
			// attachment, are left alone.
			List<ComplaintAttachment> emptyAttachmentIds = attachmentRepository
					.getEmptyComplaintId();
			if (emptyAttachmentIds != null && emptyAttachmentIds.size() > 0) {
				for (ComplaintAttachment emptyAttachment : emptyAttachmentIds) {
					Complaint complaint = complaintRepository
							.getById(emptyAttachment
									.getComplaintRowId());
					ComplaintAttachment emptyRowAttachment = attachmentRepository
							.getByComplaintRowId(
									emptyAttachment.getComplaintRowId(),
									emptyAttachment.getEntityId());
					if (complaint != null && emptyRowAttachment != null
							&& !emptyRowAttachment.isDirty()) {
						emptyRowAttachment.setComplaintId(complaint.getId());
						emptyRowAttachment.setDirty(true);
						System.out.print("emptyRowAttachment"
								+ emptyRowAttachment);
						attachmentService.update(emptyRowAttachment);
						attachmentService.saveToServer(emptyRowAttachment);
					}
				}
			}

			// Dirty attachments with a complaint id of 0 are skipped. A line-item attachment
			// (positive line item server id) is sent even while its complaint is dirty, after
			// copying the current server id from the local line item and saving. Other attachments
			// need a clean complaint: with no activity id they are sent as complaint attachments.
			// With an activity id, they are sent only once the activity has a server id, which is
			// copied into activityIdServer. A 3 second pause follows every attachment, skipped
			// ones included.
			List<ComplaintAttachment> dirtyAttachments = attachmentRepository
					.getDirty();
			if (dirtyAttachments != null && dirtyAttachments.size() > 0) {

				for (ComplaintAttachment dirtyAttachment : dirtyAttachments) {
					if (dirtyAttachment.getComplaintId() != 0) {
						if (dirtyAttachment.getLineItemServerId() > 0) {
							Log.e(TAG, "Saving lineitem attachment id"
									+ dirtyAttachment.getId()
									+ " lineId : "
									+ dirtyAttachment.getLineItemId()
									+ " lineServerId :"
									+ dirtyAttachment.getLineItemServerId()
									+ " isLineAttach : "
									+ dirtyAttachment.getIsLineAttach());
							dirtyAttachment.setUser(user);
							ComplaintLineItem lineItem = complaintLineItemRepository
									.getById(dirtyAttachment
											.getLineItemId());
							if (lineItem != null) {
								dirtyAttachment.setLineItemServerId(lineItem
										.getServerId());
							}
							attachmentRepository
									.saveOrUpdate(dirtyAttachment);
							attachmentService.saveToServer(dirtyAttachment);
						} else if (!complaintRepository.isDirty(dirtyAttachment
								.getComplaintId())) {
							dirtyAttachment.setUser(user);
							if (dirtyAttachment.getActivityId() == 0) {
								Log.e(TAG, "Saving complaint attachment id"
										+ dirtyAttachment.getId()
										+ " lineId : "
										+ dirtyAttachment.getLineItemId()
										+ " lineServerId :"
										+ dirtyAttachment.getLineItemServerId()
										+ " isLineAttach : "
										+ dirtyAttachment.getIsLineAttach());
								ComplaintLineItem lineItem = complaintLineItemRepository
										.getById(dirtyAttachment
												.getLineItemId());
								if (lineItem != null) {
									dirtyAttachment.setLineItemServerId(lineItem
											.getServerId());
								}
								attachmentRepository
										.saveOrUpdate(dirtyAttachment);
								attachmentService.saveToServer(dirtyAttachment);
							} else {
								ComplaintActivity activity = complaintActivityRepository
										.getById(dirtyAttachment.getActivityId());
								if (activity != null && activity.getServerId() > 0) {
									Log.e(TAG, "Saving activity attachment id"
											+ dirtyAttachment.getId()
											+ " lineId : "
											+ dirtyAttachment.getLineItemId()
											+ " lineServerId :"
											+ dirtyAttachment.getLineItemServerId()
											+ " isLineAttach : "
											+ dirtyAttachment.getIsLineAttach());
									dirtyAttachment.setActivityIdServer(activity.getServerId());
									attachmentService.saveToServer(dirtyAttachment);
								}
							}
						}
					}
					try {
						Thread.currentThread();
						Thread.sleep(3000);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

			List<Attachments> dirtyPicAttachments = attachPicRepository
					.getDirty();
			if (dirtyPicAttachments != null && dirtyPicAttachments.size() > 0) {

				for (Attachments dirtyAttachment : dirtyPicAttachments) {
					// Checked case by case, the test passes for a null entity type or any type
					// other than ATTENDANCE_ATTACHMENT. Only attachments of exactly that type are
					// not uploaded, and they still get the pause.
					if ((dirtyAttachment.getEntityType() == null) || !dirtyAttachment.getEntityType().equals("ATTENDANCE_ATTACHMENT") || (!dirtyAttachment.getEntityType().equals("ATTENDANCE_ATTACHMENT") && (String.valueOf(dirtyAttachment.getEntityId())) != null)) {
						attachPicService.saveToServer(dirtyAttachment);
					}
					try {
						Thread.currentThread();
						Thread.sleep(3000);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

			// Dirty punches come ordered by punch type. Punches of the logged-in user are sent as
			// attendance, with a version of -1 raised to 0 first; punches of other users go out as
			// approvals. A 150 ms pause follows each.
			List<PunchAttendance> dirtyAttendances = attendanceRepository
					.getDirtyOrderByPunchType();
			if (dirtyAttendances != null && dirtyAttendances.size() > 0) {
				for (PunchAttendance dirtyAttendance : dirtyAttendances) {
					if (userService.getLoggedInUser().getId() == dirtyAttendance
							.getPunchAttendanceUserId()) {
						dirtyAttendance.setUser(user);
						if (dirtyAttendance.getVersion() == -1) {
							dirtyAttendance.setVersion(0);
						}
						attendanceService
								.saveAttendanceToServer(dirtyAttendance);
					} else {
						attendanceService.saveApprovalToServer(dirtyAttendance);
					}
					try {
						Thread.currentThread();
						Thread.sleep(150);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

			// Today's punches still at version -1 after the upload loop are deleted locally; then
			// today's attendance ids are requested from the server.
			List<PunchAttendance> malformedPunches = attendanceRepository
					.getAllTodaysByVersion(-1);
			attendanceRepository.delete(malformedPunches);

			attendanceService.getUserAttendanceIds(new Date());

			// delete all the synced Locations
			List<LocationStore> syncedLocations = locationStoreService
					.getSyncedLocations();
			// When any synced records exist, they are deleted and LocationRepository is cleared
			// entirely as well; when there are none, both stores keep their rows.
			if (syncedLocations != null && syncedLocations.size() > 0) {
				locationStoreRepository.delete(syncedLocations);
				locationRepository.deleteAll();
			}
			// Leave sync runs only for users whose isDisplayLeave is true.
			if (user != null && user.isDisplayLeave()) {
				leaveService.syncLeaves();
			}
			Log.d(TAG, "sync: dirty finished");
			ApplicationContext.isDataSync = false;
		}
	}

	/**
	 * Uploads dirty complaint activities when online and a user is logged in. An activity is sent
	 * through saveResidueToServer only once its complaint is clean, and every activity, sent or
	 * not, is followed by a 2 second pause. It also logs the milliseconds elapsed since
	 * ActivitySyncTaskReceiver.startTime, and isActivitiesSync is cleared at the end whichever
	 * branch ran.
	 */
	@Override
	public void syncActivities() {
		ApplicationContext.isActivitiesSync = true;
		Log.d(TAG, "syncActivities: started");
		Log.e("SyncActivities-elapsed" , "---" + (System.currentTimeMillis() - ActivitySyncTaskReceiver.startTime));
		if (CommonUtil.checkInternetConnection()) {
			User user = userService.getLoggedInUser();
			if (user != null) {
				List<ComplaintActivity> activities = complaintActivityRepository
						.getDirty();
				CommonUtil
						.writeLogToFile("DataSyncServiceImpl dirtyActivities Size : "
								+ activities.size());
				// size is read without a null check, so getDirty must return a list here.
				if (activities.size() > 0) {
					for (ComplaintActivity activity : activities) {
						CommonUtil
								.writeLogToFile("DataSyncServiceImpl dirtyActivity : "
										+ activity);
						if (!complaintRepository.isDirty(activity
								.getComplaintId())) {
							activity.setUser(user);
							activityService.saveResidueToServer(activity);
							Log.e(TAG,"inside");
						}
						try {
							Thread.currentThread();
							Thread.sleep(2000);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				}
			}
		}
		Log.d(TAG, "syncActivities: finished");
		ApplicationContext.isActivitiesSync = false;
	}

	/**
	 * Sets the global Constants.LOC_FLAG to 1, logs it, then delegates to syncLoc and returns its
	 * result.
	 */
	@Override
	public boolean syncLocation() {
		Constants.LOC_FLAG=1;
		CommonUtil.writeLogToFile("LOC_FLAG_DATASYNC = "+Constants.LOC_FLAG);
		boolean success = false;
		Log.d(TAG, "syncLocation: started");
		success = syncLoc();
		return success;
	}

	/**
	 * Works in two phases. First, today's dirty raw points, ordered by time, are turned into end
	 * records that carry a distance by saveLocationDataAfterCalculation. Then today's dirty
	 * records from getTodaysDirtyWithEndLoc1 and getTodaysDirtyWithEndLoc3 are merged and uploaded
	 * one by one. Neither phase checks connectivity, and the return value reports only whether a
	 * connection exists at the end, not whether any upload worked.
	 */
	private boolean syncLoc() {
		boolean success = false;
		CommonUtil.getBatteryPercentage();
		User user = userService.getLoggedInUser();
			List<LocationStore> locations = locationStoreRepository
					.getTodaysDirtyLocByTime();
			if (locations != null && locations.size() > 0) {
				saveLocationDataAfterCalculation(locations);
			} else {
				PunchAttendance punchAtendance = attendanceService
						.getLastPunchForTheDay();
				if (punchAtendance != null) {
					if (punchAtendance.getPunchType() != null
							&& punchAtendance.getPunchType().equalsIgnoreCase(
									"IN")) {
						if (user.isLocationMandatoryOnAttendance()) {
						}
					}
				}
			}
			List<LocationStore> locations1 = locationStoreRepository
					.getTodaysDirtyWithEndLoc1();
			List<LocationStore> locations2 = locationStoreRepository
					.getTodaysDirtyWithEndLoc3();
			List<LocationStore> todaysDirtyLocWithEnd = new ArrayList<LocationStore>();
			if (locations1 != null && locations1.size() > 0) {
					todaysDirtyLocWithEnd.addAll(locations1);
			}
			if (locations2 != null && locations2.size() > 0) {
				// Records of loc type "2" from the second list get a fresh distance: the
				// straight-line kilometres from the record returned by getLastRecordWithEndLoc1,
				// rounded to 5 decimals. Because both latitude and longitude must differ, a point
				// that shares either coordinate with that record keeps its old distance. Example:
				// 1234.5 m becomes 1.2345 km.
				for(int i=0;i<locations2.size();i++) {
					LocationStore loc = locations2.get(i);
					if(loc!=null && loc.getLocType() !=null  &&
						loc.getLocType().equalsIgnoreCase("2")) {
						LocationStore flatlocStore1 = locationStoreRepository.getLastRecordWithEndLoc1();
						// distanceBetween writes the metres into results[0] and a bearing into the
						// second slot.
						float[] results = new float[2];
						if (flatlocStore1 != null) {
							if ((flatlocStore1.getLatitude() != loc.getLatitude()) && (flatlocStore1.getLongitude()!= loc.getLongitude())) {
								Location.distanceBetween(flatlocStore1.getLatitude(), flatlocStore1.getLongitude(), loc.getLatitude(), loc.getLongitude(), results);
								double distance = results[0] / 1000.0;
								locations2.get(i).setDistanceTravelled(CommonUtil.roundAvoid(distance, 5));
							}
						}
					}
				}
				todaysDirtyLocWithEnd.addAll(locations2);
			}
			// Each merged record gets a readable address when it holds the placeholder text, and
			// gets the user. It is uploaded only if it is newer than the latest record from
			// getLatestRecordWithEndLocationDataSync. When no such record exists, it must instead
			// be newer than today's punch location record "1". With neither record, it is uploaded
			// only when the org id is not "2621", the record is dirty and geofencing is enabled. A
			// 3 second pause follows every record.
			for (LocationStore locationStore : todaysDirtyLocWithEnd) {
				if (locationStore.getAddress() != null
						&& locationStore.getAddress().equalsIgnoreCase(
							"Address could not be determined")) {
					String coordinateAddress = LocationUtil
							.getCoordinateAddress(locationStore);
					locationStore.setAddress(coordinateAddress);
				}
				locationStore.setUser(user);
				LocationStore lastDirtyFlatLoc = locationStoreRepository
						.getLatestRecordWithEndLocationDataSync();
				if (lastDirtyFlatLoc != null) {
					if (lastDirtyFlatLoc.getCreatedDate().getTime() < locationStore
							.getCreatedDate().getTime()) {
						locationStoreService.saveToServer(locationStore);
					}
				} else if (locationStoreRepository
						.getTodaysPunchLocationRecord("1") != null) {
					LocationStore lastFlatLoc = locationStoreRepository
							.getTodaysPunchLocationRecord("1");
					if (lastFlatLoc != null) {
						if (lastFlatLoc.getCreatedDate().getTime() < locationStore
								.getCreatedDate().getTime()) {
							locationStoreService.saveToServer(locationStore);
							CommonUtil.writeLogToFile("Last record  is not eqaual:"+locationStore.getId() + locationStore.getLatitude()+":"+locationStore.getLongitude());
						}
					}
				} else {
					// Exceptions in this last branch, such as a missing org id, are printed and
					// the loop moves on to the next record.
					try {
						if (userService.getLoggedInUser() != null) {
							if (!userService.getLoggedInUser().getOrgId()
									.equals("2621")) {
								if (locationStore.isDirty()) {
									if (user.getEnableGeoFencing()) {
										locationStoreService
												.saveToServer(locationStore);
									}
								}
							}
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				try {
					Thread.currentThread();
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}

		Log.d(TAG, "syncLocation: finished");
		// success reflects connectivity at this moment only.
		if (CommonUtil.checkInternetConnection()) {
			success = true;
		}
		return success;
	}

	/**
	 * Returns true when d2 is more than the user's location sync interval after d1. The interval
	 * is parsed from getLocationSyncTime as whole minutes and falls back to 15 when no user is
	 * logged in or the value is 0; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException. Minutes are truncated and the test is strict: with 15, a gap of 16
	 * minutes passes, while 15 minutes 59 seconds gives 15 and fails.
	 */
	private  static boolean isGreaterthanSyncTime(Date d1,Date d2)
	{
		boolean syncTime =false;
		int locationSyncTimeInMints = 0;
		if(userService.getLoggedInUser() !=null){
			locationSyncTimeInMints = Integer.parseInt(userService.getLoggedInUser().getLocationSyncTime());
		}
		if(locationSyncTimeInMints ==0){
			locationSyncTimeInMints =15;
		}
		java.util.Calendar calendar1 = java.util.Calendar.getInstance();
		calendar1.setTime(d1);
		java.util.Calendar calendar2 = java.util.Calendar.getInstance();
		calendar2.setTime(d2);
		long milsecs1= calendar1.getTimeInMillis();
		long milsecs2 = calendar2.getTimeInMillis();
		long diff = milsecs2 - milsecs1;
		long diffMinutes = diff / (60 * 1000);
		if(diffMinutes>locationSyncTimeInMints)
			syncTime =true;
		return syncTime;
	}
	/**
	 * Requires a non-empty list, as the first point is read directly. Starting from an anchor, it
	 * adds the distance from the anchor to the first point, scores each point's segment through
	 * removeDoubtfulCoordinates and keeps a running total. Whenever a point is more than the sync
	 * interval after the previous end time, that point becomes an end record carrying the total,
	 * is saved and may be uploaded. At the end, the last point takes the total and non-end points
	 * are marked clean.
	 */
	private void saveLocationDataAfterCalculation(List<LocationStore> locations) {
		User user = userService.getLoggedInUser();
		LocationStore flatlocStore = locationStoreRepository
				.getLatestRecordWithEndLocation();
		Date previousDate = null;
		double calculatedDistance = 0.0;
		// Without an end-location record, today's punch record "1" serves as the anchor; with
		// neither, timing starts at the first point and no leading distance is added.
		if (flatlocStore == null) {
			flatlocStore = locationStoreRepository
					.getTodaysPunchLocationRecord("1");
		}
		if (flatlocStore != null) {
			previousDate = flatlocStore.getCreatedDate();
			float[] results = new float[2];
			Location.distanceBetween(flatlocStore.getLatitude(),
					flatlocStore.getLongitude(), locations.get(0).getLatitude(),
					locations.get(0).getLongitude(), results);
			// Metres to kilometres: an 850 m gap adds 0.85 to the total.
			double distance = results[0] / 1000.0;
			calculatedDistance += distance;
			Log.d(TAG,
					"Added distance from previous calculation's last coordinate, distance:"
							+ distance);
		} else {
			previousDate = locations.get(0).getCreatedDate();
		}
		// Sets each point's distanceTravelled to its segment to the next point and returns the
		// same list.
		locations = removeDoubtfulCoordinates(locations);
		// x records that the first point was ignored and y that a later one was, so that their
		// distance is estimated instead of summed.
		boolean x = false;
		boolean y = false;
		for (int i = 0; i < locations.size(); i++) {
			if (!locations.get(i).isIgnore()) {
                calculatedDistance += locations.get(i).getDistanceTravelled();
				CommonUtil.writeLogToFile("save location in "+i+":"+calculatedDistance);
				com.ralmevex.android.util.Log.e(TAG,"Lat:"+locations.get(i).getLatitude() + " Long:"+locations.get(i).getLongitude()+ " Distance "+i+" = "+locations.get(i).getDistanceTravelled());
			}
			else {
				com.ralmevex.android.util.Log.e(TAG,"Ignored coordinate " +
						"Lat:" + locations.get(i).getLatitude() +
						" Long:" + locations.get(i).getLongitude() +
				"\n Distance=" + locations.get(i).getDistanceTravelled());
				if(i==0)
					x=true;
				else
					y=true;
			}
			// A point becomes an end record once it is more than the sync interval after
			// previousDate. Example with a 15 minute interval: previous end at 10:00 and points at
			// 10:05, 10:12 and 10:17; only 10:17 qualifies, and previousDate moves to 10:17. The
			// running total is not reset, so each end record carries the sum since the anchor.
			if(isGreaterthanSyncTime(previousDate,locations.get(i).getCreatedDate())){
				//Recalculate 1st record if it has been ignored
                if(x && locations.size() > 1){
                    double avgDistance = getAverageDistance(locations.get(0).getCreatedDate(), locations.get(locations.size() -1).getCreatedDate(), calculatedDistance,locations.get(0).getCreatedDate(),locations.get(1).getCreatedDate());
                    locations.get(0).setDistanceTravelled(CommonUtil.roundAvoid(avgDistance,5));
                    calculatedDistance += avgDistance;
                    com.ralmevex.android.util.Log.e(TAG,"Recalculated distance for 1st coordinate, and is = " + CommonUtil.roundAvoid(avgDistance,5));
                    x=false;
                }
                //Recalculate last coordinate if it has been ignored
                if(y){
                    double avgDistance = getAverageDistance(locations.get(0).getCreatedDate(), locations.get(locations.size() -1).getCreatedDate(), calculatedDistance, locations.get(locations.size() -2).getCreatedDate(), locations.get(locations.size() -1).getCreatedDate());
                    locations.get(locations.size() -1).setDistanceTravelled(CommonUtil.roundAvoid(avgDistance,5));
                    calculatedDistance += avgDistance;
                    com.ralmevex.android.util.Log.e(TAG,"Recalculated distance for last coordinate, and is = " + CommonUtil.roundAvoid(avgDistance,5));
                    y=false;
                }
				// Stores the rounded running total on the point, flags it as dirty and as an end
				// record, and saves it locally before the upload check.
				locations.get(i).setDistanceTravelled(CommonUtil.roundAvoid(calculatedDistance, 5));
                locations.get(i).setDirty(true);
                locations.get(i).setEndLocation(1);
                locationStoreRepository.saveOrUpdate(locations.get(i));
                locations.get(i).setUser(user);
				CommonUtil.writeLogToFile("DataSync:" + locations.get(i).getId() + locations.get(i).getLatitude() + ":" + locations.get(i).getLongitude());
				// Upload gate: the point is sent only when it is newer than the latest record from
				// getLatestRecordWithEndLocationDataSync, or, when there is none, newer than
				// today's punch record "1". With neither record, nothing is uploaded here.
				LocationStore lastDirtyFlatLoc = locationStoreRepository.getLatestRecordWithEndLocationDataSync();
				if (lastDirtyFlatLoc != null) {
					if (lastDirtyFlatLoc.getCreatedDate().getTime() < locations.get(i)
							.getCreatedDate().getTime()) {
						locationStoreService.saveToServer(locations.get(i));
						CommonUtil.writeLogToFile("Last record  is not eqaual:"+locations.get(i).getId() + locations.get(i).getLatitude()+":"+locations.get(i).getLongitude());
					}
				} else {
					LocationStore lastFlatLoc = locationStoreRepository
							.getTodaysPunchLocationRecord("1");
					if (lastFlatLoc != null) {
						if (lastFlatLoc.getCreatedDate().getTime() < locations.get(i)
								.getCreatedDate().getTime()) {
							locationStoreService.saveToServer(locations.get(i));
							CommonUtil.writeLogToFile("Last record  is  eqaual:"+locations.get(i).getId() + locations.get(i).getLatitude()+":"+locations.get(i).getLongitude());
						}
					}
				}
                try {
                    Thread.currentThread();
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // The next interval is measured from this end record's time.
                previousDate=locations.get(i).getCreatedDate();
			}
		}
		//If the first record put end flag has been ignored,
        if(x && locations.size() > 1)
        {
            // Runs only when x is still set after the loop, meaning no end record was made after
            // the first point was found ignored.
            double avgDistance = getAverageDistance(locations.get(0).getCreatedDate(), locations.get(locations.size() -1).getCreatedDate(), calculatedDistance,locations.get(0).getCreatedDate(),locations.get(1).getCreatedDate());
            locations.get(0).setDistanceTravelled(CommonUtil.roundAvoid(avgDistance,5));
            calculatedDistance += avgDistance;
            com.ralmevex.android.util.Log.e(TAG,"Recalculated distance for 1st coordinate, and is = " + CommonUtil.roundAvoid(avgDistance,5));
        }
        //Recalculate if the last coordinate has been ignored
        if(y)
        {
            // Likewise runs only when y was set after the last end record inside the loop.
            double avgDistance = getAverageDistance(locations.get(0).getCreatedDate(), locations.get(locations.size() -1).getCreatedDate(), calculatedDistance, locations.get(locations.size() -2).getCreatedDate(), locations.get(locations.size() -1).getCreatedDate());
            locations.get(locations.size() -1).setDistanceTravelled(CommonUtil.roundAvoid(avgDistance,5));
            calculatedDistance += avgDistance;
            com.ralmevex.android.util.Log.e(TAG,"Recalculated distance for last coordinate, and is = " + CommonUtil.roundAvoid(avgDistance,5));
        }
        // With a positive total, the last point becomes a dirty end record holding it and passes
        // the same newer-than gate as inside the loop. After a 3 second pause, every point not
        // flagged as an end record is marked clean and saved, so the next pass does not reprocess
        // it. With a total of 0, nothing is saved or cleaned.
        if (calculatedDistance > 0.0) {
            LocationStore locationStore = locations.get(locations.size()-1);
            locationStore.setDistanceTravelled(CommonUtil.roundAvoid(calculatedDistance,5));
            locationStore.setDirty(true);
            locationStore.setEndLocation(1);
            locationStoreRepository.saveOrUpdate(locationStore);
            locationStore.setUser(user);
            LocationStore lastDirtyFlatLoc = locationStoreRepository
					.getLatestRecordWithEndLocationDataSync();
            if (lastDirtyFlatLoc != null) {
                if (lastDirtyFlatLoc.getCreatedDate().getTime() < locationStore
                        .getCreatedDate().getTime()) {
                    locationStoreService.saveToServer(locationStore);
                }
                // Logged whenever a synced end record exists, whether or not the upload happened.
                CommonUtil.writeLogToFile("Last record  is not eqaual second time:"+locationStore.getId() + locationStore.getLatitude()+":"+locationStore.getLongitude());

            } else {
            LocationStore lastFlatLoc = locationStoreRepository
                    .getTodaysPunchLocationRecord("1");
            if (lastFlatLoc != null) {
				if (lastFlatLoc.getCreatedDate().getTime() < locationStore
						.getCreatedDate().getTime()) {
					locationStoreService.saveToServer(locationStore);
					CommonUtil.writeLogToFile("Last record  is not eqaual:"+locationStore + locationStore.getLatitude()+":"+locationStore.getLongitude());
				}
			}
		}
			try {
                Thread.currentThread();
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            for(LocationStore subLocationStore:locations){
                if(subLocationStore.getEndLocation()!=1){
                    subLocationStore.setDirty(false);
                    locationStoreRepository.saveOrUpdate(subLocationStore);
                }
            }
		}
		com.ralmevex.android.util.Log.e(TAG,"Total distance = " + CommonUtil.roundAvoid(calculatedDistance,5));
	}

	/**
	 * Whole seconds from d1 to d2, truncated toward zero and negative when d2 is earlier. Example:
	 * 90,500 ms apart gives 90.
	 */
	private static long getDifferencebetweenTwoDatesInSeconds(Date d1, Date d2) {
		java.util.Calendar calendar1 = java.util.Calendar.getInstance();
		calendar1.setTime(d1);
		java.util.Calendar calendar2 = java.util.Calendar.getInstance();
		calendar2.setTime(d2);
		long milsecs1 = calendar1.getTimeInMillis();
		long milsecs2 = calendar2.getTimeInMillis();
		long diff = milsecs2 - milsecs1;
		long diffSeconds = diff / 1000;
		return diffSeconds;
	}

	/**
	 * Returns an estimated distance in km: 0.027 times the seconds between firstTime and
	 * secondTime, so the result depends only on those two arguments. Example: points 40 s apart
	 * give 0.027 × 40 = 1.08 km.
	 */
	@SuppressWarnings("unused")
	private static double  getAverageDistance(Date firstDate, Date lastDate,
										 double totalDistance,Date firstTime,Date secondTime) {
		double distancePerSecond;
		long timeDiffinSecond = getDifferencebetweenTwoDatesInSeconds(firstDate, lastDate);
		long timeDiffinSeconbdforSpeed = getDifferencebetweenTwoDatesInSeconds(firstTime, secondTime);
		distancePerSecond = totalDistance / timeDiffinSecond;
		// Assumed distance in km covered per second
		double distanceTraveled = 0.027;
		return distanceTraveled * timeDiffinSeconbdforSpeed;
	}

	/**
	 * For each point except the last, sets distanceTravelled to the segment to the next point.
	 * Exact repeats of both coordinates get 0 and are marked not dirty. Otherwise the
	 * straight-line km is kept when CommonUtil.speed accepts it for the two timestamps. The last
	 * point is left unchanged, and the list is changed in place and returned.
	 */
	private List<LocationStore> removeDoubtfulCoordinates(List<LocationStore> locStore) {
		for (int i = 0; i < locStore.size() - 1; i++) {
			if ((locStore.get(i).getLongitude() == locStore.get(i + 1).getLongitude())
					&& (locStore.get(i).getLatitude() == locStore.get(i + 1).getLatitude())) {
				locStore.get(i).setDistanceTravelled(0.0);
				locStore.get(i).setDirty(false);
				CommonUtil.writeLogToFile("removeDoutful" + i + locStore.get(i).getId() + "Distance:0");
			}
			 else {
				float[] results = new float[2];
				Location.distanceBetween(locStore.get(i).getLatitude(), locStore.get(i).getLongitude(), locStore.get(i + 1).getLatitude(), locStore.get(i + 1).getLongitude(), results);
				double metersDistance = results[0];
				CommonUtil.writeLogToFile(" result in meter ......" + metersDistance);
				// The value is in kilometres despite its name: 1500 m gives 1.5.
				double KMSDistanceInMeters = metersDistance / 1000;
				 boolean speed = CommonUtil.speed(locStore.get(i).getCreatedDate(), locStore.get(i + 1).getCreatedDate(), KMSDistanceInMeters);
				 // If speed rejects the segment, the measurement and the check run once more, and
				 // the distance becomes 0 on a second rejection.
				 if (speed) {
					locStore.get(i).setDistanceTravelled(KMSDistanceInMeters);
					CommonUtil.writeLogToFile("record is set ....." + KMSDistanceInMeters);
				}
				 else {
					 CommonUtil.writeLogToFile("firstTime get the wrong distance");
					 float[] results1 = new float[2];
					 Location.distanceBetween(locStore.get(i).getLatitude(), locStore.get(i).getLongitude(), locStore.get(i + 1).getLatitude(), locStore.get(i + 1).getLongitude(), results1);
					 double metersDistance1 = results1[0];
					 CommonUtil.writeLogToFile(" result in meter .... second time.." + KMSDistanceInMeters);
					 double KMSDistanceInMeters1 = metersDistance1 / 1000;
					 boolean speed1 = CommonUtil.speed(locStore.get(i).getCreatedDate(), locStore.get(i + 1).getCreatedDate(), KMSDistanceInMeters1);
					 if (speed1) {
						 locStore.get(i).setDistanceTravelled(KMSDistanceInMeters1);
						 CommonUtil.writeLogToFile("record is set  .....second....." + KMSDistanceInMeters);
					 }
					 else{
						 locStore.get(i).setDistanceTravelled(0.0);
					 }
				 }
			}
		}
		return locStore;
	}


	/**
	 * Tells whether distanceTravelledFromLast exceeds a time-based ceiling between the two
	 * records' creation times. Under one minute the ceiling is 50 m per second, in km; from one
	 * minute on it is 3 km per whole minute. Missing dates or a zero distance give false.
	 */
	private boolean checkForUnexoectedDistance(LocationStore lastDirtyFlatLoc,
			LocationStore locationStore, double distanceTravelledFromLast) {
		if (lastDirtyFlatLoc.getCreatedDate() != null
				&& locationStore.getCreatedDate() != null) {
			long diff = 0, diffSeconds = 0, diffMins = 0;
			double expectedDistance = 0.0;
			java.util.Calendar calendar1 = java.util.Calendar.getInstance();
			calendar1.setTime(lastDirtyFlatLoc.getCreatedDate());
			java.util.Calendar calendar2 = java.util.Calendar.getInstance();
			calendar2.setTime(locationStore.getCreatedDate());
			long milsecs1 = calendar1.getTimeInMillis();
			long milsecs2 = calendar2.getTimeInMillis();
			diff = milsecs2 - milsecs1;
			diffSeconds = diff / 1000;
			com.ralmevex.android.util.Log.e(TAG, "Time diff in seconds:"+diffSeconds);
			diffMins = diffSeconds/60;
			// Example: 30 s gives 1.5 km; 150 s gives 2 whole minutes and so 6 km, since the
			// seconds past the last full minute are dropped.
			if(diffMins == 0){
				expectedDistance = (diffSeconds * 50) / 1000.0;
			}else{
				expectedDistance = 3 * diffMins;
			}
			com.ralmevex.android.util.Log.e(TAG, "Time diff min:"+diffMins);
			com.ralmevex.android.util.Log.e(TAG, "Time Expected distance:"+expectedDistance + " actual distance:" + distanceTravelledFromLast);

			if (distanceTravelledFromLast != 0.0
					&& distanceTravelledFromLast > expectedDistance) {
				return true;
			}

		}
		return false;
	}

	/**
	 * When online with a logged-in user, refreshes customer version ids from the server first.
	 * Then, for each dirty customer, it saves the geotag (second argument null) and the full
	 * record, pausing 150 ms between customers. isCustomerSync is raised on entry.
	 */
	@Override
	public void syncCustomers() {
		
		ApplicationContext.isCustomerSync = true;
		Log.d("CUSTSYNC", "syncCustomers: Entered");
		Log.d(TAG, "syncCustomer:Entered");
		if (CommonUtil.checkInternetConnection()) {
			if (userService.getLoggedInUser() != null) {
				Log.d("CUSTSYNC", "syncCustomers: Going to get version IDS");
				customerService.getCustomerVersionIDs();
				List<Customer> customerDataDirty = customerRepository
						.getDirty();
				// The dirty list is iterated without a null check, so getDirty must return a list.
				for (Customer customer : customerDataDirty) {
					customerService.saveCustomerGeoTag(customer, null);
					customerService.saveToServer(customer);
					try {
						Thread.currentThread();
						Thread.sleep(150);
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}
	}

	/**
	 * When online with a logged-in user, pulls the invoice list, then uploads dirty invoices with
	 * their items and complaints, then each dirty payment. An invoice not yet posting is sent as
	 * Update, with items looked up by its server id and complaints by invoice id. A posting
	 * invoice is sent as Create, with items looked up by its invoice number and dirty complaints
	 * by server id.
	 */
	@Override
	public void syncInvoice() {

		Log.e("Invoice-log" , "--syncInVoice--");
		if (CommonUtil.checkInternetConnection()) {
			if (userService.getLoggedInUser() != null) {
				Log.e("Invoice-DataSyncService", "syncInvoice: Going to get InvoiceList");
				invoiceService.getInvoiceList();
				List<Invoice> dirtyInvoices = invoiceRepository.getDirty();
				if(dirtyInvoices.size() > 0) {
					for(Invoice invoice : dirtyInvoices) {
						if(!invoice.isPosting()) {
							List<InvoiceItem> invItemList = invoiceItemRepository.getInvoiceItemlistByDirty(invoice.getServerId());
							// The shared buffer is emptied and refilled from the query result
							// before being set on the invoice.
							filterInvItemList.clear();
							for(InvoiceItem item : invItemList)
								filterInvItemList.add(item);
							invoice.setInvoiceItems(filterInvItemList);
							List<InvoiceComplaint> invCompList = invoiceComplaintRepository.getComplaintsByInvoiceId(invoice.getServerId());
							filterInvCompList.clear();
							for(InvoiceComplaint invComp : invCompList)
								filterInvCompList.add(invComp);
							invoice.setComplaintArrayList(filterInvCompList);
							invoiceService.saveToServer(invoice, "Update");
						} else {
							List<InvoiceItem> invItemList = invoiceItemRepository.getInvoiceItemlistByDirty(invoice.getInvoice_number());
							filterInvItemList.clear();
							for(InvoiceItem item : invItemList)
								filterInvItemList.add(item);
							invoice.setInvoiceItems(filterInvItemList);
							List<InvoiceComplaint> invCompList = invoiceComplaintRepository.getComplaintsByDirty(invoice.getServerId());
							filterInvCompList.clear();
							for(InvoiceComplaint invComp : invCompList)
								filterInvCompList.add(invComp);
							invoice.setComplaintArrayList(filterInvCompList);
							invoiceService.saveToServer(invoice, "Create");
						}
					}
				}
				// Payments go after all invoices, one savePaymentToServer call each with no pause;
				// the list must not be null.
				List<InvoicePayment> invoicePaymentList = invoicePaymentRepository.getDirty();
				for(InvoicePayment invoicePayment : invoicePaymentList) {
					invoiceService.savePaymentToServer(invoicePayment);
				}
			}
		}
	}
}
