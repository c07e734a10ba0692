/*
 * Holds the magic link text that Gson reads from the "magicLink" key of a JSON reply; the field is
 * null if the key is absent.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class MagicLinkResponse{

	@SerializedName(value = "magicLink")
	private String magicLink;

	public void setMagicLink(String magicLink){
		this.magicLink = magicLink;
	}

	public String getMagicLink(){
		return magicLink;
	}

	@Override
 	public String toString(){
		return 
			"MagicLinkResponse{" + 
			"magicLink = '" + magicLink + '\'' + 
			"}";
		}
}
