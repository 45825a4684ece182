/*
 * Carries one punch-attendance record: the user's name, email and phone, punch-in and punch-out
 * times and locations, coordinates, deviation, status, type, approval and remarks, plus the
 * BaseModel ids. Instances are filled either by copying a PunchAttendance model or by parsing the
 * string columns of a raw query row, and are afterwards read and changed through getters and
 * setters. Unset numeric fields keep 0 and unset references stay null.
 */
package com.ralmevex.android.domain.dto;

import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.util.DateUtil;

import java.util.Date;
import java.util.Map;

/**
 * Extends BaseModel so the server id, local id and version travel with the attendance data.
 */
public class AttendanceDTO extends BaseModel {

    /**
     * Filled from getPunchAttendanceUserName in the copy constructor; emailId and phoneNo likewise
     * come from the user email and contact getters.
     */
    private String userName;

    private String emailId;

    private String phoneNo;

    private String location;

    /**
     * Both punchTime and actualPunchTime are parsed from database date-time strings in the string
     * constructor, and only when the string is not empty.
     */
    private Date punchTime;

    private Date actualPunchTime;

    /**
     * Left at 0 when the string constructor gets a null longitude, so to callers an unset value
     * and a real 0 look alike; latitude follows the same rule.
     */
    private double longitude=0;

    private double latitude=0;

    private String punchType;

    /**
     * Copied and stored as given; its form is not checked.
     */
    private String punchAttendenceImgUrl;

    /**
     * Boxed so it can stay null when no deviation is supplied, unlike the primitive coordinate
     * fields.
     */
    private Double punchdeviation;

    private String punchAttendanceStatus;

    private String punchAttendanceType;

    /**
     * The punch-out time, location and coordinates mirror the punch-in fields and follow the same
     * null and default rules.
     */
    private Date punchOutTime;

    private Date actualPunchOutTime;

    private String punchOutLocation;

    private double punchOutLongitude=0;

    private double punchOutLatitude=0;

    /**
     * The cancellation reason, approver and remarks are plain text, copied when non-null and
     * stored as given by the string constructor.
     */
    private String punchCancellationReason;

    private String punchApprovedBy;

    /**
     * Stays 0 unless a user id is copied or parsed.
     */
    private int punchAttendanceUserId;

    private String punchAttendanceRemarks;

    /**
     * Stays 0 unless an attachment table id is copied or parsed.
     */
    private int attachmentTableId;

    /**
     * Empty constructor for callers that fill the record through the setters.
     */
    public AttendanceDTO(){

    }

    /**
     * Copies the model field by field. Reference values are copied only when non-null, which
     * leaves the field null either way; the primitive coordinates and ids are always copied.
     */
    public AttendanceDTO(PunchAttendance punchAttendance){
        if((punchAttendance.getLocation() != null))
            this.location = punchAttendance.getLocation();
        if((punchAttendance.getPunchTime() != null))
            this.punchTime = punchAttendance.getPunchTime();
        if((punchAttendance.getActualPunchTime()!= null))
            this.actualPunchTime = punchAttendance.getActualPunchTime();
        // String.valueOf never returns null (a null reference becomes "null"), so this guard and
        // the others built the same way always pass, and the value is copied unconditionally.
        if((String.valueOf(punchAttendance.getLongitude())!= null))
            this.longitude = punchAttendance.getLongitude();
        if((String.valueOf(punchAttendance.getLatitude())!= null))
            this.latitude = punchAttendance.getLatitude();
        if((punchAttendance.getPunchType() != null))
            this.punchType = punchAttendance.getPunchType();
        if((punchAttendance.getPunchAttendenceImgUrl() != null))
            this.punchAttendenceImgUrl = punchAttendance.getPunchAttendenceImgUrl();
        if((String.valueOf(punchAttendance.getPunchdeviation()) != null))
            this.punchdeviation = punchAttendance.getPunchdeviation();
        if((punchAttendance.getPunchAttendanceStatus() != null))
            this.punchAttendanceStatus = punchAttendance.getPunchAttendanceStatus();
        if((punchAttendance.getPunchAttendanceType() != null))
            this.punchAttendanceType = punchAttendance.getPunchAttendanceType();
        // The server id, local id and version go through the BaseModel setters, not through fields
        // of this class.
        if((String.valueOf(punchAttendance.getServerId())!= null))
            this.setServerId(punchAttendance.getServerId());
        if((String.valueOf(punchAttendance.getId())!= null))
            this.setId(punchAttendance.getId());
        if((String.valueOf(punchAttendance.getVersion())!= null))
            this.setVersion(punchAttendance.getVersion());
        // The punch-out time is copied even when the source has none, because the guard cannot
        // fail; the field then holds null.
        if((String.valueOf(punchAttendance.getPunchOutTime())!= null))
            this.punchOutTime = punchAttendance.getPunchOutTime();
        if((String.valueOf(punchAttendance.getActualPunchOutTime())!= null))
            this.actualPunchOutTime = punchAttendance.getActualPunchOutTime();
        if((String.valueOf(punchAttendance.getPunchOutLocation())!= null))
            this.punchOutLocation = punchAttendance.getPunchOutLocation();
        if((String.valueOf(punchAttendance.getPunchOutLongitude())!= null))
            this.punchOutLongitude = punchAttendance.getPunchOutLongitude();
        if((String.valueOf(punchAttendance.getPunchOutLatitude())!= null))
            this.punchOutLatitude = punchAttendance.getPunchOutLatitude();
        if((punchAttendance.getPunchCancellationReason() != null))
            this.punchCancellationReason = punchAttendance.getPunchCancellationReason();
        if((punchAttendance.getPunchApprovedBy() != null))
            this.punchApprovedBy = punchAttendance.getPunchApprovedBy();
        if((punchAttendance.getPunchAttendanceRemarks() != null))
            this.punchAttendanceRemarks = punchAttendance.getPunchAttendanceRemarks();
        // The user's name, email and contact are taken from the punch attendance's own user
        // fields.
        if((punchAttendance.getPunchAttendanceUserName() != null))
            this.userName = punchAttendance.getPunchAttendanceUserName();
        if((punchAttendance.getPunchAttendanceUserEmail() != null))
            this.emailId = punchAttendance.getPunchAttendanceUserEmail();
        if((punchAttendance.getPunchAttendanceUserContact() != null))
            this.phoneNo = punchAttendance.getPunchAttendanceUserContact();
        // The attachment table id and user id are copied the same unconditional way.
        if((String.valueOf(punchAttendance.getAttachmentTableId())!= null))
            this.attachmentTableId = punchAttendance.getAttachmentTableId();
        if((String.valueOf(punchAttendance.getPunchAttendanceUserId())!= null))
            this.punchAttendanceUserId = punchAttendance.getPunchAttendanceUserId();
        if((String.valueOf(punchAttendance.getAttachmentTableId())!= null))
            this.attachmentTableId = punchAttendance.getAttachmentTableId();

    }

    /**
     * Builds a record from the string columns of a query row; the id comes last, after
     * attachmentTableId, and serverId and version sit between punchAttendanceType and
     * punchOutTime.
     */
    public AttendanceDTO(String userName, String emailId, String phoneNo,
                         String location, String punchTime, String actualPunchTime,
                         String longitude, String latitude, String punchType,
                         String punchAttendenceImgUrl, String punchdeviation,
                         String punchAttendanceStatus, String punchAttendanceType,
                         String serverId, String version,
                         String punchOutTime, String actualPunchOutTime,
                         String punchOutLocation, String punchOutLongitude,
                         String punchOutLatitude, String punchCancellationReason,
                         String punchApprovedBy, String punchAttendanceRemarks,
                         String punchAttendanceUserId, String attachmentTableId,String id){
        // Text fields are stored as given, null included.
        this.userName = userName;
        this.emailId = emailId;
        this.phoneNo = phoneNo;
        this.location = location;
        // Times are parsed only when the string is neither null nor empty, so "" leaves the field
        // null.
        if(punchTime != null  && !punchTime.equals(""))
            this.punchTime = DateUtil.getDbDateTime(punchTime);
        if(actualPunchTime != null && !actualPunchTime.equals(""))
            this.actualPunchTime = DateUtil.getDbDateTime(actualPunchTime);
        // Numbers are parsed whenever the string is non-null: "12.5" sets longitude to 12.5, null
        // keeps 0, and an empty or non-numeric string makes Double.parseDouble throw
        // NumberFormatException.
        if(longitude != null)
            this.longitude = Double.parseDouble(longitude);
        if(latitude != null)
            this.latitude = Double.parseDouble(latitude);
        this.punchType = punchType;
        this.punchAttendenceImgUrl = punchAttendenceImgUrl;
        // A null deviation string leaves punchdeviation null rather than 0.
        if(punchdeviation != null)
            this.punchdeviation = Double.parseDouble(punchdeviation);
        this.punchAttendanceStatus = punchAttendanceStatus;
        this.punchAttendanceType = punchAttendanceType;
        // serverId, id and version are parsed with Integer.parseInt and stored through BaseModel;
        // a value such as "3.0" throws NumberFormatException.
        if(serverId != null)
            this.setServerId(Integer.parseInt(serverId));
        if(id != null)
            this.setId(Integer.parseInt(id));
        if(version != null)
            this.setVersion(Integer.parseInt(version));
        // Punch-out times follow the same non-empty rule as the punch-in times.
        if(punchOutTime != null  && !punchOutTime.equals(""))
            this.punchOutTime = DateUtil.getDbDateTime(punchOutTime);
        if(actualPunchOutTime != null && !actualPunchOutTime.equals(""))
            this.actualPunchOutTime = DateUtil.getDbDateTime(actualPunchOutTime);
        this.punchOutLocation = punchOutLocation;
        // Punch-out coordinates keep 0 when their strings are null.
        if(punchOutLongitude != null)
            this.punchOutLongitude = Double.parseDouble(punchOutLongitude);
        if(punchOutLatitude != null)
            this.punchOutLatitude = Double.parseDouble(punchOutLatitude);
        this.punchCancellationReason = punchCancellationReason;
        this.punchApprovedBy = punchApprovedBy;
        this.punchAttendanceRemarks = punchAttendanceRemarks;
        // The user id and attachment table id keep 0 when null and throw on text that is not an
        // integer.
        if(punchAttendanceUserId != null)
            this.punchAttendanceUserId = Integer.parseInt(punchAttendanceUserId);
        if(attachmentTableId != null)
            this.attachmentTableId = Integer.parseInt(attachmentTableId);
    }


    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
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

    public Date getActualPunchTime() {
        return actualPunchTime;
    }

    public void setActualPunchTime(Date actualPunchTime) {
        this.actualPunchTime = actualPunchTime;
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

    public String getPunchType() {
        return punchType;
    }

    public void setPunchType(String punchType) {
        this.punchType = punchType;
    }

    public String getPunchAttendenceImgUrl() {
        return punchAttendenceImgUrl;
    }

    public void setPunchAttendenceImgUrl(String punchAttendenceImgUrl) {
        this.punchAttendenceImgUrl = punchAttendenceImgUrl;
    }

    /**
     * May return null, since the field is boxed and set only when a deviation is supplied.
     */
    public Double getPunchdeviation() {
        return punchdeviation;
    }

    /**
     * Accepts null to clear the deviation.
     */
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

    /**
     * Returns 0 when no user id was copied or parsed.
     */
    public int getPunchAttendanceUserId() {
        return punchAttendanceUserId;
    }

    public void setPunchAttendanceUserId(int punchAttendanceUserId) {
        this.punchAttendanceUserId = punchAttendanceUserId;
    }

    public String getPunchAttendanceRemarks() {
        return punchAttendanceRemarks;
    }

    public void setPunchAttendanceRemarks(String punchAttendanceRemarks) {
        this.punchAttendanceRemarks = punchAttendanceRemarks;
    }

    /**
     * Returns 0 when no attachment table id was set.
     */
    public int getAttachmentTableId() {
        return attachmentTableId;
    }

    public void setAttachmentTableId(int attachmentTableId) {
        this.attachmentTableId = attachmentTableId;
    }

}
