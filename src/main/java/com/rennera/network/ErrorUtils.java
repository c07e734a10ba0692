/*
 * Turns a failed Retrofit response's error body into a RetrofitBaseResponse, using the converter
 * of the shared Retrofit instance, and flattens that response into a map of a code and a
 * description.
 */
package com.rennera.network;

import android.content.Context;

import com.rennera.network.responsemodels.RetrofitBaseResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static RetrofitBaseResponse parseError(Context context, Response<?> response) {
        Converter converter =
                RetrofitInstanceHelper.getInstance().getRetrofitInstance(context)
                        .responseBodyConverter(RetrofitBaseResponse.class, new Annotation[0]);

        RetrofitBaseResponse error = null;
        try {
            error = (RetrofitBaseResponse) converter.convert(response.errorBody());
        } catch (IOException e) {
            // An unreadable body yields an empty response object instead of an exception.
            return new RetrofitBaseResponse();
        }

        return error;
    }

    public static Map<String,String> getError(Context context, Response<?> response) {
        RetrofitBaseResponse error = parseError(context, response);
        Map<String,String> params = new HashMap<String,String>();
        // Appending an empty string turns the code into text, whatever its type.
        params.put("code",error.getError()+"");
        params.put("desc",error.getDesc());
        return params;
    }
}
