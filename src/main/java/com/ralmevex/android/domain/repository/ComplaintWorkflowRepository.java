/*
 * Reads and assembles ComplaintWorkflow rows through the ORMLite DAO from BaseRepository, with one
 * shared instance returned by getInstance. getWorkflowById joins a workflow with its statuses and
 * entity labels, builds next-action maps filtered by the logged-in user's role type, and caches
 * the result by local id; getWorkflowByName, hasNextAction and getWorkflowChildEntityName all go
 * through it. The other methods are plain lookups built from query builders, field-value maps or
 * raw SQL. Most of them log a SQLException and return null instead of throwing.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ComplaintWorkflowRepository extends BaseRepository<ComplaintWorkflow> {

	private static final String TAG = ComplaintWorkflowRepository.class.getSimpleName();
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ComplaintWorkflowRepository workflowRepository;
	private static UserService userService = UserServiceImpl.getInstance();
	/**
	 * Cache of fully assembled workflows keyed by local id. Entries can be dropped by the garbage
	 * collector once their keys are no longer strongly reachable, and a miss simply rebuilds the
	 * workflow from the database.
	 */
	private WeakHashMap<Integer, ComplaintWorkflow> weakHash;
	private EntityLabelRepository entityLabelRepository;

	private ComplaintWorkflowRepository() {
		super(ComplaintWorkflow.class);
		weakHash = new WeakHashMap<>();
		entityLabelRepository = EntityLabelRepository.getInstance();
	}

	public static ComplaintWorkflowRepository getInstance() {
		if (workflowRepository == null) {
			workflowRepository = new ComplaintWorkflowRepository();
		}
		return workflowRepository;
	}


	/**
	 * Finds the row by name, then reloads it through getWorkflowById so the returned object
	 * carries the status, label and next-action maps, not just the bare row.
	 */
	public ComplaintWorkflow getWorkflowByName(String name) {
		ComplaintWorkflow workflow = getSingleEntityByProperty("name", name);
		ComplaintWorkflow workflow1 = getWorkflowById(workflow.getId());
		return workflow1;
	}
	/**
	 * Returns the first workflow whose accountType equals the argument, or null when none matches
	 * or the query fails.
	 */
	public ComplaintWorkflow getByAccType(String name) {
		ComplaintWorkflow workflow = null;
		try {
		 	QueryBuilder<ComplaintWorkflow, Integer> queryBuilder = getDao(type).queryBuilder();
			queryBuilder.where().eq("accountType", name);
			workflow = queryBuilder.queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return workflow;
	}
	/**
	 * On a cache miss, loads the row and fills it from its statuses and labels. Attribute maps are
	 * keyed both by status name and by action name, the remarks label is keyed by action, and the
	 * next-action lists come from each status's comma-separated nextActions.
	 */
	public ComplaintWorkflow getWorkflowById(int workflowId) {
		ComplaintWorkflow complaintWorkflow = null;
		complaintWorkflow = weakHash.get(workflowId);
		// A cache hit returns the stored instance as it is, without reloading anything.
		if (complaintWorkflow != null) {
        } else { 
            complaintWorkflow = getById(workflowId);
            
            if (complaintWorkflow != null) {
                List<ComplaintStatus> statuses = ComplaintStatusRepository.getInstance().getEntityByProperty("workflowId", complaintWorkflow.getId());

                Map<String, Map<String, EntityLabel>> attributeMap = new HashMap(statuses.size());
                Map<String, Map<String, EntityLabel>> attributeActionMap = new HashMap(statuses.size());
                Map<String, EntityLabel> remarksLabelMap = new HashMap(statuses.size());
                Map<String, List<String>> actionMap = new HashMap(statuses.size());
                Map<String, List<String>> statusMap = new HashMap(statuses.size());
                List<String> nextStatus = null;

                User loggedInUser = userService.getLoggedInUser();
                // With no logged-in user the loop is skipped. The workflow is still cached, with
                // empty attribute and remarks maps and with no status list or next-action maps
                // set.
                if (loggedInUser != null) {
                    for (ComplaintStatus status : statuses) {

                        List<EntityLabel> els = entityLabelRepository.getEntityByProperty("statusId", status.getId());

                        // A comma-separated value is split into a list, for example "Assign,Close"
                        // becomes ["Assign","Close"], and a single value becomes a one-element
                        // list. The result is a fixed-size list backed by the array.
                        if (status.getNextActions() != null) {
                            List<String> ids;
                            if (status.getNextActions().contains(",")) {
                                ids = Arrays.asList(status.getNextActions().split(","));
                            } else {
                                ids = Arrays.asList(status.getNextActions());
                            }
                            nextStatus = ids;
                        } else {
                            nextStatus = null;
                        }
                        // Only statuses whose label list is non-null get attribute and next-action
                        // entries. The remarks label below is added for every status.
                        if (els != null) {
                            Map<String, EntityLabel> map = new HashMap(els.size());
                            for (EntityLabel label : els) {
                                map.put(label.getAttributeName(), label);
                            }

                            // The same label map object is stored under the status name and under
                            // the action name.
                            attributeMap.put(status.getStatus(), map);
                            attributeActionMap.put(status.getAction(), map);


                            // Role types 0 and 1 see every next action unfiltered, and this
                            // includes a null list when the status has none.
                            if (loggedInUser.getRoleType() == 0 || loggedInUser.getRoleType() == 1) {
                                actionMap.put(status.getAction(), nextStatus);
                                statusMap.put(status.getStatus(), nextStatus);
                            } else {
                                // Other roles keep only the next actions whose status belongs to their own role
                                List<String> nextAction = new ArrayList();

                                // The list is copied because the fixed-size list from
                                // Arrays.asList cannot be removed from. For example, with
                                // nextStatus ["Assign","Close"] and a user of role 2, if the
                                // status whose action is "Close" has roleType 3, only ["Assign"]
                                // is left. Actions are matched case-insensitively, and an action
                                // with no matching status stays in the list.
                                if (nextStatus != null) {
                                    nextAction.addAll(nextStatus);
                                    for (ComplaintStatus status1 : statuses) {
                                        for (String action : nextStatus) {
                                            if (status1.getAction().equalsIgnoreCase(action)) {
                                                if (!(loggedInUser.getRoleType() == status1.getRoleType())) {
                                                    nextAction.remove(action);
                                                }
                                            }
                                        }
                                    }
                                }
                                // For these roles a status without next actions maps to an empty
                                // list, not to null.
                                actionMap.put(status.getAction(), nextAction);
                                statusMap.put(status.getStatus(), nextAction);
                            }
                        }
                        // Builds a synthetic remarks label from each status's remarks settings.
                        remarksLabelMap.put(status.getAction(),
                                setRemarksEntityLabel(status));
                    }
                    complaintWorkflow.setStatus(statuses);
                    complaintWorkflow.setNextActionMap(actionMap);
                    complaintWorkflow.setNextStatusMap(statusMap);
                }
                complaintWorkflow.setAttributeMap(attributeMap);
                complaintWorkflow.setAttributeActionMap(attributeActionMap);
                complaintWorkflow.setRemarksLabelMap(remarksLabelMap);



					// Labels that belong to the workflow itself and not to any status are stored
					// with statusId 0.
					Map<String, Object> whereForMapELs = new HashMap(2);
					whereForMapELs.put("workflowId", complaintWorkflow.getId());
					whereForMapELs.put("statusId", 0);

					List<EntityLabel> mapELs = entityLabelRepository.getByFieldValues(whereForMapELs);

					Map<String, EntityLabel> eLMap = new HashMap(mapELs.size());
					for (EntityLabel mapEL : mapELs) {
						eLMap.put(mapEL.getAttributeName(), mapEL);
					}
					complaintWorkflow.setMapEls(eLMap);


				// Caching only happens when the row exists, so an unknown id hits the database on
				// every call and returns null.
				weakHash.put(workflowId, complaintWorkflow);
				
            	
			}    
        }
		return complaintWorkflow;
	}

	/**
	 * Describes the remarks field as a mandatory-or-optional alphanumeric attribute named
	 * "Activity.remarks". Its display label and list values are taken from the status.
	 */
	private EntityLabel setRemarksEntityLabel(ComplaintStatus status) {
		EntityLabel label = new EntityLabel();
		label.setMandatory(status.isMandatoryRemarks());
		label.setDataType("alphanumeric");
		label.setDisplayLabel(status.getRemarksLabel());
		label.setListValues(status.getRemarksTemplate());
		label.setAttributeName("Activity.remarks");
		return label;
	}

	/**
	 * Keeps only the first column of each raw result row.
	 */
	private class EntityNameMapper implements RawRowMapper<String> {

		@Override
		public String mapRow(String[] columnNames, String[] resultColumns)
				throws SQLException {
			return resultColumns[0];
		}
	}

	/**
	 * Returns the first column, the workflow id, as text.
	 */
	private class WorkflowIdMapper implements RawRowMapper<String> {

		@Override
		public String mapRow(String[] columnNames, String[] resultColumns)
				throws SQLException {

			String stringId = resultColumns[0];
			return stringId;

		}
	}


	/**
	 * Exposes the live cache map, so removing entries from it makes the next getWorkflowById call
	 * rebuild them.
	 */
	public WeakHashMap<Integer, ComplaintWorkflow> getWeakHash() {
		return weakHash;
	}

	/**
	 * Returns the distinct entityNames of active, independent workflows whose labels are
	 * downloaded, ordered by id. The EXPENSE account-type workflow is excluded when one exists.
	 * Returns null if the query fails.
	 */
	public List<String> getAllWorkflowGroup() {
		List<String> entities = null;
		String query = null;
		ComplaintWorkflow byAccType = getByAccType("EXPENSE");
		if(byAccType != null){
			query = "select distinct entityNames from complaintworkflow where entitynames is not null AND dependent=0 AND entityLabelDownloaded=1 AND active=1 AND id <> "+byAccType.getId()+" Order By id";
		}
		else{
			query = "select distinct entityNames from complaintworkflow where entitynames is not null AND dependent=0 AND entityLabelDownloaded=1 AND active=1 "+" Order By id";
		}


		try {
			
			GenericRawResults<String> result = getDao(type).queryRaw(query,new EntityNameMapper());
			entities = result.getResults();
		} catch (SQLException e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return entities;
	}

	public List<ComplaintWorkflow> getAllWorkflowAssetMappingType() {
		Map<String, Object> whereParams = new HashMap<>();
		whereParams.put("assetMappingType", "MAP_ASSET_TO_CALL");
		whereParams.put("entityLabelDownloaded", true);
		whereParams.put("active", true);

		List<ComplaintWorkflow> workflows = getByFieldValues(whereParams);

		return workflows;
	}

	/**
	 * Same filter as getAllWorkflowGroup, but this one excludes by the workflow name instead of by
	 * account type.
	 */
	public List<String> getAllWorkflowExceptExpenseTag() {
		List<String> entities = null;
		String query = "select distinct entityNames from complaintworkflow where entitynames is not null AND dependent=0 AND entityLabelDownloaded=1 AND active=1 AND name != 'Expense Management' Order By id";

		try {

			GenericRawResults<String> result = getDao(type).queryRaw(query, new EntityNameMapper());
			entities = result.getResults();
		} catch (SQLException e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return entities;
	}


	public List<ComplaintWorkflow> getWorkflowsByEntityName(String entityName) {
		Map<String, Object> whereParams = new HashMap<>();
		whereParams.put("entityNames", entityName);
		whereParams.put("entityLabelDownloaded", true);
		whereParams.put("active", true);
		List<ComplaintWorkflow> workflows = this.getByFieldValues(whereParams);
		
		return workflows;		
	}
	/**
	 * The two branches differ only in the extra id-exclusion clause for the EXPENSE workflow.
	 * Returns null if the query fails.
	 */
	public List<ComplaintWorkflow> getAllWorkflowByEntityNameExceptExpense(String entityName) {
		try {
		ComplaintWorkflow byAccType = getByAccType("EXPENSE");
		QueryBuilder<ComplaintWorkflow, Integer> queryBuilder = getDao(type).queryBuilder();
		if(byAccType != null){
			queryBuilder.where().eq("entityNames",entityName).and().eq("entityLabelDownloaded",true).and().eq("active",true).and().ne("id",byAccType.getId());
			return queryBuilder.query();
		}
		else{
			queryBuilder.where().eq("entityNames",entityName).and().eq("entityLabelDownloaded",true).and().eq("active",true);
			return queryBuilder.query();
		}
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;


	}

	/**
	 * Under standard SQL, rows with a NULL accountType fail the not-equal test and are left out as
	 * well.
	 */
	public List<ComplaintWorkflow> getAllWorkflowExceptExpense() {
		List<ComplaintWorkflow> workflows = null;
		try {
			QueryBuilder<ComplaintWorkflow, Integer> queryBuilder = getDao(type).queryBuilder();
			queryBuilder.where().ne("accountType", "EXPENSE");
			workflows = queryBuilder.query();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return workflows;
	}

	public List<ComplaintWorkflow> getWorkflowsByNameAndAccountType(String name, String accountType) {
		Map<String, Object> whereParams = new HashMap<>();
		whereParams.put("name", name);
		whereParams.put("accountType",accountType);
		List<ComplaintWorkflow> workflows = this.getByFieldValues(whereParams);

		return workflows;
	}

	/**
	 * Returns the entityNames of the first child workflow id when the complaint's status id
	 * matches any entry of childTriggerStatus. For example, with childWorkflow "12,15",
	 * childTriggerStatus "4,7" and status 7, it returns the entity names of workflow 12. Returns
	 * null when nothing matches.
	 */
	public String getWorkflowChildEntityName(ComplaintWorkflow workflow, Complaint complaint){

		if(workflow.getChildWorkflow() != null && !workflow.getChildWorkflow().equals("")) {
			String[] childWorkflowIds = workflow.getChildWorkflow().split(",");
			String[] childStatusId = null;
			if(workflow.getChildTriggerStatus() != null)
				childStatusId = workflow.getChildTriggerStatus().split(",");
			if(childStatusId != null){
				for(int i = 0; i < childStatusId.length; i++) {
					if(childStatusId[i].equals(Integer.toString(complaint.getComplaintStatusId())))
						return getWorkflowById(Integer.parseInt(childWorkflowIds[0])).getEntityNames();
				}
			}

		}
		return null;
	}


	public List<ComplaintWorkflow> getAllWorkflows() {
		Map<String, Object> whereParams = new HashMap(2);
		whereParams.put("entityLabelDownloaded", true);
		whereParams.put("active", true);

		List<ComplaintWorkflow> complaintWorkflows = getByFieldValues(whereParams);
		return complaintWorkflows;
	}

	/**
	 * Returns the first active, label-downloaded PURCHASE ORDER workflow, or null if there is
	 * none.
	 */
	public ComplaintWorkflow getPoWorkflow() {
		//complaint workflow for po

		Map<String, Object> whereParams = new HashMap(2);
		whereParams.put("entityLabelDownloaded", true);
		whereParams.put("active", true);
		whereParams.put("typeOfWorkflow", "PURCHASE ORDER");
		List<ComplaintWorkflow> workflows = null;
		ComplaintWorkflow assignedWorkflow = null;

		workflows = getByFieldValues(whereParams);

		if(workflows != null && workflows.size() != 0){
			workflows = getByFieldValues(whereParams);
			assignedWorkflow = workflows.get(0);
		}
		else{
			assignedWorkflow = null;
		}

		return assignedWorkflow;
	}
	
	
	/**
	 * Active, label-downloaded workflows whose typeOfWorkflow is FMCG.
	 */
	public List<ComplaintWorkflow> getAllFMCGWorkflows(){
		Map<String, Object> whereParams = new HashMap(2);
		whereParams.put("entityLabelDownloaded", true);
		whereParams.put("active", true);
		whereParams.put("typeOfWorkflow", "FMCG");
		List<ComplaintWorkflow> complaintWorkflows = getByFieldValues(whereParams);
		return complaintWorkflows;
	}

	/**
	 * Sets active to 0 only in the database. Any copy already held in weakHash keeps its old
	 * state.
	 */
	public void markWorkflowInactive(int workflowId)
	{
		String updateQuery = "update ComplaintWorkflow set active = 0 where id = " + workflowId;

		try {
			getDao(type).updateRaw(updateQuery, new String[0]);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}

	/**
	 * Ids of active workflows, returned as strings through WorkflowIdMapper; returns null if the
	 * query fails.
	 */
	public List<String> getAllWorkflowIds() {
		List<String> workflowIds = null;
		String query = "select id from complaintworkflow where active=1 ";

		try {

			GenericRawResults<String> result = getDao(type).queryRaw(query,new WorkflowIdMapper());
			workflowIds = result.getResults();
			
		} catch (SQLException e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}

		return workflowIds;
	}

	/**
	 * Selects workflows that still need syncing: labels not downloaded, labels marked dirty, or
	 * the row itself dirty. Any exception is logged and null is returned.
	 */
	public List<ComplaintWorkflow>  getDirtyWorkflowsOrEls() {
		List<ComplaintWorkflow> workflowList = null;
		try {
		
		QueryBuilder<ComplaintWorkflow, Integer> queryBuilder = getDao(type).queryBuilder();
		queryBuilder.where().eq("entityLabelDownloaded", false).or().eq("entitylabelDirty", true).or().eq("dirty", true );
		workflowList = queryBuilder.query();
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}

		return workflowList;


	}

	/**
	 * Matches on serverId, not on the local id.
	 */
	public ComplaintWorkflow getWorkflowWithCMSChildWfID(int childWorkflowId) {
		ComplaintWorkflow complaintWorkflow = null;
		try {
			QueryBuilder<ComplaintWorkflow, Integer> queryBuilder = getDao(type).queryBuilder();
			queryBuilder.where().eq("serverId", childWorkflowId);
			complaintWorkflow = queryBuilder.queryForFirst();
			
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return complaintWorkflow;
	}
	
	
	/**
	 * True only when the assembled workflow has a non-empty next list for the given status name.
	 * Returns false when the workflow is missing, when its next-status map was never set because
	 * no user was logged in at build time, or when the status is absent.
	 */
	public boolean hasNextAction(String status, int workflowId){
	    boolean hasNextAction = false;
	    
	    ComplaintWorkflow workflow = getWorkflowById(workflowId);
	    
	    if(workflow != null){
	        List<String> nextActions = null;
	        if(workflow.getNextStatusMap() != null){
		        nextActions = workflow.getNextStatusMap().get(status);
	        }
	        
	        if( (nextActions != null) && (nextActions.size() > 0) ){
	            hasNextAction = true;
	        }  
	    }
        
        return hasNextAction;
	}



	/**
	 * The argument is compared with com.serverId, the complaint's server id. The method returns
	 * the entity names of that complaint's workflow, or null when there is no match or the query
	 * fails.
	 */
	public String getEntityNameByComplaintId(int workflowId){

		String query = "select cw.entityNames from complaintworkflow cw, complaint com where entitynames is not null AND dependent=0 AND entityLabelDownloaded=1 AND active=1 AND com.workflowId=cw.id " + " AND com.serverId =" + workflowId;

		String entityName = null;


		try {

			GenericRawResults<String> cw = getDao(type).queryRaw(query,new EntityNameMapper());

			List<String> names = cw != null ? cw.getResults() : null;
			if(names != null && names.size() >0){
				entityName =names.get(0);
			}

		} catch (SQLException e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return entityName;
	}


}
