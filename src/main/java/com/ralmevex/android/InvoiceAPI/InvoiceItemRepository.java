/*
 * Reads invoice items from the local ORMLite database through the DAO that BaseRepository
 * provides. A single lazily created instance comes from getInstance. The queries select items by
 * invoice id, by item id, or by comparing the "lineItemExternalId" column with an invoice number,
 * some of them only dirty items. Each one logs any exception and returns null rather than
 * throwing.
 */
package com.ralmevex.android.InvoiceAPI;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.repository.BaseRepository;

import java.util.List;

public class InvoiceItemRepository extends BaseRepository<InvoiceItem> {

    private static final String TAG = "InvoiceItemRepository";
    private static InvoiceItemRepository invoiceItemRepository;

    public InvoiceItemRepository() {
        super(InvoiceItem.class);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static InvoiceItemRepository getInstance() {
        if (invoiceItemRepository == null) {
            invoiceItemRepository = new InvoiceItemRepository();
        }
        return invoiceItemRepository;
    }

    public List<InvoiceItem> getInvoiceItemsById(int invoiceId) {
        List<InvoiceItem> itemList = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            queryBuilder.where().eq("invoiceId", invoiceId);
            // The false argument sorts the invoiceItem column in descending order, so the list
            // follows that column from its highest value.
            queryBuilder.orderBy("invoiceItem", false);
            itemList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return itemList;
    }

    public List<InvoiceItem> getInvoiceItemsByNumber(String invoiceNumber) {
        List<InvoiceItem> itemList = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            // Items are tied to an invoice number through the lineItemExternalId column; an item
            // whose column holds another value is not returned.
            queryBuilder.where().eq("lineItemExternalId", invoiceNumber);
            queryBuilder.orderBy("invoiceItem", false);
            itemList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return itemList;
    }

    public InvoiceItem getInvoiceItem(int invoiceId) {
        InvoiceItem invoiceItem = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            // Filters on the item's own "id" column, whatever the parameter is called, so it
            // returns at most one item, or null.
            queryBuilder.where().eq("id", invoiceId);
            invoiceItem = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceItem;
    }

    public List<InvoiceItem> getInvoiceItemlistByDirty(int invoiceId) {
        List<InvoiceItem> invoiceItemList = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            // This int overload returns the items on the given invoice id that are still marked
            // dirty; the String overload below filters by invoice number instead.
            queryBuilder.where().eq("invoiceId", invoiceId).and().eq("dirty", true);
            invoiceItemList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceItemList;
    }

    public List<InvoiceItem> getInvoiceItemlistByDirty(String invoiceNumber) {
        List<InvoiceItem> invoiceItemList = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            // No order is set, so rows come back in the database's order, and the create-response
            // handler pairs them with the server's items by that order.
            queryBuilder.where().eq("lineItemExternalId", invoiceNumber).and().eq("dirty", true);
            invoiceItemList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceItemList;
    }

    public InvoiceItem getInvoiceItemByInvNumber(String invoiceNumber) {
        InvoiceItem invoiceItem = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            queryBuilder.where().eq("lineItemExternalId", invoiceNumber);
            queryBuilder.orderBy("invoiceItem", false);
            // With the descending sort, this returns the item whose invoiceItem value sorts
            // highest, or null when the number has no items.
            invoiceItem = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceItem;
    }

    public List<InvoiceItem> getInvoiceItemlistByInvoiceId(int invoiceId) {
        List<InvoiceItem> invoiceItemList = null;
        try {
            QueryBuilder<InvoiceItem, Integer> queryBuilder = getDao(type).queryBuilder();
            // Same filter as getInvoiceItemsById, but the rows are not sorted.
            queryBuilder.where().eq("invoiceId", invoiceId);
            invoiceItemList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceItemList;
    }
}
