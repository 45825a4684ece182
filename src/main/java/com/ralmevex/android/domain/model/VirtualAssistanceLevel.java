/*
 * Stores a support level's name and user name as a row of its own table; only the name has a
 * getter.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * A support level of the virtual assistance screen.
 */
@DatabaseTable
public class VirtualAssistanceLevel extends BaseModel {

	@DatabaseField
	private String name;
	@DatabaseField
	private String userName;

	@Override
	public Map<String, String> toKeyValuePair() {
		// Null: this model builds no form fields.
		return null;
	}

	public String getName() {
		return name;
	}
}
