/*
 * Queries leave records for one user, for pending status and as one row per user, using raw SQL
 * whose rows are mapped to LeaveDTO objects by column position. Each query method takes its SQL
 * from a private builder, passes it to queryRaw with a matching row mapper, and returns null if
 * SQLException is thrown. It also lists all leaves, serializes updates and looks up a leave by
 * server id.
 */
package com.ralmevex.android.domain.repository;

import android.util.Log;

import com.j256.ormlite.dao.RawRowMapper;
import com.ralmevex.android.domain.dto.LeaveDTO;
import com.ralmevex.android.domain.model.Leave;

import java.sql.SQLException;
import java.util.List;

/**
 * This will be the class for queries with Leave
 */
public class LeaveRepository extends BaseRepository<Leave> {
	private static LeaveRepository leaveRepository;

	public LeaveRepository() {
		super(Leave.class);
	}
	private static final String TAG = Leave.class.getSimpleName();

	public static LeaveRepository getInstance() {
		if (leaveRepository == null) {
			leaveRepository = new LeaveRepository();
		}
		return leaveRepository;
	}

	public List<Leave> getAllLeaves() {
		List<Leave> leaves = null;
		try {
			// Any exception leaves leaves as null, so callers get null rather than an empty list.
			leaves = getDao(type).queryForAll();
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}
		return leaves;
	}

	public List<LeaveDTO> getActivity(final String usrId) {
		List<LeaveDTO> selectedList;
		selectedList = null;
		try {
			// The ten-column mapper reads the ten columns of getSelectSQLQuery in their SELECT
			// order.
			selectedList = getDao(type).queryRaw(getSelectSQLQuery(usrId),new LeaveListRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e(TAG,"exception",e);
		}
		return selectedList;
	}
	public List<LeaveDTO> getAllPendingLeavesActivity() {
		List<LeaveDTO> selectedList;
		selectedList = null;
		try {
			selectedList = getDao(type).queryRaw(getAllPendingSQLQuery(),new LeaveListSelectedRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e(TAG,"exception",e);
		}
		return selectedList;
	}
	public List<LeaveDTO> getAllLeaveUserActivity() {
		List<LeaveDTO> selectedList;
		selectedList = null;
		try {
			selectedList = getDao(type).queryRaw(getAllUser(),new LeaveListAllUsserRowMapper()).getResults();
		} catch (SQLException e) {
			Log.e(TAG,"exception",e);
		}
		return selectedList;
	}

	/**
	 * Maps by position: resultColumns[0] is usrId and resultColumns[9] is firstname, so reordering
	 * the SELECT list changes which DTO field each value lands in.
	 */
	private class LeaveListRowMapper implements RawRowMapper<LeaveDTO> {
		@Override
		public LeaveDTO mapRow(final String[] columnNames, final String[] resultColumns) throws SQLException {
			LeaveDTO eachRecord = new LeaveDTO(resultColumns[0], resultColumns[1], resultColumns[2],resultColumns[3],resultColumns[4],resultColumns[5],resultColumns[6],resultColumns[7],resultColumns[8],resultColumns[9]);
			return eachRecord;
		}

	}
	/**
	 * Takes only the three columns of getAllUser, in the order usrId, firstName, createdDate.
	 */
	private class LeaveListAllUsserRowMapper implements RawRowMapper<LeaveDTO> {
		@Override
		public LeaveDTO mapRow(final String[] columnNames, final String[] resultColumns) throws SQLException {
			LeaveDTO eachRecord = new LeaveDTO(resultColumns[0], resultColumns[1], resultColumns[2]);
			return eachRecord;
		}

	}
	/**
	 * Uses the same positional mapping as LeaveListRowMapper, because the pending query selects
	 * the same ten columns in the same order.
	 */
	private class LeaveListSelectedRowMapper implements RawRowMapper<LeaveDTO> {
		@Override
		public LeaveDTO mapRow(final String[] columnNames, final String[] resultColumns) throws SQLException {
			LeaveDTO eachRecord = new LeaveDTO(resultColumns[0], resultColumns[1], resultColumns[2],resultColumns[3],resultColumns[4],resultColumns[5],resultColumns[6],resultColumns[7],resultColumns[8],resultColumns[9]);
			return eachRecord;
		}

	}
	
	private String getSelectSQLQuery(final String usrId)
	{
		// Single quotes are doubled so the id cannot end the SQL string literal
		String escapedUsrId = usrId == null ? null : usrId.replace("'", "''");
		// The id is matched exactly, so "a1" returns only rows for "a1".
		// A null id becomes the text null in the query.
		String selectSQLQuery = "select l.usrId,l.startTime,l.endTime,l.createdDate,l.reason,l.leaveStatus,l.leaveType,l.rejectedReason,l.serverId,l.firstname from leave l where l.usrId = '"+escapedUsrId+"' order by l.createdDate desc";
		return selectSQLQuery;
	}
	private String getAllPendingSQLQuery()
	{
		// Only rows whose status text is exactly Pending are returned, newest createdDate first.
		String selectSQLQuery = "select l.usrId,l.startTime,l.endTime,l.createdDate,l.reason,l.leaveStatus,l.leaveType,l.rejectedReason,l.serverId,l.firstname from leave l where l.leaveStatus = 'Pending' order by l.createdDate desc";
		return selectSQLQuery;
	}
	private String getAllUser()
	{
		// Grouping by usrId gives one row per user, sorted by first name. Which createdDate
		// appears for a user with several leaves is left to the database.
		String selectSQLQuery = "select l.usrId,l.firstName,l.createdDate from leave l group by l.usrId order by l.firstName";
		return selectSQLQuery;
	}
	
	/**
	 * synchronized makes update calls on the same repository instance run one at a time.
	 */
	@Override
	public synchronized int update(Leave entity) {
		return super.update(entity);
	}

	/**
	 * Get a leave request by a corresponding server id.
	 */
	public Leave getLeaveByServerId(final int serverId){
		// Returns the first leave with this serverId, or null when the lookup gives null or an
		// empty list.
		List<Leave> entityByProperty = getEntityByProperty("serverId", serverId);
		return entityByProperty != null && entityByProperty.size() > 0 ? entityByProperty.get(0) : null;
	}
}
