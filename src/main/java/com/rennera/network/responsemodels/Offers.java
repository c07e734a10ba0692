/*
 * Groups three offer objects, which Gson decodes from the "special", "daily" and "weekly" keys,
 * and is the type that GetOffersResponse wraps. It declares Android Parcelable support with a
 * CREATOR factory like the wrapper's.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Offers implements Parcelable{

	@SerializedName(value = "special")
	private Special special;

	@SerializedName(value = "daily")
	private Daily daily;

	@SerializedName(value = "weekly")
	private Weekly weekly;

	protected Offers(Parcel in) {

	}

	/**
	 * createFromParcel hands the Parcel to the protected constructor; newArray returns a typed
	 * array of the given size filled with nulls.
	 */
	public static final Creator<Offers> CREATOR = new Creator<Offers>() {
		@Override
		public Offers createFromParcel(Parcel in) {
			return new Offers(in);
		}

		@Override
		public Offers[] newArray(int size) {
			return new Offers[size];
		}
	};

	public void setSpecial(Special special){
		this.special = special;
	}

	public Special getSpecial(){
		return special;
	}

	public void setDaily(Daily daily){
		this.daily = daily;
	}

	public Daily getDaily(){
		return daily;
	}

	public void setWeekly(Weekly weekly){
		this.weekly = weekly;
	}

	public Weekly getWeekly(){
		return weekly;
	}

	@Override
 	public String toString(){
		return 
			"Offers{" + 
			"special = '" + special + '\'' + 
			",daily = '" + daily + '\'' + 
			",weekly = '" + weekly + '\'' + 
			"}";
		}

	/**
	 * Zero tells Android the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
