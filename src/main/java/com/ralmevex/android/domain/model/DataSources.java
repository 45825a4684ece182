/*
 * Describes one data source by its id, name, type, search column and whether it is mapped to
 * workflows and work locations. Every field except the list of connected entries is stored through
 * ORMLite. The User constructor copies the user's id and password into BaseModel's credentials.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;
import java.util.Map;

public class DataSources extends BaseModel {
	
	/**
	 * This list holds other DataSources objects, has no column, and stays null until
	 * setConnectedUsers runs.
	 */
	private List<DataSources> ConnectedUsers;
	
	@DatabaseField
	private int dataSourceId;

	@DatabaseField
	private String name;

	@DatabaseField
	private String type;

	@DatabaseField
	private boolean workflowMapped;

	@DatabaseField
	private boolean worklocationMapped;

	@DatabaseField
	private String searchColumn;

	public DataSources() {
	}

	/**
	 * The user's external id becomes the BaseModel user id and the password becomes the user
	 * password. No data-source field is set.
	 */
	public DataSources(User user) {
		setUserId(user.getExternalId());
		setUserPassword(user.getPassword());
	}

	@Override
	public Map<String, String> toKeyValuePair() {
		// Always returns null, so callers that build request parameters must handle a missing map.
		return null;
	}

	/**
	 * Sets five of the stored fields, including both mapping flags. searchColumn stays null until
	 * setSearchColumn runs.
	 */
	public DataSources(int dataSourceId, String name, String type, boolean workflowMapped, boolean worklocationMapped) {
		setDataSourceId(dataSourceId);
		setName(name);
		setType(type);
		setWorkflowMapped(workflowMapped);
		setWorklocationMapped(worklocationMapped);
	}

	public List<DataSources> getConnectedUsers() {
		return ConnectedUsers;
	}

	public void setConnectedUsers(List<DataSources> connectedUsers) {
		ConnectedUsers = connectedUsers;
	}

	public int getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(int dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isWorkflowMapped() {
		return workflowMapped;
	}

	public void setWorkflowMapped(boolean workflowMapped) {
		this.workflowMapped = workflowMapped;
	}

	public boolean isWorklocationMapped() {
		return worklocationMapped;
	}

	public void setWorklocationMapped(boolean worklocationMapped) {
		this.worklocationMapped = worklocationMapped;
	}

	public String getSearchColumn() {
		return searchColumn;
	}

	public void setSearchColumn(String searchColumn) {
		this.searchColumn = searchColumn;
	}
}
