/*
 * Marks a stored complaint attachment as synced after the server's save reply. The row is read by
 * the model's local id; on errorCode 200 a positive parsed server id is stored, the dirty and
 * posting flags are cleared, the sync time is set, and the shared attachments-running flag on
 * ApplicationContext is reset.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.Date;

import org.xml.sax.SAXException;

public class SaveAttachmentHandler implements ResponseHandler {

    private static final String TAG = SaveAttachmentHandler.class.getSimpleName();
    private static ComplaintAttachmentRepository clr = ComplaintAttachmentRepository.getInstance();

    @Override
    public void processResponse(String xml, HandlerContext handlerContext) {
        ComplaintAttachment model = (ComplaintAttachment)handlerContext.getModel();
        ComplaintAttachment attachment = clr.getById(model.getId());
        if(xml != null && xml.toString().contains("<errorCode>200</errorCode>")) {
            // If the id cannot be parsed it stays 0, and the row is still marked clean but keeps
            // its old server id.
            int attId = 0;
            try {
                attId = XmlUtil.getSaveReturnId(xml);
            } catch (SAXException e) {
                Log.e(TAG, "Exception", e);
            } catch (IOException e) {
                Log.e(TAG, "Exception", e);
            }
            attachment.setDirty(false);
            attachment.setSyncDateTime(new Date());
            attachment.setPosting(false);
            if (attId > 0) {
                attachment.setServerId(attId);
            }
            clr.update(attachment);
            ApplicationContext.isAttachmentsRunning = false;
        }
    }
}
