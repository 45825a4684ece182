/*
 * Finishes a complaint save. Depending on the responseCode in the XML, it marks the complaint, its
 * schedule and customer as synced and uploads dirty attachments, or only clears the customer's
 * posting flag. Every branch then updates the complaint row. If setLineItems supplied items, they
 * are linked to the complaint id and sent to the server.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

public class ComplaintWithBulkItemHandler implements ResponseHandler {

	private final static String TAG = ComplaintWithBulkItemHandler.class
			.getName();
	private static ComplaintRepository cr = ComplaintRepository.getInstance();
	private static ComplaintScheduleRepository csr = ComplaintScheduleRepository
			.getInstance();
	private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository
			.getInstance();
	
	private static CustomerService customerService;
	private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl
			.getInstance();
	private static UserService userService = UserServiceImpl.getInstance();
	
	private static ComplaintLineItemService lineItemService = ComplaintLineItemServiceImpl
			.getInstance(); 
	
	
	/**
	 * Set by the caller before the response arrives; null or empty skips the line-item step.
	 */
	private List<ComplaintLineItem> lineItems;

	public void setLineItems(List<ComplaintLineItem> lineItems) {
		this.lineItems = lineItems;
	}

	
	@Override
	public void processResponse(String xml, HandlerContext handlerContext) {
		CommonUtil.writeLogToFile("SaveComplaintHandler processResponse : "+xml);
			
			// The customer service is assigned here on each call rather than at class load.
			customerService = CustomerServiceImpl.getInstance();
			 Log.e("==========================", "processResponse ");
		Complaint complaint = (Complaint) handlerContext.getModel();
		
		Customer customer=null;
		
		// A stored customer is loaded by row id only when the complaint has one; otherwise
		// customer stays null and customer flags are left alone.
		if(complaint.getCustomerId()>0){
			customer=customerService.getByRowId(complaint.getCustomerId());
			customer.setRowId(complaint.getCustomerId());
		}
		
		if (xml != null && !xml.equals("")
				&& xml.contains("<responseCode>200</responseCode>")) {
			int serverId = 0;
			int customerId = 0;
			 
			try {
				// If parsing fails both ids stay 0, so the server id is kept and no customer id is
				// mapped.
				serverId = XmlUtil.getSaveReturnId(xml);
				customerId = XmlUtil.getCustomerSaveReturnId(xml);
			} catch (SAXException | IOException e) {
				Log.e(TAG, "Exception", e);
			} 
			complaint.setSyncDateTime(new Date());
			complaint.setDirty(false);
			if (serverId > 0) {
				complaint.setServerId(serverId);
			}
			cr.update(complaint);
			
			// The schedule is marked synced along with the complaint, so it must be present.
			complaint.getSchedule().setDirty(false);
			complaint.getSchedule().setSyncDateTime(new Date());
			csr.update(complaint.getSchedule());
			
			// Maps the local customer id to the server's id when the response returns one.
			if(customerId > 0){
				customerService.updateCustomerId(complaint.getCustomerId(), customerId);
			}
			
			//set posting and dirty to false after complaint save to server.
			if(customer != null){
			customerService.setPosting(customer.getRowId(),false);
			customerService.setDirty(customer.getRowId(),false);
			}
	       
			// Only attachments still dirty for this complaint are sent, each tagged with the
			// logged-in user; with no user none are sent.
			List<ComplaintAttachment> attachments = attachmentRepository
					.getDirtyAttachments(complaint.getId());
			// GET CURRENT USER.
			User user = userService.getLoggedInUser();
			if (user != null && attachments != null && attachments.size() > 0) {
				for (ComplaintAttachment attachment : attachments) {
					attachment.setUser(user);
					attachmentService.saveToServer(attachment);
				}
			}

		} else if (xml != null && !xml.equals("")
				&& xml.contains("<responseCode>600</responseCode>")) {
			Log.e(TAG, "DUP_COMPLAINT");
			Log.e(TAG, xml);
			// Code 600 is logged as a duplicate: a stored complaint is marked clean, but the
			// customer stays dirty and only its posting flag is cleared.
			if (complaint.getId() > 0) {
				complaint.setSyncDateTime(new Date());
				complaint.setDirty(false);
			}
			if(customer != null){
				customerService.setPosting(customer.getRowId(),false);
			}

		} else {
			// Any other response, including null, leaves the complaint dirty; only the customer's
			// posting flag is cleared.
			Log.d(TAG, xml);
			//ERROR
			if (customer != null){
				customerService.setPosting(customer.getRowId(),false);
			} 
		}
		
		 Log.e("==========================", "processResponse setting posting back to false "+xml);
		 
		// Runs for every branch; for code 600 this is what stores the clean flag and sync time.
		cr.update(complaint);

		if (lineItems != null && lineItems.size() > 0) {
			int complaintId = complaint.getId();
			
			// Each item gets the local complaint id before upload.
			for (int i = 0; i < lineItems.size(); i++) {
				lineItems.get(i).setComplaintId(complaintId);
			}
			lineItemService.updateAndCreateInServer(lineItems, complaintId);
		}
	}
	
}
