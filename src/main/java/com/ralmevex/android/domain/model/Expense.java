package com.ralmevex.android.domain.model;

import com.e.a.d.d_2;
import com.e.a.d.e;

import java.util.Date;
import java.util.Map;

/**
 * Holds only a type and an expiry date, with no accessors here.
 */
public class Expense extends BaseModel {

    @e
    private String type;
    @e(b = d_2.DATE_STRING)
    private Date expiryDate;
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
