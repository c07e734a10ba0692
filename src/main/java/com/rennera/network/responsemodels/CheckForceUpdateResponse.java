/*
 * Gson response with one needsForceUpdate flag; a body without that key leaves the flag false, so
 * a missing key reads the same as false.
 */
package com.rennera.network.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CheckForceUpdateResponse {

    @SerializedName("needsForceUpdate")
    private boolean needsForceUpdate;

    public void setNeedsForceUpdate(boolean needsForceUpdate) {
        this.needsForceUpdate = needsForceUpdate;
    }

    public boolean isNeedsForceUpdate() {
        return needsForceUpdate;
    }

    @Override
	public String toString() {
		return 
			"CheckForceUpdateResponse{" + 
			"needsForceUpdate = '" + needsForceUpdate + '\'' + 
			"}";
	}
}
