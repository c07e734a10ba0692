/*
 * Describes one preset entry as eight strings that Gson reads from the matching JSON keys: two
 * URLs, a preset code, a plan, two color codes, and a collection name and description. No field is
 * checked or converted here, so a missing key leaves null, and a plan or color code reaches
 * callers exactly as the server sent it.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class OthersItem{

	@SerializedName(value = "fullUrl")
	private String fullUrl;

	@SerializedName(value = "presetCode")
	private String presetCode;

	@SerializedName(value = "presetPlan")
	private String presetPlan;

	@SerializedName(value = "collectionDescription")
	private String collectionDescription;

	/**
	 * presetPlanColorCode and presetColorCode come from different keys, and neither is derived
	 * from the other here.
	 */
	@SerializedName(value = "presetPlanColorCode")
	private String presetPlanColorCode;

	@SerializedName(value = "presetColorCode")
	private String presetColorCode;

	/**
	 * The thumbnail and full URLs are independent fields, and nothing here falls back from one to
	 * the other when either is null.
	 */
	@SerializedName(value = "thumbnailUrl")
	private String thumbnailUrl;

	@SerializedName(value = "collectionName")
	private String collectionName;

	public void setFullUrl(String fullUrl){
		this.fullUrl = fullUrl;
	}

	public String getFullUrl(){
		return fullUrl;
	}

	public void setPresetCode(String presetCode){
		this.presetCode = presetCode;
	}

	public String getPresetCode(){
		return presetCode;
	}

	public void setPresetPlan(String presetPlan){
		this.presetPlan = presetPlan;
	}

	public String getPresetPlan(){
		return presetPlan;
	}

	public void setCollectionDescription(String collectionDescription){
		this.collectionDescription = collectionDescription;
	}

	public String getCollectionDescription(){
		return collectionDescription;
	}

	public void setPresetPlanColorCode(String presetPlanColorCode){
		this.presetPlanColorCode = presetPlanColorCode;
	}

	public String getPresetPlanColorCode(){
		return presetPlanColorCode;
	}

	public void setPresetColorCode(String presetColorCode){
		this.presetColorCode = presetColorCode;
	}

	public String getPresetColorCode(){
		return presetColorCode;
	}

	public void setThumbnailUrl(String thumbnailUrl){
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getThumbnailUrl(){
		return thumbnailUrl;
	}

	public void setCollectionName(String collectionName){
		this.collectionName = collectionName;
	}

	public String getCollectionName(){
		return collectionName;
	}

	/**
	 * Prints every field under its Java name, wrapped in quotes, so a null value shows as 'null'
	 * and an empty string shows as ''.
	 */
	@Override
 	public String toString(){
		return 
			"OthersItem{" + 
			"fullUrl = '" + fullUrl + '\'' + 
			",presetCode = '" + presetCode + '\'' + 
			",presetPlan = '" + presetPlan + '\'' + 
			",collectionDescription = '" + collectionDescription + '\'' + 
			",presetPlanColorCode = '" + presetPlanColorCode + '\'' + 
			",presetColorCode = '" + presetColorCode + '\'' + 
			",thumbnailUrl = '" + thumbnailUrl + '\'' + 
			",collectionName = '" + collectionName + '\'' + 
			"}";
		}
}
