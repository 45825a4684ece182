/*
 * Wraps a list of HpPartDetails that Gson reads from a JSON key named Collection; the list starts
 * empty, so it stays empty when that key is absent.
 */
package com.ralmevex.android.domain.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PartList {
    @SerializedName(value="Collection")
    private List<HpPartDetails> hpPartDetails = new ArrayList<HpPartDetails>();

    public List<HpPartDetails> getHpPartDetails() {
        return hpPartDetails;
    }

    public void setHpPartDetails(List<HpPartDetails> hpPartDetails) {
        this.hpPartDetails = hpPartDetails;
    }

}
