/*
 * Saveable form of one pipeline entry, built either from a FilterOperation or from the pipeline's
 * strength value, and turned to and from JSON by Gson through FilterPipeline's snapshot. Both
 * forms keep an id and a parameter list, so loadState can restore either by id.
 */
package com.rennera.refactor.processing;

import com.rennera.R;

import java.util.ArrayList;

public class ProcessingState {

    private ArrayList<FilterParameter> parameters;
    private int id;
    private final Boolean enabled;

    public ProcessingState(FilterOperation filterOperation) {
        // Holds the operation's own list, not a copy, so later changes to the operation show
        // through until it is serialized.
        parameters = filterOperation.getParameters();
        id = filterOperation.getId();
        enabled = filterOperation.enabled;
    }

    public ProcessingState(FilterPipeline.InputValue kernelSize) {
        // Wraps the value as parameter 17 of operation 13 with range 0 to 1; InputValue.applyState
        // reads it back from index 0.
        parameters = new ArrayList<FilterParameter>() {{
            add(
                    new FilterParameter(
                            17,
                            13,
                            R.string.intensity,
                            (Double) kernelSize.getValue(),
                            1.0d,
                            0.0d));
        }};

        id = kernelSize.getId();
        enabled = true;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public int getId() {
        return id;
    }

    public ArrayList<FilterParameter> getParameters() {
        return parameters;
    }
}
