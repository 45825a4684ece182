/*
 * Gson response wrapper whose only field reads the JSON key "Map" into a SuccessRes.
 */
package com.ralmevex.android.domain.model;

import com.google.gson.annotations.SerializedName;

public class Responce {
    @SerializedName(value = "Map")
    private SuccessRes successRes;

    public SuccessRes getSuccessRes() {
        return successRes;
    }

    public void setSuccessRes(SuccessRes successRes) {
        this.successRes = successRes;
    }

}
