/*
 * Holds a decoded list of challenges and a total count, which Gson fills from the keys named in
 * the annotations; a key missing from the JSON leaves its field null.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetActiveChallengesResponse{

	@SerializedName(value = "challenges")
	private List<ChallengesItem> challenges;

	/**
	 * The count is kept as text, so callers must parse it themselves.
	 */
	@SerializedName(value = "totalCount")
	private String totalCount;

	public void setChallenges(List<ChallengesItem> challenges){
		this.challenges = challenges;
	}

	public List<ChallengesItem> getChallenges(){
		return challenges;
	}

	public void setTotalCount(String totalCount){
		this.totalCount = totalCount;
	}

	public String getTotalCount(){
		return totalCount;
	}

	@Override
 	public String toString(){
		return 
			"GetActiveChallengesResponse{" + 
			"challenges = '" + challenges + '\'' + 
			",totalCount = '" + totalCount + '\'' + 
			"}";
		}
}
