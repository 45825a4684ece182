/*
 * Holds one invoice line both as an ORMLite row and as an element of an invoice's JSON
 * invoiceItems list. It stores the owning invoice's int id, the item text, string ids, product,
 * description, date, quantity, unit price, line total, reference number, unit of measure and the
 * last editor. No field has @SerializedName, so JSON keys must match the field names exactly,
 * total_amount included. toKeyValuePair returns null, so a line supplies no key-value parameters
 * of its own.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Map;

@DatabaseTable
public class InvoiceItem extends BaseModel implements Serializable{

    /**
     * Links the row to its invoice, since Invoice's invoiceItems list is not stored in the invoice
     * table. It is an int, while invoiceItemId and lineItemExternalId are strings.
     */
    @DatabaseField
    private int invoiceId;

    public int getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    public String getInvoiceItem() {
        return invoiceItem;
    }

    public void setInvoiceItem(String invoiceItem) {
        this.invoiceItem = invoiceItem;
    }

    public String getInvoiceItemId() {
        return invoiceItemId;
    }

    public void setInvoiceItemId(String invoiceItemId) {
        this.invoiceItemId = invoiceItemId;
    }

    @DatabaseField
    private String invoiceItem;

    @DatabaseField
    private String invoiceItemId;

    public String getLineItemExternalId() {
        return lineItemExternalId;
    }

    public void setLineItemExternalId(String lineItemExternalId) {
        this.lineItemExternalId = lineItemExternalId;
    }

    @DatabaseField
    private String lineItemExternalId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getInvoiceItemDescription() {
        return invoiceItemDescription;
    }

    public void setInvoiceItemDescription(String invoiceItemDescription) {
        this.invoiceItemDescription = invoiceItemDescription;
    }

    public String getInvoiceItemDate() {
        return invoiceItemDate;
    }

    public void setInvoiceItemDate(String invoiceItemDate) {
        this.invoiceItemDate = invoiceItemDate;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(Double total_amount) {
        this.total_amount = total_amount;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    @DatabaseField
    private String productId;


    @DatabaseField
    private String invoiceItemDescription;

    @DatabaseField
    private String invoiceItemDate;

    /**
     * Whole units only, and 0 when unset, while price and total_amount are boxed Doubles that may
     * be null.
     */
    @DatabaseField
    private int quantity;

    @DatabaseField
    private Double price;

    /**
     * Stored as received, since nothing here multiplies quantity by price. A line of 3 at 2.50
     * keeps whatever total it was given rather than 7.50.
     */
    @DatabaseField
    private Double total_amount;

    @DatabaseField
    private String refNo;

    @DatabaseField
    private String unitOfMeasure;

    @DatabaseField
    private String updatedBy;

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
