package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Base URLs of the app's backends, as the remote config file names them. Each is null when its
 * key is absent.
 */
public class Rennera {

    @SerializedName(value = "prod")
    private String prod;

    @SerializedName(value = "dev")
    private String dev;

    @SerializedName(value = "analytics")
    private String analytics;

    @SerializedName(value = "challange")
    private String challange;

    public String getProd() {
        return prod;
    }

    public String getDev() {
        return dev;
    }

    public String getAnalytics() {
        return analytics;
    }

    public String getChallange() {
        return challange;
    }

    @Override
    public String toString() {
        return
                "Rennera{" +
                        "prod = '" + prod + '\'' +
                        ",dev = '" + dev + '\'' +
                        ",analytics = '" + analytics + '\'' +
                        ",challange = '" + challange + '\'' +
                        "}";
    }
}
