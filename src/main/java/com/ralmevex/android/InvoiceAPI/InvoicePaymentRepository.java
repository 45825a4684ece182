/*
 * Reads invoice payment rows from the local database through ORMLite query builders, filtering on
 * the invoiceId, invoiceNumber and dirty columns. One shared instance is created on the first
 * getInstance call and handed out after that. Each query method builds a fresh query builder from
 * getDao(type) and runs it once. When a query throws, the exception is printed and the method
 * returns null rather than an empty list, so callers must check for null.
 */
package com.ralmevex.android.InvoiceAPI;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.repository.BaseRepository;

import java.util.List;

public class InvoicePaymentRepository extends BaseRepository<InvoicePayment> {
    /**
     * Cached instance returned by getInstance; the constructor is public, so other instances can
     * still be created directly.
     */
    private static InvoicePaymentRepository invoicePaymentRepository;

    public static InvoicePaymentRepository getInstance(){
        if(invoicePaymentRepository == null){
            invoicePaymentRepository = new InvoicePaymentRepository();
        }
        return invoicePaymentRepository;
    }
    public InvoicePaymentRepository(){
        super(InvoicePayment.class);
    }
    /**
     * Returns every payment row linked to the given invoice id, including dirty ones; an id with
     * no rows gives an empty list, and a failed query gives null.
     */
    public List<InvoicePayment> getPaymentDetailsById(int id){
        List<InvoicePayment> invoicePaymentsList = null;
        try{
            QueryBuilder<InvoicePayment,Integer> invoicePaymentList = getDao(type).queryBuilder();
            invoicePaymentList.where().eq("invoiceId",id);
            invoicePaymentsList = invoicePaymentList.query();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            Log.e("exception","exception",e);
        }
        return invoicePaymentsList;
    }

    /**
     * Same lookup as getPaymentDetailsById but keyed on the invoice number string, so rows whose
     * invoiceId was stored as 0 can still be found by number.
     */
    public List<InvoicePayment> getPaymentDetailsByInvoiceNumber(String invoiceNumber){
        List<InvoicePayment> invoicePaymentsList = null;
        try{
            QueryBuilder<InvoicePayment,Integer> invoicePaymentList = getDao(type).queryBuilder();
            invoicePaymentList.where().eq("invoiceNumber",invoiceNumber);
           invoicePaymentsList = invoicePaymentList.query();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            Log.e("exception","exception",e);
        }
        return invoicePaymentsList;
    }
    /**
     * Returns only rows that are still flagged dirty and belong to the given invoice number, with
     * both conditions joined by and; failures are printed but not sent to Log.
     */
    public List<InvoicePayment> getPaymentByDirty(String invoiceNumber){
        List<InvoicePayment> paymentByDirty = null;
        try{
            QueryBuilder<InvoicePayment,Integer> paymentsListByDirty = getDao(type).queryBuilder();
            paymentsListByDirty.where().eq("dirty",true).and().eq("invoiceNumber",invoiceNumber);
            paymentByDirty = paymentsListByDirty.query();
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);

        }

        return paymentByDirty;
    }


    /**
     * Counterpart of getPaymentByDirty keyed on invoice id: only rows whose dirty flag is false
     * are returned, so payments still flagged dirty are left out.
     */
    public List<InvoicePayment> getPayments(int id) {
        List<InvoicePayment> payments = null;
        try {
            QueryBuilder<InvoicePayment, Integer> invoicePaymentQueryBuilder = getDao(type).queryBuilder();
            invoicePaymentQueryBuilder.where().eq("invoiceId", id).and().eq("dirty", false);
            payments = invoicePaymentQueryBuilder.query();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);

        }

        return payments;
    }
}
