/*
 * Holds the seven text fields of one payment offer: a title, a subtitle, a description, button
 * text, a legal description and two store product ids, all read by Gson from the keys in the
 * annotations. Nothing is validated, so any key missing from the JSON leaves its field null, and
 * callers get exactly what the server sent.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class PaymentAfterOB {

    @SerializedName("androidLegalDescription")
    private String androidLegalDescription;

    /**
     * Two product ids sit side by side, one from "androidStoreProductId" and one from
     * "appStoreProductId"; they come from separate keys, and nothing here picks one or falls back
     * to the other.
     */
    @SerializedName("androidStoreProductId")
    private String androidStoreProductId;

    @SerializedName("buttonText")
    private String buttonText;

    @SerializedName("appStoreProductId")
    private String appStoreProductId;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("description")
    private String description;

    @SerializedName("title")
    private String title;

    public String getAndroidLegalDescription() {
        return androidLegalDescription;
    }

    public void setAndroidLegalDescription(String androidLegalDescription) {
        this.androidLegalDescription = androidLegalDescription;
    }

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

    /**
     * Fields print in an order different from their declaration, starting with appStoreProductId;
     * this order changes only the text produced, not parsing.
     */
    @Override
    public String toString() {
        return
                "PaymentAfterOB{" +
                        "appStoreProductId = '" + appStoreProductId + '\'' +
                        ",subtitle = '" + subtitle + '\'' +
                        ",description = '" + description + '\'' +
                        ",title = '" + title + '\'' +
                        ",buttonText = '" + buttonText + '\'' +
                        ",androidStoreProductId = '" + androidStoreProductId + '\'' +
                        ",androidLegalDescription = '" + androidLegalDescription + '\'' +
                        "}";
    }
}
