/*
 * Holds one record of contact and support details: working hours, phone fields, messaging ids,
 * support level, scope and ten generic attribute strings. ORMLite stores it as a table row through
 * the @DatabaseField columns. createdTime, updateTime, firstName, lastName and userWorkLocation
 * have no annotation, so they exist only on the in-memory object and are lost when a row is
 * reloaded. Every method is a plain accessor except toKeyValuePair, which returns null, so callers
 * of that method get no map for this type.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.Map;

/**
 * With no tableName given, the table name is derived from the class name.
 */
@DatabaseTable
public class VirtualAssistant  extends BaseModel {

    /**
     * Not a column; it is kept only on the in-memory object.
     */
    private String createdTime;
    @DatabaseField
    private String comment;
    @DatabaseField
    private String workingHours;
    @DatabaseField
    private String phoneType;
    @DatabaseField
    private String contactCode;
    @DatabaseField
    private String contactNumber;
    /**
     * Boxed, so an unset flag reads back as null, which is distinct from false.
     */
    @DatabaseField
    private Boolean isDelete;
    /**
     * Attribute1 to Attribute10 are ten free-form string columns with capitalised names; their
     * setters assign without this because the parameters are lower-case.
     */
    @DatabaseField
    private String Attribute1;
    @DatabaseField
    private String Attribute2;
    @DatabaseField
    private String Attribute3;
    @DatabaseField
    private String Attribute4;
    @DatabaseField
    private String Attribute5;
    @DatabaseField
    private String Attribute6;
    @DatabaseField
    private String Attribute7;
    @DatabaseField
    private String Attribute8;
    @DatabaseField
    private String Attribute9;
    @DatabaseField
    private String Attribute10;
    /**
     * A primitive int, so an unset level reads back as 0, never null.
     */
    @DatabaseField
    private int virtualAssistanceLevelId;
    /**
     * This field and the two name fields after it are not columns, so a reloaded row has them
     * null.
     */
    private String updateTime;
    private String firstName;
    private String lastName;
    @DatabaseField
    private String scope;
    @DatabaseField
    private String supportLevel;
    @DatabaseField
    private String skypeId;
    @DatabaseField
    private String whatsappId;

    /**
     * Not a column; the list is kept only in memory.
     */
    private List<String> userWorkLocation;

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public int getVirtualAssistanceLevelId() {
        return virtualAssistanceLevelId;
    }

    public void setVirtualAssistanceLevelId(int virtualAssistanceLevelId) {
        this.virtualAssistanceLevelId = virtualAssistanceLevelId;
    }

    public String getSkypeId() {
        return skypeId;
    }

    public void setSkypeId(String skypeId) {
        this.skypeId = skypeId;
    }

    public String getWhatsappId() {
        return whatsappId;
    }

    public void setWhatsappId(String whatsappId) {
        this.whatsappId = whatsappId;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getContactCode() {
        return contactCode;
    }

    public void setContactCode(String contactCode) {
        this.contactCode = contactCode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Returns the boxed value as stored, so unboxing it throws when the flag was never set.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }

    public String getAttribute1() {
        return Attribute1;
    }

    public void setAttribute1(String attribute1) {
        Attribute1 = attribute1;
    }

    public String getAttribute2() {
        return Attribute2;
    }

    public void setAttribute2(String attribute2) {
        Attribute2 = attribute2;
    }

    public String getAttribute3() {
        return Attribute3;
    }

    public void setAttribute3(String attribute3) {
        Attribute3 = attribute3;
    }

    public String getAttribute4() {
        return Attribute4;
    }

    public void setAttribute4(String attribute4) {
        Attribute4 = attribute4;
    }

    public String getAttribute5() {
        return Attribute5;
    }

    public void setAttribute5(String attribute5) {
        Attribute5 = attribute5;
    }

    public String getAttribute6() {
        return Attribute6;
    }

    public void setAttribute6(String attribute6) {
        Attribute6 = attribute6;
    }

    public String getAttribute7() {
        return Attribute7;
    }

    public void setAttribute7(String attribute7) {
        Attribute7 = attribute7;
    }

    public String getAttribute8() {
        return Attribute8;
    }

    public void setAttribute8(String attribute8) {
        Attribute8 = attribute8;
    }

    public String getAttribute9() {
        return Attribute9;
    }

    public void setAttribute9(String attribute9) {
        Attribute9 = attribute9;
    }

    public String getAttribute10() {
        return Attribute10;
    }

    public void setAttribute10(String attribute10) {
        Attribute10 = attribute10;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSupportLevel() {
        return supportLevel;
    }

    public void setSupportLevel(String supportLevel) {
        this.supportLevel = supportLevel;
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public List<String> getUserWorkLocation() {
        return userWorkLocation;
    }

    public void setUserWorkLocation(List<String> userWorkLocation) {
        this.userWorkLocation = userWorkLocation;
    }

    /**
     * Returns null instead of a map, so any caller that iterates the result must check for null
     * first.
     */
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
