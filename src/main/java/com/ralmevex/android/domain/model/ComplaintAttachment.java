/*
 * Holds one file attachment for a complaint, linked to an activity and optionally to a line item;
 * ORMLite stores some fields and others live only in memory. toKeyValuePair builds the request
 * map. It always adds the user credentials, complaint external id, server activity id and entity
 * id. It adds attachment data only when an attachment string is present, and the line item only
 * when its server id is positive. complaintExternalId and activityIdServer carry no
 * @DatabaseField, so an object reloaded from the database has them as null and 0 until they are
 * set again, and the map then sends those values.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class ComplaintAttachment extends BaseModel{
	
	@DatabaseField
	private int activityUnSyncId;
	@DatabaseField
	private int complaintRowId;
	@DatabaseField
	private int activityId;
	/**
	 * This field is not annotated, so ORMLite neither saves nor loads it. toKeyValuePair sends
	 * this server-side activity id, while activityId is the stored one.
	 */
	private int activityIdServer;
	@DatabaseField
	private int complaintId;
	@DatabaseField
	private String attachment;
	@DatabaseField
	private String type;
	@DatabaseField
	private String path;
	@DatabaseField
	private String name;
	@DatabaseField
	private String description;
	@DatabaseField
	private String outputFileUri;
	/**
	 * attachSize is a boxed Long, so it can be null when no size is known.
	 */
	@DatabaseField
	private Long attachSize;
	/**
	 * DATE_STRING makes ORMLite store attachDate as formatted text rather than as a number.
	 */
	@DatabaseField(dataType = DataType.DATE_STRING)
	private Date attachDate;
	@DatabaseField
	private int entityId;
	@DatabaseField
	private String entityDisplayName;
	private String complaintExternalId;
	
	@DatabaseField
	private int lineItemId;
	@DatabaseField
	private int lineItemServerId;
	@DatabaseField
	private int callSaved;
	@DatabaseField
	private int isLineAttach;
	@DatabaseField
	private String lineItemExtId;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getComplaintId() {
		return complaintId;
	}

	public void setComplaintId(int complaintId) {
		this.complaintId = complaintId;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getAttachDate() {
		return attachDate;
	}

	public void setAttachDate(Date attachDate) {
		this.attachDate = attachDate;
	}

	public Long getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(Long attachSize) {
		this.attachSize = attachSize;
	}

	
	public String getComplaintExternalId() {
		return complaintExternalId;
	}

	public void setComplaintExternalId(String complaintExternalId) {
		this.complaintExternalId = complaintExternalId;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getActivityIdServer() {
		return activityIdServer;
	}

	public void setActivityIdServer(int activityIdServer) {
		this.activityIdServer = activityIdServer;
	}

	/**
	 * This regex matches any single character that is not a hyphen, an ASCII letter or a digit.
	 */
	public static final String specialChars = "[^-A-Za-z0-9]";

	public void setKeyValueToDownload(){
	}
	
	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> keyVal = new HashMap<String, String>();
		// getUser() must return a user object here, because its getters are called on it directly.
		keyVal.put("assignee.externalId", getUser().getExternalId());
		keyVal.put("assignee.password", getUser().getPassword());
		keyVal.put("externalId",complaintExternalId);
		// Numbers are sent as decimal strings, so an unset server activity id or entity id is sent
		// as "0".
		keyVal.put("activityId",String.valueOf(activityIdServer));
		keyVal.put("entityId", String.valueOf(entityId));
			
			// A null or empty attachment skips the description and name, and the map then carries
			// no file fields at all.
			if(null != attachment && !attachment.equals("")){
				
				keyVal.put("attachment", attachment);
				keyVal.put("attachmentDescription",description);
				
				if(null != name){
					
					name.replaceAll(specialChars, "");
					
					keyVal.put("attachmentName",name);
					
				}
				
			}
			// A zero or negative server line-item id is left out: 0 sends no lineItemId key, while
			// 42 sends "42".
			if(lineItemServerId > 0){
				keyVal.put("lineItemId",String.valueOf(lineItemServerId));
			}
			
			return keyVal;
	}

	public int getComplaintRowId() {
		return complaintRowId;
	}

	public void setComplaintRowId(int complaintRowId) {
		this.complaintRowId = complaintRowId;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getEntityDisplayName() {
		return entityDisplayName;
	}

	public void setEntityDisplayName(String entityDisplayName) {
		this.entityDisplayName = entityDisplayName;
	}

	public int getActivityUnSyncId() {
		return activityUnSyncId;
	}

	public void setActivityUnSyncId(int activityUnSyncId) {
		this.activityUnSyncId = activityUnSyncId;
	}

	public String getOutputFileUri() {
		return outputFileUri;
	}

	public void setOutputFileUri(String outputFileUri) {
		this.outputFileUri = outputFileUri;
	}

	public int getLineItemId() {
		return lineItemId;
	}

	public void setLineItemId(int lineItemId) {
		this.lineItemId = lineItemId;
	}

	public int getLineItemServerId() {
		return lineItemServerId;
	}

	public void setLineItemServerId(int lineItemServerId) {
		this.lineItemServerId = lineItemServerId;
	}

	public int getCallSaved() {
		return callSaved;
	}

	public void setCallSaved(int callSaved) {
		this.callSaved = callSaved;
	}

	public int getIsLineAttach() {
		return isLineAttach;
	}

	public void setIsLineAttach(int isLineAttach) {
		this.isLineAttach = isLineAttach;
	}

	public String getLineItemExtId() {
		return lineItemExtId;
	}

	public void setLineItemExtId(String lineItemExtId) {
		this.lineItemExtId = lineItemExtId;
	}

	
	
}
