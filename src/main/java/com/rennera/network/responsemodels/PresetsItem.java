package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * One preset of a collection. Each field is null when its key is absent.
 */
public class PresetsItem {

    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "highlightImageUrl")
    private String highlightImageUrl;

    public String getCode() {
        return code;
    }

    public String getHighlightImageUrl() {
        return highlightImageUrl;
    }

    @Override
    public String toString() {
        return
                "PresetsItem{" +
                        "code = '" + code + '\'' +
                        ",highlightImageUrl = '" + highlightImageUrl + '\'' +
                        "}";
    }
}
