/*
 * Gson model of the reply that carries the HQ task presets, filled only by deserialization.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The HQ task presets. renneraHqPresets is null when its key is missing.
 */
public class RenneraHqPresetsResponse {

    @SerializedName(value = "renneraHqPresets")
    private List<RenneraHqPresetsItem> renneraHqPresets;

    public List<RenneraHqPresetsItem> getRenneraHqPresets() {
        return renneraHqPresets;
    }

    @Override
    public String toString() {
        // The list prints through its own toString, so an absent list shows as 'null' and an empty
        // one as '[]'.
        return
                "RenneraHqPresetsResponse{" +
                        "renneraHqPresets = '" + renneraHqPresets + '\'' +
                        "}";
    }
}
