package com.rennera.utils;

import com.rennera.network.responsemodels.GetFeaturesResponse;

/**
 * Process-wide access to server state for Kotlin callers. The features reply is the one
 * AppPreferences holds.
 */
public class Globals {

    private static Globals instance;

    public static Globals getInstance() {
        if (instance == null)
            instance = new Globals();
        return instance;
    }

    public GetFeaturesResponse getGetFeaturesResponse() {
        return AppPreferences.getInstance().getFeatures();
    }
}
