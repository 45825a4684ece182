/*
 * Maps one row of a downloaded data source onto ORMLite columns: the server's id for the row, a
 * type, a deleted marker, four int links to the organisation, data source, work location and
 * workflow, and five open text attributes. Every field has a setter and none has a getter in this
 * class.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * One row of a downloaded data source, linked to its data source, work location and workflow.
 */
@DatabaseTable
public class CustomModel extends BaseModel {

	@DatabaseField
	private int customModelId;
	@DatabaseField
	private String type;
	/**
	 * Kept as text rather than a boolean, so the stored value is whatever string was set.
	 */
	@DatabaseField
	private String deleted;
	/**
	 * The four *_fk links are ints, so a link that was never set is stored as 0, not null.
	 */
	@DatabaseField
	private int org_fk;
	@DatabaseField
	private int data_source_fk;
	@DatabaseField
	private int work_location_fk;
	@DatabaseField
	private int workflow_fk;
	/**
	 * Generic text columns with no fixed meaning in this class; any not set stay null in the
	 * stored row.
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

	public CustomModel() {
	}

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		return null;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public void setCustomModelId(int customModelId) {
		this.customModelId = customModelId;
	}

	public void setData_source_fk(int data_source_fk) {
		this.data_source_fk = data_source_fk;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public void setOrg_fk(int org_fk) {
		this.org_fk = org_fk;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWork_location_fk(int work_location_fk) {
		this.work_location_fk = work_location_fk;
	}

	public void setWorkflow_fk(int workflow_fk) {
		this.workflow_fk = workflow_fk;
	}
}
