/*
 * Shows a bitmap through filter operations. setup loads the image with a pass-through filter.
 * setOperations and applyPipeline each build a new GPUImageFilterGroup, first pushing every stored
 * parameter value into each operation's GPU filter and then adding that filter, in list order.
 * applyPipeline takes its operations from the EditSession's processor, setOperations from the
 * caller.
 */
package com.rennera.refactor.processing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.annimon.stream.Stream;
import com.rennera.imageprocessing.ImageLoader;
import com.rennera.refactor.EditSession;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * This view simply displays a pipeline within context
 */

public class RenneraProcessingView extends GPUImageView {

    public RenneraProcessingView(Context context) {
        super(context);
        init();
    }

    public RenneraProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setup(Bitmap imageS) {
        // Clears the previous image before loading the new one, and the plain GPUImageFilter
        // replaces any earlier filter group.
        getGPUImage().deleteImage();
        setImage(ImageLoader.fromBitmap(imageS));
        setFilter(new GPUImageFilter());
    }

    public void setOperations(List<FilterOperation> operations) {
        // Operations are added in the order given; the enabled flag and hidden ids are not checked
        // here.
        GPUImageFilterGroup filter = new GPUImageFilterGroup();
        Stream.of(operations).forEach(operation -> {
            addOperation(filter, operation);
        });
        setFilter(filter);
    }

    private static void addOperation(GPUImageFilterGroup filter, FilterOperation operation) {
        Stream.of(operation.getParameters()).forEach(parameter -> {
            applyParameterTo(operation, parameter);
        });
        // Parameters are applied before the filter joins the group, so the group renders with the
        // stored values.
        filter.addFilter(operation.getFilter());
    }

    private static void applyParameterTo(FilterOperation operation, FilterParameter<Double> parameter) {
        operation.setParameterValue(parameter.getParamId(), parameter.getValue());
    }

    public void applyPipeline() {
        // Takes the live list, hidden operations included, since getFilters is used instead of
        // getVisibleFilters.
        ArrayList<FilterOperation> ops = EditSession.getInstance().getProcessor().getFilters();
        GPUImageFilterGroup filter = new GPUImageFilterGroup();
        Stream.of(ops).forEach(op -> {
            applyOperation(filter, op);
        });

        setFilter(filter);
    }

    private static void applyOperation(GPUImageFilterGroup filter, FilterOperation operation) {
        Stream.of(operation.getParameters()).forEach(parameter -> {
            applyParameter(operation, parameter);
        });
        filter.addFilter(operation.getFilter());
    }

    private static void applyParameter(FilterOperation operation, FilterParameter<Double> parameter) {
        operation.setParameterValue(parameter.getParamId(), parameter.getValue());
    }

    private void init() {
    }
}
