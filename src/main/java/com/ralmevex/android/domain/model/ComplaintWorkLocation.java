/*
 * Declares no fields, and its toKeyValuePair returns a null map.
 */
package com.ralmevex.android.domain.model;

import java.util.Map;

public class ComplaintWorkLocation extends BaseModel{
	

	@Override
	public Map<String, String> toKeyValuePair() {
		return null;
	}

}
