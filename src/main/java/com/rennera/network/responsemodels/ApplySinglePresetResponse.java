/*
 * Gson response holding fullUrl. It is also Parcelable, so it can travel in a Parcel between
 * Android components, and writeToParcel and the Parcel constructor must handle fields in the same
 * order.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApplySinglePresetResponse implements Parcelable {

    @SerializedName("fullUrl")
    private String fullUrl;

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so a new field must go in both
     * places at the same position.
     */
    protected ApplySinglePresetResponse(Parcel in) {
        fullUrl = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild this type from a Parcel or
     * to size an array of it.
     */
    public static final Creator<ApplySinglePresetResponse> CREATOR = new Creator<ApplySinglePresetResponse>() {
        @Override
        public ApplySinglePresetResponse createFromParcel(Parcel in) {
            return new ApplySinglePresetResponse(in);
        }

        @Override
        public ApplySinglePresetResponse[] newArray(int size) {
            return new ApplySinglePresetResponse[size];
        }
    };

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    /**
     * The label printed is downloadURI, and the value after it is fullUrl.
     */
    @Override
    public String toString() {
        return
                "ApplySinglePresetResponse{" +
                        "downloadURI = '" + fullUrl + '\'' +
                        "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fullUrl);
    }

    /**
     * Returns 0 because the parcel holds only a string and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
