/*
 * Stores a message for the user as an ORMLite row and, through the User constructor, also builds
 * the requests for messages. keyVal has no @DatabaseField, so it lives only in memory and only
 * adds parameters to the next request. Without setKeyValueForMessageDetails the request carries
 * only the credentials; after it, the request also names one message.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A message sent to the user, with its optional attachment and thumbnail.
 */
@DatabaseTable
public class Message extends BaseModel {

	@DatabaseField
	private String subject;
	@DatabaseField
	private String message;
	@DatabaseField
	private String type;
	@DatabaseField
	private Date expiryDate;
	@DatabaseField
	private Date createTime;
	@DatabaseField
	private boolean active;
	@DatabaseField
	private boolean userDelete;
	@DatabaseField
	private int workflowId;
	@DatabaseField
	private String documentURL;
	@DatabaseField
	private int attachmentId;
	@DatabaseField
	private String attachmentName;
	@DatabaseField
	private String path;
	@DatabaseField
	private int thumbnailId;
	@DatabaseField
	private String thumbnailName;
	@DatabaseField
	private String thumbnailPath;
	@DatabaseField
	private boolean favorite;
	@DatabaseField
	private boolean read;
	/**
	 * Null until setKeyValueForMessageDetails runs; after that it holds exactly one entry, the
	 * messageId.
	 */
	private Map<String, String> keyVal;

	public Message() {
	}

	public Message(User user) {
		super(user);
	}

	/**
	 * Asks for one message's details in the next request.
	 */
	public void setKeyValueForMessageDetails(int messageId) {
		// Builds a fresh map on each call, so a second call replaces the earlier id instead of
		// adding a second one.
		keyVal = new HashMap<String, String>();
		// An id of 42 is sent as the text "42".
		keyVal.put("messageId", String.valueOf(messageId));
	}

	/**
	 * The user's credentials, plus the message id once setKeyValueForMessageDetails has run.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> map = new HashMap<String, String>();
		if (keyVal != null) {
			// Copied before the credentials are put, so the user.externalId and user.password
			// entries below overwrite any entry of the same name.
			map.putAll(keyVal);
		}
		map.put("user.externalId", getUserId());
		map.put("user.password", getUserPassword());
		return map;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDocumentURL(String documentURL) {
		this.documentURL = documentURL;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(int thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isUserDelete() {
		return userDelete;
	}

	public void setUserDelete(boolean userDelete) {
		this.userDelete = userDelete;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}
}
