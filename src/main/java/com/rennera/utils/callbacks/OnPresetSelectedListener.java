/*
 * Callback reporting a selected preset with its plan, color code, collection name, collection
 * detail and preview URL.
 */
package com.rennera.utils.callbacks;

public interface OnPresetSelectedListener {
    void onPresetSelected(
            String presetCode,
            String presetPlan,
            String colorCode,
            String collectionName,
            String collectionDetail,
            String previewUrl
    );
}
