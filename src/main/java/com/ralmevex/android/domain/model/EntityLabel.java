/*
 * Describes one configurable form attribute as an ORMLite row: its attribute name, display label,
 * data type, mandatory and attachment flags, comma-separated dropdown choices, min and max bounds,
 * workflow, status, dependency flags and display order. Two fields are not persisted and support
 * display. The first, values, holds the dropdown choices that setListValues parses. The second,
 * listTmpValue, replaces attributeName as the text toString returns whenever it is set. copy
 * overwrites one label with another's state, ids included, while equals and hashCode add only
 * attributeName to BaseModel's identity. toKeyValuePair turns the inherited user credentials and
 * the workflow id into request parameters.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class EntityLabel extends BaseModel {
    private Complaint comp = null;
    @DatabaseField
    private String attributeName;

    @DatabaseField
    private String displayLabel;

    @DatabaseField
    private String dataType;

    @DatabaseField
    private boolean mandatory;

    @DatabaseField
    private boolean attachment;

    @DatabaseField
    private boolean attachmentMandatory;
    /*
        Will have the different values as comma separated Strings for drop
        down box.
     */
    @DatabaseField
    private String listValues;

    /**
     * Not persisted; it is set through the (int, String) constructor or its setter, and when
     * non-null it is what toString returns in place of attributeName.
     */
    private String listTmpValue;

    @DatabaseField
    private int workflowId;

    @DatabaseField
    private String minValues;

    @DatabaseField
    private String maxValues;

    @DatabaseField
    private int statusId;

    /**
     * Not persisted, and derived from listValues only inside setListValues. Constructors that
     * assign listValues directly leave it null until setListValues or setValues runs.
     */
    private String[] values;

    @DatabaseField
    private String statusName;

    @DatabaseField
    private String dataSource;

    @DatabaseField
    private String mappedName;

    @DatabaseField
    private boolean hasDependency;

    @DatabaseField
    private boolean dependentDisplay;

    @DatabaseField
    private boolean displayUi;

    @DatabaseField
    private int displayOrder;

    @DatabaseField
    private String businessDataType;

    @DatabaseField
    private String toolTip;

    public EntityLabel() {

    }

    /**
     * Builds a display-only entry from a server id and the text toString shows. attributeName
     * stays null, so equals compares two such entries by their BaseModel state alone.
     */
    public EntityLabel(int serverId, String tmpValue) {
        setServerId(serverId);
        this.listTmpValue = tmpValue;
    }

    /**
     * Copies the user's external id and password into the inherited fields that toKeyValuePair
     * sends; u must not be null.
     */
    public EntityLabel(User u) {
        setUserId(u.getExternalId());
        setUserPassword(u.getPassword());
    }

    public EntityLabel(String userDefinedAttribute) {
        this.attributeName = userDefinedAttribute;
    }

    public EntityLabel(String userDefinedAttribute, int displayOrder) {
        this.attributeName = userDefinedAttribute;
        this.displayOrder = displayOrder;
    }

    /**
     * Takes attribute name, type, mandatory flag, list values, workflow and bounds from
     * entityLabel, but the label text comes from the first argument. values is not derived here,
     * and entityLabel must not be null.
     */
    public EntityLabel(String businessDataType, EntityLabel entityLabel) {
        this.attributeName = entityLabel.getAttributeName();
        this.displayLabel = businessDataType;
        this.dataType = entityLabel.getDataType();
        this.mandatory = entityLabel.isMandatory();
        this.listValues = entityLabel.getListValues();
        this.workflowId = entityLabel.getWorkflowId();
        this.minValues = entityLabel.getMinValues();
        this.maxValues = entityLabel.getMaxValues();
    }

    /**
     * Sets name, label, type, mandatory flag and workflow; minValues and maxValues stay null.
     */
    public EntityLabel(String userDefinedAttribute, String businessDataType,
                       String dataType, boolean mandatory, boolean attachment, int workflowId) {
        this.attributeName = userDefinedAttribute;
        this.displayLabel = businessDataType;
        this.dataType = dataType;
        this.mandatory = mandatory;
        this.workflowId = workflowId;
    }

    public EntityLabel(String userDefinedAttribute, String businessDataType,
                       String dataType, boolean mandatory, boolean attachment, int workflowId,
                       String minVals, String maxVals) {
        this.attributeName = userDefinedAttribute;
        this.displayLabel = businessDataType;
        this.dataType = dataType;
        this.mandatory = mandatory;
        this.workflowId = workflowId;
        this.minValues = minVals;
        this.maxValues = maxVals;
    }

    /**
     * The single string becomes displayLabel, not attributeName, so attributeName stays null and
     * toString returns null unless listTmpValue is set later.
     */
    public EntityLabel(String userDefinedAttribute, String dataType, boolean mandatory) {
        this.displayLabel = userDefinedAttribute;
        this.dataType = dataType;
        this.mandatory = mandatory;
    }

    /**
     * Delegates with type "Alphanumeric", not mandatory, workflow 0 and null min and max bounds.
     */
    public EntityLabel(String serverAttribute, String businessAttribute) {
        this(serverAttribute, businessAttribute, "Alphanumeric",
                false, false, 0, null,
                null);
    }

    /**
     * Same "Alphanumeric" type and workflow 0 as above, but keeps the caller's mandatory flag; min
     * and max bounds stay null.
     */
    public EntityLabel(String serverAttribute, String businessAttribute, boolean mandatory,
                       boolean attachment) {
        this(serverAttribute, businessAttribute, "Alphanumeric",
                mandatory, attachment, 0);
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getListValues() {
        return listValues;
    }

    /**
     * Stores the raw string, then rebuilds values from a trimmed copy split on commas. Entries are
     * not trimmed, and String.split drops trailing empty strings, so " A, B," is stored as given
     * and yields ["A", " B"]. Null or blank input sets values to null.
     */
    public void setListValues(String listValues) {
        this.listValues = listValues;
        if (listValues != null && listValues.trim().length() > 0) {
            listValues = listValues.trim();
            setValues(listValues.split(","));
        } else {
            setValues(null);
        }
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(int workflowId) {
        this.workflowId = workflowId;
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Replaces the parsed choices without touching listValues, so the two can disagree after this
     * call.
     */
    public void setValues(String[] values) {
        this.values = values;
    }

    public String getMinValues() {
        return minValues;
    }

    public void setMinValues(String minValues) {
        this.minValues = minValues;
    }

    public String getMaxValues() {
        return maxValues;
    }

    public void setMaxValues(String maxValues) {
        this.maxValues = maxValues;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getMappedName() {
        return mappedName;
    }

    public void setMappedName(String mappedName) {
        this.mappedName = mappedName;
    }

    public boolean isHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(boolean hasDependency) {
        this.hasDependency = hasDependency;
    }

    public String getListTmpValue() {
        return listTmpValue;
    }

    public void setListTmpValue(String listTmpValue) {
        this.listTmpValue = listTmpValue;
    }

    public boolean isDependentDisplay() {
        return dependentDisplay;
    }

    public void setDependentDisplay(boolean dependentDisplay) {
        this.dependentDisplay = dependentDisplay;
    }

    public boolean isDisplayUi() {
        return displayUi;
    }

    public void setDisplayUi(boolean displayUi) {
        this.displayUi = displayUi;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getBusinessDataType() {
        return businessDataType;
    }

    public void setBusinessDataType(String businessDataType) {
        this.businessDataType = businessDataType;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    @Override
    public Map<String, String> toKeyValuePair() {
        // The credential entries come from inherited fields, set for instance by the User
        // constructor, and are null if never set; a workflow id of 0 is sent as "0".
        Map<String, String> kvPairs = new HashMap<String, String>(2);
        kvPairs.put("user.externalId", getUserId());
        kvPairs.put("user.password", getUserPassword());
        kvPairs.put("workflowId", Integer.toString(this.getWorkflowId()));
        return kvPairs;
    }

    @Override
    public String toString() {
        // A label built with (7, "Other") prints "Other"; one with only an attribute name prints
        // that name, and one with neither prints null.
        return this.listTmpValue != null ? listTmpValue : attributeName;
    }

    /**
     * Makes this label a copy of entityLabel, id and serverId included, so both then refer to the
     * same record; comp and the inherited credentials are not copied. setListValues first rebuilds
     * values, and setValues then replaces that array with the source's own array, so both labels
     * end up sharing one array.
     */
    public void copy(EntityLabel entityLabel) {
        setAttributeName(entityLabel.getAttributeName());
        setDisplayLabel(entityLabel.getDisplayLabel());
        setMandatory(entityLabel.isMandatory());
        setDataType(entityLabel.getDataType());
        setListValues(entityLabel.getListValues());
        setWorkflowId(entityLabel.getWorkflowId());
        setMinValues(entityLabel.getMinValues());
        setMaxValues(entityLabel.getMaxValues());
        setStatusName(entityLabel.getStatusName());
        setStatusId(entityLabel.getStatusId());
        setDataSource(entityLabel.getDataSource());
        setMappedName(entityLabel.getMappedName());
        setHasDependency(entityLabel.isHasDependency());
        setDependentDisplay(entityLabel.isDependentDisplay());
        setAttachment(entityLabel.isAttachment());
        setAttachmentMandatory(entityLabel.isAttachmentMandatory());
        setDisplayUi(entityLabel.isDisplayUi());
        setDisplayOrder(entityLabel.getDisplayOrder());
        setBusinessDataType(entityLabel.getBusinessDataType());
        setValues(entityLabel.getValues());
        setListTmpValue(entityLabel.getListTmpValue());
        setToolTip(entityLabel.toolTip);
        setId(entityLabel.getId());
        setServerId(entityLabel.getServerId());
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = super.hashCode();
        result = PRIME * result + ((attributeName == null) ? 0 : attributeName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // BaseModel's equality must hold first. The exact class check then keeps subclasses from
        // equalling an EntityLabel, and attributeName is compared last, with two nulls counting as
        // equal.
        if (!super.equals(o)) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        EntityLabel other = (EntityLabel) o;
        if (attributeName == null) {
            if (other.attributeName != null) {
                return false;
            }
        } else if (!attributeName.equals(other.attributeName)) {
            return false;
        }
        return true;
    }

    public Complaint getComp() {
        return comp;
    }

    public void setComp(Complaint comp) {
        this.comp = comp;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    public boolean isAttachmentMandatory() {
        return attachmentMandatory;
    }

    public void setAttachmentMandatory(boolean attachmentMandatory) {
        this.attachmentMandatory = attachmentMandatory;
    }
}
