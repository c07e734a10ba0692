/*
 * Gson body with one oneSignalDeviceId string under the same JSON key; toString renders it as
 * UpdateOneSignalRequest{oneSignalDeviceId = '...'}.
 */
package com.rennera.network.requestmodels;

import com.google.gson.annotations.SerializedName;

public class UpdateOneSignalRequest {

    @SerializedName("oneSignalDeviceId")
    private String oneSignalDeviceId;

    public void setOneSignalDeviceId(String oneSignalDeviceId) {
        this.oneSignalDeviceId = oneSignalDeviceId;
    }

    public String getOneSignalDeviceId() {
        return oneSignalDeviceId;
    }

    @Override
	public String toString() {
		return 
			"UpdateOneSignalRequest{" + 
			"oneSignalDeviceId = '" + oneSignalDeviceId + '\'' + 
			"}";
	}
}
