/*
 * Gson model of one challenge that maps snake_case JSON keys such as is_active, bg_image_mobile
 * and popular_entries to camelCase fields. It has plain getters and setters, and a toString that
 * prints every field under its JSON key.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChallengesItem {

    /**
     * A missing is_active or stats_enabled key leaves the boolean false.
     */
    @SerializedName("is_active")
    private boolean isActive;

    @SerializedName("bg_image_mobile")
    private String bgImageMobile;

    /**
     * entry_count, id and vote_count are ints, so a missing key reads as 0, and a number outside
     * the int range makes Gson parsing fail.
     */
    @SerializedName("entry_count")
    private int entryCount;

    @SerializedName("stats_enabled")
    private boolean statsEnabled;

    @SerializedName("description")
    private String description;

    /**
     * created_at and updated_at stay raw strings; no date parsing happens here, so any format the
     * JSON carries passes through unchanged.
     */
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("title")
    private String title;

    @SerializedName("bg_image")
    private String bgImage;

    /**
     * Gson parses each element as a PopularEntriesItem, and a missing key leaves the list null
     * rather than empty.
     */
    @SerializedName("popular_entries")
    private List<PopularEntriesItem> popularEntries;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("id")
    private int id;

    @SerializedName("vote_count")
    private int voteCount;

    @SerializedName("slug")
    private String slug;

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * The getter keeps the isIsActive name; Gson maps by field and its SerializedName, so renaming
     * this method would not change the JSON.
     */
    public boolean isIsActive() {
        return isActive;
    }

    public void setBgImageMobile(String bgImageMobile) {
        this.bgImageMobile = bgImageMobile;
    }

    public String getBgImageMobile() {
        return bgImageMobile;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setPopularEntries(List<PopularEntriesItem> popularEntries) {
        this.popularEntries = popularEntries;
    }

    public List<PopularEntriesItem> getPopularEntries() {
        return popularEntries;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * popular_entries is printed through the List's own toString, which in turn calls each item's
     * toString.
     */
    @Override
	public String toString() {
		return 
			"ChallengesItem{" + 
			"is_active = '" + isActive + '\'' + 
			",bg_image_mobile = '" + bgImageMobile + '\'' + 
			",entry_count = '" + entryCount + '\'' + 
			",stats_enabled = '" + statsEnabled + '\'' + 
			",description = '" + description + '\'' + 
			",created_at = '" + createdAt + '\'' + 
			",title = '" + title + '\'' + 
			",bg_image = '" + bgImage + '\'' + 
			",popular_entries = '" + popularEntries + '\'' + 
			",updated_at = '" + updatedAt + '\'' + 
			",id = '" + id + '\'' + 
			",vote_count = '" + voteCount + '\'' + 
			",slug = '" + slug + '\'' + 
			"}";
	}
}
