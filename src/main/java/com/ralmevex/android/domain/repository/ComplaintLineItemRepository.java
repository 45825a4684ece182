/*
 * Reads and writes ComplaintLineItem rows through the ORMLite DAO from BaseRepository, using one
 * shared instance from getInstance. Most lookups build a QueryBuilder with a Where clause on
 * serverId, externalId, complaintId, id or the deleted and dirty flags. They return either the
 * first match or the whole list, and most of them log any exception and return null. Two methods
 * run raw SQL instead and turn each result row into an object through a private RawRowMapper.
 * getAssets reads the ComplaintAsset table into ComplaintAssetDTOs, and getComplaintDetails reads
 * four columns of complaintlineitem into partial line items.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.dto.ComplaintAssetDTO;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class ComplaintLineItemRepository extends BaseRepository<ComplaintLineItem>{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ComplaintLineItemRepository lineItemRepository;
	
	/**
	 * Private so that getInstance is the only way to obtain this repository.
	 */
	private ComplaintLineItemRepository(){
		super(ComplaintLineItem.class);
	}
	
	public static ComplaintLineItemRepository getInstance(){
		if(lineItemRepository == null){
			lineItemRepository = new ComplaintLineItemRepository();
		}
		return lineItemRepository;
	}
	
	/**
	 * Matches a row either by serverId alone or by the pair externalId and complaintId, so one
	 * query finds a row whether it is known by its server id or by its external id. Example:
	 * serverId 42, externalId A1 and complaintId 7 match a row with serverId 42 or a row with
	 * externalId A1 in complaint 7. Returns the first row the database yields, or null when none
	 * match or the query throws.
	 */
	public ComplaintLineItem getLineItemByValues(int serverId,String externalId,int complaintId) {
		
		try {
			QueryBuilder<ComplaintLineItem, Integer> qb = getDao(type).queryBuilder();
			Where<ComplaintLineItem, Integer> w = qb.where();
			// The inner and() groups its two conditions before or() joins them, giving serverId =
			// ? OR (externalId = ? AND complaintId = ?).
			w.or(w.eq("serverId", serverId), w.and( w.eq("externalId", externalId) ,w.eq("complaintId", complaintId)));
			
			List<ComplaintLineItem> entityList = qb.query();
			if(entityList != null && entityList.size() > 0){
				return entityList.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}
	
	 /**
	  * Looks up by serverId through the BaseRepository helper getEntityByProperty and returns the
	  * first match, or null when the helper gives null or an empty list.
	  */
	 public ComplaintLineItem getAttachmentsByServerId(int serverId) {
	  List<ComplaintLineItem> entityList = getEntityByProperty("serverId", serverId);
	  if (entityList != null && entityList.size() > 0) {
	   return entityList.get(0);
	  }
	  return null;
	 }
	 
	/**
	 * Returns the row with this local id only when it already has a nonzero serverId. A null
	 * result means either that no such row exists or that the row has no server id yet.
	 */
	public ComplaintLineItem getServerIdFromLocalRowId(int id) {
		try {
		QueryBuilder<ComplaintLineItem, Integer> qb = getDao(type).queryBuilder();
		Where<ComplaintLineItem, Integer> w = qb.where();
		w.eq("id", id).and().ne("serverId", 0);
		List<ComplaintLineItem> entityList = qb.query();
		if (entityList != null && entityList.size() > 0) {
			return entityList.get(0);
		}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}
	/**
	 * The opposite test to getServerIdFromLocalRowId: returns the row with this local id only
	 * while its serverId is still 0, and null otherwise.
	 */
	public ComplaintLineItem getNullServerId(int id) {
		try {
		QueryBuilder<ComplaintLineItem, Integer> qb = getDao(type).queryBuilder();
		Where<ComplaintLineItem, Integer> w = qb.where();
		
		w.and(w.eq("id", id),w.eq("serverId", 0));
		
		List<ComplaintLineItem> entityList = qb.query();
		if (entityList != null && entityList.size() > 0) {
			return entityList.get(0);
		}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
	}

	/**
	 * Returns the first row with this serverId, or null when none match or the query fails.
	 */
	public ComplaintLineItem getByServerId(int serverId) {
        try {
            QueryBuilder<ComplaintLineItem,Integer> qb = getDao(type).queryBuilder();
            Where<ComplaintLineItem, Integer> w = qb.where();
            w.eq("serverId", serverId);
            List<ComplaintLineItem> entityList = qb.query();
            if (entityList != null && entityList.size() > 0) {
                return entityList.get(0);
            }
        } catch (Exception e) {
            Log.e("ComplaintWorkflowRepository", "exception", e);
        }
        return null;
    }

    /**
     * Both externalId and complaintId must match, so the same externalId under another complaint
     * is not found.
     */
    public ComplaintLineItem getByExternalId(String externalId,int complaintId){
        try {
            QueryBuilder<ComplaintLineItem,Integer> qb = getDao(type).queryBuilder();
            Where<ComplaintLineItem, Integer> w = qb.where();
            w.and(w.eq("externalId", externalId),w.eq("complaintId",complaintId));
            List<ComplaintLineItem> entityList = qb.query();
            if (entityList != null && entityList.size() > 0) {
                return entityList.get(0);
            }
        }
        catch (Exception e)
        {
            Log.e("ComplaintWorkflowRepository", "exception", e);
        }
        return null;
    }

    /**
     * A row id of 0 or below skips the database and returns null. Other ids are looked up through
     * getSingleEntityByProperty on id.
     */
    public ComplaintLineItem getLineItemByRowId(int rowId) {
        if(rowId > 0) {
            return getSingleEntityByProperty("id", rowId);
        }
        return null;
    }

	/**
	 * Deletes the row only when both complaintId and id match, so an id that belongs to another
	 * complaint leaves the table unchanged. Nothing is returned, so callers cannot tell whether a
	 * row was removed.
	 */
	public void deleteExpenseLineItem(int complaintid, int id) {
		DeleteBuilder<ComplaintLineItem, Integer> deleteBuilder = dao.deleteBuilder();
		try {
			deleteBuilder.where().eq("complaintId", complaintid).and().
					eq("id", id);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the complaint's line items that are not flagged deleted. The result is null when
	 * complaintId is 0, when nothing matches or when the query fails, so callers never get an
	 * empty list from this method.
	 */
	public List<ComplaintLineItem> getByComplaintLineItem(int complaintId){
		
		try {
			QueryBuilder<ComplaintLineItem,Integer> qb = getDao(type).queryBuilder();
			if(complaintId != 0){
				Where<ComplaintLineItem, Integer> w = qb.where();
				w.eq("complaintId", complaintId).and().eq("deleted", false);
				
				List<ComplaintLineItem> entityList = qb.query();
			if(entityList != null && entityList.size() > 0){
				return entityList;
			}
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
		
	}

	/**
	 * Uses the same filter as getByComplaintLineItem, but there is no guard on 0 and the query
	 * result is returned as it is. An empty list comes back when nothing matches, and null only
	 * when the query throws.
	 */
	public List<ComplaintLineItem> getAllLineItemComplaint(int caseNumber){
		List<ComplaintLineItem> list=null;
		try {
			QueryBuilder<ComplaintLineItem, Integer> qb = getDao (type).queryBuilder();
			Where<ComplaintLineItem, Integer> w = qb.where();
			w.eq("complaintId", caseNumber).and().eq("deleted", false);
			list = qb.query();
		 }
		catch (Exception e){
			
		}
		return list;
	}
	
	/**
	 * Adds a non-null externalId to the filter of getAllLineItemComplaint, so only undeleted items
	 * that carry an externalId are returned.
	 */
	public List<ComplaintLineItem> getAllLineItemComplaintWithServerId(int caseNumber){
		List<ComplaintLineItem> list=null;
		try {
			QueryBuilder<ComplaintLineItem, Integer> qb = getDao (type).queryBuilder();
			Where<ComplaintLineItem, Integer> w = qb.where();
			w.eq("complaintId", caseNumber).and().isNotNull("externalId").and().eq("deleted", false);
			list = qb.query();
		 }
		catch (Exception e){
			
		}
		return list;
	}
	
	/**
	 * Returns any one line item of the complaint, deleted or not: the first row the query yields,
	 * or null.
	 */
	public ComplaintLineItem getByComplaintId(int complaintId){
		
		try {
			QueryBuilder<ComplaintLineItem,Integer> qb = getDao(type).queryBuilder();
			Where<ComplaintLineItem, Integer> w = qb.where();
			w.eq("complaintId", complaintId);
			
			List<ComplaintLineItem> entityList = qb.query();
			if(entityList != null && entityList.size() > 0){
				return entityList.get(0);
			}
		} catch (Exception e) {
			Log.e("ComplaintWorkflowRepository", "exception", e);
		}
		return null;
		
	}
	
	
	/**
	 * Removes every line item row of the complaint, including rows that are flagged deleted.
	 */
	public void deleteExpenseAllLineItem(int complaintId) {
	DeleteBuilder<ComplaintLineItem, Integer> deleteBuilder = dao.deleteBuilder();
	try {
		deleteBuilder.where().eq("complaintId", complaintId);
		deleteBuilder.delete();
	} catch (SQLException e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Reads the ComplaintAsset rows whose customer_fk equals customerId and maps each row through
	 * GetAllAsset. Returns null if the query throws.
	 */
	public List<ComplaintAssetDTO> getAssets(int customerId) {
		List<ComplaintAssetDTO> callAssetDTOs = null;
		 try {
			 // GetAllAsset reads these columns by position, so adding, removing or reordering a
			 // column here means changing the mapper too.
			 String query=" SELECT externalId,attribute1,attribute2,attribute3," +
			 		"attribute4,attribute5,attribute6,attribute7,attribute8,attribute9," +
			 		"attribute10,attribute11,attribute12,attribute13,attribute14,attribute15," +
			 		"quantity,price,totalprice,minStock,stockPosition," +
			 		"returnStockQuantity,rejectedStockQuantity,product_fk,productName " +
			 		" from ComplaintAsset where "+customerId+" = ComplaintAsset.customer_fk";
			 callAssetDTOs = getDao(type).queryRaw(query, new GetAllAsset()).getResults();
		 } catch (SQLException e) {
			 Log.e("AssetLineItemRepository", "exception", e);
		 }
		 return callAssetDTOs;
	 }
	
	
	/**
	 * Passes the 25 selected columns, all as strings, by position into the ComplaintAssetDTO
	 * constructor: index 0 is externalId, indexes 1 to 15 are attribute1 to attribute15, and index
	 * 24 is productName.
	 */
	private class GetAllAsset implements RawRowMapper<ComplaintAssetDTO> {
		@Override
		public ComplaintAssetDTO mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
			return new ComplaintAssetDTO
					(resultColumns[0], resultColumns[1],resultColumns[2], resultColumns[3],
							resultColumns[4], resultColumns[5],resultColumns[6], resultColumns[7],
							resultColumns[8], resultColumns[9],resultColumns[10], resultColumns[11],
							resultColumns[12], resultColumns[13],resultColumns[14], resultColumns[15],
							resultColumns[16], resultColumns[17],resultColumns[18], resultColumns[19],
							resultColumns[20], resultColumns[21],resultColumns[22], resultColumns[23],resultColumns[24]);
		}
	}
	
	
    /**
     * Returns the complaint's rows with dirty set to true, deleted ones included, or null when
     * there are none or the query fails.
     */
    public List<ComplaintLineItem> getDirtyLineItem(int complaintId) {
        try {
        	QueryBuilder<ComplaintLineItem, Integer> qb = getDao(type).queryBuilder();
        	Where<ComplaintLineItem, Integer> w = qb.where();
        	w.eq("dirty", true).and().eq("complaintId", complaintId);
            List<ComplaintLineItem> entityList = qb.query();
            if(entityList != null && entityList.size() > 0){  
                return entityList;  
            }
        } catch (SQLException e) {
            Log.e("ComplaintLineItemRepository", "exception", e);
        }
        return null;
    }
    
    /**
     * Returns how many rows with this serverId were deleted. The result is 0 both when no row
     * matched and when the delete threw.
     */
    public int deleteByServerId(int id) {
        int delete = 0;
        try {
            DeleteBuilder<ComplaintLineItem, Integer> deleteBuilder = getDao(type).deleteBuilder();
            deleteBuilder.where().eq("serverId", id);
            delete = deleteBuilder.delete();
        } catch (SQLException e) {
        }
        return delete;
    }
    
    
    /**
     * Calls saveOrUpdate once for each item, in list order.
     */
    public void saveLineItemList(List<ComplaintLineItem> complaintLineItems) {
		for(ComplaintLineItem lineItem : complaintLineItems)
		{
		this.saveOrUpdate(lineItem);
		}	
	}
    
    
    /**
     * Selects only externalId, attribute1, attribute13 and complaintId from the complaint's rows,
     * deleted ones included, and builds partial ComplaintLineItem objects through PartRowMapper.
     * Returns null if the query throws.
     */
    public List<ComplaintLineItem> getComplaintDetails(int complaintId) {
		List<ComplaintLineItem> entityList = null;
		try {
			
			final String sql = "select externalId,attribute1,attribute13,complaintId from complaintlineitem where complaintId="+complaintId; 
			
			entityList = getDao(type).queryRaw(sql,new PartRowMapper()).getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entityList;
	}
	 
	 
	 
	 /**
	  * Hands the four columns by position to the four-argument ComplaintLineItem constructor, in
	  * the select order used by getComplaintDetails.
	  */
	 private class PartRowMapper implements RawRowMapper<ComplaintLineItem> {
			@Override
			public ComplaintLineItem mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
				return new ComplaintLineItem(resultColumns[0],resultColumns[1],
						                      resultColumns[2], resultColumns[3]);
			} 
		 }
	 
}
