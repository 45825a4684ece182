/*
 * Records one complaint raised against an invoice as an ORMLite row. It names the owning invoice
 * both by int invoiceId and by invoiceNumber, and holds the complaint's own id, external id,
 * workflow id and workflow name. It also arrives as an element of an invoice's JSON complaints
 * list, and since it has no @SerializedName its JSON keys match the field names.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class InvoiceComplaint extends BaseModel implements Serializable{

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    @DatabaseField
    private String invoiceNumber;


    public int getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(int complaintId) {
        this.complaintId = complaintId;
    }

    @DatabaseField
    private int complaintId;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @DatabaseField
    private String externalId;

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(int workflowId) {
        this.workflowId = workflowId;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    /**
     * This column links a stored complaint to its invoice, because Invoice keeps its complaints
     * list out of its own table.
     */
    @DatabaseField
    private int invoiceId;

    @DatabaseField
    private int workflowId;

    @DatabaseField
    private String workflowName;

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
