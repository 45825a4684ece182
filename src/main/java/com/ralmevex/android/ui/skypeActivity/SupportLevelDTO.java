/*
 * Gson wrapper that maps the JSON key List to VirtualAssistanceLevel entries and starts the list
 * empty when constructed; as a BaseModel it must supply toKeyValuePair.
 */
package com.ralmevex.android.ui.skypeActivity;

import com.google.gson.annotations.SerializedName;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.VirtualAssistanceLevel;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("ALL")
public class SupportLevelDTO extends BaseModel {
    /**
     * The field name begins with get, which is why its accessors are named getGetSupportLevel and
     * setGetSupportLevel.
     */
    @SerializedName("List")
    private ArrayList<VirtualAssistanceLevel> getSupportLevel ;

    public SupportLevelDTO() {
        getSupportLevel = new ArrayList<>();
    }

    public ArrayList<VirtualAssistanceLevel> getGetSupportLevel() {
        return getSupportLevel;
    }

    public void setGetSupportLevel(ArrayList<VirtualAssistanceLevel> getSupportLevel) {
        this.getSupportLevel = getSupportLevel;
    }

    /**
     * Returns null rather than a map, so this type contributes no key-value pairs.
     */
    @Override
    public Map<String, String> toKeyValuePair() {
        return null;
    }
}
