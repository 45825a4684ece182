/*
 * Stores the workflow definitions parsed from a server XML reply, together with their statuses and
 * per-status entity labels. Each workflow is updated in place when already stored, keeping its
 * existing entity names, or saved when new. Its statuses and labels are then saved with ids
 * linking them to their parents, and stored labels of a status that the reply no longer lists are
 * deleted. Once all workflows are written the UI handler is notified. Any exception is only
 * logged, so the UI then gets no callback, and a null reply does nothing.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintStatusRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkflowResponseHandler implements ResponseHandler {

	@Override
	public void processResponse(String responseStr, HandlerContext handlerContext) {
		if (responseStr != null) {
			ComplaintWorkflowRepository complaintWorkflowRepository = ComplaintWorkflowRepository.getInstance();
			EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
			ComplaintStatusRepository complaintStatusRepository = ComplaintStatusRepository.getInstance();

			UserServiceImpl userService = (UserServiceImpl) UserServiceImpl.getInstance();
			userService.getLoggedInUser();
			
			try {
				List<ComplaintWorkflow> complaintWorkflowList = XmlUtil
						.parseComplaintWorkflow(responseStr);
				Log.d("Workflow, Status, Entity Lables Parsed",
						complaintWorkflowList.toString());
				for (ComplaintWorkflow complaintWorkflow : complaintWorkflowList) {
					// Entity names are carried over from the stored workflow so the update keeps
					// them.
					ComplaintWorkflow previousCwf = complaintWorkflowRepository.getById(complaintWorkflow.getId());
					if(previousCwf!=null){
						complaintWorkflow.setEntityNames(previousCwf.getEntityNames());
						complaintWorkflowRepository.update(complaintWorkflow);
					}
					else{
						complaintWorkflowRepository.saveOrUpdate(complaintWorkflow);
					}
					if (complaintWorkflow.getStatus() != null) {
						for (ComplaintStatus status : complaintWorkflow
								.getStatus()) {
							// Each status gets its workflow id before saving, and each non-null
							// label gets both the status id and the workflow id.
							status.setWorkflowId(complaintWorkflow.getId());
							complaintStatusRepository.saveOrUpdate(status);
							Collection<EntityLabel> labelSet = status
									.getAttributeLabel();

							if (labelSet != null) {
								for (EntityLabel entityLabel : labelSet) {
									if (entityLabel != null) {
										entityLabel.setStatusId(status.getId());
										entityLabel.setWorkflowId(complaintWorkflow.getId());
										entityLabelRepository.saveOrUpdate(entityLabel);
									}
								}

							}
							// Pruning runs only when the status carried a label collection. For
							// stored labels {L1, L2} and received {L2}, L1 is deleted; the
							// comparison uses EntityLabel's equals and hashCode.
							List<EntityLabel> loadedFields = entityLabelRepository.getEntityByProperty("statusId", status.getId());
							if (labelSet != null && loadedFields != null) {
								Set<EntityLabel> loadedSet = new HashSet(loadedFields);
								Set<EntityLabel> receivedSet = new HashSet(labelSet);
								Set<EntityLabel> tmpSet = new HashSet(loadedSet);
								tmpSet.removeAll(receivedSet);
								if(tmpSet.size()>0){
									entityLabelRepository.delete(new ArrayList(tmpSet));
								}
							}

						}
					}
					// The workflow's id is evicted from the repository's weak hash before the
					// final update.
					if(complaintWorkflowRepository.getWeakHash()!=null && complaintWorkflowRepository.getWeakHash().size()>0 && complaintWorkflowRepository.getWeakHash().containsKey(complaintWorkflow.getId())){
						complaintWorkflowRepository.getWeakHash().remove(complaintWorkflow.getId());
					}
					complaintWorkflowRepository.update(complaintWorkflow);
					
				}
				// A null UI handler here throws into the catch below and is only logged.
				handlerContext.getUiHandler().receive(handlerContext);
			} catch (Exception e) {
				Log.e("--", "exception", e);
			}
		}
	}

}
