package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The user's challenge profile, null when the user has none yet.
 */
public class CheckProfileStatusResponse {

    @SerializedName(value = "profile")
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return
                "CheckProfileStatusResponse{" +
                        "profile = '" + profile + '\'' +
                        "}";
    }
}
