/*
 * Stores the dependent lists the server returns as XML for one workflow, whose id comes from the
 * DependentList model in the request context. Each parsed list is upserted, matched on parent id,
 * child id and parent name, and its parent entity label is marked as having a dependency. The UI
 * handler is then notified. The workflow is flagged as downloaded unless an error other than a
 * number format error occurred.
 */
package com.ralmevex.android.domain.handler;

import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.DependentListRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.XmlUtil;

import java.util.List;

public class DependentListHandler implements ResponseHandler {

	private static final String TAG = DependentListHandler.class.getSimpleName();
	private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();

	@Override
	public void processResponse(String response, HandlerContext requestContext) {
		// The workflow is read before the response check, so it is loaded even for empty or error
		// replies; for those nothing else happens and the UI handler is not called.
		ComplaintWorkflow workflow = workflowRepository.getById(((DependentList)requestContext.getModel()).getWorkflowId());
		if(response != null && !response.equals("") && !response.contains("<errorCode>")) {

			boolean failed = false;
			try {
				List<DependentList> out = XmlUtil.parseDependentList(response);
				EntityLabelRepository entityLabelRepository = EntityLabelRepository.getInstance();
				DependentListRepository dependentListRepository = DependentListRepository.getInstance();
				for (DependentList lists : out) {
					lists.setWorkflowId(((DependentList) requestContext.getModel()).getWorkflowId());
					DependentList dependentList = null;
					try {
						// The lookup runs only with a parent name and positive parent and child
						// ids; otherwise the list is saved as a new row.
						if(lists.getParentName()!=null && lists.getParentId()>0 && lists.getChildId()>0) {
							dependentList = dependentListRepository.getByParentIdNameAndChildId(lists.getParentId(), lists.getChildId(), lists.getParentName());
						}
					} catch(Exception e){
						System.out.print(e.toString());
                        Log.e("Parent Data ",String.valueOf(lists.getParentId())+";"+String.valueOf(lists.getChildId())+":"+lists.getParentName());
					}
					if (dependentList != null) {
						// Taking the stored row's id makes saveOrUpdate overwrite that row instead
						// of adding a duplicate.
						lists.setId(dependentList.getId());
						dependentListRepository.saveOrUpdate(lists);
					} else {
						dependentListRepository.saveOrUpdate(lists);
					}

					EntityLabel parent = entityLabelRepository.getByServerId(lists.getParentId());
					// The label is written only when the flag changes, so many lists under the
					// same parent cause one update.
					if (parent != null && ! parent.isHasDependency()) {
						parent.setHasDependency(true);
						entityLabelRepository.update(parent);
					}
				}
			requestContext.getUiHandler().receive(requestContext);
				
			} catch (NumberFormatException e) {
				Log.d(TAG, "NumberFormatException: while parsing dependent XML");
				Log.e(TAG, "Exception", e);
                requestContext.getUiHandler().receive(requestContext);
			} catch (Exception e) {
				failed = true;
				Log.e(TAG, "Exception", e);
				requestContext.getUiHandler().receive(requestContext);
			}finally {
				// The flag is left unset when parsing or saving fails with an error other than
				// a number format error, so the lists are requested again.
				if (!failed) {
					workflow.setDependentListDownloaded(true);
					workflowRepository.update(workflow);
				}
			}

		}
	}
}
