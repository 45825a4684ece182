/*
 * Maps an expense with a type and an expiry date that ORMLite stores as a date string;
 * toKeyValuePair returns null, so it supplies no request parameters.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.Map;

public class Expense extends BaseModel {

    @DatabaseField
    private String type;
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date expiryDate;
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
