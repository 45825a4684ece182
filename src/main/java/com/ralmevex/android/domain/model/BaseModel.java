package com.ralmevex.android.domain.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Columns shared by every table (local row id, server id, version, sync flags and dates) and the
 * request contract: toKeyValuePair() gives the form fields HttpConnector posts for the model.
 * The user and its credentials travel with a request only and are neither stored nor serialized.
 */
public abstract class BaseModel implements Serializable {

	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private int id;
	@DatabaseField
	private int serverId;
	@DatabaseField
	private int version;
	@DatabaseField
	private boolean dirty;
	@DatabaseField
	private boolean posting;
	@DatabaseField
	private Date createdDate;
	@DatabaseField
	private Date syncDateTime;

	private transient User user;
	private transient String userId;
	private transient String userPassword;

	public BaseModel() {
	}

	public BaseModel(User user) {
		setUser(user);
	}

	public abstract Map<String, String> toKeyValuePair();

	/**
	 * The body sent for a JSON request: the key-value pairs as one JSON object.
	 */
	public String getJsonString() {
		return new Gson().toJson(toKeyValuePair());
	}

	/**
	 * Two models are one stored row when they are of one class with one local id; a model not yet
	 * stored (id 0) equals only itself. The handlers' set differences of stored and received
	 * labels rest on this.
	 */
	@Override
	public boolean equals(Object o) {
		return this == o || o != null && getClass() == o.getClass() && id != 0 && id == ((BaseModel) o).id;
	}

	@Override
	public int hashCode() {
		return id != 0 ? id : System.identityHashCode(this);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isPosting() {
		return posting;
	}

	public void setPosting(boolean posting) {
		this.posting = posting;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getSyncDateTime() {
		return syncDateTime;
	}

	public void setSyncDateTime(Date syncDateTime) {
		this.syncDateTime = syncDateTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
		if (user != null) {
			userId = user.getExternalId();
			userPassword = user.getPassword();
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
