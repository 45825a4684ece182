/*
 * Holds one invoice both as an ORMLite row and as a Gson-mapped object. @SerializedName ties
 * camelCase JSON keys such as invoiceNumber and balanceAmount to the snake_case fields, while
 * fields without it use their own names as JSON keys. Line items and complaints arrive as nested
 * JSON lists but have no @DatabaseField, so they are kept only in memory here. InvoiceItem and
 * InvoiceComplaint have their own tables, each with an int invoiceId column. Amounts are boxed
 * Doubles that may be null, and the invoiceUpdated and isDelete flags and the syncStatus string
 * are stored alongside the server fields.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

@DatabaseTable
public class Invoice extends BaseModel implements Serializable
{

    @DatabaseField
    @SerializedName(value = "invoiceNumber")
    private String invoice_number;

    @DatabaseField
    @SerializedName(value = "invoiceDate")
    private String invoice_date;

    @DatabaseField
    @SerializedName(value = "invoiceStatus")
    private String invoice_status;

    /**
     * Boxed like the other amounts, so it is null when neither the JSON nor the database supplied
     * a value, and unboxing it then throws a NullPointerException.
     */
    @DatabaseField
    @SerializedName(value = "invoiceAmount")
    private Double invoice_amount;

    @DatabaseField
    @SerializedName(value = "invoiceRemarks")
    private String invoice_remarks;

    @DatabaseField
    @SerializedName(value = "dueDate")
    private String dueDate;

    @DatabaseField
    @SerializedName(value = "customerName")
    private String customer_name;

    @DatabaseField
    @SerializedName(value = "customerAddress")
    private String customer_address;

    @DatabaseField
    private String currency;

    @DatabaseField
    @SerializedName(value = "balanceAmount")
    private Double balance;

    @DatabaseField
    @SerializedName(value = "paidAmount")
    private Double paid_amount;

    /**
     * Read from the JSON key customerId; as a primitive it is 0 when absent rather than null.
     */
    @DatabaseField
    @SerializedName(value = "customerId")
    private int customerId;

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    @DatabaseField
    @SerializedName(value = "customerExternalId")
    private String customer_externalId;

    /**
     * No JSON name mapping, so its JSON key is syncStatus; it is a free-form string with no set of
     * allowed values enforced here.
     */
    @DatabaseField
    private String syncStatus;

    public String getInvoice_remarks() {
        return invoice_remarks;
    }

    public void setInvoice_remarks(String invoice_remarks) {
        this.invoice_remarks = invoice_remarks;
    }

    public Double getPaid_amount() {
        return paid_amount;
    }

    public void setPaid_amount(Double paid_amount) {
        this.paid_amount = paid_amount;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public boolean isInvoice_type() {
        return invoice_type;
    }

    public void setInvoice_type(boolean invoice_type) {
        this.invoice_type = invoice_type;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public boolean isSendToCustomer() {
        return sendToCustomer;
    }

    public void setSendToCustomer(boolean sendToCustomer) {
        this.sendToCustomer = sendToCustomer;
    }

    /**
     * Tax and discount values are stored as received, and nothing in this class computes
     * tax_amount, discount or total_amount from the others. Whoever changes one of them must keep
     * the rest consistent.
     */
    @DatabaseField
    @SerializedName(value = "taxPercentage")
    private Double tax_percentage;

    @DatabaseField
    @SerializedName(value = "taxAmount")
    private Double tax_amount;

    @DatabaseField
    @SerializedName(value = "discountType")
    private String discount_type;

    @DatabaseField
    @SerializedName(value = "discountPercentage")
    private Double discount_percentage;

    @DatabaseField
    @SerializedName(value = "discount")
    private Double discount;

    @DatabaseField
    @SerializedName(value = "totalAmount")
    private Double total_amount;

    @DatabaseField
    @SerializedName(value = "ledgerType")
    private String ledgerType;

    /**
     * A plain int column without a JSON name, separate from the inherited id.
     */
    @DatabaseField
    private int invoiceId;

    @DatabaseField
    private boolean invoiceUpdated;

    @DatabaseField
    private boolean isDelete;

    @DatabaseField
    @SerializedName(value = "emailId")
    private String emailId;

    /**
     * Unlike most neighbouring fields it has no JSON name mapping, so Gson uses "invoice_type" as
     * its key.
     */
    @DatabaseField
    private boolean invoice_type;

    /**
     * The field is named sendToCustomer but the JSON key is "sentToCustomer", so renaming either
     * side breaks the mapping.
     */
    @DatabaseField
    @SerializedName(value = "sentToCustomer")
    private boolean sendToCustomer;

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    @SerializedName(value = "invoiceItems")
    ArrayList<InvoiceItem> invoiceItems = new ArrayList<>();

    public ArrayList<InvoiceItem> getInvoiceItems() {
        return invoiceItems;
    }

    public void setInvoiceItems(ArrayList<InvoiceItem> invoiceItems) {
        this.invoiceItems = invoiceItems;
    }

    public String getInvoice_date() {
        return invoice_date;
    }

    public void setInvoice_date(String invoice_date) {
        this.invoice_date = invoice_date;
    }

    public String getInvoice_status() {
        return invoice_status;
    }

    public void setInvoice_status(String invoice_status) {
        this.invoice_status = invoice_status;
    }

    public Double getInvoice_amount() {
        return invoice_amount;
    }

    public void setInvoice_amount(Double invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public Double getTax_percentage() {
        return tax_percentage;
    }

    public void setTax_percentage(Double tax_percentage) {
        this.tax_percentage = tax_percentage;
    }

    public Double getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(Double tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public Double getDiscount_percentage() {
        return discount_percentage;
    }

    public void setDiscount_percentage(Double discount_percentage) {
        this.discount_percentage = discount_percentage;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public Double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(Double total_amount) {
        this.total_amount = total_amount;
    }

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public boolean isInvoiceUpdated() {
        return invoiceUpdated;
    }

    public void setInvoiceUpdated(boolean invoiceUpdated) {
        this.invoiceUpdated = invoiceUpdated;
    }

    public String getCustomer_externalId() {
        return customer_externalId;
    }

    public void setCustomer_externalId(String customer_externalId) {
        this.customer_externalId = customer_externalId;
    }

    public int getOpportunity_rate() {
        return opportunity_rate;
    }

    public void setOpportunity_rate(int opportunity_rate) {
        this.opportunity_rate = opportunity_rate;
    }

    /**
     * No JSON name mapping, so Gson uses "opportunity_rate" as its key; it is 0 when unset.
     */
    @DatabaseField
    private int opportunity_rate;

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * The field updateAt maps to the JSON key "updatedAt" and is kept as a string, not parsed into
     * a Date.
     */
    @DatabaseField
    @SerializedName(value = "updatedAt")
    private String updateAt;

    /**
     * A nested complaints list that is not stored with this row; setComplaintArrayList keeps the
     * given list itself rather than copying it.
     */
    @SerializedName(value = "complaints")
    ArrayList<InvoiceComplaint>complaintArrayList =new ArrayList<>();

    public ArrayList<InvoiceComplaint> getComplaintArrayList() {
        return complaintArrayList;
    }

    public void setComplaintArrayList(ArrayList<InvoiceComplaint> complaintArrayList) {
        this.complaintArrayList = complaintArrayList;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getLedgerType() {
        return ledgerType;
    }

    public void setLedgerType(String ledgerType) {
        this.ledgerType = ledgerType;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns null, so this model supplies no key-value request parameters.
     */
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }

}
