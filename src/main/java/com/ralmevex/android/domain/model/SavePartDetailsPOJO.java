/*
 * Gson body that nests one HpPartDetails under the JSON key "partDetails". The field starts as a
 * new instance, so it is non-null unless set otherwise.
 */
package com.ralmevex.android.domain.model;

import com.google.gson.annotations.SerializedName;

public class SavePartDetailsPOJO {
    @SerializedName(value = "partDetails")
    private HpPartDetails saveHpPartDetails = new HpPartDetails();

    public HpPartDetails getSaveHpPartDetails() {
        return saveHpPartDetails;
    }

    public void setSaveHpPartDetails(HpPartDetails saveHpPartDetails) {
        this.saveHpPartDetails = saveHpPartDetails;
    }
}
