/*
 * Gson model of the limit the server sets on applying presets, read-only once parsed.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Preset-apply limit: at most count applies within period minutes.
 */
public class Restriction {

    /**
     * Both fields read 0 when their keys are absent.
     */
    @SerializedName(value = "count")
    private int count;

    /**
     * For example, count 3 with period 60 allows three applies in one hour.
     */
    @SerializedName(value = "period")
    private int period;

    public int getCount() {
        return count;
    }

    public int getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        return
                "Restriction{" +
                        "count = '" + count + '\'' +
                        ",period = '" + period + '\'' +
                        "}";
    }
}
