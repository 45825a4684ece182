/*
 * Holds one user's account record together with the organisation settings that come with it.
 * ORMLite stores it as a table through the @DatabaseField columns, while several other fields live
 * only in memory. Most members are plain accessors. The logic sits in three methods:
 * toKeyValuePair turns the credentials and device details into request parameters, hasPermission
 * parses the comma-separated permission column into the permissions list, and getResetPasswordUrl
 * builds a query string from the credential fields. Those three read fields set earlier, so
 * externalId, password, gcmRegId, serverPassword and newPassword must be filled in before they are
 * called.
 */
package com.ralmevex.android.domain.model;

import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class User extends BaseModel {
	@DatabaseField
	private String userName;
	@DatabaseField
	private String externalId;
	@DatabaseField
	private String password;
	@DatabaseField
	private String permission;
	@DatabaseField
	private boolean loggedIn;
	/**
	 * Not a column. hasPermission fills it from the comma-separated permission string, so on a
	 * freshly loaded row it stays null until hasPermission or setPermissions runs.
	 */
	List<String> permissions;
	@DatabaseField
	private String cellPin;
	@DatabaseField
	private String role;
	@DatabaseField
	private String workflows;
	List<WorkLocation> workLocation;
	@DatabaseField
	private int roleType;
	@DatabaseField
	private String serverPassword;
	/**
	 * Not a column, so a message set here lasts only as long as this object.
	 */
	private String responseMessage;
	/**
	 * The byte array is persisted as-is in a single column through DataType.BYTE_ARRAY.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] appLogoUrl;
	@DatabaseField
	private boolean strictClientVersionCheck;
	@DatabaseField
	private String androidAppVersion;
	@DatabaseField
	private boolean serverLoggedIn;
	@DatabaseField
	private String assetLabel;
	//workflow permissions
	@DatabaseField
	private boolean hasProductMaster;
	@DatabaseField
	private boolean displayLeave;
	@DatabaseField
	private boolean displayExpense;
	@DatabaseField
	private boolean displayPinMyLocation;
	@DatabaseField
	private boolean displayAsset;
	@DatabaseField
	private String contactLabel;
	@DatabaseField
	private String currency;
	@DatabaseField
	private boolean enableChat;

	//General App parameters
	private String gcmRegId;
	@DatabaseField
	private boolean locationMandatoryOnAttendance;
	/**
	 * Not a column. It is set only by the four-argument constructor or its setter and is read by
	 * getResetPasswordUrl.
	 */
	private String newPassword;
	@DatabaseField
	private int productVersion;
	@DatabaseField
	private int newProductVersion;
	@DatabaseField
	private boolean punchinLocationMandatory;
	@DatabaseField
	private boolean imgMandatory;
	@DatabaseField
	private boolean calculateDeviation;
	@DatabaseField
	private boolean attendanceApprovalRequired;
	@DatabaseField
	private boolean statusUpdateAfterPunchIn;
	@DatabaseField
	private String baseLatitude;
	@DatabaseField
	private String baseLongitude;
	@DatabaseField
	private String orgId;
	@DatabaseField
	private String CallSyncTime;
	@DatabaseField
	private String locationSyncTime;
	@DatabaseField
	private String loginTimeOut;
	@DatabaseField
	private String emailId;
	@DatabaseField
	private String orgName;
	@DatabaseField
	private String employeeNumber;
	@DatabaseField
	private String employeeType;
	@DatabaseField
	private String phoneNo;
	@DatabaseField
	private boolean locationMandatoryOnLogIn;
	@DatabaseField
	private String attachmentUrl;
	/**
	 * Not a column; the list of other User objects is kept in memory only.
	 */
	private List<User> ConnectedUsers;
	@DatabaseField
	private String userAttendanceType;
	/**
	 * Boxed so that the column can hold null; getGeoFencingRadius turns that null into 0.
	 */
	@DatabaseField
	private Float geoFencingRadius;
	/**
	 * Boxed, and its getter passes null through unchanged, so a caller that unboxes it must check
	 * for null first.
	 */
	@DatabaseField
	private Boolean	enableGeoFencing;
	@DatabaseField
	private String invoiceNumberPrefix;
	@DatabaseField
	private Boolean enablePasswordPolicy;
	@DatabaseField
	private String userCancellationReason;
	/**
	 * Boxed, so an unset tax percentage reads back as null rather than 0.
	 */
	@DatabaseField
	private Double taxPercentage;

	@DatabaseField
	private String geoFenceType;
	/**
	 * Falls back to 0f, so a row with no radius yields 0.0 instead of throwing while unboxing the
	 * null Float.
	 */
	public float getGeoFencingRadius() {
		return geoFencingRadius != null ? geoFencingRadius : 0f;
	}

	public void setGeoFencingRadius(Float geoFencingRadius) {
		this.geoFencingRadius = geoFencingRadius;
	}

	/**
	 * Unlike the radius getter, this returns null when the value was never set.
	 */
	public Boolean getEnableGeoFencing() {
		return enableGeoFencing;
	}

	public void setEnableGeoFencing(Boolean enableGeoFencing) {
		this.enableGeoFencing = enableGeoFencing;
	}

	/**
	 * ORMLite needs a no-argument constructor to build instances when it reads rows.
	 */
	public User() {
	}

	public boolean isStatusUpdateAfterPunchIn() {
		return statusUpdateAfterPunchIn;
	}

	public void setStatusUpdateAfterPunchIn(boolean statusUpdateAfterPunchIn) {
		this.statusUpdateAfterPunchIn = statusUpdateAfterPunchIn;
	}

	public String getBaseLatitude() {
		return baseLatitude;
	}

	public void setBaseLatitude(String baseLatitude) {
		this.baseLatitude = baseLatitude;
	}

	public String getBaseLongitude() {
		return baseLongitude;
	}

	public void setBaseLongitude(String baseLongitude) {
		this.baseLongitude = baseLongitude;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getCallSyncTime() {
		return CallSyncTime;
	}

	/**
	 * Writes the capitalised field CallSyncTime directly; the parameter's lower-case name keeps
	 * the two apart without this.
	 */
	public void setCallSyncTime(String callSyncTime) {
		CallSyncTime = callSyncTime;
	}

	public String getLocationSyncTime() {
		return locationSyncTime;
	}

	public void setLocationSyncTime(String locationSyncTime) {
		this.locationSyncTime = locationSyncTime;
	}

	public String getLoginTimeOut() {
		return loginTimeOut;
	}

	public void setLoginTimeOut(String loginTimeOut) {
		this.loginTimeOut = loginTimeOut;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up here.
	 */
	public List<User> getConnectedUsers() {
		return ConnectedUsers;
	}

	public void setConnectedUsers(List<User> connectedUsers) {
		ConnectedUsers = connectedUsers;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	/**
	 * Sets only externalId and password; every other field keeps its default until a setter runs.
	 */
	public User(String theExternalId, String thePassword) {
		externalId = theExternalId;
		password = thePassword;
	}

	public User(String theExternalId, String theUserName, String thePassword) {
		// Delegates so that the credential assignment happens in one place.
		this(theExternalId, thePassword);
		userName = theUserName;
	}

	/**
	 * The id is stored through BaseModel's setId, since the field is not declared here.
	 */
	public User(int theId, String theUserName) {
		setId(theId);
		userName = theUserName;
	}

	/**
	 * Also sets newPassword and cellPin. The newPassword value is what getResetPasswordUrl later
	 * sends.
	 */
	public User(String theExternalId, String thePassword, String theNewPassword, String theCellPin) {
		this(theExternalId, thePassword);
		newPassword = theNewPassword;
		cellPin = theCellPin;
	}

	public boolean isHasProductMaster() {
		return hasProductMaster;
	}

	public void setHasProductMaster(boolean hasProductMaster) {
		this.hasProductMaster = hasProductMaster;
	}

	public String getCellPin() {
		return cellPin;
	}

	public void setCellPin(String cellPin) {
		this.cellPin = cellPin;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getWorkflows() {
		return workflows;
	}

	public void setWorkflows(String workflows) {
		this.workflows = workflows;
	}

	public List<WorkLocation> getWorkLocation() {
		return workLocation;
	}

	public void setWorkLocation(List<WorkLocation> workLocation) {
		this.workLocation = workLocation;
	}

	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}

	public String getServerPassword() {
		return serverPassword;
	}

	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * The errorMessage parameter fills responseMessage, which is held in memory only.
	 */
	public void setResponseMessage(String errorMessage) {
		this.responseMessage = errorMessage;
	}

	public String getAndroidAppVersion() {
		return androidAppVersion;
	}

	public void setAndroidAppVersion(String androidAppVersion) {
		this.androidAppVersion = androidAppVersion;
	}

	public String getContactLabel() {
		return contactLabel;
	}

	public void setContactLabel(String contactLabel) {
		this.contactLabel = contactLabel;
	}

	public byte[] getAppLogoUrl() {
		return appLogoUrl;
	}

	public void setAppLogoUrl(byte[] appLogoUrl) {
		// Logs the array length under tag "data" before storing it, so the argument must not be
		// null; a null array throws NullPointerException before the field changes.
		Log.i("data", "" + appLogoUrl.length);
		this.appLogoUrl = appLogoUrl;

	}

	public boolean isStrictClientVersionCheck() {
		return strictClientVersionCheck;
	}

	public void setStrictClientVersionCheck(boolean strictClientVersionCheck) {
		this.strictClientVersionCheck = strictClientVersionCheck;
	}

	public String getGcmRegId() {
		return gcmRegId;
	}

	public void setGcmRegId(String gcmRegId) {
		this.gcmRegId = gcmRegId;
	}

	public boolean isServerLoggedIn() {
		return serverLoggedIn;
	}

	public void setServerLoggedIn(boolean serverLoggedIn) {
		this.serverLoggedIn = serverLoggedIn;
	}

	public boolean isDisplayLeave() {
		return displayLeave;
	}

	public void setDisplayLeave(boolean displayLeave) {
		this.displayLeave = displayLeave;
	}

	public boolean isLocationMandatoryOnAttendance() {
		return locationMandatoryOnAttendance;
	}

	public void setLocationMandatoryOnAttendance(boolean locationMandatoryOnAttendance) {
		this.locationMandatoryOnAttendance = locationMandatoryOnAttendance;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public int getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(int productVersion) {
		this.productVersion = productVersion;
	}

	public int getNewProductVersion() {
		return newProductVersion;
	}

	public void setNewProductVersion(int newProductVersion) {
		this.newProductVersion = newProductVersion;
	}

	public String getAssetLabel() {
		return assetLabel;
	}

	public void setAssetLabel(String assetLabel) {
		this.assetLabel = assetLabel;
	}

	public boolean isDisplayAsset() {
		return displayAsset;
	}

	public void setDisplayAsset(boolean displayAsset) {
		this.displayAsset = displayAsset;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * The next hasPermission call with a non-empty permission string replaces whatever list is set
	 * here.
	 */
	public void setPermissions(List<String> permissions) {
		this.permissions = permissions;
	}

	public boolean isPunchinLocationMandatory() {
		return punchinLocationMandatory;
	}

	public void setPunchinLocationMandatory(boolean punchinLocationMandatory) {
		this.punchinLocationMandatory = punchinLocationMandatory;
	}

	public boolean isImgMandatory() {
		return imgMandatory;
	}

	public void setImgMandatory(boolean imgMandatory) {
		this.imgMandatory = imgMandatory;
	}

	public boolean isCalculateDeviation() {
		return calculateDeviation;
	}

	public void setCalculateDeviation(boolean calculateDeviation) {
		this.calculateDeviation = calculateDeviation;
	}

	public boolean isAttendanceApprovalRequired() {
		return attendanceApprovalRequired;
	}

	public void setAttendanceApprovalRequired(boolean attendanceApprovalRequired) {
		this.attendanceApprovalRequired = attendanceApprovalRequired;
	}

	public String getUserAttendanceType() {
		return userAttendanceType;
	}

	public void setUserAttendanceType(String userAttendanceType) {
		this.userAttendanceType = userAttendanceType;
	}

	public String getInvoiceNumberPrefix() {
		return invoiceNumberPrefix;
	}

	public void setInvoiceNumberPrefix(String invoiceNumberPrefix) {
		this.invoiceNumberPrefix = invoiceNumberPrefix;
	}

    public String getUserCancellationReason() {
        return userCancellationReason;
    }

    public void setUserCancellationReason(String userCancellationReason) {
        this.userCancellationReason = userCancellationReason;
    }

    /**
     * Builds a fresh HashMap on each call from the stored credentials, device details from
     * CommonUtil and the current time.
     */
    @Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user.externalId", externalId);
		map.put("user.password", password);
		map.put("user.deviceNo", CommonUtil.getIMEINumber());
		map.put("user.osVersion", CommonUtil.getAndroidVersion());
		map.put("user.appVersion", CommonUtil.getAppVersion());
		map.put("user.deviceModel", CommonUtil.getDeviceName());
		// The constant string "4" is sent on every call.
		map.put("user.actionType", "4");
		// The event time is the moment of the call, formatted by DateUtil.scheduleSendFormat.
		map.put("user.eventTime", DateUtil.scheduleSendFormat(new Date()));
		// The switchPushNotifications resource decides whether the three device-token keys are
		// added. With it off the map holds 8 entries; with it on it holds 11.
		if(ApplicationContext.getContext().getResources().getBoolean(R.bool.switchPushNotifications)) {
			// gcmRegId is not a column, so it must have been set on this very instance. If it is
			// null, the key is still put with a null value.
			map.put("userDevice.deviceToken", gcmRegId);
			map.put("userDevice.deviceType", "GCM");
			map.put("userDevice.osVersion", CommonUtil.getAndroidVersion());
		}
		return map;
	}

	void update() {

	}

	void updateDirty() {

	}

	public boolean hasPermission(String theWorkflow) {
		boolean result = false;
        // A null or empty permission string returns false and leaves permissions untouched.
        if (this.permission != null && !this.permission.equals("")) {
			// Replaces the cached list on every call. Arrays.asList gives a fixed-size list, so
			// later add or remove calls on permissions fail.
			this.permissions = Arrays.asList(this.permission.split(","));
			// The match is exact and case-sensitive with no trimming. For example, "LEAVE,
			// EXPENSE" splits into "LEAVE" and " EXPENSE", so asking for "EXPENSE" returns false.
			result = this.permissions.contains(theWorkflow);
		}
		return result;
	}

	@Override
	public String toString() {
		// Returns null when userName is unset.
		return userName;
	}

	/**
	 * Appends five query parameters to the reset endpoint in a fixed order; each value is escaped
	 * separately.
	 */
	public String getResetPasswordUrl() {

		StringBuilder builder = new StringBuilder(Constants.getUrlToResetPassword());
		builder.append("?");
		// Uri.encode escapes reserved characters, so a value such as "a&b" becomes "a%26b" and
		// cannot break the query apart.
		builder.append("userId=" + Uri.encode(externalId));
		builder.append("&");
		// The old password comes from serverPassword, not from password.
		builder.append("oldPassword=" + Uri.encode(serverPassword));
		builder.append("&");
		builder.append("newPassword=" + Uri.encode(newPassword));
		builder.append("&");

		// apiKey repeats externalId, and the apiToken that follows carries password.
		builder.append("apiKey=" + Uri.encode(externalId));
		builder.append("&");
		builder.append("apiToken=" + Uri.encode(password));
		return builder.toString();
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getEmployeeNumber() {
		return employeeNumber;
	}

	public void setEmployeeNumber(String employeeNumber) {
		this.employeeNumber = employeeNumber;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public boolean isLocationMandatoryOnLogIn() {
		return locationMandatoryOnLogIn;
	}

	public void setLocationMandatoryOnLogIn(boolean locationMandatoryOnLogin) {
		this.locationMandatoryOnLogIn = locationMandatoryOnLogin;
	}

	public boolean isDisplayExpense() {
		return displayExpense;
	}

	public void setDisplayExpense(boolean displayExpense) {
		this.displayExpense = displayExpense;
	}

	public boolean isDisplayPinMyLocation() {
		return displayPinMyLocation;
	}

	public void setDisplayPinMyLocation(boolean displayPinMyLocation) {
		this.displayPinMyLocation = displayPinMyLocation;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean isEnableChat() {
		return enableChat;
	}

	public void setEnableChat(boolean enableChat) {
		this.enableChat = enableChat;
	}

	public Boolean getEnablePasswordPolicy() {
		return enablePasswordPolicy;
	}

	public void setEnablePasswordPolicy(Boolean enablePasswordPolicy) {
		this.enablePasswordPolicy = enablePasswordPolicy;
	}

	public String getGeoFenceType() {
		return geoFenceType;
	}

	public void setGeoFenceType(String geoFenceType) {
		this.geoFenceType = geoFenceType;
	}

    public Double getTaxPercentage() {

        return taxPercentage;
    }

    public void setTaxPercentage(Double taxPercentage) {

        this.taxPercentage = taxPercentage;
    }

	public String getEmployeeType() {
		return employeeType;
	}

	public void setEmployeeType(String employeeType) {
		this.employeeType = employeeType;
	}
}
