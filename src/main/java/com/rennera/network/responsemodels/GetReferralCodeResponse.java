/*
 * Holds the referral code text that Gson reads from the "referralCode" key; it stays null if the
 * key is missing.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class GetReferralCodeResponse{

	@SerializedName(value = "referralCode")
	private String referralCode;

	public void setReferralCode(String referralCode){
		this.referralCode = referralCode;
	}

	public String getReferralCode(){
		return referralCode;
	}

	@Override
 	public String toString(){
		return 
			"GetReferralCodeResponse{" + 
			"referralCode = '" + referralCode + '\'' + 
			"}";
		}
}
