/*
 * Turns an XML message-detail reply into a stored Message. It skips null, empty or error replies,
 * parses the rest with XmlUtil and saves the result. It then requests a thumbnail when one is
 * referenced, and raises a notification for an active message whose id is not among the expired
 * ones.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.service.MessageService;
import com.ralmevex.android.domain.service.impl.MessageServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.NotificationType;
import com.ralmevex.android.util.NotificationUtil;
import com.ralmevex.android.util.XmlUtil;

import java.io.IOException;

import org.xml.sax.SAXException;

public class MessageDetailHandler implements ResponseHandler {
	private static final String TAG = MessageDetailHandler.class
			.getSimpleName();

	/**
	 * Both singletons are set once in the static block when the class loads and are shared by all
	 * instances.
	 */
	private static MessageRepository messageRepository = null;
	private static MessageService messageService = null;

	static {
		messageRepository = MessageRepository.getInstance();
		messageService = MessageServiceImpl.getInstance();
	}

	@Override
	public void processResponse(String response,
			HandlerContext handlerContext) {
		// A reply containing an errorCode element is treated as an error and dropped without
		// logging.
		if (response != null && !response.equals("") && !response.contains("<errorCode>")) {
			// Only parse and I/O exceptions are caught and logged; other runtime exceptions reach
			// the caller.
			try {
				Message message = XmlUtil.getMessageDetails(response);

				if (message != null) {
					messageService.saveOrUpdate(message);
					
					// A thumbnail is fetched only for a positive id, so 0 or a negative value
					// means none is requested.
					if(message.getThumbnailId()>0) {
						messageService.getMessageThumbnailFromServer(message);
					}

					if (message.isActive()
							&& !messageRepository.getExpiredMessages().contains(message.getId())) {
						Notification messageNotification = new Notification(
								778811, NotificationType.MESSAGE,
								message.getSubject());

						NotificationUtil.sendNotification(messageNotification);
					}
				}

			} catch (SAXException | IOException e) {
				Log.e(TAG, "Exception in getMessageDetails", e);
			}
		}
	}
}
