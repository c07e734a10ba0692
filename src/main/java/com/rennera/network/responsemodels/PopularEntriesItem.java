/*
 * Describes one challenge entry that Gson decodes from a JSON object with snake_case keys, each
 * mapped onto a camelCase field by its annotation. The ids and the like count are Java ints and
 * is_voted is a boolean, so a missing key yields 0 or false rather than null, while the text,
 * timestamp and profile fields yield null. The getters and setters only store and return values,
 * and toString prints each field under its JSON key name.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class PopularEntriesItem {

    /**
     * A JSON number that does not fit in an int makes Gson's parse of the whole reply fail instead
     * of being clipped, and the same holds for every other int field here.
     */
    @SerializedName(value = "like_count")
    private int likeCount;

    @SerializedName(value = "challenge_id")
    private int challengeId;

    @SerializedName(value = "image_url")
    private String imageUrl;

    /**
     * A nested object that is null when the key is absent, so code calling getProfile must handle
     * null before reading from it.
     */
    @SerializedName(value = "profile")
    private Profile profile;

    @SerializedName(value = "caption")
    private String caption;

    /**
     * Timestamps are kept as the raw strings the server sends, and no date parsing or time zone
     * handling happens here.
     */
    @SerializedName(value = "created_at")
    private String createdAt;

    @SerializedName(value = "short_id")
    private String shortId;

    @SerializedName(value = "image_url_hd")
    private String imageUrlHd;

    /**
     * The flag is stored as a primitive, so a missing key and an explicit false both read as false
     * and can't be told apart.
     */
    @SerializedName(value = "is_voted")
    private boolean isVoted;

    @SerializedName(value = "updated_at")
    private String updatedAt;

    @SerializedName(value = "user_id")
    private int userId;

    @SerializedName(value = "profile_id")
    private int profileId;

    @SerializedName(value = "preset_code")
    private String presetCode;

    /**
     * Rank is text, not a number, so comparing it as a string puts "10" before "2".
     */
    @SerializedName(value = "rank")
    private String rank;

    @SerializedName(value = "id")
    private int id;

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setChallengeId(int challengeId) {
        this.challengeId = challengeId;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }

    public void setImageUrlHd(String imageUrlHd) {
        this.imageUrlHd = imageUrlHd;
    }

    public String getImageUrlHd() {
        return imageUrlHd;
    }

    /**
     * The matching getter is named isIsVoted, so code that looks for isVoted or getIsVoted won't
     * find it.
     */
    public void setIsVoted(boolean isVoted) {
        this.isVoted = isVoted;
    }

    public boolean isIsVoted() {
        return isVoted;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setPresetCode(String presetCode) {
        this.presetCode = presetCode;
    }

    public String getPresetCode() {
        return presetCode;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank() {
        return rank;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Labels use the snake_case JSON keys, not the field names, and primitives print as their
     * values, so an absent id shows as '0'.
     */
    @Override
    public String toString() {
        return
                "PopularEntriesItem{" +
                        "like_count = '" + likeCount + '\'' +
                        ",challenge_id = '" + challengeId + '\'' +
                        ",image_url = '" + imageUrl + '\'' +
                        ",profile = '" + profile + '\'' +
                        ",caption = '" + caption + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",short_id = '" + shortId + '\'' +
                        ",image_url_hd = '" + imageUrlHd + '\'' +
                        ",is_voted = '" + isVoted + '\'' +
                        ",updated_at = '" + updatedAt + '\'' +
                        ",user_id = '" + userId + '\'' +
                        ",profile_id = '" + profileId + '\'' +
                        ",preset_code = '" + presetCode + '\'' +
                        ",rank = '" + rank + '\'' +
                        ",id = '" + id + '\'' +
                        "}";
    }
}
