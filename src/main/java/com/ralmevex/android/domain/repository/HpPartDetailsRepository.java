/*
 * Stores part lines for complaints in the local database, keyed by part order number, part number
 * and line number plus the complaint foreign key. Two writers first try an update filtered on
 * those keys and persist a new row only when nothing matched, so a first call inserts and later
 * calls reuse the row. Attributes 1, 7 and 8 act as a filled marker: the fill-in writers only
 * touch rows where they are null, getPartDetailsById returns only rows where they are set, and
 * updateDB matches on their values. SQL errors are printed and give 0, null or no change.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class HpPartDetailsRepository extends BaseRepository<HpPartDetails>{
	private static HpPartDetailsRepository hpPartDetailsRepository;

	private HpPartDetailsRepository(){
		super(HpPartDetails.class);
	}

	public static HpPartDetailsRepository getInstance() {
		if (hpPartDetailsRepository == null) {
			hpPartDetailsRepository = new HpPartDetailsRepository();
		}
		return hpPartDetailsRepository;
	}
	
	/**
	 * Save the part details to local dB.
	 */
	public void  savePartDetails(final String partOrderNumber, final String partNumber, final String lineNumber, final int complaintId) {
		// The entity is built up front but only persisted when the update below matches no row.
		HpPartDetails partDetails = new HpPartDetails();
		partDetails.setPartOrderNumber(partOrderNumber);
		partDetails.setPartNumber(partNumber);
		partDetails.setLineNumber(lineNumber);
		partDetails.setComplaint_fk(complaintId);
		int rows = 0;
		try {

			UpdateBuilder<HpPartDetails, Integer> updateBuilder = getDao(type).updateBuilder();
			updateBuilder.where().eq("partOrderNumber", partOrderNumber).and().eq("partNumber", partNumber).and().eq("lineNumber", lineNumber).and().eq("complaint_fk", complaintId);
			updateBuilder.updateColumnValue("partOrderNumber", partOrderNumber);
			updateBuilder.updateColumnValue("partNumber", partNumber);
			updateBuilder.updateColumnValue("lineNumber", lineNumber);
			updateBuilder.updateColumnValue("complaint_fk", complaintId);
			rows = updateBuilder.update();
			Log.i("rows","--" +rows);

			if(rows == 0){
				try {
					// Insert failures are caught here, so they are printed without reaching the
					// outer SQLException handler.
					persist(partDetails);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
        } catch (SQLException e) {
        	ThrowableExtension.printStackTrace(e);
			Log.i("", "exception");
        }
	}

	/**
	 * get the complaint Id for the given part number.
	 */
	public int getComplaintId(final String partOrderNumber, final String partNumber, final String lineNumber){
		// Returns the complaint_fk of the first row matching the three part keys. When none
		// matches, queryForFirst gives null, the exception from reading it is caught, and 0 is
		// returned.
		int complaintId = 0;
		try {
			QueryBuilder<HpPartDetails,Integer> queryBuilder = getDao(type).queryBuilder();
			// Only complaint_fk is selected, so the other fields of the returned entity are not
			// loaded.
			queryBuilder.selectColumns(new String[]{"complaint_fk"});
			queryBuilder.where().eq("partOrderNumber", partOrderNumber).and().eq("partNumber", partNumber).and().eq("lineNumber", lineNumber);
			HpPartDetails partDetails = queryBuilder.queryForFirst();
			complaintId = partDetails.getComplaint_fk();
		}
		catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return complaintId;
	}

	/**
	 * Update the part details.
	 */
	public int updatePartDetails(final HpPartDetails partDetails) {
		// Returns the number of rows changed, which is 0 when nothing matched or SQLException was
		// thrown.
		int rows = 0;
		try {
			UpdateBuilder<HpPartDetails, Integer> updateBuilder = getDao(type).updateBuilder();
			// Only a matching row whose attributes 1, 7 and 8 are all still null is filled. Once
			// filled, it no longer matches, so a repeat call returns 0. Attributes 9 and 10 and
			// serverId are not written here.
			updateBuilder.where().eq("partOrderNumber", partDetails.getPartOrderNumber()).and().eq("partNumber", partDetails.getPartNumber()).and().eq("lineNumber", partDetails.getLineNumber()).and().eq("complaint_fk", partDetails.getComplaint_fk()).and().isNull("attribute1").and().isNull("attribute7").and().isNull("attribute8");
			updateBuilder.updateColumnValue("attribute1",partDetails.getAttribute1());
			updateBuilder.updateColumnValue("attribute2",partDetails.getAttribute2());
			updateBuilder.updateColumnValue("attribute3",partDetails.getAttribute3());
			updateBuilder.updateColumnValue("attribute4",partDetails.getAttribute4());
			updateBuilder.updateColumnValue("attribute5",partDetails.getAttribute5());
			updateBuilder.updateColumnValue("attribute6",partDetails.getAttribute6());
			updateBuilder.updateColumnValue("attribute7",partDetails.getAttribute7());
			updateBuilder.updateColumnValue("attribute8",partDetails.getAttribute8());
			updateBuilder.updateColumnValue("dirty",partDetails.isDirty());
			rows = updateBuilder.update();
		}
        catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
        }
		return rows;
	}
	/*
	 *  get the parts details from dB for a complaintId with status
	 */
	public List<HpPartDetails> getPartDetailsById(final int complaintId) {
		
		// Returns only filled rows (attributes 1, 7 and 8 non-null) for the complaint. A
		// complaintId of 0, an empty result or an SQLException all give null, never an empty list.
		try {
			QueryBuilder<HpPartDetails,Integer> queryBuilder = getDao(type).queryBuilder();
			if(complaintId!=0){
				queryBuilder.where().eq("complaint_fk",complaintId).and().isNotNull("attribute1").and().isNotNull("attribute7").and().isNotNull("attribute8");
				List<HpPartDetails> partDetails = queryBuilder.query();
				if(partDetails!=null&&partDetails.size()>0){
					return partDetails;
				}
			}
		
		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Delete part details.
	 */
	public int deletePartDetails(final int complaintId, final String partOrderNumber, final String partNumber, final String lineNumber){

		// Removes the rows that match all four keys and returns their count, or 0 on SQLException.
		int deletedrow =0;
		try {
			DeleteBuilder<HpPartDetails, Integer> deleteBuilder = getDao(type).deleteBuilder();
			deleteBuilder.where().eq("complaint_fk", complaintId)
			.and().eq("partOrderNumber", partOrderNumber)
			.and().eq("partNumber", partNumber)
			.and().eq("lineNumber", lineNumber);
			deletedrow = deleteBuilder.delete();
			Log.d("deletedrow", "----"+deletedrow);

		} catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return deletedrow;
	}

	/**
	 * Sets dirty and serverId on rows matching the three part keys and the same attribute 1, 7 and
	 * 8 values. complaint_fk is not in the filter, so equal part lines under different complaints
	 * are all updated. Returns the row count, or 0 on SQLException.
	 */
	public int updateDB( final boolean dirty, final String serverId, final HpPartDetails partDetails) {
		int rows = 0;
		try {
			UpdateBuilder<HpPartDetails, Integer> updateBuilder = getDao(type).updateBuilder();
			updateBuilder.where().eq("partOrderNumber", partDetails.getPartOrderNumber())
			.and().eq("partNumber", partDetails.getPartNumber())
			.and().eq("lineNumber", partDetails.getLineNumber())
			.and().eq("attribute1", partDetails.getAttribute1())
			.and().eq("attribute7", partDetails.getAttribute7())
			.and().eq("attribute8", partDetails.getAttribute8());
			updateBuilder.updateColumnValue("dirty", dirty);
			updateBuilder.updateColumnValue("serverId", serverId);
			rows = updateBuilder.update();
		}
        catch (SQLException e) {
			ThrowableExtension.printStackTrace(e);
        }
		return rows;
	}
	/**
	 * Save Part Details to local dB.
	 */
	public void persistToLocal(final int complaintId, final HpPartDetails partDetails){
		// Copies the keys and attributes 1 to 10 into a new entity tied to the complaintId
		// argument, not the argument entity's own complaint key. It then fills the matching
		// unfilled row or inserts the copy.
		try {
             HpPartDetails part = new HpPartDetails();
				part.setComplaint_fk(complaintId);
				part.setPartOrderNumber(partDetails.getPartOrderNumber());
				part.setPartNumber(partDetails.getPartNumber());
				part.setLineNumber(partDetails.getLineNumber());
				part.setAttribute1(partDetails.getAttribute1());
				part.setAttribute2(partDetails.getAttribute2());
				part.setAttribute3(partDetails.getAttribute3());
				part.setAttribute4(partDetails.getAttribute4());
				part.setAttribute5(partDetails.getAttribute5());
				part.setAttribute6(partDetails.getAttribute6());
				part.setAttribute7(partDetails.getAttribute7());
				part.setAttribute8(partDetails.getAttribute8());
				part.setAttribute9(partDetails.getAttribute9());
				part.setAttribute10(partDetails.getAttribute10());
				
				UpdateBuilder<HpPartDetails, Integer> updateBuilder = getDao(type).updateBuilder();
				updateBuilder.where().eq("partOrderNumber", part.getPartOrderNumber())
				.and().eq("partNumber", part.getPartNumber())
				.and().eq("lineNumber", part.getLineNumber())
				.and().eq("complaint_fk", part.getComplaint_fk())
				.and().isNull("attribute1")
				.and().isNull("attribute7")
				.and().isNull("attribute8");

				updateBuilder.updateColumnValue("attribute1",part.getAttribute1());
				updateBuilder.updateColumnValue("attribute2",part.getAttribute2());
				updateBuilder.updateColumnValue("attribute3",part.getAttribute3());
				updateBuilder.updateColumnValue("attribute4",part.getAttribute4());
				updateBuilder.updateColumnValue("attribute5",part.getAttribute5());
				updateBuilder.updateColumnValue("attribute6",part.getAttribute6());
				updateBuilder.updateColumnValue("attribute7",part.getAttribute7());
				updateBuilder.updateColumnValue("attribute8",part.getAttribute8());
				// dirty is read from the new copy, not from the argument, because the copy above
				// never sets it.
				updateBuilder.updateColumnValue("dirty", part.isDirty());

				int rows = updateBuilder.update();
				// Zero rows means there is no matching row with attributes 1, 7 and 8 still null.
				// This includes a row that exists but is already filled, in which case a second
				// row is inserted. Attributes 9 and 10 reach the table only through this insert.
				if(rows==0){
					persist(part);
				}
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
