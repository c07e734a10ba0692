package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * A challenge profile. username is null when its key is absent.
 */
public class Profile {

    @SerializedName(value = "username")
    private String username;

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return
                "Profile{" +
                        "username = '" + username + '\'' +
                        "}";
    }
}
