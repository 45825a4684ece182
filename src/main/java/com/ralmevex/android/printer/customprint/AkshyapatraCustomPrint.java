/*
 * Builds a plain-text receipt for a complaint whose status is one of seven collection or
 * cancellation outcomes, and shows or hides the print menu item to match. The latest activity with
 * the same status supplies the receipt number, date, payment attributes and a work-location name
 * for the header. The text and header are put into the shared PrinterDataStore instance during
 * checkAndInitPrint. The menu click only opens BluetoothChatActivity, so checkAndInitPrint must
 * run before the click for the store to hold this complaint's receipt.
 */
package com.ralmevex.android.printer.customprint;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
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

import java.util.List;

public class AkshyapatraCustomPrint implements CustomPrintHandler {
    
    private static final String TAG = AkshyapatraCustomPrint.class.getSimpleName();
    /**
     * Both services are static, so all instances share them; they are fetched once when the class
     * loads.
     */
    private static ComplaintActivityService activityService = ComplaintActivityServiceImpl.getInstance();
    private static WorkLocationRepository wlRepository= WorkLocationRepository.getInstance();
    
    @Override
    public void checkAndInitPrint(MenuItem item,final Context context, BaseModel model) {
        Complaint complaint = (Complaint)model;
        
        String complaintStatus = complaint.getStatus();
        
        // The match is exact and case-sensitive against seven statuses. Any other status hides the
        // item and leaves the store untouched.
        if(complaintStatus.equals("Collected by Cheque") 
        		|| complaintStatus.equals("Collected by DD") 
        		|| complaintStatus.equals("Collected by Cash") 
        		|| complaintStatus.equals("Donation Cancelled")
        		|| complaintStatus.equals("Donation Returned")
        		|| complaintStatus.equals("Collected by Online Transfer") 
				|| complaintStatus.equals("Collected by Credit Card")) {
            item.setVisible(true);
        
            String activityStatus = complaint.getStatus();
            // Activities are requested ordered by activityTime, and the loop below takes that list
            // order as given.
            List<ComplaintActivity> complaintActivityList = activityService.getByComplaintId(complaint.getId(),"activityTime");
            ComplaintActivity cmpActivity = null;
            
            // keep the last activity whose status matches the complaint status
            if(complaintActivityList!=null && complaintActivityList.size()>0){
            	for(ComplaintActivity ca: complaintActivityList){
            		// Unlike the status check above, this match ignores case. For status
            		// "Collected by Cash" and activities [collected by cash, Pending, Collected by
            		// Cash], the third overwrites the first and is kept.
            		if(ca.getStatus().equalsIgnoreCase(activityStatus)){
            			cmpActivity = ca;
            		}
            	}
            }
            
            // With no matching activity there is no receipt number or date, so the item is hidden.
            // Returning here also skips registering the click listener.
            if(cmpActivity == null){
            	item.setVisible(false);
            	return;
            }
            
            StringBuilder sb = new StringBuilder();
            // The activity's purpose field serves as the receipt number; a null purpose prints as
            // an empty value.
            sb.append("\nReceipt Number : "+(cmpActivity.getPurpose()!=null ? cmpActivity.getPurpose() : ""));
            sb.append("\nReceipt Date   : "+DateFormat.format("MMM d,yyyy", cmpActivity.getActivityTime()));
            sb.append("\n"+LabelUtil.getLabelName("Complaint.customerName")+"     : "+(complaint.getCustomerName()!=null ? complaint.getCustomerName() : ""));
            // The second address line is added after a space only when it is present.
            sb.append("\nAddress        : "+(complaint.getCustomerAddress1()!=null ? complaint.getCustomerAddress1() : "")+(complaint.getCustomerAddress2()!=null ? " "+complaint.getCustomerAddress2() : ""));			
            // Optional lines print only when LabelUtil returns a label for the key, so
            // configuration decides which fields appear.
            if((LabelUtil.getLabelName("Complaint.customerContactNo")!=null)){
                sb.append("\n"+LabelUtil.getLabelName("Complaint.customerContactNo")+"     : "+(complaint.getCustomerContactNo()!=null ? complaint.getCustomerContactNo() : ""));				
            }
            if((LabelUtil.getLabelName("Complaint.customerContact")!=null)){
                sb.append("\n"+LabelUtil.getLabelName("Complaint.customerContact")+"       : "+(complaint.getCustomerContact()!=null ? complaint.getCustomerContact() : ""));
            }                
            if(LabelUtil.getLabelName("Complaint.modelName")!=null){
                sb.append("\n"+LabelUtil.getLabelName("Complaint.modelName")+" : "+(complaint.getModelName()!=null ? complaint.getModelName() : ""));				
            }
            if((LabelUtil.getLabelName("Complaint.remarks")!=null)){
                sb.append("\n"+LabelUtil.getLabelName("Complaint.remarks")+"     : "+(complaint.getRemarks()!=null ? complaint.getRemarks() : ""));
            }
            // Attribute labels are looked up per status, so different collection statuses can show
            // different attribute lines. They print in the order 5, 3, 2, 4, 6.
            if((LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute5")!=null)){
                sb.append("\n"+LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute5")+"     : "+(cmpActivity.getAttribute5()!=null ? cmpActivity.getAttribute5() : ""));
            }
            if((LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute3")!=null)){
                sb.append("\n"+LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute3")+"     : "+(cmpActivity.getAttribute3()!=null ? cmpActivity.getAttribute3() : ""));
            }
            if((LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute2")!=null)){
                sb.append("\n"+LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute2")+"     : "+(cmpActivity.getAttribute2()!=null ? cmpActivity.getAttribute2() : ""));
            }
            if((LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute4")!=null)){
                sb.append("\n"+LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute4")+"     : "+(cmpActivity.getAttribute4()!=null ? cmpActivity.getAttribute4() : ""));
            }
            if((LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute6")!=null)){
            	 String attributeVal = "";
            	// The attribute6 line is left out entirely when attribute6 is null. The value
            	// "Others" is replaced by attribute7, so attribute6 "Others" with attribute7
            	// "Sponsor" prints Sponsor.
            	if(cmpActivity.getAttribute6() != null){
            		if (cmpActivity.getAttribute6().equalsIgnoreCase("Others")) {
						attributeVal = cmpActivity.getAttribute7();
					} else {
						attributeVal = cmpActivity.getAttribute6();
					}
            		sb.append("\n"+LabelUtil.getLabelFromAction(complaint.getStatus(), "Activity.attribute6")+"     : "+attributeVal);
            	}
            	
            }
            sb.append("\n"+complaint.getStatus());
            
            Log.d(TAG, "Printing in progress");
            sb.append("\n"+(cmpActivity.getRemarks()!=null ? cmpActivity.getRemarks() : ""));
            sb.append("\n\n");
            sb.append("\nCustomer Signature:_ _ _ _ _ _ _ _ _ _ _ _");
            sb.append("\n\n");
            sb.append("\nFor Example Foundation:_ _ _ _ _ _ _ _ _ _ _ _ _");
            
            String workLocationName = "";
            // attribute1 of the matching activity holds the work-location name used to look up the
            // header description.
            String workLocationStr = cmpActivity.getAttribute1();
			Log.d(TAG, "Work Location name:"+workLocationStr);
			if(workLocationStr!=null){
				WorkLocation wLoc= wlRepository.getByWorklocationName(workLocationStr);
				if(wLoc!=null){
					workLocationName = wLoc.getDescription();
				}			
				// Semicolons in the description become line breaks, so "Branch A;Main Road" prints
				// as two header lines.
				if(workLocationName!=null && workLocationName.contains(";")){
					workLocationName = workLocationName.replace(";", "\n");
				}
			}			       
            Log.d(TAG, "print header string is: " + workLocationName);
            Log.d(TAG, "print string is: " + sb.toString());
            
            PrinterDataStore pds = PrinterDataStore.getInstance();
            pds.setPrintData(sb.toString());
            pds.setPrintHeaderData(workLocationName);
            PrinterDataStore.setCustomLogoName("AKSHYAPATRA");
        } else {
            item.setVisible(false);
        }
        
        // This listener carries no extras; it only starts BluetoothChatActivity.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				Intent printIntent = new Intent(context, BluetoothChatActivity.class);
				context.startActivity(printIntent);
				return true;
			}});
    }
}
