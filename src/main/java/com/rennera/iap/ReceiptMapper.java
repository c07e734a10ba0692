/*
 * Converts a store TransactionDetails into a server UpdateReceiptRequest.Receipt by copying the
 * purchase response data and signature. A null transaction, or one without purchase info, gives a
 * receipt with both fields null. ReceiptDataFilter then removes such receipts before the upload.
 */
package com.rennera.iap;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.rennera.network.requestmodels.UpdateReceiptRequest;

final class ReceiptMapper<T, R> implements com.annimon.stream.function.Function<T, R> {
    public static final ReceiptMapper INSTANCE = new ReceiptMapper();

    @Override
    public Object apply(Object o) {
        return toReceipt((TransactionDetails) o);
    }

    public final UpdateReceiptRequest.Receipt toReceipt(TransactionDetails it) {
        UpdateReceiptRequest.Receipt receipt = new UpdateReceiptRequest.Receipt();
        PurchaseInfo purchaseInfo = it != null ? it.purchaseInfo : null;
        receipt.setData(purchaseInfo != null ? purchaseInfo.responseData : null);
        PurchaseInfo signatureInfo = it != null ? it.purchaseInfo : null;
        receipt.setSignature(signatureInfo != null ? signatureInfo.signature : null);
        return receipt;
    }
}
