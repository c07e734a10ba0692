package com.rennera.network.responsemodels;

/**
 * Reply of the edit-URLs call. Nothing reads its contents.
 */
public class PresetUrlsResponse {

    @Override
    public String toString() {
        return
                "PresetUrlsResponse{" +
                        "}";
    }
}
