/*
 * Holds one URL string that Gson reads from the "fullUrl" key; the field is null when the key is
 * absent, so callers check it before use.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class GetSinglePresetResponse {

    @SerializedName("fullUrl")
    private String fullUrl;

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    @Override
    public String toString() {
        return
                "GetSinglePresetResponse{" +
                        "fullUrl = '" + fullUrl + '\'' +
                        "}";
    }
}
