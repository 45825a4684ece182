/*
 * Declares the call operations the app relies on: fetching open and single calls from the server,
 * storing and sending calls, line items and expenses, deleting calls, and reading them back by row
 * id or external id.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.util.EventType;

import java.util.Date;
import java.util.List;

/**
 * Calls (complaints): the local store and the server calls. The server calls return nothing; their
 * response handlers update the local store.
 */
public interface ComplaintService {

    void getOpenCallsFromServer();

    void getComplaintFromServer(String externalId, int complaintId, boolean excludeUI, EventType eventType);

    void getComplaintFromServer(Complaint complaint, EventType eventType);

    void saveOrUpdate(Complaint complaint);

    void saveToServer(Complaint complaint, String mode);

    void saveToServerWithBulkItems(Complaint complaint, int complaintId, List<ComplaintLineItem> lineItems, Customer customer, int customerRowId);

    void saveExpenseToServer(Complaint complaint);

    void deleteComplaint(int complaintId);

    Complaint getComplaintDetailsById(int complaintId);

    Complaint getComplaintDetailsByExternalId(String externalId);

    ComplaintDTO getDTOForExternalId(String externalId);

    /**
     * Builds the call in memory only; storing and sending it take separate calls.
     */
    Complaint createNewComplaintForCustomer(Customer customer, Date deliveryDate);
}
