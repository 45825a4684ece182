/*
 * Handles the complaint-detail response by parsing the XML into the complaint carried by the
 * HandlerContext, deriving its closed, status-id and actionable fields, and saving it.
 * processResponse only filters the input and posts one message. The work runs on a HandlerThread
 * whose looper is quit when that message finishes. After saving, it may notify about a newer
 * version, broadcasts a count refresh, may fetch a missing parent complaint, and POSTs an
 * acknowledgement.
 */
package com.ralmevex.android.domain.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.NotificationUtil;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.Date;

import org.xml.sax.SAXException;

public class ComplaintDetailHandler implements
		ResponseHandler {

	private final static String TAG = ComplaintDetailHandler.class
			.getSimpleName();
	/**
	 * Application context taken once at class load, used only to send the refresh broadcast.
	 */
	private static Context _context = ApplicationContext.getContext();
	private static ComplaintRepository complaintRepository = ComplaintRepository
			.getInstance();
	private static ComplaintService complaintService = ComplaintServiceImpl
			.getInstance();

	private static ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository
			.getInstance();

	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository
			.getInstance();

	private static UserService userService = UserServiceImpl.getInstance();

	/**
	 * Set on the background thread from the version comparison; if that lookup throws, it keeps
	 * its earlier value, false for a fresh instance.
	 */
	private boolean showNotification; 

	/**
	 * A Thread can be started only once, so each instance serves a single processResponse call
	 * that gets past the input check.
	 */
	HandlerThread handlerThread = new HandlerThread(
			"ComplaintDetailHandlerThread");

	@Override
	public void processResponse(final String xml,
			final HandlerContext context) {
		 Log.e("ComplaintDetailHandler", "----"+xml);
		// Null, empty or error-carrying responses are dropped before the thread is started, so
		// nothing is saved or acknowledged.
		if (xml == null || xml.equals("") || xml.contains("<errorCode>")) {
			return;
		}

		handlerThread.start();

		Handler handler = new Handler(handlerThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// process incoming messages here

				switch (msg.what) {
				case 1:
					try {
						// The context model must be a Complaint; the parser fills it from the XML
						// and may return null.
						Complaint complaint = XmlUtil.getComplaintDetails(xml,
								(Complaint) context.getModel());
						if (complaint != null) {
							ComplaintWorkflow defaultWorkflow = workflowRepository
									.getById(complaint.getWorkflowId());

							if (complaint.getWorkflowId() > 0) {
								defaultWorkflow = workflowRepository.getById(complaint.getWorkflowId());
							} 
					
							// Saving and acknowledging run only when the complaint's workflow is
							// found locally; otherwise the looper just quits.
							if (defaultWorkflow != null) {
								complaint.setClosed(complaintStatusRepository
										.isClosedStatus(complaint.getStatus(), complaint.getWorkflowId()));
								
							
								complaint.setSyncDateTime(new Date());
								complaint.setSynching(false);
								if(context.getModel().getId() != 0){
								}
								if(complaint.getWorkflowName().equalsIgnoreCase("Expense Management")){									//if complaint workflow name ExpenseManagement then following code		
									complaint.setStatus(complaint.getStatus());
									complaint.setRemarks(complaint.getRemarks());
									
								}
								try {
									Complaint oldComplaint = complaintRepository
											.getByExternalId(complaint
													.getExternalId());

									
									// Notifies only on an update to a complaint already stored:
									// old version 3 and new 4 gives true, while no stored copy or
									// equal versions give false.
									showNotification = oldComplaint != null
											&& oldComplaint.getVersion() < complaint
													.getVersion();
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
								// The row id comes from the context model, so the save goes to the
								// row the request was made for.
								complaint.setId(context.getModel().getId());
								
								Log.e("ComplaintDetailHandler", "---"+complaint.getStatus()+"--workflow---"+complaint.getWorkflowId());
								// The status name is mapped to a status row in the same workflow;
								// with no match the status id is left as parsed.
								ComplaintStatus complaintStatus = complaintStatusRepository
										.getComplaintStatusFromStatusName(complaint.getStatus(), complaint.getWorkflowId());
								
								if (complaintStatus != null) {
									complaint.setComplaintStatusId(complaintStatus
											.getId());
								}
								
								// Actionable when the workflow defines a next action from the
								// current status.
								complaint.setActionable(workflowRepository.hasNextAction(complaint.getStatus(), complaint.getWorkflowId()));
								
								complaintService.saveOrUpdate(complaint);
								 Log.e("Bug", "--saveOrUpdate---"+complaint.getId());
								if (showNotification) {
									Notification notification = new Notification(
											complaint.getId(),
											complaint.getExternalId(),
											NotificationType.CREATE, null,  
											null,
											complaint.getCustomerName(),
											complaint.getServerId(),
											context.getEventType());
									
									NotificationUtil
											.sendNotification(notification);
								}
								
								// Sent after every save, whether or not a notification went out.
								Intent intent = new Intent();
								intent.setAction("com.fieldez.android.ACTION_REFRESH_COUNT");
								_context.sendBroadcast(intent);
								
								// Get Parent Complaint id
								if (complaint.getParentId() > 0) {
									// The parent is looked up by server id and, if not stored
									// locally, requested from the server by its external id.
									Complaint parentComplaint = complaintRepository
											.getByServerId(complaint
													.getParentId());
									if (parentComplaint == null) {
										 Log.d("Bug", "--3.getComplaintFromServer---");
										
										complaintService
												.getComplaintFromServer(
														complaint.getParentExternalId(),
														0, true,
														context.getEventType());
									}
								}
								
								User user = userService.getLoggedInUser();
								// Without a logged-in user there are no credentials for the
								// acknowledgement, so the thread stops before any request is
								// built.
								if (user == null) {
									handlerThread.getLooper().quit();
									return;
								}
								int complaintServerId = complaint.getServerId();
								// Example: server id 42 gives the details base URL followed by
								// 42/ack?apiKey=…&apiToken=…, both encoded from the user's
								// external id and server password.
								String url = Constants.getUrlToGetComplaintDetails()
										+ complaintServerId
										+ "/ack"
										+ "?apiKey=" + Constants.getEncoded(user.getExternalId())
										+ "&apiToken=" + Constants.getEncoded(user.getServerPassword());
								
								
								System.out.println("Staging Url is " + Constants.getUrlToGetComplaintDetails()
										+ complaintServerId + "/ack");
								// The acknowledgement reply goes to ComplaintSyncHandler, which
								// only logs it.
								HandlerContext handlerContext = new HandlerContext(
										new ComplaintSyncHandler(), complaint, url, Constants.HttpType.POST);
								
								
									handlerContext.setContentType("application/json");
									new HttpConnector().postData(handlerContext);

							}
						}
					} catch (SAXException | IOException e) {
						// Parse failures are logged and the looper is still quit below.
						Log.e(TAG, "Exception", e);
					}
					handlerThread.getLooper().quit();

					break;
				default: 
					break;
				}
			}
		};

		// Queues the work; processResponse returns without waiting for it.
		handler.sendEmptyMessage(1);
	}

}
