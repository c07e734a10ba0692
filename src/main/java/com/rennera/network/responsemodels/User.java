/*
 * Maps a user record from JSON: a numeric ID, a token string, a referral code and a nested Utm
 * object, each reached through a plain setter and getter.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class User {

	@SerializedName(value = "referralCode")
	private String referralCode;

	/**
	 * Stays 0 when the key is absent from the JSON.
	 */
	@SerializedName(value = "userId")
	private int userId;

	@SerializedName(value = "token")
	private String token;

	/**
	 * Parsed as a nested object by the same Gson mapping and null when the key is absent; toString
	 * prints it through Utm's own toString, or as null.
	 */
	@SerializedName(value = "utm")
	private Utm utm;

	public void setReferralCode(String referralCode) {
		this.referralCode = referralCode;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setUtm(Utm utm) {
		this.utm = utm;
	}

	public Utm getUtm() {
		return utm;
	}

	@Override
	public String toString() {
		return 
			"User{" + 
			"userId = '" + userId + '\'' + 
			",token = '" + token + '\'' + 
			",referralCode = '" + referralCode + '\'' + 
			",utm = '" + utm + '\'' + 
			"}";
		}
}
