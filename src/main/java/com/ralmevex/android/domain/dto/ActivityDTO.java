/*
 * Holds one activity row read from the database as strings, converting the ids to int and the
 * creation date to a Date once at construction; all fields are final and are only read afterwards.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.util.DateUtil;

import java.util.Date;

public class ActivityDTO {
    private final int id;
    private final int complaintId;
    private final String status;
    private final Date createdDate;
    private final String description;
    private final String complaintExternalId;
    private final String customerName;
    private final String customerContact;

    /**
     * Arguments follow the query's column order, with complaintId after complaintExternalId, not
     * the field order.
     */
    public ActivityDTO(String id, String status, String createdDate, String description,
                       String complaintExternalId, String complaintId, String customerName, String customerContact)
    {
        // A null id or complaint id becomes 0; a non-numeric one makes Integer.parseInt throw
        // NumberFormatException.
        this.id = id != null ? Integer.parseInt(id) : 0;
        this.status = status;
        // The date string is parsed by DateUtil.getDbDateTime; a null string leaves the date null.
        this.createdDate = createdDate != null ? DateUtil.getDbDateTime(createdDate) : null;
        this.description = description;
        this.complaintExternalId = complaintExternalId;
        this.complaintId = complaintId != null ? Integer.parseInt(complaintId): 0;
        this.customerName = customerName;
        this.customerContact = customerContact;
    }

    public int getComplaintId() {
        return complaintId;
    }

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getDescription() {
        return description;
    }

    public String getComplaintExternalId() {
        return complaintExternalId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerContact() {
        return customerContact;
    }
}
