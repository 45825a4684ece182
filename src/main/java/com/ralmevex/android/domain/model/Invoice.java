package com.ralmevex.android.domain.model;

import com.e.a.d.e;
import com.e.a.i.a_2;
import com.google.b.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Totals, tax, discount, balance and paid amount are stored as given. Nothing here derives them
 * from each other or from invoiceItems, so keeping them consistent is up to whoever sets them.
 */
@a_2
public class Invoice extends BaseModel implements Serializable
{

    @e
    @c_2(a = "invoiceNumber")
    private String invoice_number;

    @e
    @c_2(a = "invoiceDate")
    private String invoice_date;

    @e
    @c_2(a = "invoiceStatus")
    private String invoice_status;

    /**
     * The amount fields are boxed Double and may be null. Unboxing a null one in arithmetic throws
     * NullPointerException.
     */
    @e
    @c_2(a = "invoiceAmount")
    private Double invoice_amount;

    @e
    @c_2(a = "invoiceRemarks")
    private String invoice_remarks;

    @e
    @c_2(a = "dueDate")
    private String dueDate;

    @e
    @c_2(a = "customerName")
    private String customer_name;

    @e
    @c_2(a = "customerAddress")
    private String customer_address;

    @e
    private String currency;

    @e
    @c_2(a = "balanceAmount")
    private Double balance;

    @e
    @c_2(a = "paidAmount")
    private Double paid_amount;

    /**
     * customerId is an int, so an unset customer id reads as 0 rather than null.
     */
    @e
    @c_2(a = "customerId")
    private int customerId;

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    @e
    @c_2(a = "customerExternalId")
    private String customer_externalId;

    @e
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

    @e
    @c_2(a = "taxPercentage")
    private Double tax_percentage;

    @e
    @c_2(a = "taxAmount")
    private Double tax_amount;

    /**
     * discount_type, discount_percentage and discount are independent fields. Nothing here keeps
     * the percentage and the amount in step.
     */
    @e
    @c_2(a = "discountType")
    private String discount_type;

    @e
    @c_2(a = "discountPercentage")
    private Double discount_percentage;

    @e
    @c_2(a = "discount")
    private Double discount;

    @e
    @c_2(a = "totalAmount")
    private Double total_amount;

    @e
    @c_2(a = "ledgerType")
    private String ledgerType;

    @e
    private int invoiceId;

    @e
    private boolean invoiceUpdated;

    @e
    private boolean isDelete;

    @e
    @c_2(a = "emailId")
    private String emailId;

    @e
    private boolean invoice_type;

    @e
    @c_2(a = "sentToCustomer")
    private boolean sendToCustomer;

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    /**
     * Starts as an empty list. The getter hands out this same list, so callers' changes alter the
     * invoice, and the setter stores whatever reference it is given, null included.
     */
    @c_2(a = "invoiceItems")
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

    @e
    private int opportunity_rate;

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    @e
    @c_2(a = "updatedAt")
    private String updateAt;

    /**
     * Behaves like invoiceItems: it starts empty, the getter shares it, and the setter replaces it
     * with any reference, null included.
     */
    @c_2(a = "complaints")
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

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }

}
