/*
 * Stream predicate that keeps receipts with non-null data, so entries mapped from null
 * transactions or from transactions without response data are not uploaded.
 */
package com.rennera.iap;

import com.rennera.network.requestmodels.UpdateReceiptRequest;

final class ReceiptDataFilter<T> implements com.annimon.stream.function.Predicate {
    public static final ReceiptDataFilter INSTANCE = new ReceiptDataFilter();

    @Override
    public boolean test(Object o) {
        return hasReceiptData((UpdateReceiptRequest.Receipt) o);
    }

    public final boolean hasReceiptData(UpdateReceiptRequest.Receipt r) {
        return r.getData() != null;
    }
}
