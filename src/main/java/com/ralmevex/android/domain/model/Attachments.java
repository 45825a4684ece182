package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * A file kept for an entity other than a call (a user photo, an attendance punch), with the
 * place it was taken; file is the local path of the file to upload.
 */
@DatabaseTable
public class Attachments extends BaseModel {

	@DatabaseField
	private String entityType;
	@DatabaseField
	private int entityId;
	@DatabaseField
	private String attachmentName;
	@DatabaseField
	private String contentType;
	@DatabaseField
	private String file;
	@DatabaseField
	private double latitude;
	@DatabaseField
	private double longitude;

	public Attachments() {
	}

	/**
	 * The upload form: the user's credentials, what the file belongs to, and the file itself.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> map = new HashMap<String, String>();
		// A row read back from the database has no user: it is sent with the logged-in user's credentials.
		User user = getUser() != null ? getUser() : UserServiceImpl.getInstance().getLoggedInUser();
		if (user != null) {
			map.put("user.externalId", user.getExternalId());
			map.put("user.password", user.getPassword());
		}
		map.put("entityType", entityType);
		map.put("entityId", String.valueOf(entityId));
		map.put("attachmentName", attachmentName);
		map.put("contentType", contentType);
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		map.put("file", file);
		return map;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
