/*
 * Maps a receipt-parsing response to 1 when the account has no active receipts, and otherwise
 * throws an InAppPurchaseException with code -998.
 */
package com.rennera.iap;

import com.rennera.network.responsemodels.ParseReceiptResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;

import io.reactivex.functions.Function;

final class ActiveReceiptCheck<T, R> implements Function<T, R> {
    public static final ActiveReceiptCheck INSTANCE = new ActiveReceiptCheck();

    @Override
    public Object apply(Object o) throws Exception {
        return verifyNoActiveReceipts((RetrofitBaseResponse<ParseReceiptResponse>) o);
    }

    public final int verifyNoActiveReceipts(RetrofitBaseResponse<ParseReceiptResponse> it) throws Exception {
        // Any entry in the actives list fails the check, and only an empty list passes.
        if (it.getData().getActives().size() > 0)
            throw new InAppPurchaseException("This account has premium", -998, null);
        return 1;
    }
}
