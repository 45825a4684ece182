/*
 * Reads Invoice rows from the local database through ORMLite: all of them, by status, by id, by
 * server id or by invoice number. Both list queries sort by dueDate in descending order. The
 * single lookups use queryForFirst, so only the first match comes back, or null when nothing
 * matches. Any exception is logged and makes the method return null. One shared instance is
 * created on the first getInstance call.
 */
package com.ralmevex.android.InvoiceAPI;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.repository.BaseRepository;

import java.util.List;

public class InvoiceRepository extends BaseRepository<Invoice> {
    private static final String TAG = "InvoiceRepository";
    /**
     * Cached instance returned by getInstance; the public constructor still allows other
     * instances.
     */
    private static InvoiceRepository invoiceRepository;

    public static InvoiceRepository getInstance(){
        if(invoiceRepository == null){
            invoiceRepository = new InvoiceRepository();
        }
        return invoiceRepository;
    }

    public InvoiceRepository(){
        super(Invoice.class);
    }
    public List<Invoice> getAllInvoice(){
       List<Invoice> allInvoice = null;
        try{
            QueryBuilder<Invoice,Integer> invoiceList = getDao(type).queryBuilder();
            // false selects descending order, so the invoices with the latest due dates come
            // first.
            invoiceList.orderBy("dueDate",false);
            allInvoice = invoiceList.query();
        }catch(Exception e){
            Log.e(TAG, "exception",e);
        }
        return allInvoice;
    }
    /**
     * Filters on the invoice_status column; these column strings must match the names mapped in
     * the Invoice model, or the query throws and null is returned.
     */
    public List<Invoice> getStatusByInvoices(String status){
        List<Invoice> invoicesByStatus = null;
        try{
            QueryBuilder<Invoice,Integer> invoiceQueryBuilder = getDao(type).queryBuilder();
            invoiceQueryBuilder.where().eq("invoice_status",status);
            invoiceQueryBuilder.orderBy("dueDate",false);
            invoicesByStatus = invoiceQueryBuilder.query();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception",e);
        }
        return invoicesByStatus;
    }
    /**
     * Looks up by the id column, which is separate from the serverId column that getInvByServerId
     * matches.
     */
    public Invoice getInvoiceById(int id){
        Invoice invById = null;
        try{
            QueryBuilder<Invoice,Integer> invBeanQueryBuilder = getDao(type).queryBuilder();
                invBeanQueryBuilder.where().eq("id",id);
                invById = invBeanQueryBuilder.queryForFirst();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);
        }
        return invById;
    }
    /**
     * Matches the id on the serverId column; if several rows share a server id, only the first one
     * returned by the database is used.
     */
    public Invoice getInvByServerId(int id){
        Invoice invoice = null;
        try{
            QueryBuilder<Invoice,Integer> invoiceQueryBuilder = getDao(type).queryBuilder();
            invoiceQueryBuilder.where().eq("serverId",id);
            invoice = invoiceQueryBuilder.queryForFirst();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG,"exception",e);
        }
        return invoice;
    }
    /**
     * Returns the first invoice whose invoice_number equals the argument, or null if there is none
     * or the query fails.
     */
    public Invoice getInvoiceNumber(String invoiceNumber){
        Invoice invoice = null;
        try{
            QueryBuilder<Invoice,Integer> invoiceQueryBuilder = getDao(type).queryBuilder();
            invoiceQueryBuilder.where().eq("invoice_number",invoiceNumber);
            invoice = invoiceQueryBuilder.queryForFirst();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            Log.e(TAG, "exception", e);

        }
        return invoice;
    }
}
