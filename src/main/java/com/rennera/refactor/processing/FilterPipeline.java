/*
 * Holds an ordered list of filter operations, one numeric input value (id 13, the strength) and a
 * preview holder, and moves them to and from JSON. The constructor builds the fixed set of
 * operations with their parameter ranges and hides two of them from getVisibleFilters. toJson
 * serializes a PipelineSnapshot of ProcessingState objects with Gson. loadState reads one back,
 * restoring each operation's enabled flag and stored parameter values, then the strength and
 * preview. applyAll must follow loadState for restored values to reach the GPU filters, which copy
 * does.
 */
package com.rennera.refactor.processing;

import com.annimon.stream.Stream;
import com.google.gson.GsonBuilder;
import com.rennera.R;
import com.rennera.network.responsemodels.PreviewsItem;

import java.util.ArrayList;
import java.util.List;

public class FilterPipeline {

    /**
     * Keeps the constructor's insertion order, which is the order applyAll, snapshots and the
     * processing view visit the operations.
     */
    private ArrayList<FilterOperation> filters = new ArrayList<>();
    private ArrayList<InputValue> values = new ArrayList<>();

    private PreviewHolder preview = new PreviewHolder();

    /**
     * Holds operation ids, not indices, checked by getVisibleFilters; it is public, so callers can
     * change what is shown.
     */
    public ArrayList<Integer> hiddenIds = new ArrayList<>();

    /**
     * Returns null for an unknown id, which applyFilterState relies on to skip saved states with
     * no matching operation.
     */
    public FilterOperation findFilter(Integer filterId) {
        return Stream.of(filters).filter((com.annimon.stream.function.Predicate<FilterOperation>) filter -> matchesFilterId(filterId, filter)).findFirst().orElse(null);
    }

    private static boolean matchesFilterId(Integer filterId, FilterOperation filter) {
        return filter.getId() == filterId;
    }

    /**
     * Unlike findFilter, an unknown id throws IndexOutOfBoundsException from get(0).
     */
    public InputValue findValue(Integer valueId) {
        return Stream.of(values).filter((com.annimon.stream.function.Predicate<InputValue>) input -> matchesValueId(valueId, input)).collect(com.annimon.stream.Collectors.toList()).get(0);
    }

    private static boolean matchesValueId(Integer valueId, InputValue input) {
        return input.getId() == valueId;
    }

    public ArrayList<FilterOperation> getFilters() {
        return filters;
    }

    /**
     * Filters listed in hiddenIds shouldn't be shown on the screen, this method tells us which ones to display
     */
    public List<FilterOperation> getVisibleFilters() {
        // Keeps pipeline order; a filter hidden here is still in getFilters and still applied by
        // applyAll.
        return Stream.of(filters).filter((com.annimon.stream.function.Predicate<FilterOperation>) filter -> isVisible(filter)).collect(com.annimon.stream.Collectors.toList());
    }

    private boolean isVisible(FilterOperation filter) {
        return !hiddenIds.contains(filter.getId());
    }

    public FilterPipeline() {
        // Parameter constructor arguments run id, operation id, label, value, max, min, so
        // exposure starts at 0 within -2 to 1.2. Each start value also becomes that parameter's
        // default and is pushed into the filter by the FilterOperation constructor.
        filters.add(new FilterOperation(FilterType.EXPOSURE,
                1,
                R.string.operation_name_exposure,
                new ArrayList<FilterParameter>() {{
                    add(new FilterParameter(1, 1, R.string.operation_input_exposure, 0d, 1.2d, -2d));
                }}).setIconRes(R.drawable.exposure));

        filters.add(new FilterOperation(FilterType.CONTRAST,
                2,
                R.string.operation_name_contrast,
                new ArrayList<FilterParameter>() {{
                    add(new FilterParameter(2, 2, R.string.operation_input_contrast, 1d, 1.5d, 0.5d));
                }}).setIconRes(R.drawable.contrast));

        filters.add(new FilterOperation(FilterType.SATURATION,
                4,
                R.string.operation_name_saturation,
                new ArrayList<FilterParameter>() {{
                    add(new FilterParameter(4, 4, R.string.operation_input_saturation, 1d, 2d, 0d));
                }}).setIconRes(R.drawable.saturation));

        filters.add(new FilterOperation(FilterType.HIGHLIGHTSSHADOWS,
                8,
                R.string.operation_name_highlights_shadows,
                new ArrayList<FilterParameter>() {{
                    // Two inputs share operation 8 and are told apart by ids 9 and 10 in
                    // setParameterValue.
                    add(new FilterParameter(9, 8, R.string.operation_input_highlights, 1d, 1d, 0d));
                    add(new FilterParameter(10, 8, R.string.operation_input_shadows, 0d, 1d, 0d));
                }}).setIconRes(R.drawable.highlights));

        filters.add(new FilterOperation(FilterType.VIBRANCE,
                9,
                R.string.operation_name_vibrance,
                new ArrayList<FilterParameter>() {{
                    add(
                            new FilterParameter(
                                    11,
                                    9,
                                    R.string.operation_input_vibrance,
                                    0d,
                                    0.8d,
                                    -1.4d));
                }}).setIconRes(R.drawable.vibrance_icon_white));

        filters.add(new FilterOperation(FilterType.SHARPEN,
                6,
                R.string.operation_name_sharpen,
                new ArrayList<FilterParameter>() {{
                    add(new FilterParameter(7, 6, R.string.operation_input_sharpen, 0d, 0.7d, 0d));
                }}).setIconRes(R.drawable.sharpen_icon_white));

        filters.add(new FilterOperation(FilterType.WHITEBALANCE,
                5,
                R.string.operation_name_white_balance,
                new ArrayList<FilterParameter>() {{
                    // Temperature uses id 6 and tint id 5; their start values equal their min,
                    // 5000 and 0.
                    add(new FilterParameter(6, 5, R.string.operation_input_temp, 5000d, 10000d, 5000d));
                    add(new FilterParameter(5, 5, R.string.operation_input_tint, 0d, 120d, 0d));
                }}).setIconRes(R.drawable.whitebalance));

        filters.add(new FilterOperation(FilterType.RGB,
                11,
                R.string.operation_name_rgb,
                new ArrayList<FilterParameter>() {{
                    add(new FilterParameter(14, 11, R.string.operation_input_rgb_red, 1d, 2d, 0d));
                    add(new FilterParameter(15, 11, R.string.operation_input_rgb_green, 1d, 2d, 0d));
                    add(new FilterParameter(16, 11, R.string.operation_input_rgb_blue, 1d, 2d, 0d));
                }}).setIconRes(R.drawable.hue_icon_white));

        // Strength input: value 255 under id 13, the id that setStrength, getStrength and
        // isStrengthAdjusted look up.
        values.add(new InputValue(255d, 13));
        // Hides operations 11 (RGB) and 5 (white balance) from getVisibleFilters.
        hiddenIds.add(11);
        hiddenIds.add(5);
    }

    public PipelineSnapshot snapshot() {
        return new PipelineSnapshot(this);
    }

    public void loadState(String json) {
        // Gson reads the raw-typed parameter values of the saved states, so numbers come back as
        // Double, the type setParameterValue and InputValue expect.
        PipelineSnapshot snapshot = new GsonBuilder().create().fromJson(json, PipelineSnapshot.class);

        // Operation states are restored before values; only stored parameter values and enabled
        // flags change here, not the GPU filters.
        Stream.of(snapshot.filterStates).forEach(state -> {
            applyFilterState(state);
        });

        Stream.of(snapshot.valueStates).forEach(state -> {
            applyValueState(state);
        });

        // Replaces the holder object itself, so a PreviewHolder obtained earlier from
        // getPreviewHolder no longer follows this pipeline.
        preview = snapshot.preview;
    }

    private void applyFilterState(ProcessingState state) {
        FilterOperation operation = findFilter(state.getId());

        if (operation != null) {
            operation.enabled = state.getEnabled();
            operation.setParameters(state.getParameters());
        }
    }

    private void applyValueState(ProcessingState state) {
        // Unknown value ids throw, since findValueById never returns null.
        InputValue kernelSize = findValueById(state.getId());
        kernelSize.applyState(state);
    }

    public PreviewsItem getPreview() {
        return preview.preview;
    }

    public PreviewHolder getPreviewHolder() {
        return preview;
    }

    private InputValue findValueById(int valueId) {
        return Stream.of(values).filter((com.annimon.stream.function.Predicate<InputValue>) input -> matchesValueIndex(valueId, input)).collect(com.annimon.stream.Collectors.toList()).get(0);
    }

    private static boolean matchesValueIndex(int valueId, InputValue input) {
        return input.getId() == valueId;
    }

    /**
     * The snapshot reads the live parameter lists at call time and is serialized at once with a
     * fresh Gson instance.
     */
    public String toJson() {
        return new GsonBuilder().create().toJson(snapshot());
    }

    /**
     * Pushes every stored parameter of every operation, in list order, into the GPU filters,
     * hidden or disabled ones included.
     */
    public void applyAll() {
        Stream.of(filters).forEach(filter -> {
            applyFilter(filter);
        });
    }

    private static void applyFilter(FilterOperation filter) {
        Stream.of(filter.getParameters()).forEach(parameter -> {
            applyParameter(filter, parameter);
        });
    }

    private static void applyParameter(FilterOperation filter, FilterParameter<Double> parameter) {
        filter.setParameterValue(parameter.getParamId(), parameter.getValue());
    }

    /**
     * Stores the value without any range check; isStrengthAdjusted compares it with 255.0.
     */
    public void setStrength(Double strength) {
        InputValue<Double> intensity = findValueById(13);
        intensity.value = strength;
    }

    public boolean isStrengthAdjusted() {
        InputValue<Double> strength = findValueById(13);
        // The stored Double is unboxed, so only exactly 255.0 counts as unadjusted; 255.5 counts
        // as adjusted.
        return strength.value != 255.0;
    }

    public void setPreview(PreviewsItem previewsItem) {
        preview.preview = previewsItem;
    }

    public int getStrength() {
        InputValue<Double> intensity = findValueById(13);
        // intValue truncates toward zero: a strength of 127.9 reads as 127.
        return intensity.value.intValue();
    }

    /**
     * Inner, non-static class, so each value belongs to a pipeline instance; this pipeline creates
     * exactly one, the strength.
     */
    public class InputValue<T> {

        private T value;

        private int id;

        public InputValue(T value, int id) {
            this.value = value;
            this.id = id;
        }

        public T getValue() {
            return value;
        }

        public int getId() {
            return id;
        }

        public void applyState(ProcessingState state) {
            // Reads only the first parameter of the state, the one ProcessingState builds from an
            // InputValue; the cast to T is unchecked.
            value = (T) state.getParameters().get(0).getValue();
        }

        public ProcessingState toState() {
            return new ProcessingState(this);
        }
    }

    public FilterPipeline copy() {
        // Starts from constructor defaults, overwrites them from this pipeline's JSON and applies
        // all values. The copy's operations still use the same enum-owned GPU filters, so applying
        // either pipeline changes the filters both render with.
        FilterPipeline copy = new FilterPipeline();

        copy.loadState(toJson());
        copy.applyAll();

        return copy;
    }

    /**
     * Gson serializes these three fields; filter and value states sit in separate lists because
     * loadState looks them up by id in different collections.
     */
    public static class PipelineSnapshot {

        List<ProcessingState> filterStates = new ArrayList<>();
        List<ProcessingState> valueStates = new ArrayList<>();
        PreviewHolder preview = new PreviewHolder();

        public PipelineSnapshot(FilterPipeline filterPipeline) {

            Stream.of(filterPipeline.filters).forEach(filter -> {
                addFilterState(filter);
            });

            Stream.of(filterPipeline.values).forEach(value -> {
                addValueState(value);
            });

            // Shares the pipeline's holder rather than copying it.
            preview = filterPipeline.preview;
        }

        private void addFilterState(FilterOperation filter) {
            filterStates.add(filter.toState());
        }

        private void addValueState(InputValue value) {
            valueStates.add(value.toState());
        }
    }

    /**
     * Mutable wrapper, so setPreview changes the preview seen through every reference to this
     * holder.
     */
    public static class PreviewHolder {
        public PreviewsItem preview;
    }
}
