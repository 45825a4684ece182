package com.ralmevex.android.domain.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a saved part: the id it gave the part.
 */
public class SuccessRes {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
