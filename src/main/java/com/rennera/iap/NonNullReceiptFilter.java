/*
 * Stream predicate that keeps non-null TransactionDetails. It runs before the order-id match so
 * that match sees only real receipts.
 */
package com.rennera.iap;

import com.anjlab.android.iab.v3.TransactionDetails;

final class NonNullReceiptFilter<T> implements com.annimon.stream.function.Predicate {
    public static final NonNullReceiptFilter INSTANCE = new NonNullReceiptFilter();

    @Override
    public boolean test(Object o) {
        return isNotNullReceipt((TransactionDetails) o);
    }

    public final boolean isNotNullReceipt(TransactionDetails receipt) {
        return receipt != null;
    }
}
