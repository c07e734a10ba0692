/*
 * Describes one LUT entry as two strings, a code and a URL, that Gson reads from the "code" and
 * "lutUrl" keys; GetLutFilesResponse holds a list of these under its "presets" key.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class LutItems {

    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "lutUrl")
    private String lutUrl;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setLutUrl(String lutUrl) {
        this.lutUrl = lutUrl;
    }

    public String getLutUrl() {
        return lutUrl;
    }

    @Override
    public String toString() {
        return
                "LutItems{" +
                        "code = '" + code + '\'' +
                        ",lutUrl = '" + lutUrl + '\'' +
                        "}";
    }
}
