/*
 * Holds one attendance punch as an ORMLite table row: punch-in time, location and coordinates,
 * optional punch-out details, status, approval and remarks. It also turns that punch into the form
 * parameters sent for it. Rows come from the string-only constructor, which parses incoming
 * values, or are created empty and filled by setters. The user's name, email and phone are not
 * stored columns. The two user-aware constructors and the setUserData family fetch them from the
 * shared UserRepository by id. toKeyValuePair adds credentials and device and phone identifiers to
 * the punch-in fields.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class PunchAttendance extends BaseModel {
    /**
     * One repository instance is shared by all punches, and every user lookup in this class goes
     * through it.
     */
    private static UserRepository userRepository = UserRepository.getInstance();
    @DatabaseField
    private String  punchType;
    @DatabaseField
    private String  provider;
    @DatabaseField
    private String  location;
    @DatabaseField
    private Date    punchTime;
    /**
     * Zero also means "no coordinate": toKeyValuePair leaves longitude out when it is exactly 0.
     */
    @DatabaseField
    private double  longitude = 0;
    @DatabaseField
    private double  latitude  = 0;
    @DatabaseField
    private Date    actualPunchTime;
    @DatabaseField
    private String  punchAttendenceImgUrl;
    /**
     * Boxed so it can stay null when no deviation is given; the string constructor sets it only
     * for non-null input.
     */
    @DatabaseField
    private Double  punchdeviation;
    @DatabaseField
    private String  punchAttendanceStatus;
    @DatabaseField
    private String  punchAttendanceType;
    @DatabaseField
    private Date    punchOutTime;
    @DatabaseField
    private Date    actualPunchOutTime;
    @DatabaseField
    private String  punchOutLocation;
    @DatabaseField
    private double  punchOutLongitude = 0;
    @DatabaseField
    private double  punchOutLatitude  = 0;
    @DatabaseField
    private String  punchCancellationReason;
    @DatabaseField
    private String  punchApprovedBy;
    @DatabaseField
    private String  punchAttendanceRemarks;
    private String  punchAttendanceUserName;
    @DatabaseField
    private int     punchAttendanceUserId;
    private String  punchAttendanceUserEmail;
    private String  punchAttendanceUserContact;
    @DatabaseField
    private int     attachmentTableId;

    /**
     * No-argument constructor that ORMLite uses to create rows when reading the table; it leaves
     * every user detail unset.
     */
    public PunchAttendance() {

    }

    /**
     * Sets only the user id plus the looked-up name, phone and email. The repository must return a
     * User for this id, because its getters are called without a null check.
     */
    public PunchAttendance(int userId) {

        User userObj = userRepository.getNameById(userId);

        this.punchAttendanceUserId = userId;
        this.punchAttendanceUserName = userObj.getUserName();
        this.punchAttendanceUserContact = userObj.getPhoneNo();
        this.punchAttendanceUserEmail = userObj.getEmailId();

    }

    /**
     * Builds a punch from string values. Date strings that are null or empty are skipped and the
     * field stays null. Numeric strings are skipped only when null, so an empty or non-numeric one
     * throws NumberFormatException. For example, longitude "77.5" gives 77.5, while null keeps the
     * default 0, which toKeyValuePair later omits.
     */
    public PunchAttendance(String location, String punchTime, String actualPunchTime, String longitude,
            String latitude, String punchType, String punchAttendanceImgUrl, String punchdeviation,
            String punchAttendanceStatus, String punchAttendanceType, String serverId, String version,
            String punchOutTime, String actualPunchOutTime, String punchOutLocation, String punchOutLongitude,
            String punchOutLatitude, String punchCancellationReason, String punchApprovedBy,
            String punchAttendanceRemarks, String punchAttendanceUserId) {
        this.location = location;

        if (punchTime != null && !punchTime.equals("")) {
            this.punchTime = DateUtil.getDbDateTime(punchTime);
        }

        if (actualPunchTime != null && !actualPunchTime.equals("")) {
            this.actualPunchTime = DateUtil.getDbDateTime(actualPunchTime);
        }

        if (longitude != null) {
            this.longitude = Double.parseDouble(longitude);
        }

        if (latitude != null) {
            this.latitude = Double.parseDouble(latitude);
        }

        this.punchType = punchType;
        this.punchAttendenceImgUrl = punchAttendanceImgUrl;

        if (punchdeviation != null) {
            this.punchdeviation = Double.parseDouble(punchdeviation);
        }

        this.punchAttendanceStatus = punchAttendanceStatus;

        this.punchAttendanceType = punchAttendanceType;

        // serverId and version go through the inherited setters, not through fields of this class.
        if (serverId != null) {
            setServerId(Integer.parseInt(serverId));
        }

        if (version != null) {
            setVersion(Integer.parseInt(version));
        }

        if (punchOutTime != null && !punchOutTime.equals("")) {
            this.punchOutTime = DateUtil.getDbDateTime(punchOutTime);
        }

        if (actualPunchOutTime != null && !actualPunchOutTime.equals("")) {
            this.actualPunchOutTime = DateUtil.getDbDateTime(actualPunchOutTime);
        }

        this.punchOutLocation = punchOutLocation;

        if (punchOutLongitude != null) {
            this.punchOutLongitude = Double.parseDouble(punchOutLongitude);
        }

        if (punchOutLatitude != null) {
            this.punchOutLatitude = Double.parseDouble(punchOutLatitude);
        }

        // With a null id string the id stays 0, and that 0 is still used for the user lookup
        // below.
        if (punchAttendanceUserId != null) {
            this.punchAttendanceUserId = Integer.parseInt(punchAttendanceUserId);
        }

        this.punchType = punchType;
        this.punchAttendenceImgUrl = punchAttendanceImgUrl;
        this.punchAttendanceStatus = punchAttendanceStatus;
        this.punchAttendanceType = punchAttendanceType;
        this.punchCancellationReason = punchCancellationReason;
        this.punchApprovedBy = punchApprovedBy;
        this.punchAttendanceRemarks = punchAttendanceRemarks;

        // The repository must return a User for this id, because its getters are called without a
        // null check.
        User userObj = userRepository.getNameById(this.punchAttendanceUserId);

        this.punchAttendanceUserName = userObj.getUserName();
        this.punchAttendanceUserEmail = userObj.getEmailId();
        this.punchAttendanceUserContact = userObj.getPhoneNo();

    }

    public String getPunchType() {
        return punchType;
    }

    public void setPunchType(String punchType) {
        this.punchType = punchType;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getPunchTime() {
        return punchTime;
    }

    public void setPunchTime(Date punchTime) {
        this.punchTime = punchTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Date getActualPunchTime() {
        return actualPunchTime;
    }

    public void setActualPunchTime(Date actualPunchTime) {
        this.actualPunchTime = actualPunchTime;
    }

    public String getPunchAttendenceImgUrl() {
        return punchAttendenceImgUrl;
    }

    public void setPunchAttendenceImgUrl(String punchAttendenceImgUrl) {
        this.punchAttendenceImgUrl = punchAttendenceImgUrl;
    }

    public Double getPunchdeviation() {
        return punchdeviation;
    }

    public void setPunchdeviation(Double punchdeviation) {
        this.punchdeviation = punchdeviation;
    }

    public String getPunchAttendanceStatus() {
        return punchAttendanceStatus;
    }

    public void setPunchAttendanceStatus(String punchAttendanceStatus) {
        this.punchAttendanceStatus = punchAttendanceStatus;
    }

    public String getPunchAttendanceType() {
        return punchAttendanceType;
    }

    public void setPunchAttendanceType(String punchAttendanceType) {
        this.punchAttendanceType = punchAttendanceType;
    }

    public Date getPunchOutTime() {
        return punchOutTime;
    }

    public void setPunchOutTime(Date punchOutTime) {
        this.punchOutTime = punchOutTime;
    }

    public Date getActualPunchOutTime() {
        return actualPunchOutTime;
    }

    public void setActualPunchOutTime(Date actualPunchOutTime) {
        this.actualPunchOutTime = actualPunchOutTime;
    }

    public String getPunchOutLocation() {
        return punchOutLocation;
    }

    public void setPunchOutLocation(String punchOutLocation) {
        this.punchOutLocation = punchOutLocation;
    }

    public double getPunchOutLongitude() {
        return punchOutLongitude;
    }

    public void setPunchOutLongitude(double punchOutLongitude) {
        this.punchOutLongitude = punchOutLongitude;
    }

    public double getPunchOutLatitude() {
        return punchOutLatitude;
    }

    public void setPunchOutLatitude(double punchOutLatitude) {
        this.punchOutLatitude = punchOutLatitude;
    }

    public String getPunchCancellationReason() {
        return punchCancellationReason;
    }

    public void setPunchCancellationReason(String punchCancellationReason) {
        this.punchCancellationReason = punchCancellationReason;
    }

    public String getPunchApprovedBy() {
        return punchApprovedBy;
    }

    public void setPunchApprovedBy(String punchApprovedBy) {
        this.punchApprovedBy = punchApprovedBy;
    }

    public String getPunchAttendanceRemarks() {
        return punchAttendanceRemarks;
    }

    public void setPunchAttendanceRemarks(String punchAttendanceRemarks) {
        this.punchAttendanceRemarks = punchAttendanceRemarks;
    }

    public int getPunchAttendanceUserId() {
        return punchAttendanceUserId;
    }

    public void setPunchAttendanceUserId(int punchAttendanceUserId) {
        this.punchAttendanceUserId = punchAttendanceUserId;
    }

    public String getPunchAttendanceUserName() {
        return punchAttendanceUserName;
    }

    /**
     * Refreshes the unpersisted name, contact and email from the repository. An id of 0 is ignored
     * and keeps the current values, unlike the single-field setters below, which look up any id.
     */
    public void setUserData(int user) {

        if (user != 0) {
            User userObj = userRepository.getNameById(user);

            this.punchAttendanceUserName = userObj.getUserName();
            this.punchAttendanceUserContact = userObj.getPhoneNo();
            this.punchAttendanceUserEmail = userObj.getEmailId();

        }
    }

    /**
     * Takes a user id, not a name, and copies only the looked-up user's name.
     */
    public void setPunchAttendanceUserName(int user) {

        User userObj = userRepository.getNameById(user);

        this.punchAttendanceUserName = userObj.getUserName();

    }

    public String getPunchAttendanceUserContact() {
        return punchAttendanceUserContact;
    }

    /**
     * Takes a user id and copies only the looked-up user's phone number.
     */
    public void setPunchAttendanceUserContact(int user) {

        User userObj = userRepository.getNameById(user);

        this.punchAttendanceUserContact = userObj.getPhoneNo();

    }

    public String getPunchAttendanceUserEmail() {
        return punchAttendanceUserEmail;
    }

    /**
     * Takes a user id and copies only the looked-up user's email.
     */
    public void setPunchAttendanceUserEmail(int user) {

        User userObj = userRepository.getNameById(user);
        this.punchAttendanceUserEmail = userObj.getEmailId();

    }

    public int getAttachmentTableId() {
        return attachmentTableId;
    }

    public void setAttachmentTableId(int attachmentTableId) {
        this.attachmentTableId = attachmentTableId;
    }

    /**
     * Builds the form parameters for sending this punch. Credentials come from the inherited user
     * id and password when set; otherwise they come from the logged-in user, who must then exist.
     * Only punch-in fields are sent, so punch-out, approval, image and deviation data are not
     * included.
     */
    @Override
    public Map<String, String> toKeyValuePair() {

        Map<String, String> params = new HashMap<String, String>();

        if (this.getUserId() != null) {
            params.put("user.externalId", this.getUserId());
        } else {
            params.put("user.externalId", UserServiceImpl.getInstance().getLoggedInUser().getExternalId());
        }

        if (this.getUserPassword() != null) {
            params.put("user.password", this.getUserPassword());
        } else {
            params.put("user.password", UserServiceImpl.getInstance().getLoggedInUser().getServerPassword());
        }

        params.put("deviceNo", CommonUtil.getIMEINumber());
        // A null or empty mobile number is sent as an empty string, so the key is always present.
        if (CommonUtil.getMobileNumber() == null || CommonUtil.getMobileNumber().length() == 0) {
            params.put("user.mobileNo", "");
        } else {
            params.put("user.mobileNo", CommonUtil.getMobileNumber());
        }

        // Both times are always put, passed to DateUtil without a null check.
        params.put("actualPunchTime", DateUtil.formatDateTimeToSend(actualPunchTime));
        params.put("punchTime", DateUtil.formatDateTimeToSend(punchTime));

        if (this.location != null) {
            params.put("location", this.location);
        }

        // Zero means "no fix", so a coordinate of exactly 0 is omitted. For example, longitude 0.0
        // with latitude 12.9 sends only latitude.
        if (this.longitude != 0) {
            params.put("longitude", Double.toString(this.longitude));
        }

        if (this.latitude != 0) {
            params.put("latitude", Double.toString(this.latitude));
        }

        // punchType is always put, even when null, since HashMap accepts null values.
        params.put("punchType", this.punchType);

        if (this.punchAttendanceType != null) {
            params.put("attendanceType", this.punchAttendanceType);
        }

        if (this.punchAttendanceRemarks != null) {
            params.put("remarks", this.punchAttendanceRemarks);
        }

        return params;
    }

}
