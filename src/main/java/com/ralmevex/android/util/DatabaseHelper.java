/*
 * Manages the app's local SQLite database through ORMLite. On first install it creates every
 * entity table plus the full-text product and customer tables. On upgrade it moves an older schema
 * forward to the current version, and on demand it can drop and rebuild the whole schema. Entity
 * tables are built by ORMLite's TableUtils from the bundled table config, while the full-text
 * tables come from raw CREATE VIRTUAL TABLE strings held as constants. Upgrades run as a chain of
 * version guards keyed on the stored version, and most steps also invalidate the shared static
 * session.
 */
package com.ralmevex.android.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.AdvCompOffLog;
import com.ralmevex.android.domain.model.AdvLeave;
import com.ralmevex.android.domain.model.AdvLeaveHistory;
import com.ralmevex.android.domain.model.AdvLeaveLog;
import com.ralmevex.android.domain.model.AdvLeaveMaster;
import com.ralmevex.android.domain.model.AdvRestrictedLeave;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.CustomModel;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.EventReminder;
import com.ralmevex.android.domain.model.Expense;
import com.ralmevex.android.domain.model.HpPartDetails;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.model.Location;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.model.PolicyModel;
import com.ralmevex.android.domain.model.ProductImage;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.model.VirtualAssistanceLevel;
import com.ralmevex.android.domain.model.VirtualAssistant;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Because this extends OrmLiteSqliteOpenHelper, Android's open-helper contract applies. onCreate
 * runs once, for a database file with no stored version. onUpgrade runs when the stored version is
 * below DATABASE_VERSION. Both callbacks receive the raw SQLiteDatabase together with an ORMLite
 * ConnectionSource, and run inside one transaction that the open helper commits only if the
 * callback returns normally.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	// Define database name and version
	private static final String DATABASE_NAME = "eserviz.db";
	/**
	 * The open helper stores this number in the database file and compares it on every open.
	 * Raising it needs a matching oldVersion guard at the end of onUpgrade. The same change must
	 * also be made in onCreate, because a fresh install goes through onCreate alone and never
	 * replays the upgrade chain.
	 */
	private static final int DATABASE_VERSION = 153;
	/**
	 * Built once, when the class is first loaded, from the application-wide context, so
	 * ApplicationContext must already hold a context before DatabaseHelper is first referenced.
	 * The one instance is shared by every helper object and is used here only by onUpgrade.
	 */
	private static SessionManager session =  new SessionManager(ApplicationContext.getContext());
	/**
	 * Matches the table name in PRODUCT_MASTER_DATABASE_TABLE and the table that clearDatabase
	 * drops by name.
	 */
	public static final String PRODUCT_MASTER_TABLE = "product_master";

	/**
	 * First generation of the customer full-text table, with 17 columns. Their declaration order
	 * matters, because the 119 upgrade step copies rows out of it with SELECT * into a positional
	 * column list. SQLite cannot ADD COLUMN to an FTS3 table, so each wider customer schema is a
	 * new table filled from the previous one.
	 */
	private static final String CUSTOMER_MASTER_DATABASE_TABLE = "CREATE VIRTUAL TABLE customerMaster USING fts3 (_id integer primary key autoincrement, id, customerName ,customerContact, customerContactNo, customerMiddleName, customerLastName, customerAddress1, customerAddress2, dirty, version, createdDate, syncDateTime, serverId, posting, complaintId, workflowId);";
	public static final String CUSTOMER_MASTER_VIRTUAL_TABLE = "customerMaster";
	
	/**
	 * Second generation, with 32 columns: the same 17 as customerMaster in the same order, then
	 * customerAttribute1 to 5, then ten contact and profile columns. The 120 upgrade step copies
	 * all 32 by position into customer451, so reordering these columns would shift that mapping.
	 */
	private static final String CUSTOMER_DATABASE_TABLE = "CREATE VIRTUAL TABLE customer USING fts3 (_id integer primary key autoincrement, id, customerName ,customerContact, customerContactNo, customerMiddleName, customerLastName, customerAddress1, customerAddress2, dirty, version, createdDate, syncDateTime, serverId, posting, complaintId, workflowId, customerAttribute1, customerAttribute2, customerAttribute3, customerAttribute4, customerAttribute5, customerEmail, customerCity, customerState, customerCountry, customerDOB, customerGender, customerExternalId, customerPinCode, customerOrganization, customerMobileNo );";
	public static final String CUSTOMER_VIRTUAL_TABLE = "customer";

	/**
	 * Current customer full-text table and the only customer table that onCreate builds. Compared
	 * with customer, it inserts customerAttribute6 to 20 plus customerSubOrg, customerType and
	 * customerTypeId before customerEmail. For that reason, rows copied from customer name their
	 * target columns explicitly instead of relying on position.
	 */
	private static final String CUSTOMER_451_DATABASE_TABLE = "CREATE VIRTUAL TABLE customer451 USING fts3 (_id integer primary key autoincrement, id, customerName ,customerContact, customerContactNo, customerMiddleName, customerLastName, customerAddress1, customerAddress2, dirty, version, createdDate, syncDateTime, serverId, posting, complaintId, workflowId, customerAttribute1, customerAttribute2, customerAttribute3, customerAttribute4, customerAttribute5, customerAttribute6, customerAttribute7 , customerAttribute8,customerAttribute9,customerAttribute10,customerAttribute11,customerAttribute12, customerAttribute13,customerAttribute14, customerAttribute15,customerAttribute16,customerAttribute17,customerAttribute18,customerAttribute19, customerAttribute20, customerSubOrg, customerType, customerTypeId, customerEmail, customerCity, customerState, customerCountry, customerDOB, customerGender, customerExternalId, customerPinCode, customerOrganization, customerMobileNo );";
	public static final String CUSTOMER_451_VIRTUAL_TABLE = "customer451";

	/**
	 * Product full-text table. It is built by onCreate, by the 139 upgrade step and by
	 * clearDatabase.
	 */
	private static final String PRODUCT_MASTER_DATABASE_TABLE = "CREATE VIRTUAL TABLE product_master USING fts3 (_id integer primary key autoincrement, id, itemId ,category, type, name, manufacturer, price, unitOfMeasure, description, dirty, version, createdDate, syncDateTime, serverId, posting);";
	public static final String PRODUCT_VIRTUAL_TABLE = "productMaster";

	private static final String Into_Asset = "INSERT INTO ComplaintAsset (external_id,attribute1,attribute2,attribute3,attribute4,attribute5,attribute6,attribute7,attribute8,attribute9,attribute10,attribute11,attribute12,attribute13,attribute14,attribute15,quantity,price,total_price,min_stock,stock_position,return_stock_quantity,rejected_stock_quantity,customer_fk)VALUES ('ABCD','A1','A2','A3','A4','A5','A6','A7','A8','A9','A10','A11','A12','A13','A14','A15','quan','typ','A16','A17','A18','A19','A20','194241');";

	/**
	 * Create DatabaseHelper object
	 * 
	 */
	public DatabaseHelper() {
		// Reads the context from ApplicationContext. The null cursor factory selects SQLite's
		// default cursors. R.raw.ormlite_config hands ORMLite precomputed table configs, which
		// must stay in step with the entity classes whenever their fields change.
		super(ApplicationContext.getContext(), DATABASE_NAME, null,
				DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * Same setup as the no-argument constructor, but uses the context the caller supplies.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * Creates all tables when the database is first created.
	 */
	
	@Override
	public void onCreate(SQLiteDatabase database,
			com.j256.ormlite.support.ConnectionSource connectionSource) {
		// Builds the final current schema directly, since a fresh database never runs onUpgrade.
		// Any java.sql.SQLException from TableUtils is logged and rethrown unchecked. That makes
		// the open fail and rolls back the open helper's transaction, so no half-built schema is
		// committed.
		try {
			Log.i(TAG, "onCreate");
			/**
			 * Create tables defined through annotation in POJO classes given
			 * below
			 */
			TableUtils.createTable(connectionSource, EntityLabel.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Complaint.class);
			TableUtils.createTable(connectionSource, ComplaintLineItem.class);
			TableUtils.createTable(connectionSource, ComplaintActivity.class);
			TableUtils.createTable(connectionSource, ComplaintWorkflow.class);
			TableUtils.createTable(connectionSource, ComplaintStatus.class);
			TableUtils.createTable(connectionSource, ComplaintAttachment.class);
			TableUtils.createTable(connectionSource, ComplaintSchedule.class);
			TableUtils.createTable(connectionSource, PunchAttendance.class);
			TableUtils.createTable(connectionSource, WorkLocation.class);
			TableUtils.createTable(connectionSource, EventReminder.class);
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, DependentList.class);
			TableUtils.createTable(connectionSource, LocationStore.class);
			TableUtils.createTable(connectionSource, Location.class);
			TableUtils.createTable(connectionSource, ComplaintAsset.class);
			TableUtils.createTable(connectionSource, Leave.class);
			TableUtils.createTable(connectionSource, DataSources.class);
			TableUtils.createTable(connectionSource, CustomModel.class);
			TableUtils.createTable(connectionSource, Attachments.class);
			TableUtils.createTable(connectionSource, ProductImage.class);
			TableUtils.createTable(connectionSource, PolicyModel.class);
			TableUtils.createTable(connectionSource, HpPartDetails.class);
			TableUtils.createTable(connectionSource, Invoice.class);
			TableUtils.createTable(connectionSource, InvoiceItem.class);
			TableUtils.createTable(connectionSource, InvoicePayment.class);
			TableUtils.createTable(connectionSource, InvoiceComplaint.class);

			// These leave tables and the two virtual assistant tables are the same ones that
			// upgrade steps 150 and 151 add to older databases.
			TableUtils.createTable(connectionSource, AdvLeave.class);
			TableUtils.createTable(connectionSource, AdvLeaveMaster.class);
			TableUtils.createTable(connectionSource, AdvRestrictedLeave.class);
			TableUtils.createTable(connectionSource, AdvLeaveLog.class);
			TableUtils.createTable(connectionSource, AdvLeaveHistory.class);
			TableUtils.createTable(connectionSource, AdvCompOffLog.class);
			TableUtils.createTable(connectionSource, VirtualAssistanceLevel.class);
			TableUtils.createTable(connectionSource, VirtualAssistant.class);


			/** Create Virtual table using raw sql. */
			database.execSQL(PRODUCT_MASTER_DATABASE_TABLE);
			// Only product_master and customer451 are built here. The older customerMaster and
			// customer tables exist only in databases that came through the early upgrade steps,
			// or in databases rebuilt by clearDatabase.
			database.execSQL(CUSTOMER_451_DATABASE_TABLE);

		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Called when database version is increased to update tables and perform
	 * database operations like create,update,drop tables or columns.
	 * 
	 */

	@Override
	public void onUpgrade(SQLiteDatabase database,
			com.j256.ormlite.support.ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Each guard tests only oldVersion, never newVersion, and the guards add up. Every block
		// whose threshold is above the stored version runs, in ascending order. For example,
		// upgrading from 150 runs the 151, 152 and 153 blocks: two virtual assistant tables are
		// created, cameraAttachment is added to complaintStatus, statusUpdateAfterPunchIn is added
		// to user, and the session is invalidated three times.
		try {
			Log.i(TAG, "onUpgrade");

			// Databases older than 116 are reset rather than altered: the session is cleared, most
			// entity tables and customerMaster are dropped, and a base set is recreated from the
			// current entity definitions. Later steps then create the remaining tables. Each drop
			// passes ignoreErrors true, so a table that was never created does not abort the step.
			if(oldVersion <116){

				session.clearSession();

				TableUtils.dropTable(connectionSource, User.class, true);
				TableUtils.dropTable(connectionSource, EntityLabel.class, true);
				TableUtils.dropTable(connectionSource, ComplaintStatus.class, true);
				TableUtils.dropTable(connectionSource, ComplaintWorkflow.class, true);
				TableUtils.dropTable(connectionSource, ComplaintActivity.class, true);
				TableUtils.dropTable(connectionSource, ComplaintLineItem.class, true);
				TableUtils.dropTable(connectionSource, Complaint.class, true);
				TableUtils.dropTable(connectionSource, ComplaintAttachment.class, true);
				TableUtils.dropTable(connectionSource, ComplaintSchedule.class, true);
				TableUtils.dropTable(connectionSource, PunchAttendance.class, true);
				TableUtils.dropTable(connectionSource, WorkLocation.class, true);
				TableUtils.dropTable(connectionSource, EventReminder.class, true);
				TableUtils.dropTable(connectionSource, Message.class, true);
				TableUtils.dropTable(connectionSource, DependentList.class, true);

				TableUtils.dropTable(connectionSource, PolicyModel.class, true);

				TableUtils.dropTable(connectionSource, HpPartDetails.class, true);

				TableUtils.dropTable(connectionSource, Invoice.class, true);
				TableUtils.dropTable(connectionSource, InvoiceItem.class, true);
				TableUtils.dropTable(connectionSource, InvoicePayment.class, true);
				TableUtils.dropTable(connectionSource, InvoiceComplaint.class, true);


				// Dropped with raw SQL because the full-text table has no ORMLite class. IF EXISTS
				// lets the statement pass when the table is absent.
				database.execSQL("DROP TABLE IF EXISTS customerMaster");
				
				// Only 15 entity tables are recreated here. HpPartDetails and the four Invoice
				// tables, dropped above, are rebuilt later by the 148 and 150 steps, which always
				// run after this block.
				TableUtils.createTable(connectionSource, EntityLabel.class);
				TableUtils.createTable(connectionSource, User.class);
				TableUtils.createTable(connectionSource, Complaint.class);
				TableUtils.createTable(connectionSource, ComplaintLineItem.class);
				TableUtils.createTable(connectionSource, ComplaintActivity.class);
				TableUtils.createTable(connectionSource, ComplaintWorkflow.class);
				TableUtils.createTable(connectionSource, ComplaintStatus.class);
				TableUtils.createTable(connectionSource, ComplaintAttachment.class);
				TableUtils.createTable(connectionSource, ComplaintSchedule.class);
				TableUtils.createTable(connectionSource, PunchAttendance.class);
				TableUtils.createTable(connectionSource, WorkLocation.class);
				TableUtils.createTable(connectionSource, EventReminder.class);
				TableUtils.createTable(connectionSource, Message.class);
				TableUtils.createTable(connectionSource, DependentList.class);
				TableUtils.createTable(connectionSource, PolicyModel.class);

				// customerMaster is recreated empty, and the 119 step then copies it into
				// customer.
				database.execSQL(CUSTOMER_MASTER_DATABASE_TABLE);
			}
			
			
			// The 117, 118 and 121 steps change the schema without touching the session. Every
			// step from 119 onward ends by invalidating it.
			if(oldVersion < 117 ){
				
				// SQLite's ADD COLUMN fails if the column already exists, so each step assumes the
				// schema is exactly as the earlier steps left it. Differences in case, such as
				// User and user, do not matter, because SQLite compares table names without regard
				// to ASCII case.
				database.execSQL("Alter table User ADD COLUMN contactLabel char(50); ");
			}
			if(oldVersion < 118){
				database.execSQL("Alter table complaintStatus ADD COLUMN numberAttachment integer; ");
			}	
			
			// Builds the wider customer table and fills it from customerMaster. SELECT * yields
			// customerMaster's 17 columns in declaration order, and they land position by position
			// on the 17 listed columns. The 15 columns not listed stay NULL. customerMaster is
			// left in place.
			if(oldVersion < 119){
				database.execSQL(CUSTOMER_DATABASE_TABLE);
				database.execSQL("INSERT INTO customer (_id,id, customerName ,customerContact, customerContactNo, customerMiddleName, customerLastName, customerAddress1, customerAddress2, dirty, version, createdDate, syncDateTime, serverId, posting, complaintId, workflowId) SELECT * FROM customerMaster");

				// EntityLabel and ComplaintWorkflow are dropped and rebuilt empty from the current
				// class definitions, so their stored rows are discarded and must be fetched again.
				TableUtils.dropTable(connectionSource, EntityLabel.class, true);
				TableUtils.createTable(connectionSource, EntityLabel.class);

				TableUtils.dropTable(connectionSource, ComplaintWorkflow.class, true);
				TableUtils.createTable(connectionSource, ComplaintWorkflow.class);

				session.invalidateSession();
			}
			// Same pattern one generation later. All 32 columns of customer are listed in their
			// declaration order, so SELECT * maps each one to the column of the same name. The 18
			// columns new in customer451 stay NULL for copied rows.
			if(oldVersion < 120){
				database.execSQL(CUSTOMER_451_DATABASE_TABLE);
				database.execSQL("INSERT INTO customer451 (_id,id, customerName ,customerContact, customerContactNo, customerMiddleName, customerLastName, customerAddress1, customerAddress2, dirty, version, createdDate, syncDateTime, serverId, posting, complaintId, workflowId, customerAttribute1,customerAttribute2,customerAttribute3,customerAttribute4,customerAttribute5, customerEmail,customerCity,customerState,customerCountry,customerDOB,customerGender,customerExternalId,customerPinCode, customerOrganization,customerMobileNo) SELECT * FROM customer");

				TableUtils.dropTable(connectionSource, EntityLabel.class, true);
				TableUtils.createTable(connectionSource, EntityLabel.class);

				TableUtils.dropTable(connectionSource, ComplaintWorkflow.class, true);
				TableUtils.createTable(connectionSource, ComplaintWorkflow.class);

				session.invalidateSession();
			}
			// Adds attribute16 through attribute50, 35 TEXT columns, to complaintActivity.
			if(oldVersion < 121){
				
				List<String> nList=new ArrayList<String>();

				nList.add("Alter table complaintActivity ADD COLUMN attribute16 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute17 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute18 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute19 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute20 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute21 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute22 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute23 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute24 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute25 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute26 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute27 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute28 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute29 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute30 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute31 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute32 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute33 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute34 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute35 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute36 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute37 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute38 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute39 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute40 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute41 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute42 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute43 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute44 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute45 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute46 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute47 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute48 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute49 TEXT");
				nList.add("Alter table complaintActivity ADD COLUMN attribute50 TEXT");
				// Runs the statements in list order. A failure from execSQL surfaces as Android's
				// unchecked SQLException. The java.sql.SQLException catch below does not take it,
				// so it leaves onUpgrade directly, and the open helper's transaction rolls back
				// the whole upgrade.
				for(String s : nList)
				database.execSQL(s);
			}
			if(oldVersion < 122){

				// Adds the editable flag to complaintStatus, then flags every stored workflow's
				// entity labels as dirty.
				database.execSQL("Alter table complaintStatus ADD COLUMN editable integer;");

				// Loads all stored workflows through the repository, sets entitylabelDirty on each
				// and saves it back one by one. A null or empty list skips the loop. The 123 block
				// repeats the same pass, so a database upgrading from 121 or below has its
				// workflows flagged twice.
				ComplaintWorkflowRepository complaintWorkflowRepository= ComplaintWorkflowRepository.getInstance();
				List<ComplaintWorkflow> complaintWorkflowList=complaintWorkflowRepository.getAll();
				if(complaintWorkflowList!= null && complaintWorkflowList.size()>0) {
					for(ComplaintWorkflow complaintWorkflow : complaintWorkflowList) {
						complaintWorkflow.setEntitylabelDirty(true);
						complaintWorkflowRepository.update(complaintWorkflow);
					}
				}
				session.invalidateSession();

			}

			if(oldVersion < 123){

				database.execSQL("Alter table user ADD COLUMN serverLoggedIn integer;");

				ComplaintWorkflowRepository complaintWorkflowRepository= ComplaintWorkflowRepository.getInstance();
				List<ComplaintWorkflow> complaintWorkflowList=complaintWorkflowRepository.getAll();
				if(complaintWorkflowList!= null && complaintWorkflowList.size()>0) {
					for(ComplaintWorkflow complaintWorkflow : complaintWorkflowList) {
						complaintWorkflow.setEntitylabelDirty(true);
						complaintWorkflowRepository.update(complaintWorkflow);
					}
				}
				session.invalidateSession();

			}

			// Creates the Leave table for databases that predate it and adds the matching
			// displayLeave flag to user.
			if(oldVersion < 124){

				TableUtils.createTable(connectionSource,Leave.class);
				database.execSQL("Alter table user ADD COLUMN displayLeave integer;");


				session.invalidateSession();

			}

			if(oldVersion < 125){

				database.execSQL("Alter table user ADD COLUMN locationMandatoryOnAttendance integer;");

				session.invalidateSession();

			}
			// ComplaintAsset is created here, and the Leave, ComplaintLineItem, user,
			// ComplaintWorkflow, EntityLabel and ComplaintStatus tables gain columns. The 134 step
			// later extends ComplaintAsset.
			if(oldVersion < 126){

				TableUtils.createTable(connectionSource,ComplaintAsset.class);
				// Columns added with no declared type get no SQLite type affinity, so each value
				// keeps whatever type was bound when it was written.
				database.execSQL("Alter table Leave ADD COLUMN usrId;");
				database.execSQL("Alter table Leave ADD COLUMN firstName;");
				database.execSQL("Alter table ComplaintLineItem ADD COLUMN  productId;");
				database.execSQL("Alter table ComplaintLineItem ADD COLUMN  productName;");


				List<String> nList = new ArrayList<>();
				nList.add("Alter table user ADD COLUMN productVersion integer;");
				nList.add("Alter table user ADD COLUMN newProductVersion integer;");
				nList.add("Alter table user ADD COLUMN assetLabel;");
				nList.add("Alter table user ADD COLUMN displayAsset integer;");
				for(String s : nList)
				database.execSQL(s);

				// Workflow classification columns, added with no declared type, like most columns
				// in later steps.
				database.execSQL("Alter table ComplaintWorkflow ADD COLUMN  typeOfWorkflow;");
				database.execSQL("Alter table ComplaintWorkflow ADD COLUMN  accountType;");
				database.execSQL("Alter table ComplaintWorkflow ADD COLUMN  assetMappingType;");

				database.execSQL("Alter table EntityLabel ADD COLUMN  displayUi;");

				database.execSQL("Alter table ComplaintStatus ADD COLUMN  activityActionType;");
				session.invalidateSession();
			}
			// Creates the DataSources and CustomModel tables and adds a locationMandatory column
			// to both ComplaintWorkflow and ComplaintStatus.
			if(oldVersion < 127){

				TableUtils.createTable(connectionSource,DataSources.class);
				TableUtils.createTable(connectionSource,CustomModel.class);
				database.execSQL("Alter table ComplaintWorkflow ADD COLUMN  locationMandatory;");
				database.execSQL("Alter table ComplaintStatus ADD COLUMN  locationMandatory;");
				session.invalidateSession();
			}
			if(oldVersion < 128){
				// Creates the Attachments table, adds batteryPercentage to both location tables,
				// and adds five profile columns to user.
				TableUtils.createTable(connectionSource, Attachments.class);
				database.execSQL("Alter table LocationStore ADD COLUMN  batteryPercentage;");
				database.execSQL("Alter table Location ADD COLUMN  batteryPercentage;");

				List<String> nList = new ArrayList<>();
				nList.add("Alter table user ADD COLUMN emailId;");
				nList.add("Alter table user ADD COLUMN employeeNumber;");
				nList.add("Alter table user ADD COLUMN phoneNo;");
				nList.add("Alter table user ADD COLUMN orgName;");
				nList.add("Alter table User ADD COLUMN  attachmentUrl;");

				for(String s : nList)
					database.execSQL(s);

				session.invalidateSession();
			}
			if(oldVersion < 129){
			database.execSQL("Alter table User ADD COLUMN  locationMandatoryOnLogIn;");
			session.invalidateSession();
					}

			// Builds two statement lists in turn: four ComplaintAttachment columns, then two
			// EntityLabel columns. The same variable is reused for the second list.
			if(oldVersion < 130){
				List<String> nList=new ArrayList<String>();
				nList.add("Alter table ComplaintAttachment ADD COLUMN complaintRowId;");
				nList.add("Alter table ComplaintAttachment ADD COLUMN activityUnSyncId;");

				nList.add("Alter table ComplaintAttachment ADD COLUMN entityId;");
				nList.add("Alter table ComplaintAttachment ADD COLUMN entityDisplayName;");
				for(String s : nList)
					database.execSQL(s);
				nList=new ArrayList<>();
				nList.add("Alter table EntityLabel ADD COLUMN attachment;");
				nList.add("Alter table EntityLabel ADD COLUMN attachmentMandatory;");
				for(String s : nList)
					database.execSQL(s);

				session.invalidateSession();
			}
			// Adds outputFileUri to ComplaintAttachment, six attendance settings to user, and
			// fourteen punch-out, approval and attachment columns to PunchAttendance.
			if(oldVersion < 131){
				database.execSQL("Alter table ComplaintAttachment ADD COLUMN outputFileUri;");

				List<String> nList= new ArrayList<>();
				nList.add("Alter table user ADD COLUMN punchinLocationMandatory;");
				nList.add("Alter table user ADD COLUMN imgMandatory;");
				nList.add("Alter table user ADD COLUMN calculateDeviation;");
				nList.add("Alter table user ADD COLUMN attendanceApprovalRequired;");
				nList.add("Alter table user ADD COLUMN userAttendanceType;");
				nList.add("Alter table user ADD COLUMN userCancellationReason;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchAttendenceImgUrl;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchdeviation;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchAttendanceStatus;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchAttendanceType;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchOutTime;");
				nList.add("Alter table PunchAttendance ADD COLUMN actualPunchOutTime;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchOutLocation;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchOutLongitude;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchOutLatitude;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchCancellationReason;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchApprovedBy;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchAttendanceRemarks;");
				nList.add("Alter table PunchAttendance ADD COLUMN attachmentTableId;");
				nList.add("Alter table PunchAttendance ADD COLUMN punchAttendanceUserId;");
				for(String s : nList)
					database.execSQL(s);


				session.invalidateSession();
			}

			if(oldVersion < 132){
				database.execSQL("Alter table ComplaintAttachment ADD COLUMN callSaved;");
				session.invalidateSession();
			}
			// locationStore gains startLocation and endLocation columns.
			if(oldVersion < 133){
				database.execSQL("Alter table locationStore ADD COLUMN startLocation;");
				database.execSQL("Alter table locationStore ADD COLUMN endLocation;");
				session.invalidateSession();

			}

			if(oldVersion < 134){
				database.execSQL("Alter table ComplaintAsset ADD COLUMN customerName;");
				database.execSQL("Alter table ComplaintAsset ADD COLUMN categoryName;");

				session.invalidateSession();
			}
			// The 135 and 137 steps change no schema. They only invalidate the session.
			if(oldVersion < 135){
				session.invalidateSession();
			}
			// Creates the Expense table, adds line-item links to ComplaintAttachment, and adds
			// displayExpense to user, locationTimeInMin to locationStore and assetId to Complaint.
			if(oldVersion < 136){
				TableUtils.createTable(connectionSource,Expense.class);
				database.execSQL("Alter table ComplaintAttachment ADD COLUMN lineItemServerId;");
				database.execSQL("Alter table user ADD COLUMN displayExpense;");
				database.execSQL("Alter table locationStore ADD COLUMN locationTimeInMin;");
				database.execSQL("Alter table ComplaintAttachment ADD COLUMN lineItemId;");
				database.execSQL("Alter table Complaint ADD COLUMN assetId;");

				session.invalidateSession();

			}
			if(oldVersion<137){


				session.invalidateSession();

			}
			if(oldVersion<138){
				database.execSQL("Alter table ComplaintAttachment ADD COLUMN isLineAttach;");
				session.invalidateSession();

			}
			// Creates product_master for databases upgraded from below 139. onCreate builds the
			// same table for fresh installs.
			if(oldVersion<139){
				database.execSQL(PRODUCT_MASTER_DATABASE_TABLE);
				TableUtils.createTable(connectionSource,ProductImage.class);
				session.invalidateSession();
			}
			if(oldVersion<140){
				database.execSQL("Alter table ComplaintStatus ADD COLUMN showLineItem;");
				session.invalidateSession();
			}
			// createTableIfNotExists is used here because a database that went through the pre-116
			// reset already has a PolicyModel table, and a plain createTable would fail on it.
			if(oldVersion<141){
				TableUtils.createTableIfNotExists(connectionSource, PolicyModel.class);
				database.execSQL("Alter table User ADD COLUMN currency;");
				database.execSQL("Alter table ComplaintAttachment ADD COLUMN lineItemExtId;");
				session.invalidateSession();
			}
			// Adds the pin-my-location flag to User and a location type column to LocationStore.
			if(oldVersion<142){
				database.execSQL("Alter table User ADD COLUMN displayPinMyLocation;");
				database.execSQL("Alter table LocationStore ADD COLUMN locType;");
				session.invalidateSession();
			}
			if(oldVersion<143){
				database.execSQL("Alter table user ADD COLUMN enableChat;");
				session.invalidateSession();
			}

			if(oldVersion<144){
				database.execSQL("Alter table user ADD COLUMN orgId integer;");
				session.invalidateSession();
			}

			if(oldVersion<145){
				database.execSQL("Alter table user ADD COLUMN enablePasswordPolicy;");
				session.invalidateSession();
			}

			if(oldVersion<146){
				database.execSQL("Alter table complaint ADD COLUMN managerName;");
				session.invalidateSession();
			}

			// No guard uses 147, so an upgrade from either 146 or 147 enters here first. The four
			// geofencing columns go on user, and HpPartDetails is created.
			if(oldVersion<148){

				List<String> nList=new ArrayList<String>();
				nList.add("Alter table user ADD COLUMN geoFencingRadius;");
				nList.add("Alter table user ADD COLUMN enableGeoFencing;");
				nList.add("Alter table user ADD COLUMN baseLatitude;");
				nList.add("Alter table user ADD COLUMN baseLongitude;");

				TableUtils.createTable(connectionSource,HpPartDetails.class);

				for(String s : nList)
					database.execSQL(s);
				session.invalidateSession();
			}

			// Adds a geofence type column to user, next to the geofencing settings from the step
			// above.
			if(oldVersion<149){

				database.execSQL("Alter table user ADD COLUMN geoFenceType;");

				session.invalidateSession();
			}

			// Adds the four invoice tables and the six Adv leave tables, plus three user columns
			// for tax, invoice numbering and employee type. These are the same tables onCreate
			// builds for fresh installs.
			if(oldVersion<150){
				TableUtils.createTable(connectionSource,Invoice.class);
				TableUtils.createTable(connectionSource,InvoiceItem.class);
				TableUtils.createTable(connectionSource,InvoicePayment.class);
				TableUtils.createTable(connectionSource,InvoiceComplaint.class);
				database.execSQL("Alter table user ADD COLUMN taxPercentage;");

				database.execSQL("Alter table user ADD COLUMN  invoiceNumberPrefix;");
				TableUtils.createTable(connectionSource,AdvLeave.class);
				TableUtils.createTable(connectionSource,AdvLeaveMaster.class);
				TableUtils.createTable(connectionSource,AdvRestrictedLeave.class);
				TableUtils.createTable(connectionSource, AdvLeaveLog.class);
				TableUtils.createTable(connectionSource, AdvLeaveHistory.class);
				TableUtils.createTable(connectionSource, AdvCompOffLog.class);

				database.execSQL("Alter table user ADD COLUMN  employeeType;");

				session.invalidateSession();
			}

			// Adds the two virtual assistant tables, which onCreate also builds for fresh
			// installs.
			if(oldVersion<151){
				TableUtils.createTable(connectionSource,VirtualAssistant.class);
				TableUtils.createTable(connectionSource,VirtualAssistanceLevel.class);

				session.invalidateSession();
			}
			// Adds the cameraAttachment column to complaintStatus.
			if(oldVersion<152){
				database.execSQL("Alter table complaintStatus ADD COLUMN cameraAttachment;");

				session.invalidateSession();
			}

			// This threshold equals DATABASE_VERSION. The next version bump adds its own guard
			// after this block.
			if(oldVersion<153){
				database.execSQL("Alter table user ADD COLUMN  statusUpdateAfterPunchIn;");

				session.invalidateSession();
			}


		} catch (SQLException e) {
			// Covers java.sql.SQLException from the TableUtils and repository calls. Rethrowing it
			// unchecked aborts the open and rolls back the upgrade transaction. The stored version
			// is left unchanged, so the next open retries from the same oldVersion.
			Log.e(TAG, "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empties the database by dropping and recreating the schema through the caller's
	 * ConnectionSource. Unlike onCreate, it rebuilds all four full-text tables. Location is
	 * neither dropped nor recreated, so its rows survive. Errors are logged and swallowed, so the
	 * caller gets no signal, and a failure part-way leaves whatever has been dropped or created so
	 * far.
	 */
	public void clearDatabase(com.j256.ormlite.support.ConnectionSource connectionSource) {
		Log.d(TAG,  "Clearing Database......");
		DatabaseConnection databaseConnection = null;
		try {

			// A raw read-write connection is needed because the full-text tables have no ORMLite
			// class and must be handled with plain SQL statements. It is taken before any drop and
			// released in the finally block.
			databaseConnection = connectionSource.getReadWriteConnection();
			// Each drop passes ignoreErrors true, so a table missing from this database, such as
			// one an older install never created, is skipped rather than aborting the wipe.
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, EntityLabel.class, true);
			TableUtils.dropTable(connectionSource, ComplaintStatus.class, true);
			TableUtils.dropTable(connectionSource, ComplaintWorkflow.class, true);
			TableUtils.dropTable(connectionSource, ComplaintActivity.class, true);
			TableUtils.dropTable(connectionSource, ComplaintLineItem.class, true);
			TableUtils.dropTable(connectionSource, Complaint.class, true);
			TableUtils.dropTable(connectionSource, ComplaintAttachment.class, true);
			TableUtils.dropTable(connectionSource, ComplaintSchedule.class, true);
			TableUtils.dropTable(connectionSource, PunchAttendance.class, true);
			TableUtils.dropTable(connectionSource, WorkLocation.class, true);
			TableUtils.dropTable(connectionSource, EventReminder.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, DependentList.class, true);
			TableUtils.dropTable(connectionSource, ComplaintAsset.class, true);
			TableUtils.dropTable(connectionSource, Leave.class, true);
			TableUtils.dropTable(connectionSource, DataSources.class, true);
			TableUtils.dropTable(connectionSource, CustomModel.class, true);
			TableUtils.dropTable(connectionSource, Attachments.class, true);
			TableUtils.dropTable(connectionSource, ProductImage.class, true);
			TableUtils.dropTable(connectionSource, PolicyModel.class, true);
			TableUtils.dropTable(connectionSource, LocationStore.class, true);
			TableUtils.dropTable(connectionSource, HpPartDetails.class, true);

			TableUtils.dropTable(connectionSource, Invoice.class, true);
			TableUtils.dropTable(connectionSource, InvoiceItem.class, true);
			TableUtils.dropTable(connectionSource, InvoicePayment.class, true);
			TableUtils.dropTable(connectionSource, InvoiceComplaint.class, true);

			TableUtils.dropTable(connectionSource, AdvLeave.class, true);
			TableUtils.dropTable(connectionSource, AdvLeaveMaster.class, true);
			TableUtils.dropTable(connectionSource, AdvRestrictedLeave.class, true);
			TableUtils.dropTable(connectionSource, AdvLeaveLog.class, true);
			TableUtils.dropTable(connectionSource, AdvLeaveHistory.class, true);
			TableUtils.dropTable(connectionSource, AdvCompOffLog.class, true);

			TableUtils.dropTable(connectionSource, VirtualAssistanceLevel.class, true);
			TableUtils.dropTable(connectionSource, VirtualAssistant.class, true);




			/**
			 * Drop Virtual Tables
			 * 
			 */
			databaseConnection.executeStatement("DROP TABLE IF EXISTS customerMaster", 0);
			// Drops every generation of the customer table and the product table. IF EXISTS
			// tolerates whichever of them this database never had.
			databaseConnection.executeStatement("DROP TABLE IF EXISTS customer", 0);
			databaseConnection.executeStatement("DROP TABLE IF EXISTS customer451", 0);
			databaseConnection.executeStatement("DROP TABLE IF EXISTS product_master", 0);
			Log.d(TAG,  "Database Tables dropped ... now recreating all tables......");
			/**
			 * Recreate Tables Again After Dropping Existing Tables
			 */
			TableUtils.createTable(connectionSource, EntityLabel.class);
			// Recreates the same entity set that was just dropped, from the current class
			// definitions.
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Complaint.class);
			TableUtils.createTable(connectionSource, ComplaintLineItem.class);
			TableUtils.createTable(connectionSource, ComplaintActivity.class);
			TableUtils.createTable(connectionSource, ComplaintWorkflow.class);
			TableUtils.createTable(connectionSource, ComplaintStatus.class);
			TableUtils.createTable(connectionSource, ComplaintAttachment.class);
			TableUtils.createTable(connectionSource, ComplaintSchedule.class);
			TableUtils.createTable(connectionSource, PunchAttendance.class);
			TableUtils.createTable(connectionSource, WorkLocation.class);
			TableUtils.createTable(connectionSource, EventReminder.class);
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, DependentList.class);
			TableUtils.createTable(connectionSource, ComplaintAsset.class);
			TableUtils.createTable(connectionSource, Leave.class);
			TableUtils.createTable(connectionSource, DataSources.class);
			TableUtils.createTable(connectionSource, CustomModel.class);
			TableUtils.createTable(connectionSource, Attachments.class);
			TableUtils.createTable(connectionSource, ProductImage.class);
			TableUtils.createTable(connectionSource, PolicyModel.class);
			TableUtils.createTable(connectionSource, LocationStore.class);
			TableUtils.createTable(connectionSource, HpPartDetails.class);

			TableUtils.createTable(connectionSource, Invoice.class);
			TableUtils.createTable(connectionSource, InvoiceItem.class);
			TableUtils.createTable(connectionSource, InvoicePayment.class);
			TableUtils.createTable(connectionSource, InvoiceComplaint.class);

			TableUtils.createTable(connectionSource, AdvLeave.class);
			TableUtils.createTable(connectionSource, AdvLeaveMaster.class);
			TableUtils.createTable(connectionSource, AdvRestrictedLeave.class);
			TableUtils.createTable(connectionSource, AdvLeaveLog.class);
			TableUtils.createTable(connectionSource, AdvLeaveHistory.class);
			TableUtils.createTable(connectionSource, AdvCompOffLog.class);

			TableUtils.createTable(connectionSource, VirtualAssistant.class);
			TableUtils.createTable(connectionSource, VirtualAssistanceLevel.class);

			// All four full-text tables are rebuilt empty, including customerMaster and customer,
			// which onCreate never builds.
			databaseConnection.executeStatement(CUSTOMER_MASTER_DATABASE_TABLE, 0);
			databaseConnection.executeStatement(CUSTOMER_DATABASE_TABLE, 0);
			databaseConnection.executeStatement(CUSTOMER_451_DATABASE_TABLE, 0);
			databaseConnection.executeStatement(PRODUCT_MASTER_DATABASE_TABLE, 0);


		} catch (SQLException e) {
			Log.e(TAG, "Exception", e);
		} finally {
			// The connection is null only if getReadWriteConnection itself threw, in which case
			// there is nothing to release.
			if (databaseConnection != null) {
				try {
					// A failure to release is only logged, matching how the rest of this method
					// handles errors.
					connectionSource.releaseConnection(databaseConnection);
				} catch (SQLException e) {
					Log.e(TAG, "Exception", e);
				}
			}
		}
	}

}
