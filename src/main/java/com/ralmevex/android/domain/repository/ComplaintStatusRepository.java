/*
 * Looks up the statuses of a complaint workflow: by status name or by action within a workflow,
 * the first status by statusOrder, and whether a status is an end status. Most methods pass a map
 * of column values to getByFieldValues in BaseRepository and take the first match.
 * getIdByWorkflowAndStatus uses a QueryBuilder instead, and isClosedStatus(int) runs raw SQL that
 * CallStatusRowMapper reads. One shared instance comes from getInstance.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplaintStatusRepository extends BaseRepository<ComplaintStatus>{
	private static final String TAG = ComplaintStatusRepository.class.getSimpleName();
	private static ComplaintStatusRepository csr;
	
	private ComplaintStatusRepository(){
		super(ComplaintStatus.class);
	}
	
	public static ComplaintStatusRepository getInstance(){
		if(csr == null){
			csr = new ComplaintStatusRepository();
		}
		return csr;
	}
	
	/**
	 * Returns the whole first matching ComplaintStatus row, from which the caller can read the id,
	 * or null when no row matches or the query fails.
	 */
	public ComplaintStatus getIdByWorkflowAndStatus(String status,int workFlowId){
		try {
			QueryBuilder<ComplaintStatus, Integer> qb = getDao(type).queryBuilder();
			Where<ComplaintStatus, Integer> w = qb.where();
			w.eq("status", status).and().eq("workflowId", workFlowId);
			return qb.queryForFirst();
			
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}
		
	/**
	 * True only when a status of this name in the workflow has endStatus set; an unknown status
	 * gives false.
	 */
	public boolean isClosedStatus(String status, int workflowId){
		Map<String,Object> propertyValueMap = new HashMap<String,Object>(2);
		propertyValueMap.put("workflowId",workflowId);
		propertyValueMap.put("status",status);
		propertyValueMap.put("endStatus",true);
		List<ComplaintStatus> entityList = getByFieldValues(propertyValueMap);
		if(entityList !=null && entityList.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Reads endStatus of the status row with this id and returns the mapped value of the first
	 * row; returns false when the query throws.
	 */
	public boolean isClosedStatus(int id) {
		try {
			final String sql = "select endStatus from complaintStatus where Id="
					+ Integer.toString(id);

			GenericRawResults<Boolean> callStatus = getDao(type).queryRaw(sql,
					new CallStatusRowMapper());

			if (null != callStatus) {
				return callStatus.getFirstResult();
			}

		} catch (SQLException ex) {
			Log.e(TAG, "Exception", ex);
		}

		return false;
	}
	
	/**
	 * The first status of a workflow is the one whose statusOrder is 1; returns null if the
	 * workflow has none.
	 */
	public ComplaintStatus getFirstStatus(int workflowId) {
		 Map<String,Object> propertyValueMap = new HashMap<String,Object>(2);
		 propertyValueMap.put("workflowId",workflowId);
		 propertyValueMap.put("statusOrder",1);
		 List<ComplaintStatus> entityList = getByFieldValues(propertyValueMap);
		 if(entityList != null && entityList.size() > 0){
		 return entityList.get(0);
		 }
		 return null;
		 }
		 
		 /**
		  * Builds the same filter as getComplaintStatusFromActionName, so both return the same
		  * row.
		  */
		 public ComplaintStatus getComplaintStatus(String action, int workflowId){
		  Map<String,Object> propertyValueMap = new HashMap<String,Object>(2);
		  propertyValueMap.put("workflowId",workflowId);
		  propertyValueMap.put("action",action);
		  List<ComplaintStatus> entityList = getByFieldValues(propertyValueMap);
		  if(entityList !=null && entityList.size() > 0){
		  return entityList.get(0);
		  }
		  return null;
		 }
		  
		 /**
		  * Uses the filter of isClosedStatus(String, int) without the endStatus condition, and
		  * returns the row instead of a boolean.
		  */
		 public ComplaintStatus getComplaintStatusFromStatusName(String status, int workflowId) {
		  Map<String,Object> propertyValueMap = new HashMap<String,Object>(2);
		  propertyValueMap.put("workflowId",workflowId);
		  propertyValueMap.put("status",status);
		  List<ComplaintStatus> entityList = getByFieldValues(propertyValueMap);
		  if(entityList !=null && entityList.size() > 0){
		  return entityList.get(0);
		  }
		  return null;
		 }
		 
		 public ComplaintStatus getComplaintStatusFromActionName(String action, int workflowId) {
		  Map<String,Object> propertyValueMap = new HashMap<String,Object>(2);
		  propertyValueMap.put("workflowId",workflowId);
		  propertyValueMap.put("action",action);
		  List<ComplaintStatus> entityList = getByFieldValues(propertyValueMap);
		  if(entityList !=null && entityList.size() > 0){
		  return entityList.get(0);
		  }
		  return null;
	 }
	 
	 /**
	  * Turns a status name into its action value within the workflow; returns null when the status
	  * is unknown.
	  */
	 public String getActionFromStatus(String status, int workflowId) {
		  Map<String,Object> propertyValueMap = new HashMap<String,Object>(2);
		  propertyValueMap.put("workflowId",workflowId);
		  propertyValueMap.put("status",status);
		  List<ComplaintStatus> entityList = getByFieldValues(propertyValueMap);
		  if(entityList !=null && entityList.size() > 0){
		    return entityList.get(0).getAction();
		  }
		  return null;
	 }
	
	 /**
	  * Only the text "1" maps to true; "0" or any other text gives false.
	  */
	 private class CallStatusRowMapper implements RawRowMapper<Boolean> {

		@Override
		public Boolean mapRow(String[] columnNames, String[] resultColumns)
				throws SQLException {
			return (resultColumns[0].equals("1"));
		}
	 }

}
