package com.rennera.iap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.rennera.R;
import com.rennera.activities.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the screens that talk to the Play store. It binds the billing service on create and
 * calls onIapBillingReady once the service is connected and the owned purchases are loaded.
 */
public abstract class BaseBillingActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    private final DisposeBag disposeBag = new DisposeBag();

    /**
     * The purchase waiting for its outcome. The store answers one purchase at a time.
     */
    private ObservableEmitter<PurchaseResult> purchaseEmitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingProcessor = new BillingProcessor(this, getString(R.string.play_license_key), this);
    }

    /**
     * Called on the main thread once billing can be used.
     */
    public abstract void onIapBillingReady();

    public DisposeBag getDisposeBag() {
        return disposeBag;
    }

    public Single<List<TransactionDetails>> getOwnedReceipts(Context context) {
        return getReceiptsAsync(context);
    }

    /**
     * Reloads the owned products and subscriptions from the store and returns their receipts.
     * Runs on the subscribing thread.
     */
    public Single<List<TransactionDetails>> getReceiptsAsync(Context context) {
        return Single.fromCallable(() -> {
            billingProcessor.loadOwnedPurchasesFromGoogle();
            List<TransactionDetails> receipts = new ArrayList<>();
            for (String productId : billingProcessor.listOwnedProducts()) {
                receipts.add(billingProcessor.getPurchaseTransactionDetails(productId));
            }
            for (String productId : billingProcessor.listOwnedSubscriptions()) {
                receipts.add(billingProcessor.getSubscriptionTransactionDetails(productId));
            }
            return receipts;
        });
    }

    /**
     * Store details of the given subscriptions and one-time products, looked up on the io
     * scheduler. Ids the store does not know are left out.
     */
    public Single<List<SkuDetails>> getProductInfos(List<String> productIds) {
        return Single.fromCallable(() -> {
            ArrayList<String> ids = new ArrayList<>(productIds);
            List<SkuDetails> productInfos = new ArrayList<>();
            List<SkuDetails> subscriptions = billingProcessor.getSubscriptionListingDetails(ids);
            if (subscriptions != null) productInfos.addAll(subscriptions);
            List<SkuDetails> products = billingProcessor.getPurchaseListingDetails(ids);
            if (products != null) productInfos.addAll(products);
            return productInfos;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Starts the store's subscription flow when subscribed to; emits the outcome once.
     */
    public Observable<PurchaseResult> subscribeToSku(String sku, String productId, String productType) throws JSONException {
        String payload = developerPayload(productId, productType);
        return Observable.create(emitter -> {
            purchaseEmitter = emitter;
            billingProcessor.subscribe(this, sku, payload);
        });
    }

    /**
     * Starts the store's one-time purchase flow when subscribed to; emits the outcome once.
     */
    public Observable<PurchaseResult> purchaseSku(String sku, String productId, String productType) throws JSONException {
        String payload = developerPayload(productId, productType);
        return Observable.create(emitter -> {
            purchaseEmitter = emitter;
            billingProcessor.purchase(this, sku, payload);
        });
    }

    // The app's own product id and type travel with the purchase as its developer payload.
    private String developerPayload(String productId, String productType) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("productId", productId);
        payload.put("productType", productType);
        return payload.toString();
    }

    /**
     * Subscriptions stay owned. A bought one-time product is consumed, after its receipt reached
     * the server, so that it can be bought again.
     */
    public void consumeProductIfNecessarry(SkuDetails product, PurchaseResult result) {
        if (!product.isSubscription && result.getDetails() != null) {
            billingProcessor.consumePurchase(product.productId);
        }
    }

    @Override
    public void onBillingInitialized() {
        onIapBillingReady();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        emitPurchaseResult(new PurchaseResult(details, null));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        emitPurchaseResult(new PurchaseResult(null, new InAppPurchaseException("Billing error " + errorCode, errorCode, error)));
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    // Errors that come with no purchase waiting (a failed bind, for instance) are dropped.
    private void emitPurchaseResult(PurchaseResult result) {
        if (purchaseEmitter != null) {
            ObservableEmitter<PurchaseResult> emitter = purchaseEmitter;
            purchaseEmitter = null;
            emitter.onNext(result);
            emitter.onComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingProcessor.release();
    }

    public View _$_findCachedViewById(int id) {
        return findViewById(id);
    }

    public void _$_clearFindViewByIdCache() {

    }
}
