/*
 * Gson body holding biography and username under their field names as JSON keys. The default Gson
 * that GsonConverterFactory.create() uses leaves an unset, null field out of the JSON.
 */
package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class CreateProfileRequest {

    @SerializedName("biography")
    private String biography;

    @SerializedName("username")
    private String username;

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public String getBiography() {
        return biography;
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
			"CreateProfileRequest{" + 
			"biography = '" + biography + '\'' + 
			",username = '" + username + '\'' + 
			"}";
	}
}
