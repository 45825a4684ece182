/*
 * Moves calls between the local repositories and the server. Fetch methods wrap the session user
 * in a Complaint and post it through HttpConnector, with a handler that takes care of the reply.
 * Expense and reminder requests go on the Volley queue, with credentials in the query string.
 * saveOrUpdate stores a call received from the server: it finds the call's local row by server id
 * or external id, then ties schedule, activities, line items and attachments to that row by
 * matching server ids. The send methods mark a call dirty, store it with its schedule, and post it
 * only when a connection exists. The static repositories are filled by the private constructor, so
 * getInstance must run before they are used.
 */
package com.ralmevex.android.domain.service.impl;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.ComplaintLineItemRequestDTO;
import com.ralmevex.android.domain.handler.ComplaintDetailHandler;
import com.ralmevex.android.domain.handler.ComplaintWithBulkItemHandler;
import com.ralmevex.android.domain.handler.ExpenseCreateResponseHandler;
import com.ralmevex.android.domain.handler.ExpenseListResponseHandler;
import com.ralmevex.android.domain.handler.OpenComplaintHandler;
import com.ralmevex.android.domain.handler.RemainderSynchandler;
import com.ralmevex.android.domain.handler.SaveComplaintHandler;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.http.VolleyQueue;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.EventType;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintServiceImpl implements ComplaintService
{
    private static final String TAG = ComplaintServiceImpl.class.getSimpleName();
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the schedule windows are built by adding multiples of
     * it to local midnight.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static ComplaintServiceImpl instance;
    /**
     * Static, yet assigned in the private constructor, so they are set only after getInstance has
     * created the instance.
     */
    private static ComplaintRepository complaintRepository;
    private static ComplaintScheduleRepository scheduleRepository;
    private static ComplaintActivityRepository activityRepository;
    private static ComplaintLineItemRepository lineItemRepository;
    private static ComplaintAttachmentRepository attachmentRepository;
    private static ComplaintWorkflowRepository workflowRepository;

    private UserService userService = UserServiceImpl.getInstance();
    private SessionManager session;

    public static ComplaintServiceImpl getInstance()
    {
        if (instance == null)
        {
            instance = new ComplaintServiceImpl();
        }

        return instance;
    }

    private ComplaintServiceImpl()
    {
        session = new SessionManager(ApplicationContext.getContext());
        complaintRepository = ComplaintRepository.getInstance();
        scheduleRepository = ComplaintScheduleRepository.getInstance();
        activityRepository = ComplaintActivityRepository.getInstance();
        lineItemRepository = ComplaintLineItemRepository.getInstance();
        attachmentRepository = ComplaintAttachmentRepository.getInstance();
        workflowRepository = ComplaintWorkflowRepository.getInstance();
    }

    /**
     * Builds a new User from the session values stored under KEY_ID and KEY_PASSWORD; it is the
     * only content of the request Complaint in the fetch methods.
     */
    private User getSessionUser()
    {
        return new User(session.getUserDetails().get(SessionManager.KEY_ID), session.getUserDetails().get(SessionManager.KEY_PASSWORD));
    }

    private String getCredentials(User user)
    {
        // Query-string credentials for the Volley requests; each value is passed through
        // Constants.getEncoded before it is appended.
        return "?apiKey=" + Constants.getEncoded(user.getExternalId()) + "&apiToken=" + Constants.getEncoded(user.getServerPassword());
    }

    /**
     * Asks for the open calls (OpenComplaintHandler fetches the new and changed ones) and, when an
     * expense workflow is configured, for the expense list.
     */
    @Override
    public void getOpenCallsFromServer()
    {
        if (session != null && session.isLoggedIn())
        {
            Complaint complaint = new Complaint(getSessionUser());

            HandlerContext handlerContext = new HandlerContext(new OpenComplaintHandler(), complaint,
                    Constants.getUrlToGetOpenCalls(), Constants.HttpType.POST);

            new HttpConnector().postData(handlerContext);

            User user = userService.getLoggedInUser();
            // The expense list is fetched only when a workflow of account type EXPENSE exists. It
            // goes on the Volley queue, so its reply arrives independently of the open-call reply.
            if (user != null && workflowRepository.getByAccType("EXPENSE") != null)
            {
                String url = Constants.getUrlToGetExpenseList() + getCredentials(user);
                ExpenseListResponseHandler expenseListHandler = new ExpenseListResponseHandler();
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, expenseListHandler, expenseListHandler);
                VolleyQueue.getInstance().addToRequestQueue(request, url);
            }
        }

        // Reset once the requests are handed off, while their replies may still be pending; it is
        // reset even when no user is logged in.
        ApplicationContext.isCallsSync = false;
    }

    /**
     * Closed calls come page by page; an answer without calls ends the closed list.
     */
    public void getClosedCallsFromServer(int pageIndex)
    {
        if (session.isLoggedIn())
        {
            Complaint complaint = new Complaint(getSessionUser());

            // pageIndex travels in the URL, and the replies go through the same
            // OpenComplaintHandler as the open calls.
            HandlerContext handlerContext = new HandlerContext(new OpenComplaintHandler(), complaint,
                    Constants.getUrlToGetClosedCalls() + "?pageIndex=" + pageIndex, Constants.HttpType.POST);

            new HttpConnector().postData(handlerContext);
        }
    }

    /**
     * complaintId is the local row id of a stored call, or the server id of a call that is not
     * stored yet (externalId may then be null). The reply is saved into the stored call, if any.
     */
    @Override
    public void getComplaintFromServer(String externalId, int complaintId, boolean excludeUI, EventType eventType)
    {
        if (session.isLoggedIn())
        {
            // The local lookup prefers externalId. Without one, complaintId is read as a server
            // id, and getByServerId returns null for 0 or less.
            Complaint stored = externalId != null ? complaintRepository.getByExternalId(externalId)
                    : complaintRepository.getByServerId(complaintId);

            Complaint complaint = new Complaint(getSessionUser());
            complaint.setExternalId(externalId);
            // For a stored call the request carries its row id, external id and server id, so the
            // reply updates that row. Otherwise only the server id is sent: a call with server id
            // 512 not yet on the device goes out with serverId 512 and id 0.
            if (stored != null)
            {
                complaint.setId(stored.getId());
                complaint.setExternalId(stored.getExternalId());
                complaint.setServerId(stored.getServerId());
            }
            else
            {
                complaint.setServerId(complaintId);
            }

            // eventType travels in the handler context to ComplaintDetailHandler along with the
            // request call.
            HandlerContext handlerContext = new HandlerContext(new ComplaintDetailHandler(), complaint,
                    Constants.getUrlToGetComplaintDetails(), Constants.HttpType.POST, eventType);

            new HttpConnector().postData(handlerContext);
        }
    }

    @Override
    public void getComplaintFromServer(Complaint complaint, EventType eventType)
    {
        // Forwards the call's external id and row id; the four-argument form resolves the stored
        // row by the external id when one is present.
        getComplaintFromServer(complaint.getExternalId(), complaint.getId(), true, eventType);
    }

    /**
     * Stores a call as the server sent it, with its customer, schedule, activities, line items and
     * attachments. Rows already stored for the same server ids are updated; a call without a local
     * id goes into the row that holds its server id or call number, if any.
     */
    @Override
    public synchronized void saveOrUpdate(Complaint complaint)
    {
        // A call from the server arrives with id 0. It takes the row id of the stored call with
        // the same server id, or else the same external id, so that createOrUpdate updates that
        // row instead of inserting a second one.
        if (complaint.getId() == 0)
        {
            Complaint stored = complaintRepository.getByServerId(complaint.getServerId());
            if (stored == null && complaint.getExternalId() != null)
            {
                stored = complaintRepository.getByExternalId(complaint.getExternalId());
            }
            if (stored != null)
            {
                complaint.setId(stored.getId());
            }
        }
        Customer customer = complaint.getCustomer();
        if (customer != null && customer.get_id() > 0)
        {
            // A customer edited on the phone and not yet sent keeps its row, for the customer sync to send.
            Customer stored = CustomerServiceImpl.getInstance().getById(customer.get_id());
            // For a clean or unknown customer, saveCustomerDetails stores the sent data and
            // returns the row id. For a dirty one, only the row id is looked up.
            int customerRowId = stored != null && stored.isDirty() ? CustomerServiceImpl.getInstance().getRowIdByServerId(customer.get_id())
                    : CustomerServiceImpl.getInstance().saveCustomerDetails(customer);
            // A row id of 0 or less leaves the call's current customerId unchanged.
            if (customerRowId > 0)
            {
                complaint.setCustomerId(customerRowId);
            }
        }

        // BaseRepository returns 0 on failure. The call then keeps its previous id, and its
        // children below are stored under that id.
        int id = complaintRepository.saveOrUpdate(complaint);
        if (id > 0)
        {
            complaint.setId(id);
        }

        ComplaintSchedule schedule = complaint.getSchedule();
        if (schedule != null)
        {
            // One schedule per call: reusing the stored schedule's id makes the incoming schedule
            // overwrite that row instead of adding a new one.
            ComplaintSchedule storedSchedule = scheduleRepository.getComplaintSchedule(complaint.getId());
            if (storedSchedule != null)
            {
                schedule.setId(storedSchedule.getId());
            }
            schedule.setComplaintId(complaint.getId());
            schedule.setComplaintExternalId(complaint.getExternalId());
            // scheduleId receives the row id returned, which is 0 when the save fails.
            complaint.setScheduleId(scheduleRepository.saveOrUpdate(schedule));
        }

        // Read once before the loop. An incoming activity whose server id matches a stored one
        // reuses that row; otherwise it is inserted as a new row.
        List<ComplaintActivity> storedActivities = activityRepository.getActivityByComplaintID(complaint.getId());
        if (complaint.getActivities() != null)
        {
            for (ComplaintActivity activity : complaint.getActivities())
            {
                if (storedActivities != null)
                {
                    for (ComplaintActivity storedActivity : storedActivities)
                    {
                        // If several stored activities share a server id, the last match in the
                        // list sets the id.
                        if (storedActivity.getServerId() == activity.getServerId())
                        {
                            activity.setId(storedActivity.getId());
                        }
                    }
                }
                activity.setComplaintId(complaint.getId());
                activity.setComplaintExternalId(complaint.getExternalId());
                activityRepository.saveOrUpdate(activity);
            }
        }

        if (complaint.getLineItems() != null)
        {
            for (ComplaintLineItem lineItem : complaint.getLineItems())
            {
                // One lookup per line item, by server id, against rows already on the device.
                ComplaintLineItem storedLineItem = lineItemRepository.getByServerId(lineItem.getServerId());
                if (storedLineItem != null && storedLineItem.isDirty())
                {
                    // a line edited on the phone and not yet sent keeps its row, for the data sync to send
                    continue;
                }
                // A clean matching row is overwritten but keeps its local external id, which
                // attachments on the phone refer to.
                if (storedLineItem != null)
                {
                    lineItem.setId(storedLineItem.getId());
                    lineItem.setExternalId(storedLineItem.getExternalId());
                }
                lineItem.setComplaintId(complaint.getId());
                lineItem.setComplaintExternalId(complaint.getExternalId());
                lineItemRepository.saveOrUpdate(lineItem);
            }
        }

        if (complaint.getComplaintAttachment() != null)
        {
            // Stored attachments are read once and matched by server id, like the activities.
            List<ComplaintAttachment> storedAttachments = attachmentRepository.getAttachments(complaint.getId());
            for (ComplaintAttachment attachment : complaint.getComplaintAttachment())
            {
                if (storedAttachments != null)
                {
                    for (ComplaintAttachment storedAttachment : storedAttachments)
                    {
                        if (storedAttachment.getServerId() == attachment.getServerId())
                        {
                            // the row keeps what the download doesn't carry: its line, its file on the phone and its size, its call's save
                            attachment.setId(storedAttachment.getId());
                            attachment.setLineItemExtId(storedAttachment.getLineItemExtId());
                            attachment.setPath(storedAttachment.getPath());
                            attachment.setAttachSize(storedAttachment.getAttachSize());
                            attachment.setCallSaved(storedAttachment.getCallSaved());
                        }
                    }
                }
                // complaintId and complaintRowId both receive the local row id.
                attachment.setComplaintId(complaint.getId());
                attachment.setComplaintRowId(complaint.getId());
                attachment.setComplaintExternalId(complaint.getExternalId());
                if (complaint.getActivities() != null)
                {
                    for (ComplaintActivity activity : complaint.getActivities())
                    {
                        // The activities were saved above and now carry local row ids, so the
                        // server activity id maps to a local one; an activity server id of 0 or
                        // less links no activity.
                        if (attachment.getActivityIdServer() > 0 && activity.getServerId() == attachment.getActivityIdServer())
                        {
                            attachment.setActivityId(activity.getId());
                        }
                    }
                }
                // Looked up after the line items are saved, so lines from this same reply are
                // found.
                ComplaintLineItem lineItem = attachment.getLineItemServerId() > 0
                        ? lineItemRepository.getByServerId(attachment.getLineItemServerId()) : null;
                if (lineItem != null)
                {
                    attachment.setLineItemId(lineItem.getId());
                    // the line's screen lists its files by the line's external id where it has one
                    if (!StringUtil.isEmpty(lineItem.getExternalId()))
                    {
                        attachment.setLineItemExtId(lineItem.getExternalId());
                    }
                }
                attachmentRepository.saveOrUpdate(attachment);
            }
        }
    }

    /**
     * Stores the call (with a customer given in full and the schedule) and sends it: a new call
     * when mode is empty, an update for "EDIT" and "POEDIT". "EDITEXPENSE" sends the stored expense's
     * update instead.
     */
    @Override
    public void saveToServer(Complaint complaint, String mode)
    {
        // An expense edit skips the call-save path entirely.
        if ("EDITEXPENSE".equals(mode))
        {
            saveExpenseToServer(complaint);
            return;
        }
        Customer customer = complaint.getCustomer();
        // A customer is stored only while the call has no customer row yet.
        if (customer != null && complaint.getCustomerId() <= 0)
        {
            // A customer with no _id is new on the device and is marked dirty, meaning changed on
            // the device and not yet sent.
            if (customer.get_id() <= 0)
            {
                customer.setDirty(true);
            }
            // A stored customer keeps the fields that the call form doesn't carry.
            Customer stored = customer.get_id() > 0 ? CustomerServiceImpl.getInstance().getByServerId(customer.get_id()) : null;
            int customerRowId = CustomerServiceImpl.getInstance().saveCustomerDetails(stored == null ? customer : stored.takeFormFields(customer, true));
            if (customerRowId > 0)
            {
                complaint.setCustomerId(customerRowId);
            }
        }
        // The owner defaults to the logged-in user only when neither a user object nor a user id
        // is set.
        if (complaint.getUser() == null && complaint.getUserId() == null)
        {
            complaint.setUser(userService.getLoggedInUser());
        }
        // Marked dirty before it is stored, so a call that can't be sent now stays marked as
        // changed and not yet synced.
        complaint.setDirty(true);
        saveWithSchedule(complaint);

        // Offline, the call is only stored locally.
        if (CommonUtil.checkInternetConnection())
        {
            // Any mode containing "EDIT" ("EDIT", "POEDIT") goes to the edit URL; an empty or null
            // mode posts a new call.
            String url = mode != null && mode.contains("EDIT") ? Constants.getUrlToEditCall() : Constants.getUrlToPostCall();
            HandlerContext handlerContext = new HandlerContext(new SaveComplaintHandler(), complaint, url, Constants.HttpType.POST);
            new HttpConnector().postData(handlerContext);
        }
    }

    /**
     * Stores the call, then its schedule. When the object has no schedule, the stored one is
     * loaded and saved again marked dirty, so it goes out with the call.
     */
    private void saveWithSchedule(Complaint complaint)
    {
        int id = complaintRepository.saveOrUpdate(complaint);
        if (id > 0)
        {
            complaint.setId(id);
        }
        if (complaint.getSchedule() == null)
        {
            complaint.setSchedule(scheduleRepository.getComplaintSchedule(complaint.getId()));
        }
        ComplaintSchedule schedule = complaint.getSchedule();
        if (schedule != null)
        {
            schedule.setComplaintId(complaint.getId());
            schedule.setComplaintExternalId(complaint.getExternalId());
            schedule.setDirty(true);
            complaint.setScheduleId(scheduleRepository.saveOrUpdate(schedule));
        }
    }

    /**
     * Sends a new call whose customer and line items are already stored; the line items follow
     * once the server has accepted the call.
     */
    @Override
    public void saveToServerWithBulkItems(Complaint complaint, int complaintId, List<ComplaintLineItem> lineItems, Customer customer, int customerRowId)
    {
        // complaintId is the row the caller has already stored; setting it makes createOrUpdate
        // update that row.
        complaint.setId(complaintId);
        if (customerRowId > 0)
        {
            complaint.setCustomerId(customerRowId);
        }
        if (customer != null)
        {
            complaint.setCustomer(customer);
        }
        complaint.setDirty(true);
        // The line items are held only by the handler; nothing here stores them.
        saveWithSchedule(complaint);

        if (CommonUtil.checkInternetConnection())
        {
            ComplaintWithBulkItemHandler handler = new ComplaintWithBulkItemHandler();
            handler.setLineItems(lineItems);
            HandlerContext handlerContext = new HandlerContext(handler, complaint, Constants.getUrlToPostCall(), Constants.HttpType.POST);
            new HttpConnector().postData(handlerContext);
        }
    }

    /**
     * Sends an expense (a call of the expense workflow) with its line items as JSON.
     */
    @Override
    public void saveExpenseToServer(Complaint complaint)
    {
        User user = userService.getLoggedInUser();
        // Returns without sending or signalling when nobody is logged in or the device is offline.
        if (user == null || !CommonUtil.checkInternetConnection())
        {
            return;
        }
        try
        {
            List<ComplaintLineItemRequestDTO> lineItems = new ArrayList<ComplaintLineItemRequestDTO>();
            // Line items are read from the store by the call's row id, so only stored lines are
            // sent.
            List<ComplaintLineItem> storedLineItems = lineItemRepository.getEntityByProperty("complaintId", complaint.getId());
            if (storedLineItems != null)
            {
                for (ComplaintLineItem lineItem : storedLineItems)
                {
                    lineItems.add(new ComplaintLineItemRequestDTO(lineItem));
                }
            }
            ComplaintSchedule schedule = scheduleRepository.getComplaintSchedule(complaint.getId());

            JSONObject expense = new JSONObject();
            // The server id, which is 0 for an expense the server has not yet received.
            expense.put("id", complaint.getServerId());
            expense.put("expenseExternalId", complaint.getExternalId());
            expense.put("expenseDate", DateUtil.formatDateTimeToSend(complaint.getAppointmentTime()));
            expense.put("status", complaint.getStatus());
            expense.put("remarks", complaint.getRemarks());
            // The expense fields travel in the call's generic attribute columns, mapped to the
            // JSON keys shown.
            expense.put("managerId", complaint.getAttribute1());
            expense.put("engineerId", complaint.getAttribute2());
            expense.put("tagCallIds", complaint.getAttribute3());
            expense.put("outOfPolicy", complaint.getAttribute4());
            expense.put("totalAmount", complaint.getAttribute6());
            expense.put("workflowId", complaint.getWorkflowId());
            // The assignee falls back to the logged-in user when no schedule is stored.
            expense.put("assignee", schedule != null ? schedule.getAssigneeExternalId() : user.getExternalId());
            // Gson writes the DTOs as a JSON array string, which is parsed back into an org.json
            // array for the body.
            expense.put("expenseLineItems", new JSONArray(new Gson().toJson(lineItems)));
            JSONObject body = new JSONObject();
            body.put("expense", expense);

            String url = Constants.getUrlToPostExpense() + getCredentials(user);
            // The handler keeps the call object for use when the reply arrives.
            ExpenseCreateResponseHandler handler = new ExpenseCreateResponseHandler(complaint);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, handler, handler);
            VolleyQueue.getInstance().addToRequestQueue(request, url);
        }
        catch (JSONException e)
        {
            // A JSONException from building the body is printed, and no request is queued.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Removes a call from the device with its schedule, activities, line items and attachments.
     */
    @Override
    public void deleteComplaint(int complaintId)
    {
        // An unknown id deletes nothing.
        Complaint complaint = complaintRepository.getById(complaintId);
        if (complaint == null)
        {
            return;
        }
        // Dependent rows go first, each found by the call's row id; the reminder is removed by
        // external id; the call row goes last.
        ComplaintSchedule schedule = scheduleRepository.getComplaintSchedule(complaintId);
        if (schedule != null)
        {
            scheduleRepository.deleteById(schedule.getId());
        }
        List<ComplaintActivity> activities = activityRepository.getActivityByComplaintID(complaintId);
        if (activities != null)
        {
            activityRepository.delete(activities);
        }
        List<ComplaintLineItem> lineItems = lineItemRepository.getEntityByProperty("complaintId", complaintId);
        if (lineItems != null)
        {
            lineItemRepository.delete(lineItems);
        }
        List<ComplaintAttachment> attachments = attachmentRepository.getAttachments(complaintId);
        if (attachments != null)
        {
            attachmentRepository.delete(attachments);
        }
        EventReminderServiceImpl.getInstance().delete(complaint.getExternalId());
        complaintRepository.deleteById(complaintId);
        Log.d(TAG, "Deleted call " + complaint.getExternalId());
    }

    @Override
    public Complaint getComplaintDetailsById(int complaintId)
    {
        return withSchedule(complaintRepository.getById(complaintId));
    }

    @Override
    public Complaint getComplaintDetailsByExternalId(String externalId)
    {
        return withSchedule(complaintRepository.getByExternalId(externalId));
    }

    /**
     * Attaches the stored schedule; a null call is passed through as null.
     */
    private Complaint withSchedule(Complaint complaint)
    {
        if (complaint != null)
        {
            complaint.setSchedule(scheduleRepository.getComplaintSchedule(complaint.getId()));
        }
        return complaint;
    }

    @Override
    public ComplaintDTO getDTOForExternalId(String externalId)
    {
        Complaint complaint = complaintRepository.getByExternalId(externalId);
        // Two lookups, the entity by external id and then the DTO by its row id; the result is
        // null if either is missing.
        return complaint != null ? complaintRepository.getDTOById(complaint.getId()) : null;
    }

    /**
     * A new, unsaved call of the current workflow for the customer, due on deliveryDate and
     * assigned to the logged-in user.
     */
    @Override
    public Complaint createNewComplaintForCustomer(Customer customer, Date deliveryDate)
    {
        User user = userService.getLoggedInUser();
        // The workflow comes from LabelUtil, and its id and name are copied onto the call.
        ComplaintWorkflow workflow = LabelUtil.getWorkflow();

        Complaint complaint = new Complaint(user);
        complaint.setExternalId(CommonUtil.generateExternalId());
        complaint.setCustomer(customer);
        complaint.setCustomerName(customer.getCustomerName());
        complaint.setCustomerMiddleName(customer.getCustomerMiddleName());
        complaint.setCustomerLastName(customer.getCustomerLastName());
        complaint.setCustomerAddress1(customer.getCustomerAddress1());
        complaint.setCustomerAddress2(customer.getCustomerAddress2());
        complaint.setCustomerContactNo(customer.getCustomerContactNo());
        if (!StringUtil.isEmpty(customer.getCustomerAttribute20()))
        {
            // customerAttribute20 holds the work location id as text; parseInt throws on text that
            // isn't numeric.
            complaint.setWorklocationId(Integer.parseInt(customer.getCustomerAttribute20()));
        }
        complaint.setWorkflowId(workflow.getId());
        complaint.setWorkflowName(workflow.getName());
        // The call starts in the workflow's first status. If there is none, the status stays
        // unset, and actionable is computed from that unset status.
        ComplaintStatus firstStatus = ComplaintStatusRepository.getInstance().getFirstStatus(workflow.getId());
        if (firstStatus != null)
        {
            complaint.setStatus(firstStatus.getStatus());
            complaint.setComplaintStatusId(firstStatus.getId());
        }
        complaint.setActionable(workflowRepository.hasNextAction(complaint.getStatus(), workflow.getId()));
        complaint.setAppointmentTime(deliveryDate);
        complaint.setCreatedDate(new Date());
        complaint.setClientCreateTime(new Date());
        complaint.setCreatedBy(user.getExternalId());
        complaint.setAssignee(user);
        complaint.setDirty(true);
        // The schedule starts and ends at deliveryDate and is assigned to the user; nothing is
        // stored here.
        complaint.createSchedule(deliveryDate, deliveryDate, user.getExternalId());
        return complaint;
    }

    /** Open calls scheduled for today. */
    public List<ComplaintDTO> getTodaySchedule()
    {
        // The window runs from today's midnight to 24 hours later.
        Date today = startOfToday();
        return getSchedule(today, new Date(today.getTime() + DAY));
    }

    /** Open calls scheduled from tomorrow on. */
    public List<ComplaintDTO> getTomorrowSchedule()
    {
        // A null end leaves the window open, so every later start is included.
        return getSchedule(new Date(startOfToday().getTime() + DAY), null);
    }

    /** Open calls that were scheduled in the last seven days before today. */
    public List<ComplaintDTO> getPendingSchedule()
    {
        Date today = startOfToday();
        // Starts 7 × DAY = 604,800,000 ms before today's midnight and ends at that midnight, which
        // is excluded.
        return getSchedule(new Date(today.getTime() - 7 * DAY), today);
    }

    /**
     * Midnight of the current day in the device's default time zone.
     */
    private Date startOfToday()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Open, not deleted calls whose schedule starts at or after from and before to (no end when to
     * is null), earliest first.
     */
    private List<ComplaintDTO> getSchedule(Date from, Date to)
    {
        List<ComplaintDTO> calls = new ArrayList<ComplaintDTO>();
        // Scans every stored schedule and runs one DTO query for each schedule in range.
        List<ComplaintSchedule> schedules = scheduleRepository.getAll();
        if (schedules != null)
        {
            for (ComplaintSchedule schedule : schedules)
            {
                Date start = schedule.getStartTime();
                // from is inclusive and to is exclusive, so a start exactly at today's midnight
                // lands in today's list, not in the pending one.
                if (start != null && !start.before(from) && (to == null || start.before(to)))
                {
                    ComplaintDTO dto = complaintRepository.getDTOById(schedule.getComplaintId());
                    if (dto != null && !dto.isClosed() && !dto.isDeleted())
                    {
                        // The schedule's own times replace those the DTO got from its join.
                        dto.setStartTime(start);
                        dto.setEndTime(schedule.getEndTime());
                        calls.add(dto);
                    }
                }
            }
        }
        // Sorted in memory by start time; the filter guarantees that every listed DTO has a start
        // time.
        Collections.sort(calls, new Comparator<ComplaintDTO>()
        {
            @Override
            public int compare(ComplaintDTO first, ComplaintDTO second)
            {
                return first.getStartTime().compareTo(second.getStartTime());
            }
        });
        return calls;
    }

    /**
     * Asks for the reminder of a call; RemainderSynchandler raises the notification.
     */
    public void getReminderMessage(String ticketId)
    {
        User user = userService.getLoggedInUser();
        if (user != null)
        {
            // ticketId is appended directly to the path, before the credentials query string.
            String url = Constants.getUrlToGetReminderMessage() + ticketId + getCredentials(user);
            RemainderSynchandler handler = new RemainderSynchandler();
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, handler, handler);
            VolleyQueue.getInstance().addToRequestQueue(request, url);
        }
    }
}
