/*
 * Gson model of one paywall slider page: the feature it promotes and the texts shown for it. All
 * four strings are read-only, and any of them, not only subtitle, stays null when its key is
 * missing.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a paywall slider. subtitle may be absent and then stays null.
 */
public class SliderInfoItem {

    @SerializedName(value = "featureName")
    private String featureName;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "subtitle")
    private String subtitle;

    @SerializedName(value = "desc")
    private String desc;

    public String getFeatureName() {
        return featureName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Callers that show this need a fallback, since it can be null.
     */
    public String getSubtitle() {
        return subtitle;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Null fields print inside quotes, so a page without a subtitle shows subtitle = 'null'.
        return
                "SliderInfoItem{" +
                        "featureName = '" + featureName + '\'' +
                        ",title = '" + title + '\'' +
                        ",subtitle = '" + subtitle + '\'' +
                        ",desc = '" + desc + '\'' +
                        "}";
    }
}
