/*
 * Gson response pairing an available flag with the username it refers to, both under their field
 * names as JSON keys. A missing available key leaves false, and a missing username leaves null.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CheckUsernameAvailableResponse {

    @SerializedName("available")
    private boolean available;

    @SerializedName("username")
    private String username;

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    @Override
	public String toString() {
		return 
			"CheckUsernameAvailableResponse{" + 
			"available = '" + available + '\'' + 
			",username = '" + username + '\'' + 
			"}";
	}
}
