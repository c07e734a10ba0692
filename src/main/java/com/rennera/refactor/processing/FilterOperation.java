/*
 * Couples one FilterType, whose enum constant owns a single shared GPUImage filter, with the list
 * of FilterParameter inputs that drive it. The constructor and setParameterValue push Double
 * values into that filter. They cast it to the concrete class for the type and, for types with
 * several inputs, choose the setter by parameter id; the new value is then stored in the matching
 * parameter. setParameters only rewrites stored values, so a later setParameterValue pass, as
 * FilterPipeline.applyAll and the processing view make, is needed before the GPU filter reflects
 * them. toState wraps the operation for saving.
 */
package com.rennera.refactor.processing;

import android.graphics.PointF;
import android.util.Log;

import com.annimon.stream.Stream;

import java.util.ArrayList;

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

//filter operations have an effect on an image and a list of all their relevant parameters (inputs)

public class FilterOperation {

    /**
     * Chooses both the branch in setParameterValue and the GPU filter instance; every operation
     * with the same type writes to one shared filter object, since each enum constant holds
     * exactly one.
     */
    public FilterType type;
    private int nameRes;
    private int id;
    private int iconRes;

    /**
     * Live list: getParameters and ProcessingState hand out this same reference, and
     * setParameterValue mutates its elements in place.
     */
    private ArrayList<FilterParameter> parameters;
    public FilterOperation(FilterType filterType, int id, int nameRes, ArrayList<FilterParameter> params) {
        this.type = filterType;
        this.nameRes = nameRes;
        this.id = id;
        parameters = params;

        // Initial values go straight into the shared GPU filter, so creating an operation
        // overwrites whatever another operation of the same type set earlier.
        Stream.of(params).forEach(param -> {
            applyIfNumeric(param);
        });
    }

    /**
     * only parameters holding a Double value are applied to the filter
     */
    private void applyIfNumeric(FilterParameter param) {
        if (param.getValue() instanceof Double) {
            setParameterValue(param.getParamId(), (Double) param.getValue());
        }
    }

    //this is the value we look up for the filter name
    public int getNameRes() {
        return nameRes;
    }

    //this is the array of parameters (inputs) of this operation
    public ArrayList<FilterParameter> getParameters() {
        return parameters;
    }

    public int getId() {
        return id;
    }

    /**
     * Not consulted by setParameterValue or getFilter; toState copies it and
     * FilterPipeline.loadState restores it.
     */
    public Boolean enabled = true;

    /**
     * Single-input types ignore paramId and feed the value to their one setter. WHITEBALANCE,
     * HIGHLIGHTSSHADOWS and RGB pick the setter by id and ignore ids they don't list, while still
     * storing the value below. Every branch converts the Double to float. The stored-value update
     * at the end runs for all types, and findParameter throws when paramId matches no parameter of
     * this operation.
     */
    public void setParameterValue(int paramId, Double value) {
        if(type == FilterType.EXPOSURE) {
            GPUImageExposureFilter filter = (GPUImageExposureFilter) type.getFilter();
            filter.setExposure(value.floatValue());

            Log.d("EXPOSURE", "" + value.floatValue());
        } else if(type == FilterType.CONTRAST) {
            GPUImageContrastFilter filter = (GPUImageContrastFilter) type.getFilter();
            filter.setContrast(value.floatValue());
        } else if(type == FilterType.SATURATION) {
            GPUImageSaturationFilter filter = (GPUImageSaturationFilter) type.getFilter();
            filter.setSaturation(value.floatValue());
        } else if(type == FilterType.WHITEBALANCE) {
            GPUImageWhiteBalanceFilter filter = (GPUImageWhiteBalanceFilter) type.getFilter();
            // Temperature and tint use ids 6 and 5, matching the parameters FilterPipeline creates
            // for white balance; id 6 with 7500.0 sets temperature 7500.
            if(paramId == 6) {
                filter.setTemperature(value.floatValue());
            }
            if(paramId == 5) {
                filter.setTint(value.floatValue());
            }
        } else if(type == FilterType.SHARPEN) {
            GPUImageSharpenFilter filter = (GPUImageSharpenFilter) type.getFilter();
            filter.setSharpness(value.floatValue());
        } else if(type == FilterType.GAMMA) {
            GPUImageGammaFilter filter = (GPUImageGammaFilter) type.getFilter();
            filter.setGamma(value.floatValue());
        } else if(type == FilterType.HIGHLIGHTSSHADOWS) {
            GPUImageHighlightShadowFilter filter = (GPUImageHighlightShadowFilter) type.getFilter();
            // Ids 9 and 10 are the highlights and shadows parameters, both given a 0 to 1 range in
            // FilterPipeline.
            if(paramId == 9) {
                filter.setHighlights(value.floatValue());
            }
            if(paramId == 10) {
                filter.setShadows(value.floatValue());
            }
        } else if(type == FilterType.VIBRANCE) {
            GPUImageVibranceFilter filter = (GPUImageVibranceFilter) type.getFilter();
            filter.setVibrance(value.floatValue());
        } else if(type == FilterType.VIGNETTE) {
            // Skips the update only when both the new value and the stored value, before it is overwritten below, equal the default.
            if(!value.equals(findParameter(paramId).getDefaultValue()) || !findParameter(paramId).getValue().equals(findParameter(paramId).getDefaultValue())) {
                FilterParameter param = findParameter(paramId);
                GPUImageVignetteFilter filter = (GPUImageVignetteFilter) type.getFilter();
                // Maps the value to a fraction of its range and back to an offset from min, then
                // measures that offset down from max. With min 0, max 1 and value 0.25, progress
                // is 0.25, ourValue is 0.25 and the vignette end is 0.75, so larger values pull
                // the end inward.
                float ourProgress = (float) (((value.floatValue() - (Double) param.getMin()) /
                        ((Double) param.getMax() - (Double) param.getMin())));
                float ourValue = (float) (ourProgress * Math.abs(
                        (Double) param.getMax() - (Double) param.getMin()));
                filter.setVignetteEnd((float) ((Double) param.getMax() - ourValue));
                // Start and center are reset on each update, fixing the center at the image middle
                // (0.5, 0.5) and the start at 0.
                filter.setVignetteStart(0f);

                filter.setVignetteCenter(new PointF(0.5f, 0.5f));
            }
        } else if(type == FilterType.RGB) {
            GPUImageRGBFilter filter = (GPUImageRGBFilter) type.getFilter();
            // Ids 14, 15 and 16 choose red, green and blue; with id 15 and value 1.5, only green
            // changes, to 1.5.
            if(paramId == 14) {
                filter.setRed(value.floatValue());
            }
            if(paramId == 15) {
                filter.setGreen(value.floatValue());
            }
            if(paramId == 16) {
                filter.setBlue(value.floatValue());
            }
        }

        // indexOf and set write the same object back to its own slot; setValue has already changed
        // it, so the list content is updated in place either way.
        FilterParameter param = findParameter(paramId);
        int index = parameters.indexOf(param);
        param.setValue(value);

        parameters.set(index, param);
    }

    private static boolean matchesParameterId(int paramId, FilterParameter param) {
        return param.getParamId() == paramId;
    }

    /**
     * Collects every match and takes the first, so a missing id throws IndexOutOfBoundsException
     * rather than returning null, unlike FilterPipeline.findFilter. With duplicate ids the
     * earliest in list order wins. T is unchecked: callers choose it and the cast happens only on
     * use.
     */
    public <T> FilterParameter<T> findParameter(int paramId) {
        return Stream.of(parameters).filter((com.annimon.stream.function.Predicate<FilterParameter>) param -> matchesParameterId(paramId, param)).collect(com.annimon.stream.Collectors.toList()).get(0);
    }

    //this is the actual filter we're going to use behind the scenes to process images
    public GPUImageFilter getFilter() {
        // Returns the enum-owned instance, so two operations of one type, including those in a
        // pipeline copy, return the same object.
        return type.getFilter();
    }

    /**
     * The filter operation has an .enabled member so we can tell if a filter
     * is active or not
     * This method creates a state object we can save
     * @return the state object
     */
    public ProcessingState toState() {
        return new ProcessingState(this);
    }

    /**
     * Only stored values change and the GPU filter is left as it was. Each incoming parameter is
     * matched by id, so ids absent from this operation throw, and parameters not listed keep their
     * values.
     */
    public void setParameters(ArrayList<FilterParameter> filterParameters) {
        Stream.of(filterParameters).forEach(parameter -> {
            applyParameter(parameter);
        });
    }

    private void applyParameter(FilterParameter parameter) {
        findParameter(parameter.getParamId()).setValue(parameter.getValue());
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns this so construction and icon can be chained, as in the FilterPipeline constructor.
     */
    public FilterOperation setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }
}
