/*
 * Syncs the entity labels of one workflow from the server's XML reply. Each parsed label is
 * matched to a stored one by attribute name and workflow id and then upserted. The label for
 * Complaint.call also sets the workflow's entity names. The workflow is then flagged as
 * downloaded, stored labels with statusId 0 that the reply lacks are deleted, and the UI handler
 * is notified. Any exception is logged and skips the remaining steps, including the notification.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityLabelResponseHandler implements ResponseHandler {

	private static final String TAG = EntityLabelResponseHandler.class.getSimpleName();

	@Override
	public void processResponse(String response, HandlerContext requestContext) {

		// Empty replies and replies with an errorCode element change nothing and do not notify the
		// UI handler.
		if (response != null && !response.equals("") && !response.contains("<errorCode>")) {

			EntityLabelRepository entityLabelRepository = EntityLabelRepository
					.getInstance();
			ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository
					.getInstance();

			ComplaintWorkflow workflow = workflowRepository.getById(((EntityLabel)requestContext.getModel()).getWorkflowId());
			try {
				List<EntityLabel> out = XmlUtil
						.parseEntityLabels(response, workflow.getId());

				for (EntityLabel label : out) {
					label.setWorkflowId(((EntityLabel)requestContext.getModel()).getWorkflowId());
					if (label.getAttributeName().equals("Complaint.call"))
						workflow.setEntityNames(label.getDisplayLabel());

					// The first stored label with the same attribute name and workflow id lends
					// its id, so saveOrUpdate overwrites it rather than adding a duplicate.
					Map<String, Object> fieldValues = new HashMap<String, Object>(2);
					fieldValues.put("attributeName", label.getAttributeName());
					fieldValues.put("workflowId", ((EntityLabel)requestContext.getModel()).getWorkflowId());
					List<EntityLabel> labels = entityLabelRepository.getByFieldValues(fieldValues);
					if (labels != null && labels.size()>0) {
						label.setId(labels.get(0).getId());
					}
					entityLabelRepository.saveOrUpdate(label);
				}
				// The workflow is saved once after the loop, carrying any entity name set above.
				workflow.setEntityLabelDownloaded(true);
				workflowRepository.update(workflow);

                // Remove stored labels of this workflow that the server no longer sends
                Map<String, Object> fieldValues = new HashMap<String, Object>(2);
                fieldValues.put("statusId", 0);
                fieldValues.put("workflowId", ((EntityLabel)requestContext.getModel()).getWorkflowId());

                List<EntityLabel> entityLabelList = entityLabelRepository.getByFieldValues(fieldValues);

                // removeAll compares using EntityLabel's equals and hashCode, so a stored label
                // survives only if some parsed label equals it; e.g. stored A, B, C and parsed A,
                // C leaves B to delete.
                Set<EntityLabel> entityLabels = new HashSet<EntityLabel>(entityLabelList);
                Set<EntityLabel> entityLabels1 = new HashSet<EntityLabel>(out);
                entityLabels.removeAll(entityLabels1);
                if(entityLabels.size() > 0){
                    entityLabelRepository.delete(new ArrayList<EntityLabel>(entityLabels));
                }
                // Reached only when every step above succeeded.
                requestContext.getUiHandler().receive(requestContext);

            } catch (Exception e) {
				Log.e(TAG, "Exception", e);
			}

		}
	}
}
