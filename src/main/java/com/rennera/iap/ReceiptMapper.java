package com.rennera.iap;

import com.a.a.a.a.e;
import com.a.a.a.a.i;
import com.rennera.network.requestmodels.UpdateReceiptRequest;

/**
 * Converts a stored receipt into a request receipt. A null receipt or a null purchase field gives
 * null data and signature, which ReceiptDataFilter then removes.
 */
final class ReceiptMapper<T, R> implements com.b.a.a.c_2<T, R> {
    public static final ReceiptMapper INSTANCE = new ReceiptMapper();

    @Override
    public Object apply(Object o) {
        return toReceipt((i) o);
    }

    public final UpdateReceiptRequest.Receipt toReceipt(i it) {
        UpdateReceiptRequest.Receipt receipt = new UpdateReceiptRequest.Receipt();
        e purchaseInfo = it != null ? it.e : null;
        receipt.setData(purchaseInfo != null ? purchaseInfo.a : null);
        e signatureInfo = it != null ? it.e : null;
        receipt.setSignature(signatureInfo != null ? signatureInfo.b : null);
        return receipt;
    }
}
