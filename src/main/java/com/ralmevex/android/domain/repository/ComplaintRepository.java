/*
 * Serves the call screens and sync from the complaint table. searchCall turns a CallSearchDTO into
 * parameterized SQL on top of DTO_SELECT, and queryDTOs maps each row of that SELECT into a
 * ComplaintDTO. The other lookups use the ORMLite query builder or the inherited single-column
 * query. One lazily created instance shares the dao of BaseRepository. Query methods catch
 * SQLException, log it and return an empty list, null or nothing instead of throwing. For sync,
 * getUnsyncedCalls reads the rows still flagged synching = 1, and updateSyncStatus clears that
 * flag call by call.
 */
package com.ralmevex.android.domain.repository;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.CustomerWorkflow;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calls and expenses (calls of the "Expense Management" workflow). A call refers to its customer
 * by the customer's row id in customer451, and to its schedule through complaintschedule.
 */
public class ComplaintRepository extends BaseRepository<Complaint> {

	private static final String TAG = ComplaintRepository.class.getSimpleName();
	/**
	 * Workflow name that marks a call as an expense: getExpenses keeps only calls bearing it, and
	 * getExpenseTagByComplaintServerId leaves them out.
	 */
	private static final String EXPENSE_WORKFLOW = "Expense Management";
	/**
	 * Set by getInstance on its first call and reused afterwards.
	 */
	private static ComplaintRepository instance;

	/**
	 * The 24 columns ComplaintDTO's row constructor takes, in its order.
	 */
	private static final String DTO_SELECT = "SELECT c.externalId, c.customerName, c.status, cs.startTime, cs.endTime, "
			+ "c.customerId, cs.assigneeExternalId, c.id, c.deleted, c.closed, c.customerContact, c.workflowId, "
			+ "c.workflowName, c.serverId, c.customerContactNo, c.productName, c.productWarrantyType, "
			+ "c.specialInstructions, c.customerMiddleName, c.customerLastName, c.customerAddress1, "
			+ "(SELECT MAX(a.activityTime) FROM complaintactivity a WHERE a.complaintId = c.id), c.dirty, "
			+ "(SELECT cu.customerOrganization FROM customer451 cu WHERE cu.rowid = c.customerId) "
			+ "FROM complaint c LEFT JOIN complaintschedule cs ON cs.complaintId = c.id ";

	/**
	 * Private so that callers go through getInstance; the base constructor looks up the Complaint
	 * dao through the shared DatabaseHelper.
	 */
	private ComplaintRepository() {
		super(Complaint.class);
	}

	public static ComplaintRepository getInstance() {
		if (instance == null) {
			instance = new ComplaintRepository();
		}
		return instance;
	}

	/**
	 * Maps one raw row of DTO_SELECT by position, so the 24 indexes must follow that SELECT's
	 * column order; a column added or moved there has to be added or moved here and in
	 * ComplaintDTO's constructor.
	 */
	private class ComplaintDTORowMapper implements RawRowMapper<ComplaintDTO> {
		@Override
		public ComplaintDTO mapRow(String[] columnNames, String[] c) throws SQLException {
			// c[21] is the latest activity time and c[23] the customer's organization, both from
			// the correlated subqueries; each value is passed in the string form the raw query
			// returns.
			return new ComplaintDTO(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13],
					c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23]);
		}
	}

	private List<ComplaintDTO> queryDTOs(String sql, List<String> arguments) {
		try {
			// Arguments bind in list order to the ?s of sql, so every builder must add to the list
			// in the same order as it appends placeholders.
			return getDao(type).queryRaw(sql, new ComplaintDTORowMapper(),
					arguments.toArray(new String[arguments.size()])).getResults();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		// An empty list on failure lets getDTOById, getDTOByServerId and searchCall call size() or
		// return the list without a null check.
		return new ArrayList<ComplaintDTO>();
	}

	/**
	 * The calls that match the search, never null. withSchedule keeps only calls with a schedule
	 * and ignores the actionable filter of the call list tabs. A search with a schedule date keeps
	 * only the calls starting on that day; onScheduleDate is not read, as the month view's day
	 * screen searches with false. Deleted calls are never listed.
	 */
	public List<ComplaintDTO> searchCall(CallSearchDTO search, boolean withSchedule, boolean onScheduleDate) {
		List<String> arguments = new ArrayList<String>();
		StringBuilder sql = new StringBuilder(DTO_SELECT);
		// The closed flag is bound as the text "1" or "0" because every argument of the raw query
		// is a string; deleted calls are left out of every search.
		sql.append("WHERE c.deleted = 0 AND c.closed = ?");
		arguments.add(search.isClosed() ? "1" : "0");
		// A schedule-only search needs the LEFT JOIN to have found a start time. Otherwise an
		// open-call search is split by the actionable flag: isActionableCall false adds
		// "c.actionable = ?" bound to "0". Closed searches get neither filter.
		if (withSchedule) {
			sql.append(" AND cs.startTime IS NOT NULL");
		} else if (!search.isClosed()) {
			sql.append(" AND c.actionable = ?");
			arguments.add(search.isActionableCall() ? "1" : "0");
		}
		// A single workflow from getCwf takes precedence over the list. The list turns into one
		// placeholder per id, so two workflows give "IN (?, ?)". A null or empty list adds no
		// workflow filter.
		if (search.getCwf() != null) {
			sql.append(" AND c.workflowId = ?");
			arguments.add(String.valueOf(search.getCwf().getId()));
		} else if (search.getWorkflows() != null && search.getWorkflows().size() > 0) {
			sql.append(" AND c.workflowId IN (");
			for (int i = 0; i < search.getWorkflows().size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				arguments.add(String.valueOf(search.getWorkflows().get(i).getId()));
			}
			sql.append(")");
		}
		if (!StringUtil.isEmpty(search.getWorkflowEntityName())) {
			// Keeps the calls whose workflow belongs to the named entity group in
			// complaintworkflow.
			sql.append(" AND c.workflowId IN (SELECT cw.id FROM complaintworkflow cw WHERE cw.entityNames = ?)");
			arguments.add(search.getWorkflowEntityName());
		}
		// The value "-1" stands for no assignee filter; UPPER on both sides makes the match ignore
		// case.
		if (!StringUtil.isEmpty(search.getAssignee()) && !search.getAssignee().equals("-1")) {
			sql.append(" AND UPPER(cs.assigneeExternalId) = UPPER(?)");
			arguments.add(search.getAssignee());
		}
		// Assigned means the schedule row has an assignee that is neither null nor empty.
		if (search.isAssigned()) {
			sql.append(" AND cs.assigneeExternalId IS NOT NULL AND cs.assigneeExternalId <> ''");
		}
		if (search.isScheduled()) {
			sql.append(" AND cs.startTime IS NOT NULL");
		}
		// A customer id of zero or less means no customer filter.
		if (search.getCustomerId() > 0) {
			sql.append(" AND c.customerId = ?");
			arguments.add(String.valueOf(search.getCustomerId()));
		}
		if (!StringUtil.isEmpty(search.getParentId())) {
			sql.append(" AND c.parentExternalId = ?");
			arguments.add(search.getParentId());
		}
		if (!StringUtil.isEmpty(search.getExternalId())) {
			sql.append(" AND c.externalId LIKE ?");
			// Substring match: an external id text "12" is bound as "%12%".
			arguments.add("%" + search.getExternalId() + "%");
		}
		// A status list wins over the single status; the single status is used only when the list
		// is null or empty.
		if (search.getStatuses() != null && search.getStatuses().size() > 0) {
			sql.append(" AND c.status IN (");
			for (int i = 0; i < search.getStatuses().size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
				arguments.add(search.getStatuses().get(i));
			}
			sql.append(")");
		} else if (!StringUtil.isEmpty(search.getStatus())) {
			sql.append(" AND c.status = ?");
			arguments.add(search.getStatus());
		}
		appendLike(sql, arguments, "c.customerName", search.getCustomerName());
		appendLike(sql, arguments, "c.customerAddress2", search.getCustomerAddress2());
		appendLike(sql, arguments, "c.productName", search.getProductName());
		appendLike(sql, arguments, "c.productSerialNo", search.getProductSerialNo());
		// The window runs from the day's yyyy-MM-dd text up to, but not including, the next day's.
		// Calendar.add rolls month and year, so the last day of a month is followed by the first
		// day of the next.
		if (search.getScheduleDate() != null) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar next = Calendar.getInstance();
			next.setTime(search.getScheduleDate());
			next.add(Calendar.DAY_OF_MONTH, 1);
			sql.append(" AND cs.startTime >= ? AND cs.startTime < ?");
			arguments.add(day.format(search.getScheduleDate()));
			arguments.add(day.format(next.getTime()));
		}
		// Only "startTime" orders by schedule start; any other value, null included, lists the
		// newest row ids first.
		if ("startTime".equals(search.getOrderBy())) {
			sql.append(" ORDER BY cs.startTime");
		} else {
			sql.append(" ORDER BY c.id DESC");
		}
		Log.d(TAG, "SQL : " + sql);
		return queryDTOs(sql.toString(), arguments);
	}

	/**
	 * The search dialog hands its texts over with quotes doubled for a SQL literal; they are
	 * bound as parameters here, so the doubling is undone.
	 */
	private void appendLike(StringBuilder sql, List<String> arguments, String column, String value) {
		// Empty values add no clause; a value typed as it''s is bound as "%it's%".
		if (!StringUtil.isEmpty(value)) {
			sql.append(" AND ").append(column).append(" LIKE ?");
			arguments.add("%" + value.replace("''", "'") + "%");
		}
	}

	/**
	 * The first DTO for the row id, or null. The schedule join can yield one row per schedule, and
	 * only the first is kept.
	 */
	public ComplaintDTO getDTOById(int id) {
		List<String> arguments = new ArrayList<String>();
		arguments.add(String.valueOf(id));
		List<ComplaintDTO> list = queryDTOs(DTO_SELECT + "WHERE c.id = ?", arguments);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Same as getDTOById, but keyed on the server id.
	 */
	public ComplaintDTO getDTOByServerId(int serverId) {
		List<String> arguments = new ArrayList<String>();
		arguments.add(String.valueOf(serverId));
		List<ComplaintDTO> list = queryDTOs(DTO_SELECT + "WHERE c.serverId = ?", arguments);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The calls with this server id that an expense can be tagged with.
	 */
	public List<ComplaintDTO> getExpenseTagByComplaintServerId(int serverId) {
		List<String> arguments = new ArrayList<String>();
		arguments.add(String.valueOf(serverId));
		arguments.add(EXPENSE_WORKFLOW);
		// Deleted calls and expenses are left out. The IS NULL test keeps calls without a workflow
		// name, which "<> ?" alone would drop, because a comparison with NULL is never true in
		// SQL.
		return queryDTOs(DTO_SELECT + "WHERE c.serverId = ? AND c.deleted = 0 AND (c.workflowName IS NULL OR c.workflowName <> ?)",
				arguments);
	}

	/**
	 * Same lookup as getComplaintByExternalId: the first row with that external id, or null.
	 */
	public Complaint getByExternalId(String externalId) {
		return getSingleEntityByProperty("externalId", externalId);
	}

	public Complaint getComplaintByExternalId(String externalId) {
		return getSingleEntityByProperty("externalId", externalId);
	}

	/**
	 * Null for server id 0, which every call not yet sent has.
	 */
	public Complaint getByServerId(int serverId) {
		// The int is passed as it is, so BaseRepository.query binds it as a number rather than as
		// text.
		return serverId > 0 ? getSingleEntityByProperty("serverId", serverId) : null;
	}

	public Complaint getComplaintByRowId(int id) {
		return getById(id);
	}

	/**
	 * True when the call has changes not yet sent.
	 */
	public boolean isDirty(int complaintId) {
		Complaint complaint = getById(complaintId);
		// A missing row counts as not dirty.
		return complaint != null && complaint.isDirty();
	}

	/**
	 * All calls of the customer, never null.
	 */
	public List<Complaint> getCallsForCustomer(int customerId) {
		// getEntityByProperty returns null when the query fails; that null is turned into an empty
		// list here.
		List<Complaint> list = getEntityByProperty("customerId", customerId);
		return list != null ? list : new ArrayList<Complaint>();
	}

	/**
	 * The customer's calls of the workflow that are closed or open, never null.
	 */
	public List<Complaint> getCallsForCustomer(int customerId, int workflowId, boolean closed) {
		try {
			QueryBuilder<Complaint, Integer> qb = getDao(type).queryBuilder();
			// All four conditions are joined with AND; closed and deleted are passed as booleans
			// for ORMLite to convert into the stored column form.
			qb.where().eq("customerId", customerId).and().eq("workflowId", workflowId).and().eq("closed", closed)
					.and().eq("deleted", false);
			return qb.query();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return new ArrayList<Complaint>();
	}

	/**
	 * The customer's calls that are not deleted.
	 */
	public List<Complaint> getComplaintDetailsByCustomerId(int customerId) {
		try {
			QueryBuilder<Complaint, Integer> qb = getDao(type).queryBuilder();
			qb.where().eq("customerId", customerId).and().eq("deleted", false);
			// Newest row ids first; a failure yields an empty list.
			return qb.orderBy("id", false).query();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return new ArrayList<Complaint>();
	}

	public List<Complaint> getDetailsByWorkFlowAndCustomer(int customerId, String workflowName) {
		try {
			QueryBuilder<Complaint, Integer> qb = getDao(type).queryBuilder();
			// The workflow name goes in through a SelectArg, so it is bound as a parameter rather
			// than written into the SQL text.
			qb.where().eq("customerId", customerId).and().eq("workflowName", new SelectArg(workflowName)).and()
					.eq("deleted", false);
			return qb.orderBy("id", false).query();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return new ArrayList<Complaint>();
	}

	/**
	 * The customer's open calls counted per workflow group (the workflows' entity name).
	 */
	public List<CustomerWorkflow> getCustomerWorkflow(int customerId) {
		// Starts empty so that a failed query still returns an empty list.
		List<CustomerWorkflow> workflows = new ArrayList<CustomerWorkflow>();
		// Final copy captured by the anonymous mapper; every result row gets this same customer
		// id.
		final int customerRowId = customerId;
		// One row per workflow entity name, counting the customer's open, not deleted calls.
		// Workflows without an entity name are skipped. The third column is the customer's _id,
		// found by rowid in customer451.
		String sql = "SELECT cw.entityNames, COUNT(c.id), (SELECT cu._id FROM customer451 cu WHERE cu.rowid = c.customerId) "
				+ "FROM complaint c, complaintworkflow cw WHERE c.workflowId = cw.id AND c.customerId = ? "
				+ "AND c.closed = 0 AND c.deleted = 0 AND cw.entityNames IS NOT NULL GROUP BY cw.entityNames";
		try {
			workflows = getDao(type).queryRaw(sql, new RawRowMapper<CustomerWorkflow>() {
				@Override
				public CustomerWorkflow mapRow(String[] columnNames, String[] c) throws SQLException {
					// c[1] is the COUNT and is always numeric; a missing c[2] becomes 0.
					return new CustomerWorkflow(customerRowId, c[0], Integer.parseInt(c[1]), c[2] != null ? Integer.parseInt(c[2]) : 0);
				}
			}, String.valueOf(customerId)).getResults();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return workflows;
	}

	/**
	 * Row ids of the calls deleted or closed and already synced, which can go from the device.
	 */
	public List<Integer> getDeletedOrClosedCalls() {
		List<Integer> ids = new ArrayList<Integer>();
		try {
			QueryBuilder<Complaint, Integer> qb = getDao(type).queryBuilder();
			Where<Complaint, Integer> w = qb.where();
			// (deleted OR closed) AND NOT dirty: a closed call with unsent changes stays until
			// those changes are sent.
			w.and(w.or(w.eq("deleted", true), w.eq("closed", true)), w.eq("dirty", false));
			for (Complaint complaint : qb.query()) {
				ids.add(complaint.getId());
			}
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return ids;
	}

	/**
	 * Open calls the last open-call sync did not list, of the subordinate when one is given.
	 */
	public List<Complaint> getUnsyncedCalls(String subordinateExternalId) {
		List<String> arguments = new ArrayList<String>();
		// Rows still flagged synching = 1, that is, rows not cleared by updateSyncStatus during
		// the sync.
		String sql = "SELECT c.id FROM complaint c WHERE c.synching = 1 AND c.closed = 0 AND c.deleted = 0";
		if (!StringUtil.isEmpty(subordinateExternalId)) {
			// Narrows the result to calls whose schedule assignee matches the subordinate,
			// ignoring case.
			sql += " AND c.id IN (SELECT cs.complaintId FROM complaintschedule cs WHERE UPPER(cs.assigneeExternalId) = UPPER(?))";
			arguments.add(subordinateExternalId);
		}
		List<Complaint> complaints = new ArrayList<Complaint>();
		try {
			// The raw query returns ids as strings. Each one is loaded as a full entity, and a row
			// that is gone between the two queries is skipped.
			for (String[] row : getDao(type).queryRaw(sql, arguments.toArray(new String[arguments.size()])).getResults()) {
				Complaint complaint = getById(Integer.parseInt(row[0]));
				if (complaint != null) {
					complaints.add(complaint);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return complaints;
	}

	/**
	 * Marks the call as listed by the server in this sync.
	 */
	public void updateSyncStatus(String externalId) {
		try {
			// Clears the flag on every row with that external id, not only on the first.
			getDao(type).updateRaw("UPDATE complaint SET synching = 0 WHERE externalId = ?", externalId);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}

	public List<Complaint> getAllExpenseComplaint() {
		return getExpenses(null, null);
	}

	/**
	 * The expenses of the employee whose user id is given (kept in attribute2).
	 */
	public List<Complaint> getAllExpenseComplaintWithId(String userId) {
		return getExpenses(userId, null);
	}

	public List<Complaint> getAllExpenseComplaintWithStatus(String status) {
		return getExpenses(null, status);
	}

	public List<Complaint> getAllExpenseComplaintWithIdAndStatus(String userId, String status) {
		return getExpenses(userId, status);
	}

	/**
	 * Expense calls that are not deleted, newest first; a null userId or status drops that filter.
	 * Unlike most lookups here, a failure returns null rather than an empty list.
	 */
	private List<Complaint> getExpenses(String userId, String status) {
		try {
			QueryBuilder<Complaint, Integer> qb = getDao(type).queryBuilder();
			Where<Complaint, Integer> w = qb.where();
			w.eq("workflowName", new SelectArg(EXPENSE_WORKFLOW)).and().eq("deleted", false);
			if (userId != null) {
				w.and().eq("attribute2", new SelectArg(userId));
			}
			if (status != null) {
				w.and().eq("status", new SelectArg(status));
			}
			return qb.orderBy("id", false).query();
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/**
	 * Removes the draft expense with this external id.
	 */
	public void deleteComplaintNotSavedInExpense(String externalId) {
		try {
			// updateRaw runs any statement and returns its row count, which is not used here.
			getDao(type).updateRaw("DELETE FROM complaint WHERE externalId = ?", externalId);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}
}
