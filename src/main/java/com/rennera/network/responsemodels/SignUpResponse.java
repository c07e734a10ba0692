/*
 * Carries two sign-up flags read from JSON under the annotated keys and moves them between Android
 * components as a Parcelable. writeToParcel packs each flag into one byte, and the Parcel
 * constructor reads them back in the same order. CREATOR is the entry point Android calls to
 * rebuild an instance. If a key is absent from the JSON, its flag stays false.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SignUpResponse implements Parcelable {

	@SerializedName(value = "waitingForActivation")
	private boolean waitingForActivation;

	@SerializedName(value = "activationScreen")
	private boolean activationScreen;


    public void setWaitingForActivation(boolean waitingForActivation) {
        this.waitingForActivation = waitingForActivation;
    }

    public void setActivationScreen(boolean activationScreen) {
        this.activationScreen = activationScreen;
    }

    public boolean getActivationScreen() {
        return activationScreen;
    }

    public boolean isWaitingForActivation() {
        return waitingForActivation;
    }

    @Override
    public String toString() {
        return "SignUpResponse{" + "waitingForActivation = '" + waitingForActivation + '\'' + "activationScreen = '" + activationScreen + '\''
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes out as one byte, 1 for true and 0 for false; on the way back any
        // nonzero byte counts as true.
        dest.writeByte((byte) (waitingForActivation ? 1 : 0));
        dest.writeByte((byte) (activationScreen ? 1 : 0));
    }

    public static final Parcelable.Creator<SignUpResponse> CREATOR = new Parcelable.Creator<SignUpResponse>() {
        @Override
        public SignUpResponse createFromParcel(Parcel in) {
            return new SignUpResponse(in);
        }

        @Override
        public SignUpResponse[] newArray(int size) {
            return new SignUpResponse[size];
        }
    };

    /**
     * Reads the bytes in exactly the order writeToParcel wrote them, so swapping either pair of
     * lines would silently exchange the two flags.
     */
    protected SignUpResponse(Parcel in) {
        waitingForActivation = in.readByte() != 0;
        activationScreen = in.readByte() != 0;
    }
}
