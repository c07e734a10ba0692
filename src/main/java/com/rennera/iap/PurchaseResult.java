package com.rennera.iap;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Outcome of one store purchase: the transaction when it went through, otherwise the error.
 */
public final class PurchaseResult {
    private final TransactionDetails details;
    private final Throwable error;

    public PurchaseResult(TransactionDetails details, Throwable error) {
        this.details = details;
        this.error = error;
    }

    public final TransactionDetails getDetails() {
        return details;
    }

    public final Throwable getError() {
        return error;
    }
}
