/*
 * Parses a JSON string with JsonManager's Gson into a temporary BaseResponse, then copies its
 * desc, error and data into this object. A missing error key leaves error at 0.
 */
package com.rennera.network.responsemodels;

import com.rennera.utils.JsonManager;

import org.json.JSONObject;

public class BaseResponse {

    public String desc;
    public int error;
    public JSONObject data;
    public BaseResponse(String response){

        BaseResponse responseObj = JsonManager.getInstance().createGson().fromJson(response,BaseResponse.class);

        this.desc=responseObj.desc;
        this.error=responseObj.error;
        this.data=responseObj.data;

    }
}
