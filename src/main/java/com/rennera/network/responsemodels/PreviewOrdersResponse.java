/*
 * Gson fills this reply by reflection. It is read only through getters and has no setters. Along
 * with the two preview lists, it carries fixedImageUrl, which is null when its key is missing.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Preview lists in the user's order. favorites and others are null when their keys are missing.
 */
public class PreviewOrdersResponse {

    @SerializedName(value = "favorites")
    private List<PreviewsItem> favorites;

    @SerializedName(value = "others")
    private List<PreviewsItem> others;

    @SerializedName(value = "fixedImageUrl")
    private String fixedImageUrl;

    public List<PreviewsItem> getFavorites() {
        return favorites;
    }

    public List<PreviewsItem> getOthers() {
        return others;
    }

    public String getFixedImageUrl() {
        return fixedImageUrl;
    }

    @Override
    public String toString() {
        // The lists print through List.toString, so each element appears as its own PreviewsItem
        // text and a missing list appears as null.
        return
                "PreviewOrdersResponse{" +
                        "favorites = '" + favorites + '\'' +
                        ",others = '" + others + '\'' +
                        ",fixedImageUrl = '" + fixedImageUrl + '\'' +
                        "}";
    }
}
