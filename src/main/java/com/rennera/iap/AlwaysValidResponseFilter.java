/*
 * Maps any can-subscribe response to true without reading its content, so the checkout purchase
 * chain continues whenever the request itself succeeds and stops only when the request fails.
 */
package com.rennera.iap;

import com.rennera.network.responsemodels.GenericResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;

import io.reactivex.functions.Function;

final class AlwaysValidResponseFilter<T, R> implements Function<T, R> {
    public static final AlwaysValidResponseFilter INSTANCE = new AlwaysValidResponseFilter();

    @Override
    public Object apply(Object o) {
        return accepts((RetrofitBaseResponse<GenericResponse>) o);
    }

    public final boolean accepts(RetrofitBaseResponse<GenericResponse> it) {
        return true;
    }
}
