package com.ralmevex.android.domain.repository;

import com.e.a.g.d_2;
import com.e.a.g.k;
import com.e.a.g.q;
import com.google.a.a.a.a.a.a_2;
import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

/**
 * Single shared instance, created lazily on first getInstance call; the constructor is private, so
 * getInstance is the only way to get one.
 */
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
		// Fallback record, inserted only if the update below reports zero rows.
		HpPartDetails partDetails = new HpPartDetails();
		partDetails.setPartOrderNumber(partOrderNumber);
		partDetails.setPartNumber(partNumber);
		partDetails.setLineNumber(lineNumber);
		partDetails.setComplaint_fk(complaintId);
		int rows = 0;
		try {

			q<HpPartDetails, Integer> updateBuilder = getDao(type).d();
			updateBuilder.f().a("partOrderNumber", partOrderNumber).a().a("partNumber", partNumber).a().a("lineNumber", lineNumber).a().a("complaint_fk", complaintId);
			updateBuilder.a("partOrderNumber", partOrderNumber);
			updateBuilder.a("partNumber", partNumber);
			updateBuilder.a("lineNumber", lineNumber);
			updateBuilder.a("complaint_fk", complaintId);
			rows = updateBuilder.b();
			Log.i("rows","--" +rows);

			// A zero count means no existing row took the values, so the record is inserted with
			// persist instead. A persist failure is caught here and never reaches the caller.
			if(rows == 0){
				try {
					persist(partDetails);
				} catch (Exception e) {
					a_2.a(e);
				}
			}
        } catch (SQLException e) {
        	a_2.a(e);
			Log.i("", "exception");
        }
	}

	/**
	 * get the complaint Id for the given part number.
	 */
	public int getComplaintId(final String partOrderNumber, final String partNumber, final String lineNumber){
		// Stays 0 when any exception is thrown, including a failed lookup, so callers cannot tell
		// a missing part from complaint id 0.
		int complaintId = 0;
		try {
			k<HpPartDetails,Integer> queryBuilder = getDao(type).c();
			queryBuilder.a(new String[]{"complaint_fk"});
			queryBuilder.f().a("partOrderNumber", partOrderNumber).a().a("partNumber", partNumber).a().a("lineNumber", lineNumber);
			HpPartDetails partDetails = queryBuilder.d();
			complaintId = partDetails.getComplaint_fk();
		}
		catch (Exception e) {
			a_2.a(e);
		}
		return complaintId;
	}

	/**
	 * Update the part details.
	 */
	public int updatePartDetails(final HpPartDetails partDetails) {
		// Returns the count from the builder, or 0 when a SQLException is caught.
		int rows = 0;
		try {
			q<HpPartDetails, Integer> updateBuilder = getDao(type).d();
			updateBuilder.f().a("partOrderNumber", partDetails.getPartOrderNumber()).a().a("partNumber", partDetails.getPartNumber()).a().a("lineNumber", partDetails.getLineNumber()).a().a("complaint_fk", partDetails.getComplaint_fk()).a().a("attribute1").a().a("attribute7").a().a("attribute8");
			// attribute9, attribute10 and serverId are not written here, unlike the copy that
			// persistToLocal inserts.
			updateBuilder.a("attribute1",partDetails.getAttribute1());
			updateBuilder.a("attribute2",partDetails.getAttribute2());
			updateBuilder.a("attribute3",partDetails.getAttribute3());
			updateBuilder.a("attribute4",partDetails.getAttribute4());
			updateBuilder.a("attribute5",partDetails.getAttribute5());
			updateBuilder.a("attribute6",partDetails.getAttribute6());
			updateBuilder.a("attribute7",partDetails.getAttribute7());
			updateBuilder.a("attribute8",partDetails.getAttribute8());
			updateBuilder.a("dirty",partDetails.isDirty());
			rows = updateBuilder.b();
		}
        catch (SQLException e) {
			a_2.a(e);
        }
		return rows;
	}
	/*
	 *  get the parts details from dB for a complaintId with status
	 */
	public List<HpPartDetails> getPartDetailsById(final int complaintId) {
		
		// Returns null, never an empty list, when complaintId is 0, when nothing matches, or when
		// a SQLException is caught.
		try {
			k<HpPartDetails,Integer> queryBuilder = getDao(type).c();
			if(complaintId!=0){
				queryBuilder.f().a("complaint_fk",complaintId).a().b("attribute1").a().b("attribute7").a().b("attribute8");
				List<HpPartDetails> partDetails = queryBuilder.c();
				if(partDetails!=null&&partDetails.size()>0){
					return partDetails;
				}
			}
		
		} catch (SQLException e) {
			a_2.a(e);
		}
		return null;
	}

	/**
	 * Delete part details.
	 */
	public int deletePartDetails(final int complaintId, final String partOrderNumber, final String partNumber, final String lineNumber){

		// Returns the count from the builder, or 0 when a SQLException is caught.
		int deletedrow =0;
		try {
			d_2<HpPartDetails, Integer> deleteBuilder = getDao(type).e();
			deleteBuilder.f().a("complaint_fk", complaintId)
			.a().a("partOrderNumber", partOrderNumber)
			.a().a("partNumber", partNumber)
			.a().a("lineNumber", lineNumber);
			deletedrow = deleteBuilder.b();
			Log.d("deletedrow", "----"+deletedrow);

		} catch (SQLException e) {
			a_2.a(e);
		}
		return deletedrow;
	}

	/**
	 * Writes only dirty and serverId. complaint_fk is not among the listed columns, unlike the
	 * other update methods.
	 */
	public int updateDB( final boolean dirty, final String serverId, final HpPartDetails partDetails) {
		int rows = 0;
		try {
			q<HpPartDetails, Integer> updateBuilder = getDao(type).d();
			updateBuilder.f().a("partOrderNumber", partDetails.getPartOrderNumber())
			.a().a("partNumber", partDetails.getPartNumber())
			.a().a("lineNumber", partDetails.getLineNumber())
			.a().a("attribute1", partDetails.getAttribute1())
			.a().a("attribute7", partDetails.getAttribute7())
			.a().a("attribute8", partDetails.getAttribute8());
			updateBuilder.a("dirty", dirty);
			updateBuilder.a("serverId", serverId);
			rows = updateBuilder.b();
		}
        catch (SQLException e) {
			a_2.a(e);
        }
		return rows;
	}
	/**
	 * Save Part Details to local dB.
	 */
	public void persistToLocal(final int complaintId, final HpPartDetails partDetails){
		// Any exception, including one from persist, is caught here, so the caller never sees a
		// failure.
		try {
             // A new object is built rather than the input saved. complaintId replaces the input's
             // complaint_fk. The dirty value written comes from this new object, not from
             // partDetails.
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
				
				q<HpPartDetails, Integer> updateBuilder = getDao(type).d();
				updateBuilder.f().a("partOrderNumber", part.getPartOrderNumber())
				.a().a("partNumber", part.getPartNumber())
				.a().a("lineNumber", part.getLineNumber())
				.a().a("complaint_fk", part.getComplaint_fk())
				.a().a("attribute1")
				.a().a("attribute7")
				.a().a("attribute8");

				updateBuilder.a("attribute1",part.getAttribute1());
				updateBuilder.a("attribute2",part.getAttribute2());
				updateBuilder.a("attribute3",part.getAttribute3());
				updateBuilder.a("attribute4",part.getAttribute4());
				updateBuilder.a("attribute5",part.getAttribute5());
				updateBuilder.a("attribute6",part.getAttribute6());
				updateBuilder.a("attribute7",part.getAttribute7());
				updateBuilder.a("attribute8",part.getAttribute8());
				updateBuilder.a("dirty", part.isDirty());

				int rows = updateBuilder.b();
				// Only this insert path stores attribute9 and attribute10, which the update above
				// does not set.
				if(rows==0){
					persist(part);
				}
        } catch (Exception e) {
			a_2.a(e);
		}
	}
}
