/*
 * Singleton that stores ComplaintAttachment rows through ComplaintAttachmentRepository and posts
 * them to the server. Before posting, saveToServer looks up the parent complaint through
 * ComplaintService and copies its external id onto the attachment, and SaveAttachmentHandler
 * handles the reply. save returns the persist result, while update returns nothing.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.domain.handler.SaveAttachmentHandler;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.Log;

public class ComplaintAttachmentServiceImpl implements ComplaintAttachmentService {

    private static final String TAG = ComplaintAttachmentServiceImpl.class.getSimpleName();
    private static ComplaintAttachmentServiceImpl instance = null; // Singleton
    /**
     * Fetched during class initialisation, so loading this class also calls
     * ComplaintServiceImpl.getInstance before any instance of this class exists.
     */
    private static ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    private ComplaintAttachmentRepository cAttar = null;

    private ComplaintAttachmentServiceImpl() {
        this.cAttar = ComplaintAttachmentRepository.getInstance();
    }

    public static ComplaintAttachmentServiceImpl getInstance() {
        if (null == instance) {
            instance = new ComplaintAttachmentServiceImpl();
        }
        return instance;
    }

    @Override
    public void update(ComplaintAttachment attachment) {
        cAttar.update(attachment);
    }

    @Override
    public int save(ComplaintAttachment attachment) {
        // Returns whatever persist reports, which ComplaintActivityServiceImpl ignores when it
        // saves screen attachments.
        return cAttar.persist(attachment);
    }

    @Override
    public void saveToServer(ComplaintAttachment attachment) {
        Log.d(TAG, "Saving Attachments");
        // A null attachment, or one whose complaint cannot be found, is skipped without a post,
        // and nothing is queued for a later retry here.
        if (attachment != null) {
            Complaint complaint = complaintService.getComplaintDetailsById(attachment.getComplaintId());
            if (complaint != null) {
                attachment.setComplaintExternalId(complaint.getExternalId());
                HandlerContext context = new HandlerContext(new SaveAttachmentHandler(), attachment, Constants.getUrlToPostCallAttachments(), Constants.HttpType.POST);
                HttpConnector connector = new HttpConnector();
                connector.postData(context);
            }
        }
    }
}
