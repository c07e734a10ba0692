/*
 * Gson model that wraps the previews list of JsonFileModel, with each entry parsed as a
 * PreviewsItem. The list is null, not empty, when the previews key is missing.
 */
package com.rennera.utils.models;

import com.google.gson.annotations.SerializedName;
import com.rennera.network.responsemodels.PreviewsItem;

import java.util.List;

public class Thumbnails {

    @SerializedName("previews")
    private List<PreviewsItem> previews;


    public List<PreviewsItem> getPreviews() {
        return previews;
    }

    @Override
    public String toString() {
        return
                "Thumbnails{" +
                        "previews = '" + previews + '\'' +
                        "}";
    }
}
