/*
 * Holds one free preset entry that Gson parses: a code, a highlight image URL, a color code and a
 * collection name, all strings that stay null when their key is absent.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class FreePresetsItem{

	/**
	 * Reads the plain key code, not presetCode as FavoritesItem does.
	 */
	@SerializedName(value = "code")
	private String code;

	@SerializedName(value = "highlightImageUrl")
	private String highlightImageUrl;

	/**
	 * The JSON key is the all-lowercase colorcode, the same spelling CollectionsItem uses.
	 */
	@SerializedName(value = "colorcode")
	private String colorcode;

	@SerializedName(value = "collectionName")
	private String collectionName;

	public void setCode(String code){
		this.code = code;
	}

	public String getCode(){
		return code;
	}

	public void setHighlightImageUrl(String highlightImageUrl){
		this.highlightImageUrl = highlightImageUrl;
	}

	public String getHighlightImageUrl(){
		return highlightImageUrl;
	}

	public void setCollectionName(String collectionName){
		this.collectionName = collectionName;
	}

	public String getCollectionName(){
		return collectionName;
	}

	public void setColorcode(String colorcode){
		this.colorcode = colorcode;
	}

	public String getColorcode(){
		return colorcode;
	}

	@Override
 	public String toString(){
		return 
			"FreePresetsItem{" + 
			"code = '" + code + '\'' + 
			",highlightImageUrl = '" + highlightImageUrl + '\'' + 
			",colorcode = '" + colorcode + '\'' + 
			",collectionName = '" + collectionName + '\'' + 
			"}";
		}
}
