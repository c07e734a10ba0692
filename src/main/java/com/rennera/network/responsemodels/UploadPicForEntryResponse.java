package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Where the uploaded entry picture was stored. picture_path is null when absent.
 */
public class UploadPicForEntryResponse {

    @SerializedName(value = "picture_path")
    private String picturePath;

    public String getPicturePath() {
        return picturePath;
    }

    @Override
    public String toString() {
        return
                "UploadPicForEntryResponse{" +
                        "picture_path = '" + picturePath + '\'' +
                        "}";
    }
}
