/*
 * Wraps one Offers object that Gson decodes from the "offers" key, and declares Android Parcelable
 * support through a CREATOR factory plus describeContents and writeToParcel.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetOffersResponse implements Parcelable{

	@SerializedName(value = "offers")
	private Offers offers;

	protected GetOffersResponse(Parcel in) {
	}

	/**
	 * Android calls CREATOR to rebuild instances: createFromParcel hands the Parcel to the
	 * protected constructor, and newArray returns a typed array of the requested length filled
	 * with nulls.
	 */
	public static final Creator<GetOffersResponse> CREATOR = new Creator<GetOffersResponse>() {
		@Override
		public GetOffersResponse createFromParcel(Parcel in) {
			return new GetOffersResponse(in);
		}

		@Override
		public GetOffersResponse[] newArray(int size) {
			return new GetOffersResponse[size];
		}
	};

	public void setOffers(Offers offers){
		this.offers = offers;
	}

	public Offers getOffers(){
		return offers;
	}

	@Override
 	public String toString(){
		return 
			"GetOffersResponse{" + 
			"offers = '" + offers + '\'' + 
			"}";
		}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
