/*
 * Applies the server's reply to a complaint line item save and then prepares the item's
 * attachments. On responseCode 200 it parses the server id and marks either the row found by that
 * id or the passed model as clean. It then gives each attachment linked by the model's external id
 * the line item's server id. Attachments with no server id yet are flagged dirty, given the
 * logged-in user and saved again. The Volley listener methods are empty, so only processResponse
 * acts.
 */
package com.ralmevex.android.domain.handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class SaveLineItemHandler implements Response.ErrorListener, Response.Listener<JSONObject>, ResponseHandler {

	private static final String TAG = SaveLineItemHandler.class.getSimpleName();
	private static ComplaintLineItemRepository clr = ComplaintLineItemRepository.getInstance();
	private static ComplaintAttachmentRepository complaintAttachmentRepository = ComplaintAttachmentRepository.getInstance();
	private static ComplaintAttachmentService attachmentService = ComplaintAttachmentServiceImpl.getInstance();
	private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
	private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
	private static UserService userService = UserServiceImpl.getInstance();
	Complaint comp;
	private List<ComplaintAttachment> cAttach;

	@Override
	public void processResponse(String xml, HandlerContext handlerContext) {
		ComplaintLineItem model = (ComplaintLineItem)handlerContext.getModel();
		if(xml != null && xml.toString().contains("<responseCode>200</responseCode>")) {
			int lineItemId = 0;
			try {
				lineItemId = XmlUtil.getSaveReturnId(xml);
			} catch (SAXException e) {
				Log.e(TAG, "Exception", e);
			} catch (IOException e) {
				Log.e(TAG, "Exception", e);
			}
			// The lookup uses the parsed id, which is 0 after a failed parse; if no row matches,
			// the passed model is updated instead.
			ComplaintLineItem item = clr.getAttachmentsByServerId(lineItemId);
			if(item != null) {
				item.setDirty(false);
				item.setSyncDateTime(new Date());
				if (lineItemId > 0) {
					item.setServerId(lineItemId);
				}
				clr.update(item);
			} else {
				model.setDirty(false);
				model.setSyncDateTime(new Date());
				if (lineItemId > 0) {
					model.setServerId(lineItemId);
				}
				clr.update(model);
			}

			// Attachments are matched by the model's external id, so this runs the same whichever
			// row was updated above.
			cAttach = complaintAttachmentRepository.getAttByLineExtId(model.getExternalId());

			if(cAttach != null && cAttach.size() > 0) {
				for(int q = 0;q<cAttach.size();q++) {
					// Every linked attachment takes this id when one was parsed.
					if (lineItemId > 0) {
						cAttach.get(q).setLineItemServerId(lineItemId);
					}

					// Only attachments with a server id of 0 or less are marked dirty and saved;
					// already uploaded ones take the new line item id in memory only.
					if(cAttach.get(q).getServerId() <= 0) {
						cAttach.get(q).setDirty(true);
						comp = complaintRepository.getComplaintByRowId(model.getComplaintId());
						User user = userService.getLoggedInUser();
						cAttach.get(q).setUser(user);

						complaintAttachmentRepository.saveOrUpdate(cAttach.get(q));
					}
				}
			}
		} else {
			// A reply without responseCode 200 leaves the line item dirty.
			Log.d(TAG, xml);
		}
	}


	@Override
	public void onErrorResponse(VolleyError volleyError) {

	}

	@Override
	public void onResponse(JSONObject jsonObject) {

	}
}
