/*
 * Gson model for the preset section of JsonFileModel: preset code, plan, color code, collection
 * name and collection detail as strings, plus a nested Favorite object. Only getters exist, so
 * values come solely from deserialization, and any absent key leaves its field null.
 */
package com.rennera.utils.models;

import com.google.gson.annotations.SerializedName;

public class Preset {

    @SerializedName("presetCode")
    private String presetCode;

    @SerializedName("collectionName")
    private String collectionName;

    @SerializedName("presetPlan")
    private String presetPlan;

    @SerializedName("colorCode")
    private String colorCode;

    @SerializedName("collectionDetail")
    private String collectionDetail;

    /**
     * Parsed with the Favorite model; null when the favorite key is missing.
     */
    @SerializedName("favorite")
    private Favorite favorite;

    public String getCollectionDetail() {
        return collectionDetail;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getPresetCode() {
        return presetCode;
    }

    public String getPresetPlan() {
        return presetPlan;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public Favorite getFavorite() {
        return favorite;
    }

    @Override
    public String toString() {
        return
                "Preset{" +
                        "presetCode = '" + presetCode + '\'' +
                        "collectionName = '" + collectionName + '\'' +
                        "presetPlan = '" + presetPlan + '\'' +
                        "colorCode = '" + colorCode + '\'' +
                        "collectionDetail = '" + collectionDetail + '\'' +
                        ",favorite = '" + favorite + '\'' +
                        "}";
    }
}
