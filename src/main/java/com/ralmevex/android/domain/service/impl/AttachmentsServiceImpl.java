/*
 * Lazily created singleton that stores Attachments rows through AttachmentsRepository and uploads
 * them with HttpConnector. save merges an incoming attachment into a stored row found by its
 * positive entity id, or adds it as a row of its own. saveToServer reloads the stored row by
 * entity id and posts that copy, and AttachmentsSyncHandler handles the response.
 */
package com.ralmevex.android.domain.service.impl;

import com.ralmevex.android.domain.handler.AttachmentsSyncHandler;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.AttachmentsRepository;
import com.ralmevex.android.domain.service.AttachmentsService;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.HttpConnector;
import com.ralmevex.android.util.Log;

public class AttachmentsServiceImpl implements AttachmentsService {

    private static final String TAG = AttachmentsServiceImpl.class.getSimpleName();
    private static AttachmentsServiceImpl instance;
    private AttachmentsRepository attachmentsRepository = null;

    private AttachmentsServiceImpl() {
        this.attachmentsRepository = AttachmentsRepository.getInstance();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AttachmentsServiceImpl getInstance() {
        if (null == instance) {
            instance = new AttachmentsServiceImpl();
        }
        return instance;
    }

    @Override
    public void update(Attachments attachments) {
        attachmentsRepository.update(attachments);
    }


    @Override
    public void save(Attachments attachments) {
        // A photo whose punch has no server id yet (entity id 0) is a row of its own.
        Attachments attachmentsDb = attachments.getEntityId() > 0 ? attachmentsRepository.getAttachmentsByEntityId(attachments.getEntityId()) : null;
        // When a stored row is found and its entity id matches, only name, file and dirty flag are
        // copied onto it, so every other stored field is kept; otherwise the incoming object goes
        // to saveOrUpdate unchanged.
        if (attachmentsDb != null) {

            if (String.valueOf(attachmentsDb.getEntityId()).equalsIgnoreCase(String.valueOf(attachments.getEntityId()))) {
                attachmentsDb.setAttachmentName(attachments.getAttachmentName());
                attachmentsDb.setFile(attachments.getFile());
                attachmentsDb.setDirty(attachments.isDirty());
                attachmentsRepository.update(attachmentsDb);
            } else {
                attachmentsRepository.saveOrUpdate(attachments);
            }
        } else {
            attachmentsRepository.saveOrUpdate(attachments);
        }
    }

    @Override
    public void saveToServer(Attachments attachments) {
        Log.d(TAG, "Saving Attachments");
        if (attachments != null) {
            // The stored row is posted rather than the argument, so fields changed only on the
            // argument are not sent; when no row is stored, nothing is posted.
            Attachments attach = attachmentsRepository.getAttachmentsByEntityId(attachments.getEntityId());
            if (attach != null) {
                HandlerContext context = new HandlerContext(new AttachmentsSyncHandler(), attach, Constants.getUrlToUploadAttachments(), Constants.HttpType.POST);
                HttpConnector connector = new HttpConnector();
                connector.postData(context);
            }
        }
    }
}
