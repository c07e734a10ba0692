package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The profile just created. profile is null when its key is absent.
 */
public class CreateProfileResponse {

    @SerializedName(value = "profile")
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return
                "CreateProfileResponse{" +
                        "profile = '" + profile + '\'' +
                        "}";
    }
}
