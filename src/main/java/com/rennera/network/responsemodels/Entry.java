/*
 * Holds one submission record, mapping snake_case JSON keys such as image_url and created_at onto
 * camelCase fields through SerializedName. The numeric ids (id, user id, challenge id and profile
 * id) are ints. short_id and both timestamps stay as the raw strings sent by the server, and this
 * class never parses them. Each field has a plain setter and getter, and toString labels values
 * with the JSON key names rather than the Java field names.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class Entry
{
    /**
     * The annotation maps the snake_case key, so the Java field can be renamed without breaking
     * parsing, but the annotation value must match the server key.
     */
    @SerializedName(value = "image_url_hd")
    private String imageUrlHd;

    /**
     * Kept as the raw string from the server, like created_at; any date parsing has to happen
     * outside this class.
     */
    @SerializedName(value = "updated_at")
    private String updatedAt;

    @SerializedName(value = "user_id")
    private int userId;

    @SerializedName(value = "challenge_id")
    private int challengeId;

    @SerializedName(value = "profile_id")
    private int profileId;

    @SerializedName(value = "image_url")
    private String imageUrl;

    @SerializedName(value = "preset_code")
    private String presetCode;

    @SerializedName(value = "caption")
    private String caption;

    @SerializedName(value = "created_at")
    private String createdAt;

    /**
     * short_id is a string under its own key and is separate from the integer id.
     */
    @SerializedName(value = "short_id")
    private String shortId;

    @SerializedName(value = "id")
    private int id;

    public void setImageUrlHd(String  imageUrlHd){
        this.imageUrlHd = imageUrlHd;
    }

    public  String getImageUrlHd(){
        return imageUrlHd;
    }

    public void setUpdatedAt(String updatedAt){
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt(){
        return updatedAt;
    }

    public void setUserId(int userId){
        this.userId = userId;
    }

    public int getUserId(){
        return userId;
    }

    public void setChallengeId(int challengeId){
        this.challengeId = challengeId;
    }

    public int getChallengeId(){
        return challengeId;
    }

    public void setProfileId(int profileId){
        this.profileId = profileId;
    }

    public int getProfileId(){
        return profileId;
    }

    public void setImageUrl(String  imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public void setPresetCode(String presetCode){
        this.presetCode = presetCode;
    }

    public String getPresetCode(){
        return presetCode;
    }

    public void setCaption(String caption){
        this.caption = caption;
    }

    public String getCaption(){
        return caption;
    }

    public void setCreatedAt(String createdAt){
        this.createdAt = createdAt;
    }

    public String getCreatedAt(){
        return createdAt;
    }

    public void setShortId(String shortId){
        this.shortId = shortId;
    }

    public String getShortId(){
        return shortId;
    }

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    @Override
    public String toString(){
        // Labels use the JSON key names, for example image_url_hd, so log output lines up with the
        // server payload.
        return
                "Entry{" +
                        "image_url_hd = '" + imageUrlHd + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",user_id = '" + userId + '\'' +
                        ",challenge_id = '" + challengeId + '\'' +
                        ",profile_id = '" + profileId + '\'' +
                        ",image_url = '" + imageUrl + '\'' +
                        ",preset_code = '" + presetCode + '\'' +
                        ",caption = '" + caption + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",short_id = '" + shortId + '\'' +
                        ",id = '" + id + '\'' +
                        "}";
    }
}
