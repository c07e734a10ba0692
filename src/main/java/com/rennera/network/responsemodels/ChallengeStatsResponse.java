/*
 * Gson response with a challenge's entry and like totals. Both are String fields, so a JSON number
 * or string arrives as text, and callers must parse it themselves to do any arithmetic.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class ChallengeStatsResponse {

    @SerializedName("totalEntries")
    private String totalEntries;

    @SerializedName("totalLikes")
    private String totalLikes;

    public void setTotalEntries(String totalEntries) {
        this.totalEntries = totalEntries;
    }

    public String getTotalEntries() {
        return totalEntries;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    @Override
	public String toString() {
		return 
			"ChallengeStatsResponse{" + 
			"totalEntries = '" + totalEntries + '\'' + 
			",totalLikes = '" + totalLikes + '\'' + 
			"}";
	}
}
