/*
 * Provides lookups and deletes over stored ComplaintAttachment rows through one lazily created
 * shared instance. Each lookup either fills a name-to-value map for the inherited
 * getByFieldValues, or builds an ORMLite where clause on the DAO and runs it. Many builder-based
 * lookups log and return null both when the query throws and when it finds no rows, so callers
 * must check for null rather than for an empty list. A few others return the query's list as is,
 * which may be empty. Each delete method builds a DeleteBuilder on the inherited dao and prints,
 * rather than rethrows, any SQLException.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComplaintAttachmentRepository extends BaseRepository<ComplaintAttachment> {
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static ComplaintAttachmentRepository cAttr;

	/**
	 * Private, so instances come only from getInstance; hands the entity class to the base
	 * constructor.
	 */
	private ComplaintAttachmentRepository() {
		super(ComplaintAttachment.class);
	}

	public static ComplaintAttachmentRepository getInstance() {
		if (cAttr == null) {
			cAttr = new ComplaintAttachmentRepository();
		}

		return cAttr;
	}

	/**
	 * All three entries filter together: rows of this complaint and activity whose dirty value is
	 * true. The map keys must match the names getByFieldValues filters on.
	 */
	public List<ComplaintAttachment> getDirtyAttachments(int complaintId, int activityId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintId", complaintId);
		map.put("activityId", activityId);
		map.put("dirty", true);
		return this.getByFieldValues(map);
	}

	/**
	 * Same as the overload above, but across every activity of the complaint.
	 */
	public List<ComplaintAttachment> getDirtyAttachments(int complaintId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintId", complaintId);
		map.put("dirty", true);
		return this.getByFieldValues(map);
	}

	/**
	 * Returns the complaint's attachments for one activity that carry no line item external id.
	 * Returns null when complaintId is 0, when nothing matches, or when the query throws.
	 */
	public List<ComplaintAttachment> getAttachments(int complaintId, int activityId) {
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			// A complaintId of 0 skips the query entirely and falls through to null.
			if (complaintId != 0) {
				// isNull drops any row whose lineItemExtId holds a value, even an empty string.
				qb.where().eq("complaintId", complaintId).and().eq(
						"activityId", activityId).and().isNull("lineItemExtId");
				List<ComplaintAttachment> list = qb.query();
				if (list != null && list.size() > 0)
				{
					// drop attachments that carry a line item external id
					Iterator<ComplaintAttachment> iterator = list.iterator();
					// Second pass removes rows whose lineItemExtId is non-blank after trimming.
					// For example, a row holding "  " is kept while "L1" is removed. Removing
					// through the iterator avoids a ConcurrentModificationException. A list
					// emptied here is still returned, not null.
					while (iterator.hasNext()) {
						ComplaintAttachment a = iterator.next();
						if(a.getLineItemExtId() != null && !a.getLineItemExtId().trim().equalsIgnoreCase("") ){
							iterator.remove();
						}
					}
					return list;
				}
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
	}

	/**
	 * Every attachment of the complaint, regardless of activity or line item.
	 */
	public List<ComplaintAttachment> getAttachments(int complaintId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintId", complaintId);
		return this.getByFieldValues(map);
	}
	
	/**
	 * isLineAttach is matched against the int 1, while dirty elsewhere is matched with a boolean.
	 */
	public List<ComplaintAttachment> getAttachmentsWithLineItemId(int complaintId,int lineItemId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintId", complaintId);
		map.put("lineItemId", lineItemId);
		map.put("isLineAttach", 1);

		return this.getByFieldValues(map);
	}
	/**
	 * lineItemId 0 selects line attachments of this complaint and activity whose lineItemId is
	 * still zero.
	 */
	public List<ComplaintAttachment> getAttachmentsWithLineAttach(int complaintId, int activityId) {
	    Map<String, Object> map = new HashMap<String, Object>();
	    map.put("complaintId", complaintId);
	    map.put("activityId", activityId);
	    map.put("isLineAttach", 1);
	    map.put("lineItemId", 0);

	    return this.getByFieldValues(map);
	}
	/**
	 * Matches on lineItemServerId instead of the local lineItemId.
	 */
	public List<ComplaintAttachment> getAttachmentsWithLineItemServerId(int complaintId,int lineItemServerId) {
		Map<String, Object> map = new HashMap<>();
		map.put("complaintId", complaintId);
		map.put("lineItemServerId", lineItemServerId);

		return this.getByFieldValues(map);
	}
	/**
	 * Applies the same single complaintId filter as getAttachments(int).
	 */
	public List<ComplaintAttachment> getAttachmentsBy(int complaintId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintId", complaintId);
		return this.getByFieldValues(map);
	}
	/**
	 * Same filter as lineItemAttachmentNotSaved, but returns null instead of an empty list when
	 * nothing matches.
	 */
	public List<ComplaintAttachment> attachmentNotSaved(){
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
		qb.where().eq("lineItemId", 0).and().eq("isLineAttach", 1);

			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list;
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
	}
	/**
	 * Unlike getAttachments(int), a complaintId of 0 returns null without querying.
	 */
	public List<ComplaintAttachment> getByComplaintByComplaintId(int complaintId) {
        try {
            QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
            if (complaintId != 0) {
                qb.where().eq("complaintId", complaintId);
                List<ComplaintAttachment> list = qb.query();
                if (list != null && list.size() > 0)
                {
                    return list;
                }
            }
        } catch (Exception e) {
            Log.e("ComplaintAttachmentRepository", "exception", e);
        }

        return null;
    }
    /**
     * Passing 0 for linetemId gives the complaint's line attachments whose lineItemId is still
     * zero.
     */
    public List<ComplaintAttachment> getByComplaintIdAndisLineAttach(int complaintId,int linetemId) {
        try {
            QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
            if (complaintId != 0) {
                qb.where().eq("complaintId", complaintId).and().eq("isLineAttach", 1).and().eq("lineItemId", linetemId);
                List<ComplaintAttachment> list = qb.query();
                if (list != null && list.size() > 0)
				{
					return list;
				}
            }
        } catch (Exception e) {
            Log.e("ComplaintAttachmentRepository", "exception", e);
        }

        return null;
    }
	/**
	 * All three columns lineItemId, lineItemServerId and isLineAttach are constrained, so a row
	 * with either a local or a server line item id is excluded.
	 */
	public List<ComplaintAttachment> getAttachmentByComplaintId(int complaintId) {
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			if (complaintId != 0) {
				qb.where().eq("complaintId", complaintId).and().
						eq("isLineAttach", 1).and().
						eq("lineItemId", 0).and().
						eq("lineItemServerId", 0);
				List<ComplaintAttachment> list = qb.query();
				if (list != null && list.size() > 0)
				{
					return list;
				}
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
	}
	/**
	 * A null id returns null without building a query.
	 */
	public List<ComplaintAttachment> getAttByLineExtId(String id){
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			if (id != null) {
				qb.where().eq("lineItemExtId", id);
				List<ComplaintAttachment> list = qb.query();
				if (list != null && list.size() > 0)
				{
					return list;
				}
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
	}
	/**
	 * Filters on the externalId column of the attachment rows together with isLineAttach 1.
	 */
	public List<ComplaintAttachment> getAttachmentByCompExternalIdAndisLineAttach(String externalId) {
	    try {
	        QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
	        if (externalId != null) {
	            qb.where().eq("externalId", externalId).and().
	                    eq("isLineAttach", 1);
	            List<ComplaintAttachment> list = qb.query();
	            if (list != null && list.size() > 0)
	            {
	                return list;
	            }
	        }
	    } catch (Exception e) {
	        Log.e("ComplaintAttachmentRepository", "exception", e);
	    }

	    return null;
	}
    /**
     * Returns the first row with this lineItemId and serverId 0, or null. queryForFirst adds no
     * ordering, so when several rows match, which one comes back depends on the database.
     */
    public ComplaintAttachment getByAttachmentNullServerId(int lineItemId) {
		ComplaintAttachment row = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("lineItemId",lineItemId).and().eq("serverId",0);
		     row = qb.queryForFirst();
		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return row;
	}

    /**
     * Picks rows that have a non-zero lineItemId and are not dirty but still have lineItemServerId
     * 0. Under SQL comparison rules, ne(0) also skips rows whose lineItemId is NULL.
     */
    public List<ComplaintAttachment> getAttachmentToReplaceLineItemId() {
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
		qb.where().ne("lineItemId",0).and().eq("dirty",false).and().eq("lineItemServerId",0);
			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list;
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
    }
    /**
     * Same filter as getByAttachmentNullServerId, but returns every match, or null if there are
     * none.
     */
    public List<ComplaintAttachment> getAttachmentWithLineItemId(int lineItemId) {
	    try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
	    	qb.where().eq("lineItemId",lineItemId).and().eq("serverId",0);
			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list;
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
    }
    /**
     * The flag value is passed in, so 0 and 1 select the two groups.
     */
    public List<ComplaintAttachment> getAttachmentWithLineIsAttach(int lineItemAttach) {
	    try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
	    	qb.where().eq("isLineAttach",lineItemAttach);
			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list;
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}

		return null;
    }
    /**
     * First row whose name equals the argument exactly, or null if none matches or the query
     * fails.
     */
    public ComplaintAttachment  getByAttachmentName(String name) {
		ComplaintAttachment row = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
				qb.where().eq("name",name);
		 row = qb.queryForFirst();
		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return row;
	}
	
	/**
	 * Removes every row whose path is NULL. Failures are printed and otherwise ignored, so the
	 * caller gets no signal either way.
	 */
	public void deleteNullPath() {
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().isNull("path");
			deleteBuilder.delete();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}

	}
	/**
	 * Deletes all of the complaint's rows for this lineItemId, whether or not isLineAttach is set.
	 */
	public void deleteExpenseAttach(int complaintId, int lineitemId) {
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("complaintId", complaintId).and().eq("lineItemId",lineitemId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}

	}
	/**
	 * Matches the id column directly; an id that does not exist deletes nothing and raises no
	 * error.
	 */
	public void deleteRowById(int rowId) {
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("id", rowId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}

	}
	/**
	 * Targets rows with attachment data whose callSaved is not 1. Under SQL rules a row with NULL
	 * callSaved does not satisfy <> 1 and is kept.
	 */
	public void deleteRowWithAttachmentNotSaved() {
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().isNotNull("attachment").and().ne("callSaved", 1);
			deleteBuilder.delete();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Deletes attachment-bearing rows with complaintId 0 regardless of callSaved, unlike
	 * deleteAttachmentWithNoActivityId.
	 */
	public void deleteAttachmentWithNoComplaintId() {
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().isNotNull("attachment").and().eq("complaintId", 0);
			deleteBuilder.delete();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	public void deleteAttachmentWithNoActivityId() {
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().isNotNull("attachment").and().eq("activityId", 0).and().eq("complaintId", 0).and().
					ne("callSaved", 1);
			deleteBuilder.delete();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Query counterpart of deleteAttachmentWithNoActivityId, using the same four conditions, so
	 * running it first shows what that delete will remove. Returns an empty list when nothing
	 * matches, and null only if the query throws.
	 */
	public List<ComplaintAttachment> attachmentWithNoActivityId() {
	    List<ComplaintAttachment> list = null;
	   try {
		QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
	    qb.where().isNotNull("attachment").and().eq("activityId", 0).and().eq("complaintId", 0).and().ne("callSaved", 1);
	    list = qb.query();
	} catch (Exception e) {
		Log.e("", "exception", e);
	}
	   return list;
	    }
    /**
     * Delete counterpart of lineItemAttachmentNotSaved and attachmentNotSaved, using the same two
     * conditions.
     */
    public void deleteLineItemAttachmentNotSaved() {
	    DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
	    try{
			deleteBuilder.where().eq("lineItemId", 0).and().eq("isLineAttach", 1);
			deleteBuilder.delete();
	    }catch(SQLException e){
			ThrowableExtension.printStackTrace(e);
	    }

	    }
	/**
	 * Removes every row carrying this lineItemExtId.
	 */
	public void deleteAttWithLineItemhExtId(String id){
		DeleteBuilder<ComplaintAttachment, Integer> deleteBuilder = dao.deleteBuilder();
		try{
			deleteBuilder.where().eq("lineItemExtId", id);
			deleteBuilder.delete();
		}catch(SQLException e){
			ThrowableExtension.printStackTrace(e);
		}
	}
    public List<ComplaintAttachment> lineItemAttachmentNotSaved() {
	    List<ComplaintAttachment> list = null;
	    try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
		    qb.where().eq("lineItemId", 0).and().eq("isLineAttach", 1);
		    list = qb.query();
		} catch (Exception e) {
			Log.e("", "exception", e);
		}
		return list;
	}
	/**
	 * Ordering by id descending makes queryForFirst yield the newest-id row with no path and
	 * complaintRowId 0. For example, given ids 4 and 9 it returns 9. Returns null when nothing
	 * matches or on error.
	 */
	public ComplaintAttachment getLastRow() {
		ComplaintAttachment row = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().isNull("path").and().eq("complaintRowId", 0);
			qb.orderBy("id", false);
			row = qb.queryForFirst();
		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return row;
	}
	/**
	 * Rows with serverId 0 for this complaint and line item. Returns an empty list when none
	 * match, and null only on an SQLException.
	 */
	public List<ComplaintAttachment> getAttachWithCompIdAndLineItemId(int complaintId,int lineitemId) {
		List<ComplaintAttachment> list = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("complaintId", complaintId).and().eq("lineItemId", lineitemId).and().eq("serverId", 0);

			 list = qb.query();
		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
		}
		return list;
	}
    /**
     * Both complaintRowId and complaintId must be 0 for a row to be returned.
     */
    public List<ComplaintAttachment> getEmptyComplaintRowId() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintRowId", 0);
		map.put("complaintId", 0);
		return this.getByFieldValues(map);
    }

	/**
	 * Returns every row whose attachment column is set, or null only if the query throws.
	 */
	public List<ComplaintAttachment> getAttachmentNotNull() {
		List<ComplaintAttachment> list = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().isNotNull("attachment");
			list = qb.query();
		} catch (Exception e) {
			Log.e("", "exception", e);
		}
		return list;
	}
	/**
	 * Filters on attachment data being present and complaintId other than 0; the dirty column is
	 * not part of the clause.
	 */
	public List<ComplaintAttachment> getAttachmentNotNullAndNotDirty() {
		List<ComplaintAttachment> list = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().isNotNull("attachment").and().ne("complaintId",0);
			list = qb.query();
		} catch (Exception e) {
			Log.e("", "exception", e);
		}
		return list;
	}

    public List<ComplaintAttachment> getEmptyComplaintId() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("complaintId", 0);
		return this.getByFieldValues(map);
    }

     /**
      * Builds raw SQL by concatenating the int entityId, so no quoting is involved. For entityId 7
      * the clause reads entityId =7 AND path is NOT NULL AND activityUnSyncId ==1, where == is
      * SQLite's equality operator. Returns true when at least one row comes back, and false on no
      * rows or an SQLException.
      */
     public boolean getAttachByEntityId(int entityId){

		String squery ="select * from complaintattachment where entityId =" + entityId
				+ " AND path is NOT NULL AND activityUnSyncId ==1"
				;
		try {
	    	GenericRawResults<String[]> rawResults = getDao(type).queryRaw(squery, new String[0]);
	    	if(rawResults!=null){
	    		
		    	List<String[]>list = rawResults.getResults();
		    	 if (list != null && list.size()>0)
		    	 {
		    		 return true;
		    	 }
	    	}

	    } catch (SQLException e) {
	         Log.e("COmplaintAttachmentRepository", "exception", e);
	    }
		
		return false;
}
	/**
	 * Returns the first row in query order that matches both ids, or null when none match or any
	 * exception occurs.
	 */
	public ComplaintAttachment getByComplaintRowId(int complaintRowId,int entityId) {
		
		try {
			QueryBuilder<ComplaintAttachment, Integer> cId = this.getDao(type).queryBuilder();
			cId.where().isNotNull("entityId").and().
			eq("complaintRowId", complaintRowId).and().
			eq("entityId", entityId);

			List<ComplaintAttachment> result = cId.query();
			if (result != null && result.size() > 0) {
				return result.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		
		return null;
	}
	/**
	 * Newest row by createdDate for the entity. Exceptions are swallowed without logging, so a
	 * failure looks the same as no match.
	 */
	public ComplaintAttachment getByEntityId(int entityId) {

		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("entityId", entityId);
			qb.orderBy("createdDate", false);
			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list.get(0);
			}
		} catch (Exception e) {
		}

		return null;
	}
	/**
	 * Same newest-first pick, limited to rows with complaintId 0 and callSaved not 1.
	 */
	public ComplaintAttachment getByEntityAndComplaintId(int entityId) {

		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("entityId", entityId).and().eq("complaintId",0).and().ne("callSaved", 1);
			qb.orderBy("createdDate", false);
			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list.get(0);
			}
		} catch (Exception e) {
		}

		return null;
	}
	/**
	 * Newest row by createdDate among those with complaintId 0. The whole matching list is fetched
	 * and only its first element is used.
	 */
	public ComplaintAttachment getLastUpdateRow() {
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("complaintId", 0);
			qb.orderBy("createdDate", false);
			List<ComplaintAttachment> list = qb.query();
			if (list != null && list.size() > 0)
			{
				return list.get(0);
			}
		    } catch (Exception e) {
		    }
	     return null;
	}
	/**
	 * Returns all rows for the activity, an empty list when none match, or null if the query
	 * throws.
	 */
	public List<ComplaintAttachment> getByActivityId(int activityId){
		List<ComplaintAttachment> list = null;
		try {
			QueryBuilder<ComplaintAttachment, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("activityId",activityId);
			 list = qb.query();
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return list;
	}
}
