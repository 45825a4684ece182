/*
 * Stores one parent-child pair from a workflow's dependent lists as an ORMLite row, and also
 * serves as the request for those lists. To build the request, create the instance with a User and
 * call setWorkflowId first, because toKeyValuePair reads the credentials through the inherited
 * user getters and the workflow id from this object.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

/**
 * A parent value and one of its child values in a workflow's dependent lists.
 */
@DatabaseTable
public class DependentList extends BaseModel {

	@DatabaseField
	private int parentId;
	@DatabaseField
	private String parentName;
	@DatabaseField
	private int childId;
	@DatabaseField
	private String childName;
	@DatabaseField
	private int workflowId;

	public DependentList() {
	}

	/**
	 * Used when building a request rather than a stored row; the user passed here is where the
	 * credentials in toKeyValuePair come from.
	 */
	public DependentList(User user) {
		super(user);
	}

	/**
	 * The request for the workflow's dependent lists: the user's credentials and the workflow id.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user.externalId", getUserId());
		map.put("user.password", getUserPassword());
		// An unset workflowId is sent as "0", since the int field defaults to 0.
		map.put("workflowId", String.valueOf(workflowId));
		return map;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(int workflowId) {
		this.workflowId = workflowId;
	}
}
