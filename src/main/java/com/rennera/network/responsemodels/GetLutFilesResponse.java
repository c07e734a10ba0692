/*
 * Carries a list of LUT entries plus the location and version text of a zip archive, all filled by
 * Gson from one JSON reply; each accessor pair just stores or returns its field.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLutFilesResponse {

    /**
     * The JSON key "presets" is mapped onto a field named lutItems, so renaming the field leaves
     * parsing intact but editing the annotation breaks it.
     */
    @SerializedName(value = "presets")
    private List<LutItems> lutItems;

    @SerializedName(value = "zipUrl")
    private String zipUrl;

    @SerializedName(value = "zipVersion")
    private String zipVersion;

    public List<LutItems> getLutItems() {
        return lutItems;
    }

    public void setLutItems(List<LutItems> lutItems) {
        this.lutItems = lutItems;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
    public String getZipUrl() {
        return zipUrl;
    }

    public String getZipVersion() {
        return zipVersion;
    }

    public void setZipVersion(String zipVersion) {
        this.zipVersion = zipVersion;
    }

    @Override
    public String toString() {
        return
                "GetLutFilesResponse{" +
                        "zipUrl = '" + zipUrl + '\'' +
                        ",zipVersion = '" + zipVersion + '\'' +
                        ",presets = '" + lutItems + '\'' +
                        "}";
    }
}
