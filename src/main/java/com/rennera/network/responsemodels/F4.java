/*
 * Holds display text (title, subtitle, description and button text) and two store product id
 * strings, which Gson parses from camelCase keys. Each field has its own getter and setter, and no
 * field depends on another. toString prints the fields in a different order from the one they are
 * declared in.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class F4 {

    /**
     * The two product id fields are separate JSON keys. Reading one never falls back to the other,
     * so either can be null on its own.
     */
    @SerializedName(value = "androidStoreProductId")
    private String androidStoreProductId;

    @SerializedName(value = "appStoreProductId")
    private String appStoreProductId;

    @SerializedName(value = "buttonText")
    private String buttonText;

    @SerializedName(value = "subtitle")
    private String subtitle;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "title")
    private String title;

    public String getAndroidStoreProductId() {
        return androidStoreProductId;
    }

    public void setAndroidStoreProductId(String androidStoreProductId) {
        this.androidStoreProductId = androidStoreProductId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAppStoreProductId(String appStoreProductId) {
        this.appStoreProductId = appStoreProductId;
    }

    public String getAppStoreProductId() {
        return appStoreProductId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Prints appStoreProductId first and androidStoreProductId last, not in declaration order.
        return
                "F4{" +
                        "appStoreProductId = '" + appStoreProductId + '\'' +
                        ",subtitle = '" + subtitle + '\'' +
                        ",description = '" + description + '\'' +
                        ",title = '" + title + '\'' +
                        ",buttonText = '" + buttonText + '\'' +
                        ",androidStoreProductId = '" + androidStoreProductId + '\'' +
                        "}";
    }
}
