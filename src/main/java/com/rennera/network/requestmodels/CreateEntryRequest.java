/*
 * Gson body for creating a challenge entry, with four string fields under the snake_case JSON keys
 * picture_path, challenge_slug, preset_code and caption, each set and read through plain
 * accessors.
 */
package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class CreateEntryRequest {

    @SerializedName("picture_path")
    private String picturePath;

    @SerializedName("challenge_slug")
    private String challengeSlug;

    @SerializedName("preset_code")
    private String presetCode;

    @SerializedName("caption")
    private String caption;

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setChallengeSlug(String challengeSlug) {
        this.challengeSlug = challengeSlug;
    }

    public String getChallengeSlug() {
        return challengeSlug;
    }

    public void setPresetCode(String presetCode) {
        this.presetCode = presetCode;
    }

    public String getPresetCode() {
        return presetCode;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Prints the JSON key names rather than the Java field names; an unset field shows as 'null'
     * inside the quotes.
     */
    @Override
	public String toString() {
		return 
			"CreateEntryRequest{" + 
			"picture_path = '" + picturePath + '\'' + 
			",challenge_slug = '" + challengeSlug + '\'' + 
			",preset_code = '" + presetCode + '\'' + 
			",caption = '" + caption + '\'' + 
			"}";
	}
}
