/*
 * Immutable holder of one workflow id, fixed at construction and read back through its only
 * getter.
 */
package com.ralmevex.android.domain.dto;

public class EventSearchDTO {

    private final int workflowId;

    public EventSearchDTO(int workflowId) {
        super();
        this.workflowId = workflowId;
    }

    public int getWorkflowId() {
        return workflowId;
    }

}
