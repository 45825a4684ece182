/*
 * Builds a plain-text printout for any complaint that has at least one activity, using the latest
 * activity's remarks. The header comes from the complaint's own work location. Every label line is
 * printed without a configuration check, and the signature prompts come from string resources. The
 * text and header go into the shared PrinterDataStore instance during checkAndInitPrint, and the
 * menu click only opens BluetoothChatActivity, so that call must come before the click.
 */
package com.ralmevex.android.printer.customprint;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.printer.BluetoothChatActivity;
import com.ralmevex.android.printer.PrinterDataStore;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.List;

public class FieldEZCustomPrintHandler implements CustomPrintHandler {
    private static final String TAG = FieldEZCustomPrintHandler.class.getSimpleName();
    private static WorkLocationRepository wlRepository= WorkLocationRepository.getInstance();
    private static ComplaintActivityService activityService = ComplaintActivityServiceImpl.getInstance();

    @Override
    public void checkAndInitPrint(MenuItem item, final Context context, BaseModel model) {
        Complaint complaint = (Complaint)model;
        ComplaintActivity cmpActivity = null;
        // Activities are requested ordered by activityTime. The last entry in the list is taken as
        // the latest, whatever its status.
        List<ComplaintActivity> complaintActivityList = activityService.getByComplaintId(complaint.getId(),"activityTime");
            
        if(complaintActivityList!=null && complaintActivityList.size()>0){
            cmpActivity = complaintActivityList.get(complaintActivityList.size()-1);
        }

            // Any complaint with at least one activity gets a visible print item; a null or empty
            // list hides it.
            if(cmpActivity!=null){        
            item.setVisible(true);
            StringBuilder sb = new StringBuilder();
            // Each line is appended whether or not a label is configured for its key.
            sb.append("\n"+LabelUtil.getLabelName("Complaint.customerName")+"     : "+(complaint.getCustomerName()!=null ? complaint.getCustomerName() : ""));
            sb.append("\n"+LabelUtil.getLabelName("Complaint.customerAddress1")+" : "+(complaint.getCustomerAddress1()!=null ? complaint.getCustomerAddress1() : ""));
            sb.append("\n"+LabelUtil.getLabelName("Complaint.customerContactNo")+"     : "+(complaint.getCustomerContactNo()!=null ? complaint.getCustomerContactNo() : ""));
            sb.append("\n"+LabelUtil.getLabelName("Complaint.customerContact")+"       : "+(complaint.getCustomerContact()!=null ? complaint.getCustomerContact() : ""));
            sb.append("\n"+LabelUtil.getLabelName("Complaint.modelName")+" : "+(complaint.getModelName()!=null ? complaint.getModelName() : ""));
            sb.append("\n"+LabelUtil.getLabelName("Complaint.remarks")+"     : "+(complaint.getRemarks()!=null ? complaint.getRemarks() : ""));
            sb.append("\n"+complaint.getStatus());
           
            Log.d(TAG, "Printing in progress");
            sb.append("\n"+(cmpActivity.getRemarks()!=null ? cmpActivity.getRemarks() : ""));
            sb.append("\n\n");
            sb.append("\n"+context.getString(R.string.customerSignaturePrompt));
            sb.append("\n\n");
            sb.append("\n"+context.getString(R.string.organizationSignaturePrompt));
    
            // The header is looked up by the complaint's work-location id, not by an activity
            // attribute.
            int workLocationId = complaint.getWorklocationId();
			WorkLocation wLoc = wlRepository.getById(workLocationId);
			String workLocationStr = "";
			if(wLoc!=null){
				workLocationStr = wLoc.getDescription();
			}
			
			// Semicolons become line breaks, so "Depot;Ring Road" prints as two header lines.
			if(workLocationStr!=null && workLocationStr.contains(";")){
				workLocationStr = workLocationStr.replace(";", "\n");
			}
			
			// A missing location, a null description or an empty description all fall back to the
			// organizationAddress string resource.
			if(workLocationStr == null || workLocationStr.equals("")){
				workLocationStr = context.getString(R.string.organizationAddress);
			}
    
            Log.d(TAG, "print header string is: " + workLocationStr);
            Log.d(TAG, "print string is: " + sb.toString());
            
            PrinterDataStore pds = PrinterDataStore.getInstance();
            pds.setPrintData(sb.toString());
            pds.setPrintHeaderData(workLocationStr);
            PrinterDataStore.setCustomLogoName("FIELDEZ");
        }
        else{
            item.setVisible(false);
        }
        
        // The listener is registered even when the item is hidden. It carries no extras and only
        // starts BluetoothChatActivity.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				Intent printIntent = new Intent(context, BluetoothChatActivity.class);
				context.startActivity(printIntent);
				return true;
			}});
    }

}
