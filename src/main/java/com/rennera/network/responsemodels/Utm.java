/*
 * Gson model of the account's campaign attribution, three read-only strings set only by
 * deserialization.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Campaign values the backend keeps for the account. Each is null when its key is absent.
 */
public class Utm {

    /**
     * The keys are the bare names campaign, medium and source, with no utm_ prefix.
     */
    @SerializedName(value = "campaign")
    private String campaign;

    @SerializedName(value = "medium")
    private String medium;

    @SerializedName(value = "source")
    private String source;

    public String getCampaign() {
        return campaign;
    }

    public String getMedium() {
        return medium;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        // All three always print, and absent ones show as 'null'.
        return
                "Utm{" +
                        "campaign = '" + campaign + '\'' +
                        ",medium = '" + medium + '\'' +
                        ",source = '" + source + '\'' +
                        "}";
    }
}
