package com.rennera.iap;

import com.a.a.a.a.i;

/**
 * Drops null receipts before they are matched by key.
 */
final class NonNullReceiptFilter<T> implements com.b.a.a.d {
    public static final NonNullReceiptFilter INSTANCE = new NonNullReceiptFilter();

    @Override
    public boolean test(Object o) {
        return isNotNullReceipt((i) o);
    }

    public final boolean isNotNullReceipt(i receipt) {
        return receipt != null;
    }
}
