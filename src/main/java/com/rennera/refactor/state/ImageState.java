/*
 * Holds the state for one image being edited. This covers URIs for the source, cache, result and
 * thumbnail files, the preview lists, the chosen preset and the item source for presets. Each path
 * getter reads a URI that must already have been set.
 */
package com.rennera.refactor.state;

import android.net.Uri;

import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.adapter.ItemSource;

public class ImageState {

    private Uri sourceUri;
    private Uri cacheUri;
    private Uri resultUri;
    private Uri thumbUri;
    private PreviewLists previewLists;
    private PreviewsItem selectedPreset;
    private ItemSource presetAdapter;

    public String getSourceFileUrl() {
        if(sourceUri.getPath().contains("file://"))
            return sourceUri.getPath();

        return "file://"+sourceUri.getPath();
    }

    public void setSourceUri(Uri sourceUri) {
          this.sourceUri = sourceUri;
    }

    public void setSelectedPreset(PreviewsItem selectedPreset) {
        this.selectedPreset = selectedPreset;
    }

    public PreviewsItem getSelectedPreset() {
        return selectedPreset;
    }

    public void setPresetAdapter(ItemSource presetAdapter) {
        this.presetAdapter = presetAdapter;
    }

    public ItemSource getPresetAdapter() {
        return presetAdapter;
    }

    public String getCachePath() {
        // Throws NullPointerException if setCacheUri has not been called.
        return cacheUri.getPath();
    }

    public void setCacheUri(Uri cacheUri) {
        this.cacheUri = cacheUri;
    }

    public Uri getResultUri() {
        return resultUri;
    }

    public void setResultUri(Uri resultUri) {
        this.resultUri = resultUri;
    }

    public PreviewLists getPreviewLists() {
        return previewLists;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public void setPreviewLists(PreviewLists previewLists) {
        this.previewLists = previewLists;
    }

    public String getThumbPath() {
        // Throws NullPointerException if setThumbUri has not been called.
        return thumbUri.getPath();
    }
}
