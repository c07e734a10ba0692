package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Previews made for an uploaded image. previews is null when its key is missing.
 */
public class ThumbnailsResponse {

    @SerializedName(value = "previews")
    private List<PreviewsItem> previews;

    public void setPreviews(List<PreviewsItem> previews) {
        this.previews = previews;
    }

    public List<PreviewsItem> getPreviews() {
        return previews;
    }

    @Override
    public String toString() {
        return
                "ThumbnailsResponse{" +
                        "previews = '" + previews + '\'' +
                        "}";
    }
}
