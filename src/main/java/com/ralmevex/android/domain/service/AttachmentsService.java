/*
 * Contract for Attachments records: save locally, update, and send one to the server.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.Attachments;

public interface AttachmentsService {

    void save(Attachments attachments);

    void update(Attachments attachments);

    void saveToServer(Attachments attachments);
}
