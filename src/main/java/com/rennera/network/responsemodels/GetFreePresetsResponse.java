/*
 * Wraps the "freePresets" JSON array that Gson decodes into a list; it is null if the key is
 * missing, and the getter returns the stored list, not a copy.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetFreePresetsResponse{

	@SerializedName(value = "freePresets")
	private List<FreePresetsItem> freePresets;

	public void setFreePresets(List<FreePresetsItem> freePresets){
		this.freePresets = freePresets;
	}

	public List<FreePresetsItem> getFreePresets(){
		return freePresets;
	}

	@Override
 	public String toString(){
		return 
			"GetFreePresetsResponse{" + 
			"freePresets = '" + freePresets + '\'' + 
			"}";
		}
}
