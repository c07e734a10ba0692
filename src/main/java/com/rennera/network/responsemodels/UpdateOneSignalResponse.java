package com.rennera.network.responsemodels;

/**
 * Reply of the push-id update. Nothing reads its contents.
 */
public class UpdateOneSignalResponse {

    @Override
    public String toString() {
        return
                "UpdateOneSignalResponse{" +
                        "}";
    }
}
