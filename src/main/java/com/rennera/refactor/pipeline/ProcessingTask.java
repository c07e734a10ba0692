/*
 * Holds one image path and, once start has run, an EditSession built for it, exposing that
 * session's selected preset and filter settings to ProcessingPipeline. start must run before any
 * getter except getPath, because those read the session.
 */
package com.rennera.refactor.pipeline;

import android.content.Context;

import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PresetProcessor;
import com.rennera.refactor.processing.FilterPipeline;
import com.rennera.utils.AppPreferences;

public class ProcessingTask {
    private String path;
    private EditSession request;

    public ProcessingTask(Context context, String imageUri) {
        path = imageUri;
    }

    /**
     * Uses premium status as the showFix flag, as createTaskFor does, but does not set up
     * workspace files.
     */
    public void start(Context context) {
        request = PresetProcessor.create().createTask(AppPreferences.getInstance().isPremium(context),path, context);

        request.resetProcessor(context);
        request.initFileStore(context);
    }

    public PreviewsItem getSelectedPreset() {
        return request.getPreviewItem();
    }

    private FilterPipeline getInfo() {
        return request.getProcessor();
    }

    public String getTitle() {
        return getInfo().toJson();
    }

    /**
     * ProcessingPipeline blends the overlay only when the strength has been adjusted.
     */
    public boolean isEnabled() {
        return getInfo().isStrengthAdjusted();
    }
    public int getOpacity() {
        return getInfo().getStrength();
    }

    public String getPath() {
        return path;
    }
}
