/*
 * Applies the server's reply to a complaint save on a background thread. processResponse starts
 * the instance's HandlerThread and posts message 1, and the handler on that looper does the work
 * and then quits the looper. A 200 reply marks the complaint, its schedule and its customer clean
 * and stores the returned ids. A 600 reply marks only an existing complaint clean, and any other
 * reply just releases the customer's posting flag. Because a Thread cannot be started twice,
 * processResponse may run only once per instance.
 */
package com.ralmevex.android.domain.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintScheduleRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xml.sax.SAXException;

public class SaveComplaintHandler implements ResponseHandler {

    private static final String TAG = SaveComplaintHandler.class.getName();
    private static ComplaintRepository cr = ComplaintRepository.getInstance();
    private static CustomerService customerService;
    private static ComplaintScheduleRepository csr = ComplaintScheduleRepository.getInstance();

    final HandlerThread handlerThread = new HandlerThread("SaveComplaintHandler");


    @Override
    public void processResponse(final String xml, final HandlerContext handlerContext) {

        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();
        // Create a new handler using the new handlerThread
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    CommonUtil.writeLogToFile("SaveComplaintHandler processResponse : "+xml);
                    customerService = CustomerServiceImpl.getInstance();
                    Log.e("==========================", "processResponse ");
                    Complaint model = (Complaint) handlerContext.getModel();
                    Customer customer = null;
                    // The customer is loaded only for a positive local customer id, and its row id
                    // is set from the model because the calls below use it as the key.
                    if(model.getCustomerId() > 0) {
                        customer = customerService.getByRowId(model.getCustomerId());
                        customer.setRowId(model.getCustomerId());
                    }
                    // On responseCode 200 the complaint and its schedule, if any, become clean, and the
                    // customer takes the returned server id.
                    if (xml != null && !xml.equals("") && xml.contains("<responseCode>200</responseCode>")) {
                        // Both ids default to 0, so after a parse failure the complaint is still
                        // marked clean but the complaint's and customer's server ids stay
                        // unchanged.
                        int complId = 0, cusId = 0;
                        try {
                            complId = XmlUtil.getSaveReturnId(xml);
                            cusId = XmlUtil.getCustomerSaveReturnId(xml);
                        } catch (SAXException | IOException e) {
                            Log.e(TAG, "Exception", e);
                        }
                        model.setSyncDateTime(new Date());
	                    model.setDirty(false);

	                    if (complId > 0) {
                            model.setServerId(complId);
                        }
                        cr.update(model);

                        if (model.getSchedule() != null) {
                            model.getSchedule().setDirty(false);
                            model.getSchedule().setSyncDateTime(new Date());
                            csr.update(model.getSchedule());
                        }
                        if (cusId > 0) {
                            customerService.updateCustomerId(model.getCustomerId(), cusId);
                        }
                        if (customer != null) {
                            customerService.setPosting(customer.getRowId(), false);
                            customerService.setDirty(customer.getRowId(), false);
                        }
                    } else if (xml != null && !xml.equals("") && xml.contains("<responseCode>600</responseCode>")) {
                        Log.e(TAG, "DUP_COMPLAINT");
                        Log.e(TAG, xml);
                        // A duplicate reply clears dirty only for a complaint with a positive
                        // local id and does not change its server id.
                        if (model.getId() > 0) {
                            model.setSyncDateTime(new Date());
                            model.setDirty(false);
                        }
                        if (customer != null) {
                            customerService.setPosting(customer.getRowId(), false);
                        }
                    } else {
                        // Any other reply, including null or empty, leaves the complaint dirty.
                        Log.d(TAG, xml);
                        if (customer != null) {
                            customerService.setPosting(customer.getRowId(), false);
                        }
                    }

                    Log.e("==========================", "processResponse setting posting back to false " + xml);

                    // The complaint is written in every branch; after a 200 it was already saved,
                    // so this stores the same state again.
                    cr.update(model);
                    handlerThread.getLooper().quit();
                }
            };
        };

	    // The work runs asynchronously, so processResponse returns before anything is saved.
	    handler.sendEmptyMessage(1);

    }
}
