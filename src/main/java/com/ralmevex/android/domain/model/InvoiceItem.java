package com.ralmevex.android.domain.model;

import com.e.a.d.e;
import com.e.a.i.a_2;

import java.io.Serializable;
import java.util.Map;

/**
 * quantity, price and total_amount are stored separately. total_amount is never derived, so
 * quantity 3 at price 2.5 leaves it at whatever was set rather than 7.5.
 */
@a_2
public class InvoiceItem extends BaseModel implements Serializable{

    @e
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

    @e
    private String invoiceItem;

    @e
    private String invoiceItemId;

    public String getLineItemExternalId() {
        return lineItemExternalId;
    }

    public void setLineItemExternalId(String lineItemExternalId) {
        this.lineItemExternalId = lineItemExternalId;
    }

    @e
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

    @e
    private String productId;


    @e
    private String invoiceItemDescription;

    @e
    private String invoiceItemDate;

    @e
    private int quantity;

    /**
     * price and total_amount are boxed Double and may be null, unlike quantity, which defaults to
     * 0.
     */
    @e
    private Double price;

    @e
    private Double total_amount;

    @e
    private String refNo;

    @e
    private String unitOfMeasure;

    @e
    private String updatedBy;

    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
