package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the username check. A null username is left out of the JSON.
 */
public class CheckUsernameAvailableRequest {

    @SerializedName("username")
    private String username;

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return
                "CheckUsernameAvailableRequest{" +
                        "username = '" + username + '\'' +
                        "}";
    }
}
