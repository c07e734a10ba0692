/*
 * Gson model of an HQ task's title, description and step progress, read-only once parsed.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Progress of an HQ task: current of total steps done.
 */
public class Task {

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "description")
    private String description;

    /**
     * Both counts read 0 when their keys are absent, and nothing here keeps current within
     * 0..total. For example, 3 of 5 steps done arrives as current 3, total 5.
     */
    @SerializedName(value = "current")
    private int current;

    @SerializedName(value = "total")
    private int total;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        // The numbers are quoted like the strings, e.g. current = '3',total = '5'.
        return
                "Task{" +
                        "title = '" + title + '\'' +
                        ",description = '" + description + '\'' +
                        ",current = '" + current + '\'' +
                        ",total = '" + total + '\'' +
                        "}";
    }
}
