/*
 * Syncs local messages with a server list of open messages parsed from an XML response. A listed
 * message not stored locally is fetched from the server. One already stored takes the server's
 * active flag and is saved. Null, empty or error responses change nothing, and parse failures are
 * only logged.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.dto.ListMessageDTO;
import com.ralmevex.android.domain.dto.OpenMessageDTO;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.service.MessageService;
import com.ralmevex.android.domain.service.impl.MessageServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.io.IOException;

import org.xml.sax.SAXException;

public class OpenMessageHandler implements ResponseHandler {
    private final static String TAG = OpenComplaintHandler.class.getSimpleName();
    private static MessageRepository messageRepository = null;
    private static MessageService messageService = null;
   
    static {
        messageRepository = MessageRepository.getInstance();
        messageService = MessageServiceImpl.getInstance();
    }
    
    
    @Override
    public void processResponse(String response, HandlerContext handlerContext) {
        if(response != null && !response.equals("") && !response.contains("<errorCode>")){
            try {
                ListMessageDTO dto = XmlUtil.parseListMessageDto(response);
                if(dto != null && dto.getOpenMessages() != null){
                    for(OpenMessageDTO openMessage : dto.getOpenMessages()){
                        // Local messages are matched by the same id the server list carries.
                        Message message = messageRepository.getById(openMessage.getId());
                        if(message == null) {
                            messageService.getMessageFromServer(openMessage.getId());
                        } else {
                            // Only the active flag comes from the list; other fields of the stored
                            // message keep their local values.
                            message.setActive(openMessage.isActive());
                            messageService.saveOrUpdate(message);
                        }
                    }
                }
            } catch (SAXException | IOException e) {
                Log.e(TAG, "Exception Parsing ListMessageDto", e);
            }

        }
    }
    

}
