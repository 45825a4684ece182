/*
 * Stores a work location, its name and description, as a row of its own table alongside the
 * columns BaseModel shares; it builds no request form.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * A work location of the user; description holds its address.
 */
@DatabaseTable
public class WorkLocation extends BaseModel {

	@DatabaseField
	private String name;
	@DatabaseField
	private String description;

	public WorkLocation() {
	}

	@Override
	public Map<String, String> toKeyValuePair() {
		// Null, so getJsonString here gives the text null.
		return null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
