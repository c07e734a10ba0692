package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The challenge entry just created. entry is null when its key is absent.
 */
public class CreateEntryResponse {

    @SerializedName(value = "entry")
    private Entry entry;

    public Entry getEntry() {
        return entry;
    }

    @Override
    public String toString() {
        return
                "CreateEntryResponse{" +
                        "entry = '" + entry + '\'' +
                        "}";
    }
}
