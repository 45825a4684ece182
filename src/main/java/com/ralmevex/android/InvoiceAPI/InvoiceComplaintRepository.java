/*
 * Reads invoice complaints from the local ORMLite database through the DAO that BaseRepository
 * provides. One lazily created instance is handed out by getInstance. Each query builds a where
 * clause on invoice id, invoice number, workflow name or the dirty flag. On any exception it logs
 * the error and returns null instead of a result.
 */
package com.ralmevex.android.InvoiceAPI;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.repository.BaseRepository;

import java.util.List;

public class InvoiceComplaintRepository extends BaseRepository<InvoiceComplaint> {

    private static final String TAG = "InvCompaintRepository";
    private static InvoiceComplaintRepository invoiceComplaintRepository;

    public InvoiceComplaintRepository() {
        super(InvoiceComplaint.class);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static InvoiceComplaintRepository getInstance() {
        if (invoiceComplaintRepository == null) {
            invoiceComplaintRepository = new InvoiceComplaintRepository();
        }
        return invoiceComplaintRepository;
    }

    public List<InvoiceComplaint> getStatusByInvoices(String workflowName) {
        List<InvoiceComplaint> invoiceComplaintList = null;
        try {
            QueryBuilder<InvoiceComplaint, Integer> queryBuilder = getDao(type).queryBuilder();
            queryBuilder.where().eq("workflowName", workflowName);
            // Only the invoiceId column is selected, with distinct, so each row is one invoice id,
            // highest first, and the other fields of the returned objects are left unset.
            queryBuilder.orderBy("invoiceId", false).distinct().selectColumns("invoiceId");
            invoiceComplaintList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceComplaintList;
    }

    public InvoiceComplaint getWorkFlow(int invoiceId) {
        InvoiceComplaint invoiceComplaint = null;
        try {
            QueryBuilder<InvoiceComplaint, Integer> queryBuilder = getDao(type).queryBuilder();
            queryBuilder.where().eq("invoiceId", invoiceId);
            // Returns one complaint for the invoice, or null when there is none; no order is set,
            // so when there are several the database picks which one.
            invoiceComplaint = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceComplaint;
    }

    /**
     * Returns every complaint on the invoice, dirty or not, in the database's order.
     */
    public List<InvoiceComplaint> getComplaintsByInvoiceId(int invoiceId) {
        List<InvoiceComplaint> invoiceComplaintList = null;
        try {
            QueryBuilder<InvoiceComplaint, Integer> queryBuilder = getDao(type).queryBuilder();
            queryBuilder.where().eq("invoiceId", invoiceId);
            invoiceComplaintList = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceComplaintList;
    }

    public List<InvoiceComplaint> getComplaintsByDirty(int invoiceId) {
        List<InvoiceComplaint> invoiceComplaintListDirty = null;
        try {
            QueryBuilder<InvoiceComplaint, Integer> queryBuilder = getDao(type).queryBuilder();
            // Returns only complaints that are both on this invoice and still marked dirty; an
            // empty list means none are pending.
            queryBuilder.where().eq("invoiceId", invoiceId).and().eq("dirty", true);
            invoiceComplaintListDirty = queryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceComplaintListDirty;
    }

    public InvoiceComplaint getComplaintsByDirtyandInvNumber(String invoiceNumber) {
        InvoiceComplaint invoiceComplaint = null;
        try {
            QueryBuilder<InvoiceComplaint, Integer> queryBuilder = getDao(type).queryBuilder();
            // Matches by invoice number rather than by id and returns only the first dirty match,
            // so a caller that clears several must repeat the query after each update.
            queryBuilder.where().eq("invoiceNumber", invoiceNumber).and().eq("dirty", true);
            invoiceComplaint = queryBuilder.queryForFirst();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invoiceComplaint;
    }
}
