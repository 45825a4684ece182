/*
 * Holds one status change on a call as an ORMLite table row and turns it into a flat string
 * key/value map for the server. Every field except locationStore carries @DatabaseField, so
 * ORMLite stores and reloads those fields, and callers fill them through the setters.
 * toKeyValuePair reads these fields together with the credentials and server id that come from the
 * base model. The fifty attribute slots are reached by number through getAttribute, so the map
 * loop can add just the slots that hold a value.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A status change recorded on a call, with who made it, when and where, and the values asked
 * for by the status.
 */
@DatabaseTable
public class ComplaintActivity extends BaseModel {

	/**
	 * Local row id of the call. It is kept in the table but never put in the map.
	 */
	@DatabaseField
	private int complaintId;
	@DatabaseField
	private String complaintExternalId;
	/**
	 * An int, so a value that was never set stays 0 and is sent as "0".
	 */
	@DatabaseField
	private int complaintCallId;
	@DatabaseField
	private String complaintCustomerName;
	/**
	 * Kept in the table only. The map carries the status text, not this id.
	 */
	@DatabaseField
	private int statusId;
	@DatabaseField
	private String status;
	@DatabaseField
	private String action;
	/**
	 * Turned into text by DateUtil.formatDateTimeToSend when the map is built, not when the value
	 * is set.
	 */
	@DatabaseField
	private Date activityTime;
	@DatabaseField
	private String remarks;
	@DatabaseField
	private String purpose;
	/**
	 * Like actorName, kept in the table but not sent. The credentials in the map come from
	 * getUser() or the base model, not from this field.
	 */
	@DatabaseField
	private String actorExternalId;
	@DatabaseField
	private String actorName;
	/**
	 * Sent as deviceNo. actorMobileNumber below goes out as mobileNo.
	 */
	@DatabaseField
	private String actorDeviceNo;
	@DatabaseField
	private String actorMobileNumber;
	/**
	 * Path of the customer's signature. When it is non-null the map gets a file key holding this
	 * path string; when it is null the key is left out.
	 */
	@DatabaseField
	private String customerSignPath;
	/**
	 * Primitive doubles, so a position that was never set stays 0.0 and is sent as "0.0". A value
	 * of 12.5 is sent as "12.5".
	 */
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;
	@DatabaseField
	private String location;
	/**
	 * Fifty free-form slots, attribute1 to attribute50. Each non-null slot is sent under its own
	 * name, attributeN. A null slot adds no key, while an empty string is still sent.
	 */
	@DatabaseField
	private String attribute1;
	@DatabaseField
	private String attribute2;
	@DatabaseField
	private String attribute3;
	@DatabaseField
	private String attribute4;
	@DatabaseField
	private String attribute5;
	@DatabaseField
	private String attribute6;
	@DatabaseField
	private String attribute7;
	@DatabaseField
	private String attribute8;
	@DatabaseField
	private String attribute9;
	@DatabaseField
	private String attribute10;
	@DatabaseField
	private String attribute11;
	@DatabaseField
	private String attribute12;
	@DatabaseField
	private String attribute13;
	@DatabaseField
	private String attribute14;
	@DatabaseField
	private String attribute15;
	@DatabaseField
	private String attribute16;
	@DatabaseField
	private String attribute17;
	@DatabaseField
	private String attribute18;
	@DatabaseField
	private String attribute19;
	@DatabaseField
	private String attribute20;
	@DatabaseField
	private String attribute21;
	@DatabaseField
	private String attribute22;
	@DatabaseField
	private String attribute23;
	@DatabaseField
	private String attribute24;
	@DatabaseField
	private String attribute25;
	@DatabaseField
	private String attribute26;
	@DatabaseField
	private String attribute27;
	@DatabaseField
	private String attribute28;
	@DatabaseField
	private String attribute29;
	@DatabaseField
	private String attribute30;
	@DatabaseField
	private String attribute31;
	@DatabaseField
	private String attribute32;
	@DatabaseField
	private String attribute33;
	@DatabaseField
	private String attribute34;
	@DatabaseField
	private String attribute35;
	@DatabaseField
	private String attribute36;
	@DatabaseField
	private String attribute37;
	@DatabaseField
	private String attribute38;
	@DatabaseField
	private String attribute39;
	@DatabaseField
	private String attribute40;
	@DatabaseField
	private String attribute41;
	@DatabaseField
	private String attribute42;
	@DatabaseField
	private String attribute43;
	@DatabaseField
	private String attribute44;
	@DatabaseField
	private String attribute45;
	@DatabaseField
	private String attribute46;
	@DatabaseField
	private String attribute47;
	@DatabaseField
	private String attribute48;
	@DatabaseField
	private String attribute49;
	@DatabaseField
	private String attribute50;
	private LocationStore locationStore;

	/**
	 * ORMLite builds objects read from the table through this no-argument constructor.
	 */
	public ComplaintActivity() {
	}

	/**
	 * The status update of a call: the user's credentials, the call (external id and server id), the
	 * new status with its time, remarks and place, and the activity's attributes. id is the
	 * activity's server id, 0 for a new one.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		// A HashMap accepts null values, so the fixed keys below are present even when their field
		// is null, and their value is then null. Only the file key and the attribute loop skip
		// nulls.
		Map<String, String> map = new HashMap<String, String>();
		// Credentials come from the attached user when there is one, otherwise from the user id
		// and password held on the base model.
		if (getUser() != null) {
			map.put("user.externalId", getUser().getExternalId());
			map.put("user.password", getUser().getPassword());
		} else {
			map.put("user.externalId", getUserId());
			map.put("user.password", getUserPassword());
		}
		map.put("id", String.valueOf(getServerId()));
		// The externalId key carries the call's external id, not an id of this activity.
		map.put("externalId", complaintExternalId);
		// The map's complaintId key takes complaintCallId, not the complaintId field, so the two
		// must not be swapped when either is set.
		map.put("complaintId", String.valueOf(complaintCallId));
		map.put("status", status);
		map.put("action", action);
		map.put("activityTime", DateUtil.formatDateTimeToSend(activityTime));
		map.put("remarks", remarks);
		map.put("purpose", purpose);
		map.put("deviceNo", actorDeviceNo);
		map.put("mobileNo", actorMobileNumber);
		map.put("location", location);
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		if (customerSignPath != null) {
			map.put("file", customerSignPath);
		}
		// The bound 50 matches the last case of getAttribute. For example, with attribute3 = "Yes"
		// and every other slot null, the map gains just attribute3 -> Yes.
		for (int i = 1; i <= 50; i++) {
			String value = getAttribute(i);
			if (value != null) {
				map.put("attribute" + i, value);
			}
		}
		return map;
	}

	/**
	 * Maps a slot number to its field: 1 returns attribute1 and 50 returns attribute50. Any number
	 * outside 1..50 falls to the default and returns null, which the map loop treats like an empty
	 * slot.
	 */
	private String getAttribute(int i) {
		switch (i) {
		case 1:
			return attribute1;
		case 2:
			return attribute2;
		case 3:
			return attribute3;
		case 4:
			return attribute4;
		case 5:
			return attribute5;
		case 6:
			return attribute6;
		case 7:
			return attribute7;
		case 8:
			return attribute8;
		case 9:
			return attribute9;
		case 10:
			return attribute10;
		case 11:
			return attribute11;
		case 12:
			return attribute12;
		case 13:
			return attribute13;
		case 14:
			return attribute14;
		case 15:
			return attribute15;
		case 16:
			return attribute16;
		case 17:
			return attribute17;
		case 18:
			return attribute18;
		case 19:
			return attribute19;
		case 20:
			return attribute20;
		case 21:
			return attribute21;
		case 22:
			return attribute22;
		case 23:
			return attribute23;
		case 24:
			return attribute24;
		case 25:
			return attribute25;
		case 26:
			return attribute26;
		case 27:
			return attribute27;
		case 28:
			return attribute28;
		case 29:
			return attribute29;
		case 30:
			return attribute30;
		case 31:
			return attribute31;
		case 32:
			return attribute32;
		case 33:
			return attribute33;
		case 34:
			return attribute34;
		case 35:
			return attribute35;
		case 36:
			return attribute36;
		case 37:
			return attribute37;
		case 38:
			return attribute38;
		case 39:
			return attribute39;
		case 40:
			return attribute40;
		case 41:
			return attribute41;
		case 42:
			return attribute42;
		case 43:
			return attribute43;
		case 44:
			return attribute44;
		case 45:
			return attribute45;
		case 46:
			return attribute46;
		case 47:
			return attribute47;
		case 48:
			return attribute48;
		case 49:
			return attribute49;
		case 50:
			return attribute50;
		default:
			return null;
		}
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Date getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(Date activityTime) {
		this.activityTime = activityTime;
	}

	/**
	 * The device number, mobile number, actor name, sign path, latitude, longitude and location
	 * have setters but no getters. Inside this class they are read only by toKeyValuePair, and
	 * actorName not even there.
	 */
	public void setActorDeviceNo(String actorDeviceNo) {
		this.actorDeviceNo = actorDeviceNo;
	}

	public String getActorExternalId() {
		return actorExternalId;
	}

	public void setActorExternalId(String actorExternalId) {
		this.actorExternalId = actorExternalId;
	}

	public void setActorMobileNumber(String actorMobileNumber) {
		this.actorMobileNumber = actorMobileNumber;
	}

	public void setActorName(String actorName) {
		this.actorName = actorName;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public void setAttribute6(String attribute6) {
		this.attribute6 = attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public void setAttribute7(String attribute7) {
		this.attribute7 = attribute7;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public void setAttribute8(String attribute8) {
		this.attribute8 = attribute8;
	}

	public String getAttribute9() {
		return attribute9;
	}

	public void setAttribute9(String attribute9) {
		this.attribute9 = attribute9;
	}

	public String getAttribute10() {
		return attribute10;
	}

	public void setAttribute10(String attribute10) {
		this.attribute10 = attribute10;
	}

	public String getAttribute11() {
		return attribute11;
	}

	public void setAttribute11(String attribute11) {
		this.attribute11 = attribute11;
	}

	public String getAttribute12() {
		return attribute12;
	}

	public void setAttribute12(String attribute12) {
		this.attribute12 = attribute12;
	}

	public String getAttribute13() {
		return attribute13;
	}

	public void setAttribute13(String attribute13) {
		this.attribute13 = attribute13;
	}

	public String getAttribute14() {
		return attribute14;
	}

	public void setAttribute14(String attribute14) {
		this.attribute14 = attribute14;
	}

	public String getAttribute15() {
		return attribute15;
	}

	public void setAttribute15(String attribute15) {
		this.attribute15 = attribute15;
	}

	public String getAttribute16() {
		return attribute16;
	}

	public void setAttribute16(String attribute16) {
		this.attribute16 = attribute16;
	}

	public String getAttribute17() {
		return attribute17;
	}

	public void setAttribute17(String attribute17) {
		this.attribute17 = attribute17;
	}

	public String getAttribute18() {
		return attribute18;
	}

	public void setAttribute18(String attribute18) {
		this.attribute18 = attribute18;
	}

	public String getAttribute19() {
		return attribute19;
	}

	public void setAttribute19(String attribute19) {
		this.attribute19 = attribute19;
	}

	public String getAttribute20() {
		return attribute20;
	}

	public void setAttribute20(String attribute20) {
		this.attribute20 = attribute20;
	}

	public String getAttribute21() {
		return attribute21;
	}

	public void setAttribute21(String attribute21) {
		this.attribute21 = attribute21;
	}

	public String getAttribute22() {
		return attribute22;
	}

	public void setAttribute22(String attribute22) {
		this.attribute22 = attribute22;
	}

	public String getAttribute23() {
		return attribute23;
	}

	public void setAttribute23(String attribute23) {
		this.attribute23 = attribute23;
	}

	public String getAttribute24() {
		return attribute24;
	}

	public void setAttribute24(String attribute24) {
		this.attribute24 = attribute24;
	}

	public String getAttribute25() {
		return attribute25;
	}

	public void setAttribute25(String attribute25) {
		this.attribute25 = attribute25;
	}

	public String getAttribute26() {
		return attribute26;
	}

	public void setAttribute26(String attribute26) {
		this.attribute26 = attribute26;
	}

	public String getAttribute27() {
		return attribute27;
	}

	public void setAttribute27(String attribute27) {
		this.attribute27 = attribute27;
	}

	public String getAttribute28() {
		return attribute28;
	}

	public void setAttribute28(String attribute28) {
		this.attribute28 = attribute28;
	}

	public String getAttribute29() {
		return attribute29;
	}

	public void setAttribute29(String attribute29) {
		this.attribute29 = attribute29;
	}

	public String getAttribute30() {
		return attribute30;
	}

	public void setAttribute30(String attribute30) {
		this.attribute30 = attribute30;
	}

	public String getAttribute31() {
		return attribute31;
	}

	public void setAttribute31(String attribute31) {
		this.attribute31 = attribute31;
	}

	public String getAttribute32() {
		return attribute32;
	}

	public void setAttribute32(String attribute32) {
		this.attribute32 = attribute32;
	}

	public String getAttribute33() {
		return attribute33;
	}

	public void setAttribute33(String attribute33) {
		this.attribute33 = attribute33;
	}

	public String getAttribute34() {
		return attribute34;
	}

	public void setAttribute34(String attribute34) {
		this.attribute34 = attribute34;
	}

	public String getAttribute35() {
		return attribute35;
	}

	public void setAttribute35(String attribute35) {
		this.attribute35 = attribute35;
	}

	public String getAttribute36() {
		return attribute36;
	}

	public void setAttribute36(String attribute36) {
		this.attribute36 = attribute36;
	}

	public String getAttribute37() {
		return attribute37;
	}

	public void setAttribute37(String attribute37) {
		this.attribute37 = attribute37;
	}

	public String getAttribute38() {
		return attribute38;
	}

	public void setAttribute38(String attribute38) {
		this.attribute38 = attribute38;
	}

	public String getAttribute39() {
		return attribute39;
	}

	public void setAttribute39(String attribute39) {
		this.attribute39 = attribute39;
	}

	public String getAttribute40() {
		return attribute40;
	}

	public void setAttribute40(String attribute40) {
		this.attribute40 = attribute40;
	}

	public String getAttribute41() {
		return attribute41;
	}

	public void setAttribute41(String attribute41) {
		this.attribute41 = attribute41;
	}

	public String getAttribute42() {
		return attribute42;
	}

	public void setAttribute42(String attribute42) {
		this.attribute42 = attribute42;
	}

	public String getAttribute43() {
		return attribute43;
	}

	public void setAttribute43(String attribute43) {
		this.attribute43 = attribute43;
	}

	public String getAttribute44() {
		return attribute44;
	}

	public void setAttribute44(String attribute44) {
		this.attribute44 = attribute44;
	}

	public String getAttribute45() {
		return attribute45;
	}

	public void setAttribute45(String attribute45) {
		this.attribute45 = attribute45;
	}

	public String getAttribute46() {
		return attribute46;
	}

	public void setAttribute46(String attribute46) {
		this.attribute46 = attribute46;
	}

	public String getAttribute47() {
		return attribute47;
	}

	public void setAttribute47(String attribute47) {
		this.attribute47 = attribute47;
	}

	public String getAttribute48() {
		return attribute48;
	}

	public void setAttribute48(String attribute48) {
		this.attribute48 = attribute48;
	}

	public String getAttribute49() {
		return attribute49;
	}

	public void setAttribute49(String attribute49) {
		this.attribute49 = attribute49;
	}

	public String getAttribute50() {
		return attribute50;
	}

	public void setAttribute50(String attribute50) {
		this.attribute50 = attribute50;
	}

	/**
	 * The value the map sends under the key complaintId.
	 */
	public int getComplaintCallId() {
		return complaintCallId;
	}

	public void setComplaintCallId(int complaintCallId) {
		this.complaintCallId = complaintCallId;
	}

	public String getComplaintCustomerName() {
		return complaintCustomerName;
	}

	public void setComplaintCustomerName(String complaintCustomerName) {
		this.complaintCustomerName = complaintCustomerName;
	}

	public String getComplaintExternalId() {
		return complaintExternalId;
	}

	public void setComplaintExternalId(String complaintExternalId) {
		this.complaintExternalId = complaintExternalId;
	}

	public int getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(int complaintId) {
		this.complaintId = complaintId;
	}

	/**
	 * Passing null drops the file key from the next map. Any other value is added as given, with
	 * no check that a file exists at that path.
	 */
	public void setCustomerSignPath(String customerSignPath) {
		this.customerSignPath = customerSignPath;
	}

	/**
	 * No range check is made, so any double is sent as String.valueOf renders it; NaN, for
	 * example, goes out as "NaN".
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public LocationStore getLocationStore() {
		return locationStore;
	}

	public void setLocationStore(LocationStore locationStore) {
		this.locationStore = locationStore;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The text sent under status. Setting it does not change statusId, so the caller must keep the
	 * two in step.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}
}
