/*
 * Checks a ComplaintActivity update against rules chosen by the current workflow and returns the
 * first error message, or null when no rule fails. The workflow comes from LabelUtil, not from the
 * activity, so the same activity can pass or fail depending on which workflow is current. For the
 * four HCL workflows and a fixed set of statuses, it checks two start/end date-time pairs. For the
 * two Dell workflows, it loads the complaint's line items and checks each one against the activity
 * status.
 */
package com.ralmevex.android.customvalidator.hcl;

import android.content.Context;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.validator.CustomValidator;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.Date;
import java.util.List;

public class HclActivityUpdateValidator extends CustomValidator{

	private static ComplaintLineItemService lineItemService=ComplaintLineItemServiceImpl.getInstance();
	
	
	 @Override
	  public String validate(BaseModel model, String key, Context context) {
		 ComplaintActivity activity=(ComplaintActivity)model;
		 ComplaintWorkflow workflow =  LabelUtil.getWorkflow();
		 if(activity !=null)
		 {
			 
			 // Workflow names and statuses are compared ignoring case throughout.
			 if(workflow.getName().equalsIgnoreCase("HCL-CALLS-LCS") || workflow.getName().equalsIgnoreCase("HCL-CALLS-OA") || workflow.getName().equalsIgnoreCase("HCL-CALLS-LCS-ESLA") || workflow.getName().equalsIgnoreCase("HCL-CALLS-OA-ESLA")){
				 if(activity.getStatus().equalsIgnoreCase("(H000017)Leave From Site-Spare Required") || activity.getStatus().equalsIgnoreCase("(H000018)Leave From Site-Call Under Observation") || 
						 activity.getStatus().equalsIgnoreCase("(H000019)Leave From Site-Diagnosis Problem") ||  activity.getStatus().equalsIgnoreCase("(H000021)Leave From Site-defective Not Returned") || activity.getStatus().equalsIgnoreCase("(H000022)Leave From Site-Call Complete") || activity.getStatus().equalsIgnoreCase("(H000014)Field call closed - Non Spare Call")){
					 String attribute5=activity.getAttribute5();
					 String attribute6=activity.getAttribute6();
					 // A pair is checked only when both strings are non-null and non-empty. If
					 // either is missing, the pair is skipped silently rather than reported.
					 if(attribute5!=null && !attribute5.equals("") && attribute6!=null && !attribute6.equals("") ){
						 Date start=DateUtil.stringToDateTimeSendFormat(attribute5);
						 Date end=DateUtil.stringToDateTimeSendFormat(attribute6);
						 // The checks run in this order. An end of 09:00 against a start of 10:00
						 // gets the first message, and an end equal to the start gets the second.
						 // Only a strictly later end passes.
						 if(end.before(start)) return "End date should be greater than Start date";
						 if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
					 }
					
					 // The second pair follows the same rules. A failure in the first pair returns
					 // before this pair is read.
					 String attribute7=activity.getAttribute7();
					 String attribute8=activity.getAttribute8();
					 if(attribute7!=null && !attribute7.equals("") && attribute8!=null && !attribute8.equals("") ){
						 Date start=DateUtil.stringToDateTimeSendFormat(attribute7);
						 Date end=DateUtil.stringToDateTimeSendFormat(attribute8);
						 if(end.before(start)) return "End date should be greater than Start date";
						 if(end.compareTo(start)==0) return "Start and End Date/Time could not be same";
					 }
					 
				 } 
			 }
			 
			 if(workflow.getName().equalsIgnoreCase("Dell:Break Fix") || workflow.getName().equalsIgnoreCase("Dell:Enterprise")){
				 // The loop returns on the first failing item. A null or empty list means there is
				 // nothing to check, so the method falls through to null.
				 List<ComplaintLineItem> lineItems = lineItemService.getByComplaintId(activity.getComplaintId());
					 if(lineItems!=null && lineItems.size()>0){
						 for(ComplaintLineItem item:lineItems){
							 if(activity.getStatus().equalsIgnoreCase("53")){
								 // Because && binds tighter than ||, this reads as: attribute7 is
								 // empty, or attribute10 is empty while attribute6 is none of
								 // RNU0, RNU1 or RNU2. Example: attribute7 "x", attribute10 "",
								 // attribute6 "RNU1" passes, but the same item with attribute6
								 // "DOA" fails.
								 if(item.getAttribute7()==null || item.getAttribute7().equals("") 
										  || (item.getAttribute10()==null || item.getAttribute10().equals("")) && (!"RNU0".equalsIgnoreCase(item.getAttribute6()) &&  !"RNU1".equalsIgnoreCase(item.getAttribute6()) &&  !"RNU2".equalsIgnoreCase(item.getAttribute6()))) {
									  return context.getString(R.string.lineItemNotUpdatedErrorMsg);
							      } 
							 }
							 // This check runs for every status, including "53", so an item that
							 // passed the check above can still fail here.
							 if(item.getAttribute6()!=null &&  item.getAttribute6().equalsIgnoreCase("DOA") && 
									 (!activity.getStatus().equalsIgnoreCase("63") && !activity.getStatus().equalsIgnoreCase("902"))){
								 return "Please Update RC 63 or 902, as part status is DOA.";
							 }
						 }
						
							 
						 } 
			 } 
				 
		 }

	  return null;
	 }
}
