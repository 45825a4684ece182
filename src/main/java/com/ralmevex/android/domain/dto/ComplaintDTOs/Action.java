/*
 * Holds one entry read from JSON by Gson, which fills each field from the key named in its
 * @SerializedName. The constructor lets code build an instance directly, and the getters and
 * setters read and replace fields without checks. It does not implement Serializable, so Java
 * serialization of it, alone or nested in a Serializable object, throws NotSerializableException.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

public class Action {
	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	@SerializedName("status")
	private String status;
	@SerializedName("remarksLabel")
	private String remarksLabel;
	/**
	 * This flag is stored as text, not a boolean, so callers have to compare the string rather
	 * than test a flag.
	 */
	@SerializedName("hasStatusAttribute")
	private String hasStatusAttribute;
	
	public Action(int id, String name, String status, String remarksLabel,
			String hasStatusAttribute) {
		super();
		this.id = id;
		this.name = name;
		this.status = status;
		this.remarksLabel = remarksLabel;
		this.hasStatusAttribute = hasStatusAttribute;
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemarksLabel() {
		return remarksLabel;
	}
	public void setRemarksLabel(String remarksLabel) {
		this.remarksLabel = remarksLabel;
	}
	public String getHasStatusAttribute() {
		return hasStatusAttribute;
	}
	public void setHasStatusAttribute(String hasStatusAttribute) {
		this.hasStatusAttribute = hasStatusAttribute;
	}
}
