/*
 * Handles the server's XML reply to an attachment upload. On a 200 reply it marks the local
 * attachment as synced. It then copies the returned file value onto a user, customer or
 * punch-attendance record, chosen by a type marker found in the reply text.
 */
package com.ralmevex.android.domain.handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.impl.AttachmentsServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

public class AttachmentsSyncHandler implements ResponseHandler {

	private static UserRepository userRepository = UserRepository.getInstance();
	private static CustomerRepository customerRepository = CustomerRepository
			.getInstance();
	private static CustomerService customerService = CustomerServiceImpl
			.getInstance();
	private static AttachmentsService attachmentService = AttachmentsServiceImpl
			.getInstance();

	private AttachmentsRepository attachmentsRepository = AttachmentsRepository
			.getInstance();
	private static AttendanceRepository attendanceRepository = AttendanceRepository.getInstance();

	@Override
	public void processResponse(String request, HandlerContext context)
			 {
		User u = null;
		Customer cust = null;
		Attachments a;
		// A null reply, or one without the 200 code, is ignored and nothing is logged.
		if (request != null
				&& request.toString().contains("<responseCode>200</responseCode>")) {
			try {
				Attachments model = (Attachments) context.getModel();
				Attachments attachmentResponse = XmlUtil.parseAttachmentInfoXml(request);
				int aid = attachmentResponse.getEntityId();
				String file = attachmentResponse.getFile();
				// The attachment is found by the entity id parsed from the reply. If no record
				// comes back, the next call throws and the catch below ends the whole update.
				a = attachmentsRepository.getAttachmentsByEntityId(aid);
				a.setDirty(false);// Mark Dirty as false ie. already saved on
									// server
				attachmentService.save(a);

				// Markers are tested in this order, so a reply holding more than one updates only
				// the first kind that matches. The user and customer lookups reuse the
				// attachment's entity id as their key.
				if (request.toString().contains("USER_ATTACHMENT")) {
					u = userRepository.getById(aid);
					u.setAttachmentUrl(file);
					userRepository.update(u);
				} else if (request.toString().contains("CUSTOMER_ATTACHMENT")) {
					cust = customerService.getById(aid);
					cust.setCustomerAttribute19(file);
					customerRepository.update(cust);
				} else if (request.toString().contains("ATTENDANCE_ATTACHMENT")) {
					// This lookup uses the entity id of the context model, not the parsed id. It
					// skips the write without notice when no attendance is found.
					PunchAttendance punchAttendance = attendanceRepository.getPunchAttendanceByServerId(model.getEntityId(), false, true);
					if(punchAttendance != null){
						punchAttendance.setPunchAttendenceImgUrl(file);
						attendanceRepository.update(punchAttendance);
					}
					Log.e("TestLog","attendance image uploaded recorded "+aid);
				}
				System.out.print("file=" + file + "a= " + aid + "u=" + u
						+ "atcmt=" + a + "cust=" + cust);

			} catch (Exception e) {
				// Any failure, including a failed cast of the context model, is printed and
				// swallowed. Steps after the failing one do not run, and the caller sees no error.
				ThrowableExtension.printStackTrace(e);
			}
		}

	}
}
