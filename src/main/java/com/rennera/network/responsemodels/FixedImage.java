package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Texts of the banner shown over the fixed image. Each is null when its key is absent.
 */
public class FixedImage {

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "desc")
    private String desc;

    @SerializedName(value = "buttonText")
    private String buttonText;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    @Override
    public String toString() {
        return
                "FixedImage{" +
                        "title = '" + title + '\'' +
                        ",desc = '" + desc + '\'' +
                        ",buttonText = '" + buttonText + '\'' +
                        "}";
    }
}
