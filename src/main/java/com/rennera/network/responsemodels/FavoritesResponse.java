/*
 * Splits a favorites reply into two lists, favorites and others, whose elements Gson parses as
 * PreviewsItem rather than FavoritesItem. Either list is null when its key is absent and empty
 * when its JSON array is empty.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FavoritesResponse{

	@SerializedName(value = "favorites")
	private List<PreviewsItem> favorites;

	@SerializedName(value = "others")
	private List<PreviewsItem> others;

	public void setFavorites(List<PreviewsItem> favorites){
		this.favorites = favorites;
	}

	public List<PreviewsItem> getFavorites(){
		return favorites;
	}

	public void setOthers(List<PreviewsItem> others){
		this.others = others;
	}

	public List<PreviewsItem> getOthers(){
		return others;
	}

	@Override
 	public String toString(){
		return 
			"FavoritesResponse{" + 
			"favorites = '" + favorites + '\'' + 
			",others = '" + others + '\'' + 
			"}";
		}
}
