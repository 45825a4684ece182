/*
 * Gson wrapper whose JSON key List maps to VirtualAssistant entries; the constructor starts the
 * list empty, so a newly built instance returns an empty list rather than null.
 */
package com.ralmevex.android.ui.skypeActivity;

import com.google.gson.annotations.SerializedName;
import com.ralmevex.android.domain.model.VirtualAssistant;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class SupportIdsDTO {
    @SerializedName("List")
    private ArrayList<VirtualAssistant> supportIds;

    public SupportIdsDTO() {
        supportIds = new ArrayList<>();
    }


    public ArrayList<VirtualAssistant> getSupportIds() {
        return supportIds;
    }

    public void setSupportIds(ArrayList<VirtualAssistant> supportIds) {
        this.supportIds = supportIds;
    }
}
