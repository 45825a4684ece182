/*
 * Contract for complaint attachments: a local save that returns an int, an update, and sending one
 * to the server.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.ComplaintAttachment;

public interface ComplaintAttachmentService {

    int save(ComplaintAttachment complaintAttachment);

    void saveToServer(ComplaintAttachment complaintAttachment);

    void update(ComplaintAttachment attachment);
}
