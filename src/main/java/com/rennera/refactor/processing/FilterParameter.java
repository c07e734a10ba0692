package com.rennera.refactor.processing;

/**
 * Generics let us set arbitrary types for our parameter values
 * @param <T> this is whatever the heck we want it to be
 */

public class FilterParameter<T> {

    private T value;
    private T min;
    private T max;
    private int labelRes;
    private int id;
    private T defaultValue;
    private int operationId;

    /**
     * Note the argument order: max comes before min.
     */
    public FilterParameter(int id, int operationId, int labelRes, T value, T max, T min) {
        this.value = value;
        this.max = max;
        this.min = min;
        this.labelRes = labelRes;
        this.id = id;
        this.operationId = operationId;

        // Fixed at construction; setValue never changes it, and the vignette branch compares
        // against it.
        defaultValue = value;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public T getValue() {
        return value;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    public int getParamId() {
        return id;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
