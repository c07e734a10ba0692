/*
 * Maps each supported adjustment to one GPUImage filter instance, created once when the enum is
 * initialized and returned by getFilter to every caller. FilterOperation casts that instance to
 * the concrete class for its constant, so a constant's filter class and its branch in
 * setParameterValue must agree.
 */
package com.rennera.refactor.processing;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Filter types don't just define labels, they also tell us which filter class we're using
 */

public enum FilterType {
    EXPOSURE("exposure", new GPUImageExposureFilter()),
    CONTRAST("contrast", new GPUImageContrastFilter()),
    SATURATION("saturation", new GPUImageSaturationFilter()),
    WHITEBALANCE("whitebalance", new GPUImageWhiteBalanceFilter()),
    SHARPEN("sharpen", new GPUImageSharpenFilter()),
    GAMMA("gamma", new GPUImageGammaFilter()),
    HIGHLIGHTSSHADOWS("highlightsshadows", new GPUImageHighlightShadowFilter()),
    VIBRANCE("vibrance", new GPUImageVibranceFilter()),
    /**
     * The vignette starts centered at (0, 0) with color components 0, start 0 and end 5;
     * FilterOperation moves the center to (0.5, 0.5) when it updates the vignette.
     */
    VIGNETTE("vignette", new GPUImageVignetteFilter(new PointF(), new float[]{0f, 0f, 0f}, 0f, 5f)),
    RGB("rgb", new GPUImageRGBFilter());

    /**
     * Assigned once per constant, so every FilterOperation of this type shares and mutates this
     * one object.
     */
    private GPUImageFilter filter;

    FilterType(String type, GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }
}
