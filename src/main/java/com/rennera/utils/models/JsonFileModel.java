/*
 * Root Gson model that joins three JSON sections (adjustments, preset and thumbnails), each parsed
 * into its own model class. A section absent from the JSON comes back null from its getter, so
 * nested reads need a null check first.
 */
package com.rennera.utils.models;

import com.google.gson.annotations.SerializedName;

public class JsonFileModel {

    @SerializedName("adjustments")
    private Adjustments adjustments;

    @SerializedName("preset")
    private Preset preset;

    @SerializedName("thumbnails")
    private Thumbnails thumbnails;

    public Adjustments getAdjustments() {
        return adjustments;
    }

    public Preset getPreset() {
        return preset;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    @Override
    public String toString() {
        return
                "JsonFileModel{" +
                        "adjustments = '" + adjustments + '\'' +
                        ",preset = '" + preset + '\'' +
                        ",thumbnails = '" + thumbnails + '\'' +
                        "}";
    }
}
