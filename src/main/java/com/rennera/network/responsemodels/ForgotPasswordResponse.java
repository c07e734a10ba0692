/*
 * Wraps a single forgotPassword flag parsed by Gson and makes it Parcelable, so Android components
 * can pass it as one byte.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordResponse implements Parcelable {

	@SerializedName(value = "forgotPassword")
	private boolean forgotPassword;

	protected ForgotPasswordResponse(Parcel in) {
		// Reads back the one byte that writeToParcel writes, 1 for true and 0 for false; any
		// nonzero byte is read as true.
		forgotPassword = in.readByte() != 0;
	}

	public static final Creator<ForgotPasswordResponse> CREATOR = new Creator<ForgotPasswordResponse>() {
		@Override
		public ForgotPasswordResponse createFromParcel(Parcel in) {
			return new ForgotPasswordResponse(in);
		}

		@Override
		public ForgotPasswordResponse[] newArray(int size) {
			return new ForgotPasswordResponse[size];
		}
	};

	public void setForgotPassword(boolean forgotPassword){
		this.forgotPassword = forgotPassword;
	}

	public boolean isForgotPassword(){
		return forgotPassword;
	}

	@Override
 	public String toString(){
		return 
			"ForgotPasswordResponse{" + 
			"forgotPassword = '" + forgotPassword + '\'' + 
			"}";
		}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes exactly one byte, so the constructor must read exactly one byte in return.
		dest.writeByte((byte) (forgotPassword ? 1 : 0));
	}
}
