/*
 * Reconciles the device's complaints with a server list of open complaints parsed from an XML
 * response. For each listed complaint it finds the local copy by external id. It fetches the full
 * complaint from the server when the complaint is new, or when its version differs and its
 * activity is not dirty. It then marks the complaint synced and waits two seconds. Afterwards it
 * flags stored workflows whose versions changed, requests unknown workflows, and refreshes
 * products when the server's product version is ahead. Last, it re-fetches unsynced calls under
 * the context complaint's subordinate external id.
 */
package com.ralmevex.android.domain.handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.dto.ListComplaintDTO;
import com.ralmevex.android.domain.dto.OpenComplaintDTO;
import com.ralmevex.android.domain.dto.WorkflowVersionDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.MasterDataService;
import com.ralmevex.android.domain.service.ProductService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.MasterDataServiceImpl;
import com.ralmevex.android.domain.service.impl.ProductServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.fragments.CallListFragment;
import com.ralmevex.android.util.EventType;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Holds no per-instance state; all collaborators are singletons kept in static fields and filled
 * once when the class loads.
 */
public class OpenComplaintHandler implements ResponseHandler {

	private final static String TAG = OpenComplaintHandler.class.getSimpleName();
	private static ComplaintRepository complaintRepository = null;
	private static ProductService productService = null;
	private static ComplaintService complaintService = null;
    private static ComplaintActivityRepository activityRepository = null;
	private static ComplaintActivityService complaintActivityService = ComplaintActivityServiceImpl.getInstance();
	private static ComplaintWorkflowRepository complaintWorkflowRepository;
    private static MasterDataService masterDataService;
    private static UserService userService;
	static {
		complaintRepository = ComplaintRepository.getInstance();
		complaintService = ComplaintServiceImpl.getInstance();
		complaintWorkflowRepository = ComplaintWorkflowRepository.getInstance();
		masterDataService = MasterDataServiceImpl.getInstance();
		activityRepository = ComplaintActivityRepository.getInstance();
        userService = UserServiceImpl.getInstance();
		productService = ProductServiceImpl.getInstance();
	}
	
	
	@Override
	public void processResponse(String response, HandlerContext handlerContext) {
		// Null, empty and error responses are ignored, so a server error changes nothing locally
		// and no unsynced calls are re-fetched.
		if(response != null && !response.equals("") && !response.contains("<errorCode>")){
			handleOpenComplaintResponse(response, handlerContext);
        }
    }

    private void handleOpenComplaintResponse(String response,HandlerContext context){
        try {
            // A parse failure throws SAXException or IOException to the outer catch, which only
            // logs it, so none of the steps below run.
            ListComplaintDTO dto = XmlUtil.parseListComplaintDto(response);
            // The context model must be a Complaint; it is used only at the end, to select
            // unsynced calls by its subordinate external id.
            final Complaint parentComplaint=(Complaint)context.getModel();
            Log.e(TAG, "inside--response" + response);
            // Keeps the previous lookup if the next one fails
            Complaint existingComplaint = null;
            if(dto!=null&&dto.getOpenComplaints()!=null) {
                for (OpenComplaintDTO openComplaint : dto.getOpenComplaints()) {
                    try {
                        // An entry without an external id is skipped. Later entries, workflow
                        // versions, the product check and unsynced calls still run.
                        if (null != openComplaint.getExternalId()) {
                            existingComplaint = complaintRepository.getByExternalId(openComplaint.getExternalId());
                        }
                        else
                        {
                            continue;
                        }
                    }
                  catch (Exception e)
                  {
                      ThrowableExtension.printStackTrace(e);
                  }
                    if (existingComplaint != null) {
                        // Any mismatch triggers a refresh, whether the server version is higher or
                        // lower; for example, server 5 against local 4 refreshes and 4 against 4
                        // does not.
                        if (openComplaint.getVersion() != existingComplaint.getVersion()) {
                            // While the complaint's local activity is dirty, the server copy is
                            // not fetched this pass, but the complaint is still marked synced
                            // below.
                            if(!complaintActivityService.isComplaintActivityDirty(existingComplaint.getId())) {
                                // Refreshes into the existing local id, with excludeUI true and
                                // the update event type.
                                getComplaint(openComplaint.getExternalId(), existingComplaint.getId(), true, EventType.INTERNAL_UPDATE_CALL);

                            }
                        }
                    } else {
                        Log.d("OpenComplaintD","----"+openComplaint.getId());
                        // The new complaint's local id is 0 unless the server entry carries a
                        // non-zero id; for example, id 0 gives 0 and id 42 gives 42.
                        int   newId=0;
                        if(openComplaint.getId()!=0)
                            newId=openComplaint.getId();
                        getComplaint(openComplaint.getExternalId(), newId, true, EventType.INTERNAL_CREATE_CALL);
                    }
                    // Runs for every entry that has an external id, whether it was fetched,
                    // refreshed or skipped because of dirty activity.
                    complaintRepository.updateSyncStatus(openComplaint.getExternalId());
                    try {
                        // Blocks the calling thread two seconds per entry, so ten open complaints
                        // add about twenty seconds; an interruption is only printed.
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                 }

                List<WorkflowVersionDTO> workflowVersionDTOs = dto.getWfVersion();
                // A null or empty workflow version list skips straight to the product check.
                if(workflowVersionDTOs!=null&&workflowVersionDTOs.size()>0) {
                    for(WorkflowVersionDTO workflowVersionDTO:workflowVersionDTOs) {
                        ComplaintWorkflow workflow= complaintWorkflowRepository.getById(workflowVersionDTO.getId());
                        if(workflow==null)
                        {
                            // An unknown workflow has its definition and entity labels requested
                            // by id; workflow stays null, so neither version check below touches
                            // it in this pass.
                            masterDataService.getWorkFlows(new int[]{workflowVersionDTO.getId()});
                            masterDataService.getEntityLabels(new int[]{workflowVersionDTO.getId()});
                        }
                        // Labels are marked for re-download when the server's label version
                        // differs or they were never downloaded, and the server's label version is
                        // stored.
                        if(workflow!=null&&(workflow.getEntityLabelVersion()!=workflowVersionDTO.getEntityLabelVersion()||!workflow.isEntityLabelDownloaded())) {
                            workflow.setEntitylabelDirty(true);
                            workflow.setEntityLabelVersion(workflowVersionDTO.getEntityLabelVersion());
                            complaintWorkflowRepository.update(workflow);
                        }
                        // A changed workflow version marks the whole workflow dirty; one workflow
                        // can be updated twice when both checks match.
                        if(workflow!=null&&workflow.getVersion()!=workflowVersionDTO.getVersion()) {
                            workflow.setDirty(true);
                            workflow.setVersion(workflowVersionDTO.getVersion());

                            complaintWorkflowRepository.update(workflow);
                        }
                    }
                }
                User loggedInuser = userService.getLoggedInUser();
                // Products are fetched again only when the server version is strictly greater, for
                // example 7 over 6, and the new version is saved before the fetch.
                if(loggedInuser!=null && dto.getProductVersion()>loggedInuser.getProductVersion()){
                    userService.setNewProductVersion(dto.getProductVersion());
                    productService.getAllProducts();
                }
                }
            else{
                // A response without an open-complaint list only raises this static flag; the
                // workflow and product checks are skipped, but unsynced calls below still run.
                CallListFragment.closedCallEnd=true;
            }
            // Reached from both branches above.
            List<Complaint> complaints = complaintRepository.getUnsyncedCalls(parentComplaint.getSubordinateExternalId());

            if(complaints==null)
                return;
            if(complaints.size()<=0)
                return;
            Log.e("Timer-Size", "--"+complaints.size());
            for(Complaint complaint1:complaints){
                // Each unsynced call is re-fetched as an update and marked synced straight after,
                // without the two-second pause used above.
                complaintService.getComplaintFromServer(complaint1,EventType.INTERNAL_UPDATE_CALL);
                complaintRepository.updateSyncStatus(complaint1.getExternalId());
            }

        } catch (SAXException | IOException e) {
            Log.e(TAG, "Exception Parsing ListComplaintDto", e);
        }
    }

    /**
     * Logs the request and delegates to the complaint service; every caller in this class passes
     * excludeUI true.
     */
    private void getComplaint(String externalId, int complaintId, boolean excludeUI, EventType eventType){
        Log.d("ComplaintHand","-delay-"+complaintId+"--"+eventType+"---"+externalId);
        complaintService.getComplaintFromServer(externalId,complaintId, excludeUI, eventType);
    }
}
