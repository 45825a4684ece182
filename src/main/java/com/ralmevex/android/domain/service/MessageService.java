/*
 * Contract for messages: fetching the open ones or one by id from the server, upserting locally,
 * and loading a message's thumbnail.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.Message;

public interface MessageService {

    void getOpenMessagesFromServer();

    void getMessageFromServer(int messageId);

    void saveOrUpdate(Message message);

    void getMessageThumbnailFromServer(Message serverMessages);
}
