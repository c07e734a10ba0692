/*
 * Gson response with one boolean greet. It is also Parcelable: writeToParcel stores the flag as a
 * single byte, 1 for true and 0 for false.
 */
package com.rennera.network.responsemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckEmailExistResponse implements Parcelable {

    @SerializedName("greet")
    private boolean greet;

    public void setGreet(boolean greet) {
        this.greet = greet;
    }

    public boolean isGreet() {
        return greet;
    }

    /**
     * Must read exactly what writeToParcel wrote, and in the same order; any nonzero byte reads
     * back as true.
     */
    protected CheckEmailExistResponse(Parcel in) {
        greet = in.readByte() != 0;
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild this type from a Parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<CheckEmailExistResponse> CREATOR = new Creator<CheckEmailExistResponse>() {
        @Override
        public CheckEmailExistResponse createFromParcel(Parcel in) {
            return new CheckEmailExistResponse(in);
        }

        @Override
        public CheckEmailExistResponse[] newArray(int size) {
            return new CheckEmailExistResponse[size];
        }
    };

    @Override
    public String toString() {
        return
                "CheckEmailExistResponse{" +
                        "greet = '" + greet + '\'' +
                        "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (greet ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
