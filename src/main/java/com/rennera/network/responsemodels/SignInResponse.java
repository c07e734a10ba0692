package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in result. user is null when its key is absent.
 */
public class SignInResponse {

    @SerializedName(value = "user")
    private User user;

    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return
                "SignInResponse{" +
                        "user = '" + user + '\'' +
                        "}";
    }
}
