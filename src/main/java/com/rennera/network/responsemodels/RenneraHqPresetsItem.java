/*
 * Holds a reply item that Gson fills by reflection and that callers read through plain getters.
 * The object-typed fields (strings, the list and task) are null when their keys are absent, while
 * the two booleans fall back to false. The item carries a single highlightImageUrl and also a list
 * under highlightImageUrls, and each is filled only from its own key.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One HQ preset, unlocked by finishing its task. isUnlocked and hasButton read false when absent.
 */
public class RenneraHqPresetsItem {

    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "colorcode")
    private String colorcode;

    @SerializedName(value = "highlightImageUrl")
    private String highlightImageUrl;

    /**
     * The list is null, not empty, when the key is missing, so callers must check it before
     * iterating.
     */
    @SerializedName(value = "highlightImageUrls")
    private List<String> highlightImageUrls;

    @SerializedName(value = "collectionName")
    private String collectionName;

    @SerializedName(value = "collectionDescription")
    private String collectionDescription;

    @SerializedName(value = "isUnlocked")
    private boolean isUnlocked;

    /**
     * Nested object for this preset's task, null when the reply has no task key.
     */
    @SerializedName(value = "task")
    private Task task;

    @SerializedName(value = "hasButton")
    private boolean hasButton;

    /**
     * buttonTitle and androidButtonUrl are plain strings read from their own keys. Nothing here
     * ties them to hasButton, so either one can be present while hasButton reads false.
     */
    @SerializedName(value = "buttonTitle")
    private String buttonTitle;

    @SerializedName(value = "androidButtonUrl")
    private String androidButtonUrl;

    public String getCode() {
        return code;
    }

    public String getColorcode() {
        return colorcode;
    }

    public String getHighlightImageUrl() {
        return highlightImageUrl;
    }

    public List<String> getHighlightImageUrls() {
        return highlightImageUrls;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getCollectionDescription() {
        return collectionDescription;
    }

    public boolean isIsUnlocked() {
        return isUnlocked;
    }

    public Task getTask() {
        return task;
    }

    public boolean isHasButton() {
        return hasButton;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public String getAndroidButtonUrl() {
        return androidButtonUrl;
    }

    @Override
    public String toString() {
        // Prints task and the list through their own toString, and prints null for any that are
        // missing.
        return
                "RenneraHqPresetsItem{" +
                        "code = '" + code + '\'' +
                        ",colorcode = '" + colorcode + '\'' +
                        ",highlightImageUrl = '" + highlightImageUrl + '\'' +
                        ",highlightImageUrls = '" + highlightImageUrls + '\'' +
                        ",collectionName = '" + collectionName + '\'' +
                        ",collectionDescription = '" + collectionDescription + '\'' +
                        ",isUnlocked = '" + isUnlocked + '\'' +
                        ",task = '" + task + '\'' +
                        ",hasButton = '" + hasButton + '\'' +
                        ",buttonTitle = '" + buttonTitle + '\'' +
                        ",androidButtonUrl = '" + androidButtonUrl + '\'' +
                        "}";
    }
}
