package com.ralmevex.android.domain.dto;

import java.util.List;

/**
 * Wraps the open messages. The list is null until it is set and is returned exactly as stored.
 */
public class ListMessageDTO {
    private List<OpenMessageDTO> openMessages;

    /**
     * @return the openMessages
     */
    public List<OpenMessageDTO> getOpenMessages() {
        return openMessages;
    }

    /**
     * @param openMessages the openMessages to set
     */
    public void setOpenMessages(List<OpenMessageDTO> openMessages) {
        this.openMessages = openMessages;
    }

}
