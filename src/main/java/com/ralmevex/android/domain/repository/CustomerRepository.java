/*
 * Reads and updates customer rows in the customer451 table through the ORMLite DAO from
 * BaseRepository, mixing query builders with raw SQL. Rows carry two keys: the local SQLite rowid
 * and the server key held in _id and id, and updateCustomerServerId writes the server key onto a
 * row found by rowid. Full-text search builds a MATCH expression with appendWildcard and maps rows
 * through CustomerRowMapper. The lookup and listing queries select a fixed 43-column list whose
 * order getAllCustomerMapper reads by position. Each catch block logs the exception and the method
 * then returns null, false or 0, or for updates simply returns.
 */
package com.ralmevex.android.domain.repository;

import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.util.Log;

import java.sql.SQLException;
import java.util.List;

public class CustomerRepository extends BaseRepository<Customer> {
	

	private static final String TAG = CustomerRepository.class.getSimpleName();
	/**
	 * Created on the first getInstance call; the constructor is public, so other instances can
	 * still be built directly.
	 */
	private static CustomerRepository instance;

	public CustomerRepository() {
		super(Customer.class);
	}
	
	public static CustomerRepository getInstance() {
		if(instance == null) {
			instance = new CustomerRepository();
		}
		return instance;
	}
	
	/**
	 * Returns customers, not a cursor: the constraint becomes a prefix search ORed over eight
	 * columns, and the mapped rows come back, or null on SQLException.
	 */
	public List<Customer> getCursorForMatchingCustomer(String constraint) {	
		
		// rowid is selected before * so that index 0 in CustomerRowMapper is the rowid;
		// finalConstraint is bound to the single ? placeholder.
		String query ="SELECT rowid,* FROM customer451 WHERE customer451 MATCH ?";
		// Full-text prefix match against each searchable customer column
		String finalConstraint = "customerName:"+appendWildcard(constraint)+" OR customerLastName:"+appendWildcard(constraint)+" OR " +
				"customerEmail:"+appendWildcard(constraint)+" OR customerMobileNo:"+appendWildcard(constraint)+" OR " +
						"customerOrganization:"+appendWildcard(constraint)+" OR customerExternalId:"+appendWildcard(constraint)+
						" OR customerPinCode:"+appendWildcard(constraint)+" OR customerContactNo:"+appendWildcard(constraint) ;

		try {
			// For the constraint "jo sm", appendWildcard yields "jo* sm*", so the bound expression
			// starts "customerName:jo* sm* OR customerLastName:jo* sm* OR ...".
			List<Customer> list = getDao(type).queryRaw(query, new CustomerRowMapper(), finalConstraint).getResults();
			return list;
		} catch (SQLException e) {
			Log.e("CustomerRepository", "Exception", e);
		}
		// Reached only after a SQLException; a search with no hits returns the list from
		// getResults instead.
		return null;
		
	}
	
	/**
	 * Finds the first customer whose id column equals the argument; queryForFirst gives null when
	 * nothing matches, and a SQLException also yields null.
	 */
	public Customer getCustomerNameByCustomerFk(int id) {
		try {
			QueryBuilder<Customer, Integer> query = getDao(type).queryBuilder();
			query.where().eq("id", id);
			Customer customer = query.queryForFirst();
			return customer;

		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
			return null;
		}
	}
	
	/**
	 * Returns the first row whose customerName equals the argument; with no ORDER BY, which of
	 * several same-named customers is returned depends on the database.
	 */
	public Customer getCustomerByName(String customerName) {
		try {
			QueryBuilder<Customer, Integer> query = getDao(type).queryBuilder();
			query.where().eq("customerName", customerName);
			Customer customer = query.queryForFirst();
			return customer;

		} catch (SQLException e) {
			Log.e("customerName", "exception", e);
			return null;
		}
	}
	
	/**
	 * Runs the same query as getCustomerByName and returns null in the same cases.
	 */
	public Customer getCustomerByCustomerName(String customerName) {
		try {
			QueryBuilder<Customer, Integer> query = getDao(type).queryBuilder();
			query.where().eq("customerName", customerName);
			Customer customer = query.queryForFirst();
			return customer;

		} catch (SQLException e) {
			Log.e("COmplaintRowID", "exception", e);
			return null;
		}
	}
	
	/**
	 * Appends a prefix wildcard to every space separated word of the input.
	 */
	private String appendWildcard(String input) {
		
		// Null or empty input is returned unchanged.
		if(!TextUtils.isEmpty(input)) {
			StringBuilder sb = new StringBuilder();
			// Only input containing a space is split; a single word such as "ab" just becomes
			// "ab*".
			if(input.contains((" "))) {
				
				// Runs of spaces yield empty pieces, which are skipped.
				String splitStrings[] = TextUtils.split(input, " ");
				
				// For "ab  cd" the split gives "ab", "" and "cd"; the empty piece is skipped, and
				// the builder holds "ab* cd* ".
				for (String string : splitStrings) {
					if (string.length() == 0)
						continue;
					sb.append(string).append("*").append(" ");
				}
				
				// trim drops the space left after the last word, leaving "ab* cd*".
				input = sb.toString().trim();
			}
			else {
				input+="*";
			}
		}
		return input;
	}
	
	/**
	 * Maps a "SELECT rowid,*" row by position, so it depends on the table's physical column order.
	 * The row must have at least 51 columns, because index 50 is read, and adding or moving a
	 * column in customer451 shifts every index used here.
	 */
	private class CustomerRowMapper implements RawRowMapper<Customer> {

		@Override
		public Customer mapRow(String[] columnName, String[] resultColumns)
				throws SQLException {
			
			// Index 0 is the rowid and is parsed directly; index 2 becomes 0 when null, and the
			// remaining positions pass through as strings in the order the constructor expects.
			return new Customer(
					Integer.parseInt(resultColumns[0]),
					resultColumns[2]==null?0:Integer.parseInt(resultColumns[2]),
					resultColumns[3],
					resultColumns[4],
					resultColumns[5],
					resultColumns[6],
					resultColumns[7],
					resultColumns[8],
					resultColumns[9],
					resultColumns[18],
					resultColumns[19],
					resultColumns[20],
					resultColumns[21],
					resultColumns[22],
					resultColumns[23],
					resultColumns[24],
					resultColumns[25],
					resultColumns[26],
					resultColumns[27],
					resultColumns[28],
					resultColumns[29],
					resultColumns[30],
					resultColumns[31],
					resultColumns[32],
					resultColumns[33],
					resultColumns[34],
					resultColumns[35],
					resultColumns[36],
					resultColumns[37],
					resultColumns[38],
					resultColumns[39],
					resultColumns[41], 
					resultColumns[42], 
					resultColumns[43], 
					resultColumns[44], 
					resultColumns[45], 
					resultColumns[46], 
					resultColumns[47], 
					resultColumns[48], 
					resultColumns[49], 
					resultColumns[50], 
					resultColumns[10], 
					resultColumns[15]);
		}
		
	}
	
	
	
	

	/**
	 * Method to check whether the row corresponding to the customer server id
	 * exists in the table or not
	 * 
	 * @param custId customer server id
	 * @return boolean true if exists otherwise false
	 */
	public boolean checkExistsByServerId(int custId) {
		// Only the presence of a row matters, so the query selects the constant 1 and any returned
		// row means true.
		boolean exists = false;
		GenericRawResults<String[]> rawResults = null;
		try {
			String query = "select 1 from customer451 where _id = " + custId;

			rawResults = getDao(type).queryRaw(query, new String[0]);
			if (rawResults != null) {
				List<String[]> list = rawResults.getResults();
				if (list != null && list.size() > 0)
					exists = true;
			}
		} catch (SQLException e) {
			android.util.Log.e(TAG, "exception", e);
		} finally {
			// Closing in finally releases the results both after success and after a SQLException.
			if (rawResults != null) {
				try {
					rawResults.close();
				} catch (SQLException e) {
					// A failure while closing is only printed and does not change the result.
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return exists;
	}

	/**
	 * Method to check whether the row corresponding to row id exists in the table or
	 * not
	 * 
	 * @param custId customer row id
	 * @return boolean true if exists otherwise false
	 */
	public boolean checkExistsByRowId(int custId) {
		boolean exists = false;
		try {
			// Filters on SQLite's local rowid, whereas checkExistsByServerId filters on the server
			// key _id.
			String query = "select 1 from customer451 where rowid = " + custId;

			GenericRawResults<String[]> rawResults = getDao(type).queryRaw(query, new String[0]);
			if (rawResults != null) {
				List<String[]> list = rawResults.getResults();
				if (list != null && list.size() > 0)
					exists = true;
			}
		} catch (SQLException e) {
			android.util.Log.e(TAG, "exception", e);
		}
		return exists;
	}

	/**
	 * Translates a server _id into the local rowid and returns 0 when no row is found or the query
	 * fails.
	 */
	public int getRowId(int custId) {
		android.util.Log.e(TAG + "====================", "Getting row id for customer " + custId);
		Cursor cursor = null;
		int rowId = 0;
		Log.i("server id", custId + "");
		String sql = "select rowid from customer451 where _id = " + custId;
		try {
			GenericRawResults<String[]> rawResults = getDao(type).queryRaw(sql, new String[0]);
			if (rawResults == null)
				return 0;
			// Unwraps the Android Cursor behind ORMLite's iterator so the rowid column can be read
			// by name; the cast relies on the Android ORMLite backend.
			cursor = ((AndroidDatabaseResults) rawResults.closeableIterator().getRawResults()).getRawCursor();
			if (cursor != null && cursor.getCount() > 0) {
				rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
			}
		} catch (SQLException e) {
			android.util.Log.d("MAXZ", "getRowId: " + e + " " + e.getStackTrace());
			Log.e(TAG, "exception" + e.getStackTrace());
		} finally {
			// The cursor is closed in finally on every path that obtained one.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return rowId;
	}

	/**
	 * Returns the largest rowid by sorting in descending order and taking one row; with rowids 1,
	 * 2 and 7 the result is 7. An empty table leaves moveToFirst false, so 0 is returned.
	 */
	public int getLastRowId() {
		int rowId = 0;
		try {
			String sql = "select rowid from customer451 order by rowid desc limit 1";
			GenericRawResults<String[]> rawResult = getDao(type).queryRaw(sql, new String[0]);
			if (rawResult != null) {
				android.database.Cursor cursor = ((AndroidDatabaseResults) rawResult.closeableIterator().getRawResults()).getRawCursor();
				if (cursor != null) {
					if (cursor.moveToFirst())
						rowId = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
					cursor.close();
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return rowId;
	}

	public Customer getByRowId(int rowId) {
		try {

			// The 43 columns, rowId (0), _id (1) through customerMobileNo (40), dirty (41) and
			// posting (42), must stay in this order because getAllCustomerMapper reads them by
			// index.
			String sql = "select rowId,_id,customerName,customerContact,customerContactNo,customerMiddleName,customerLastName, "
					+ "customerAddress1,customerAddress2, customerAttribute1,customerAttribute2,customerAttribute3,customerAttribute4,"
					+ "customerAttribute5, customerAttribute6, customerAttribute7, customerAttribute8 , customerAttribute9, customerAttribute10,"
					+ " customerAttribute11, customerAttribute12, customerAttribute13, customerAttribute14, customerAttribute15 , customerAttribute16,"
					+ " customerAttribute17, customerAttribute18, customerAttribute19, customerAttribute20, customerSubOrg, customerType ,customerEmail"
					+ ",customerCity,customerState, customerCountry, customerDOB,customerGender,customerExternalId,customerPinCode, customerOrganization,"
					+ "customerMobileNo,dirty,posting from customer451 where rowid = " + rowId;
			GenericRawResults<Customer> list = getDao(type).queryRaw(sql, new getAllCustomerMapper());
			if (list != null) {
				List<Customer> customers = list.getResults();
				if (customers != null && customers.size() > 0) {
					// Only the first mapped row is returned; null covers both no match and a
					// SQLException.
					return customers.get(0);
				}
			}

		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/**
	 * Using server id
	 * @param rowId customer server id
	 */
	@Override
	public Customer getById(int rowId) {
		try {

			// Same column list as getByRowId; only the WHERE clause differs and matches the server
			// key _id against the argument.
			String sql = "select rowId,_id,customerName,customerContact,customerContactNo,customerMiddleName,customerLastName, "
					+ "customerAddress1,customerAddress2, customerAttribute1,customerAttribute2,customerAttribute3,customerAttribute4,"
					+ "customerAttribute5, customerAttribute6, customerAttribute7, customerAttribute8 , customerAttribute9, customerAttribute10,"
					+ " customerAttribute11, customerAttribute12, customerAttribute13, customerAttribute14, customerAttribute15 , customerAttribute16,"
					+ " customerAttribute17, customerAttribute18, customerAttribute19, customerAttribute20, customerSubOrg, customerType ,customerEmail"
					+ ",customerCity,customerState, customerCountry, customerDOB,customerGender,customerExternalId,customerPinCode, customerOrganization,"
					+ "customerMobileNo,dirty,posting from customer451 where _id = " + rowId;
			GenericRawResults<Customer> list = getDao(type).queryRaw(sql, new getAllCustomerMapper());
			if (list != null) {
				List<Customer> customers = list.getResults();
				if (customers != null && customers.size() > 0) {
					return customers.get(0);
				}
			}

		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/*
	 * Customers having open, not deleted complaints scheduled to an assignee
	 * present in the User table, ordered by name.
	 */
	public List<Customer> getAllCustomers() {
		try {
			// Complaint.customerId is compared with the local rowId, not _id. UPPER on both sides
			// makes the assignee-to-User match case-insensitive, and LOWER in ORDER BY sorts names
			// without regard to case.
			String sql = "SELECT cs.rowId,cs._id,cs.customerName,cs.customerContact,cs.customerContactNo,cs.customerMiddleName,cs.customerLastName, "
					+ "cs.customerAddress1,cs.customerAddress2, cs.customerAttribute1,cs.customerAttribute2,cs.customerAttribute3,cs.customerAttribute4,"
					+ "cs.customerAttribute5, cs.customerAttribute6, cs.customerAttribute7, cs.customerAttribute8 , cs.customerAttribute9, cs.customerAttribute10,"
					+ " cs.customerAttribute11, cs.customerAttribute12, cs.customerAttribute13, cs.customerAttribute14, cs.customerAttribute15 , cs.customerAttribute16,"
					+ " cs.customerAttribute17, cs.customerAttribute18, cs.customerAttribute19, cs.customerAttribute20, cs.customerSubOrg, cs.customerType,cs.customerEmail"
					+ ",cs.customerCity,cs.customerState, cs.customerCountry, cs.customerDOB,cs.customerGender,cs.customerExternalId,cs.customerPinCode, cs.customerOrganization,"
					+ "cs.customerMobileNo,dirty,posting FROM  customer451 cs WHERE cs.rowId IN"
					+ " (SELECT DISTINCT c.customerId FROM Complaint c  WHERE c.closed = 0 AND "
					+ " c.deleted  = 0 AND c.id IN (SELECT id FROM Complaint WHERE id IN"
					+ " (SELECT complaintId FROM ComplaintSchedule WHERE UPPER(assigneeExternalId) IN (SELECT UPPER(externalId) from User ))))"
					+ " ORDER BY LOWER(cs.customerName)";
			GenericRawResults<Customer> list = getDao(type).queryRaw(sql, new getAllCustomerMapper());
			if (list != null) {
				List<Customer> customers = list.getResults();
				if (customers != null && customers.size() > 0) {
					// An empty result is returned as null, not as an empty list, so callers must
					// check for null.
					return customers;
				}
			}

		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}
	
	
	/**
	 * Returns every customer with the same 43 columns, ordered by lower-cased name, or null when
	 * the table is empty or the query fails.
	 */
	public List<Customer> getAllCustomersNoFilter() {
		try {
			String sql = "SELECT cs.rowId,cs._id,cs.customerName,cs.customerContact,cs.customerContactNo,cs.customerMiddleName,cs.customerLastName, "
					+ "cs.customerAddress1,cs.customerAddress2, cs.customerAttribute1,cs.customerAttribute2,cs.customerAttribute3,cs.customerAttribute4,"
					+ "cs.customerAttribute5, cs.customerAttribute6, cs.customerAttribute7, cs.customerAttribute8 , cs.customerAttribute9, cs.customerAttribute10,"
					+ " cs.customerAttribute11, cs.customerAttribute12, cs.customerAttribute13, cs.customerAttribute14, cs.customerAttribute15 , cs.customerAttribute16,"
					+ " cs.customerAttribute17, cs.customerAttribute18, cs.customerAttribute19, cs.customerAttribute20, cs.customerSubOrg, cs.customerType,cs.customerEmail"
					+ ",cs.customerCity,cs.customerState, cs.customerCountry, cs.customerDOB,cs.customerGender,cs.customerExternalId,cs.customerPinCode, cs.customerOrganization,"
					+ "cs.customerMobileNo,dirty,posting FROM  customer451 cs ORDER BY LOWER(cs.customerName)";
			GenericRawResults<Customer> list = getDao(type).queryRaw(sql, new getAllCustomerMapper());
			if (list != null) {
				List<Customer> customers = list.getResults();
				if (customers != null && customers.size() > 0) {
					return customers;
				}
			}

		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
		return null;
	}

	/**
	 * Positional mapper for the 43-column select used by getByRowId, getById, getAllCustomers and
	 * getAllCustomersNoFilter. Indexes 0 and 1 (rowId and _id) go through Integer.parseInt, so
	 * they must hold numbers; the rest pass through as strings.
	 */
	private class getAllCustomerMapper implements RawRowMapper<Customer> {

		@Override
		public Customer mapRow(String[] columnName, String[] resultColumns) throws SQLException {

			return new Customer(Integer.parseInt(resultColumns[0]), Integer.parseInt(resultColumns[1]), resultColumns[2],
					resultColumns[3], resultColumns[4], resultColumns[5], resultColumns[6], resultColumns[7],
					resultColumns[8], resultColumns[9], resultColumns[10], resultColumns[11], resultColumns[12],
					resultColumns[13], resultColumns[14], resultColumns[15], resultColumns[16], resultColumns[17],
					resultColumns[18], resultColumns[19], resultColumns[20], resultColumns[21], resultColumns[22],
					resultColumns[23], resultColumns[24], resultColumns[25], resultColumns[26], resultColumns[27],
					resultColumns[28], resultColumns[29], resultColumns[30], resultColumns[31], resultColumns[32],
					resultColumns[33], resultColumns[34], resultColumns[35], resultColumns[36], resultColumns[37],
					resultColumns[38], resultColumns[39], resultColumns[40], resultColumns[41], resultColumns[42]);
		}

	}

	/**
	 * Sets the server key (id and _id) of the customer at the given row id.
	 * 
	 * @param rowId
	 * @param serverId
	 */
	public void updateCustomerServerId(int rowId, int serverId) {
		// Setting both id and _id keeps the row reachable afterwards from
		// getCustomerNameByCustomerFk, which filters on id, and from getById, which filters on
		// _id.
		String sql = "update customer451 set id = " + serverId + " , _id = " + serverId + " where rowid = " + rowId;
		try {
			// executeRaw returns the number of rows changed, so a logged 0 means no row had that
			// rowid.
			int updateId = getDao(type).executeRaw(sql, new String[0]);
			Log.e(TAG, "Updated Customer server _id,id for row id : " + rowId + "and server Id  : " + serverId + " " + updateId);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}
	
	public void updateCustomerPosting(int rowId, boolean posting) {
		// The boolean is stored as 1 or 0 in the row chosen by rowid.
		String sql = "update customer451 set posting = "+((posting)?1:0)+" where rowid = " + rowId;
		try {
			int updateId = getDao(type).executeRaw(sql, new String[0]);
			Log.e(TAG, "Updated Customer for row id : " + rowId + " index : " + updateId);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}
	
	public void updateCustomerDirty(int rowId, boolean dirty) {
		// Same pattern as updateCustomerPosting, applied to the dirty column.
		String sql = "update customer451 set dirty = "+((dirty)?1:0)+" where rowid = " + rowId;
		try {
			int updateId = getDao(type).executeRaw(sql, new String[0]);
			Log.e(TAG, "Updated Customer for row id : " + rowId + " index : " + updateId);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}
	
	public void updateCustomer(int rowId,int serverId, boolean dirty) {
		Log.e(TAG, "Before Updated Customer for row id : " + rowId);
		// Unlike the other updates, this statement selects the row by its id column, so the first
		// argument must equal the row's current id; id, _id and dirty change in one statement.
		String sql = "update customer451 set id = " + serverId + " , _id = " + serverId + ", dirty = "+((dirty)?1:0)+" where id = " + rowId;
		try {
			int updateId = getDao(type).executeRaw(sql, new String[0]);
			Log.e(TAG, "Updated Customer for row id : " + rowId + " index : " + updateId);
		} catch (SQLException e) {
			Log.e(TAG, "exception", e);
		}
	}

	/**
	 * Runs caller-supplied SQL and returns the customerId column of the first row, or 0 when there
	 * are no rows. A result without a customerId column makes getColumnIndexOrThrow throw
	 * IllegalArgumentException, which the catch of Exception turns into 0.
	 */
	public int getRowIdByCustomQuery(String sql) {
		int rowId = 0;
		try {
			GenericRawResults<String[]> rawResult = getDao(type).queryRaw(sql, new String[0]);
			if (rawResult != null) {
				android.database.Cursor cursor = ((AndroidDatabaseResults) rawResult.closeableIterator().getRawResults()).getRawCursor();
				if (cursor != null) {
					if (cursor.moveToFirst())
						rowId = cursor.getInt(cursor.getColumnIndexOrThrow("customerId"));
					cursor.close();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		}
		return rowId;
	}
	
	public List<Customer> getPage(int page) {
		try {
			QueryBuilder<Customer, Integer> query = getDao(type).queryBuilder();
			// Page 0 skips the query and returns null.
			if (page != 0) {
				// Pages hold 20 rows, and page n skips n*20 rows: page 2 uses offset 40 and
				// returns rows 41 to 60.
				query.offset(page * 20).limit(20);
				List<Customer> list = query.query();
				if (list != null && list.size() > 0) {
					return list;
				}
			}
		} catch (Exception e) {
			Log.e("ComplaintAttachmentRepository", "exception", e);
		}
		return null;
	}
}
