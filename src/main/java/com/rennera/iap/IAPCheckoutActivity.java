/*
 * Android checkout screen that sells premium through the store billing library. When billing is
 * ready, it uploads the stored receipts and closes with an already-premium message if the server
 * reports an active one. Otherwise it builds the layout, asks the store for details of the
 * monthly, yearly or special-offer product ids, and fills in plan titles and prices. Plan
 * selection sets productToPurchase, and the purchase button runs these steps in order: a server
 * can-subscribe check, the store purchase or subscription, a receipt upload that includes the new
 * purchase, and a consume step. Fields read from the launch intent in onCreate steer every later
 * branch, and each subscription goes into the dispose bag that onDestroy clears.
 */
package com.rennera.iap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.rennera.Ids;
import com.rennera.R;
import com.rennera.activities.CheckoutActivity;
import com.rennera.activities.signupflow.SignUpFlow;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.CheckCanSubscribeRequest;
import com.rennera.network.requestmodels.UpdateReceiptRequest;
import com.rennera.network.responsemodels.Features;
import com.rennera.network.responsemodels.GenericResponse;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.Special;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Uses inherited billing helpers (getReceiptsAsync, getProductInfos, purchaseSku, subscribeToSku,
 * consumeProductIfNecessarry, getDisposeBag) and passes itself as the SignUpView to SignUpFlow
 * after a successful purchase.
 */
public final class IAPCheckoutActivity
        extends BaseBillingActivity
        implements SignUpFlow.SignUpView {
    /**
     * Singleton holder for launch, so callers can start the right checkout screen with the extras
     * it expects.
     */
    public static final Companion Companion = new Companion();
    private String title;
    /**
     * Offer passed as a parcelable extra. When it is non-null, the screen shows one fixed plan and
     * most methods take their special-offer path.
     */
    private Special special;
    /**
     * Starts as an empty string but is overwritten by readIntentExtras, which sets null when the
     * extras bundle is missing.
     */
    private String screenName = "";
    private String collectionName;
    private String presetCode;
    private String presetPlan;
    /**
     * Server-side product id kept as a string. It is read first as an int extra, and "0" means no
     * int was sent, so the string extra is tried next.
     */
    private String productId;
    /**
     * Sent with the can-subscribe check and the store call. getInterval replaces it with
     * "specialOffer" whenever an offer is active.
     */
    private String productType;
    private String titleName;
    private String description;
    private String startDate;
    private String endDate;
    private String remainingTime;
    private String price;
    private String consumptionType;
    private String extraProductId;
    private String currency;
    /**
     * When true, the plan list stays hidden. In the offer branch of updatePriceViews the purchase
     * click is also fired automatically.
     */
    private Boolean shouldBuyQuick = false;
    /**
     * Store ids to query. For an offer at most one of these three is set, and without an offer the
     * onetime id stays null.
     */
    private String monthlyProductId;
    private String yearlyProductId;
    private String onetimeProductId;
    /**
     * Store details matched to the ids above after getProductInfos returns. A slot stays null when
     * the store returned no entry with that id.
     */
    private SkuDetails monthlyProduct;
    private SkuDetails yearlyProduct;
    private SkuDetails onetimeProduct;
    /**
     * Product preselected by the caller through launch. When set, the plan list is hidden, the
     * matching plan is selected, the purchase starts at once, and a non-OK activity result
     * finishes the screen.
     */
    private SkuDetails selectedProduct;
    /**
     * The SkuDetails actually bought. Only selectMonthlyPlan and selectYearlyPlan set it, and
     * startPurchase, getInterval and purchaseFlow read it.
     */
    private SkuDetails productToPurchase;
    private String testType;
    /**
     * View id to view map behind _$_findCachedViewById. It is created lazily on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first, because special, selectedProduct and shouldBuyQuick decide
        // every later layout and purchase branch.
        readIntentExtras();
        // The loading dialog stays up through the receipt check and is dismissed in prepareLayout.
        ProgressDialogManager.getInstance().showLoadingDialog(this);
    }

    // Sends the stored receipts to the server; fails when the account already has an active one
    public final Single<Integer> parseReceipts(List<? extends TransactionDetails> receipts) {
        RequestManager manager = new RequestManager();
        UpdateReceiptRequest request = new UpdateReceiptRequest();
        // Null entries from the billing cache are dropped before mapping, so the mapper never sees
        // them.
        List<TransactionDetails> nonNullReceipts = new ArrayList<>();
        for (TransactionDetails transaction : receipts) {
            if (transaction != null) {
                nonNullReceipts.add(transaction);
            }
        }
        List<UpdateReceiptRequest.Receipt> mappedReceipts = new ArrayList<>(nonNullReceipts.size());
        for (TransactionDetails transaction : nonNullReceipts) {
            UpdateReceiptRequest.Receipt receipt = new UpdateReceiptRequest.Receipt();
            // A transaction may lack purchaseInfo, and then both signature and data stay null for
            // that receipt.
            PurchaseInfo purchaseInfo = transaction != null ? transaction.purchaseInfo : null;
            receipt.setSignature(purchaseInfo != null ? purchaseInfo.signature : null);
            PurchaseInfo purchaseInfo1 = transaction != null ? transaction.purchaseInfo : null;
            receipt.setData(purchaseInfo1 != null ? purchaseInfo1.responseData : null);
            mappedReceipts.add(receipt);
        }
        // Receipts without response data are left out. An empty list is therefore sent when
        // nothing usable is stored, and the server still answers with its actives.
        List<UpdateReceiptRequest.Receipt> validReceipts = new ArrayList<>();
        for (UpdateReceiptRequest.Receipt receipt : mappedReceipts) {
            if (receipt.getData() != null) {
                validReceipts.add(receipt);
            }
        }
        request.setReceipts((List) validReceipts);
        // The request runs on the io scheduler and its result is delivered on the main thread.
        // ActiveReceiptCheck emits 1, or fails with code -998 when any active receipt comes back.
        Single result = manager.parseReceipt(this, request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map((Function) ActiveReceiptCheck.INSTANCE);
        return result;
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void onIapBillingReady() {
        // Reads the stored receipts off the main thread and passes the list to parseReceipts. The
        // BiConsumer gets either a value or a Throwable, never both.
        io.reactivex.disposables.Disposable subscribe = getReceiptsAsync(this).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap((Function) new Function() {
            @Override
            public Object apply(Object o1) {
                return parseReceipts((List) o1);
            }

        }).subscribe((io.reactivex.functions.BiConsumer) new io.reactivex.functions.BiConsumer() {
            @Override
            public void accept(Object o1, Object o2) {
                Throwable t = (Throwable) o2;
                // An InAppPurchaseException, such as the -998 one from ActiveReceiptCheck, goes to
                // onPurchaseError. Success and any other error, including a failed network call,
                // still build the layout.
                if (t == null || !(t instanceof InAppPurchaseException))
                    prepareLayout();
                else
                    onPurchaseError(t);
            }

        });
        // Added to the dispose bag so onDestroy cancels the chain if the screen closes before it
        // finishes.
        DisposableExtensionsKt.addTo(subscribe, getDisposeBag());
    }

    @Override
    public void showMessage(String message, boolean isRestart) {

    }

    /**
     * Runs on the main thread once receipts pass. It inflates the layout, drops the loading
     * dialog, and hides the plan list, scroll area and purchase bar until prices are known.
     */
    private final void prepareLayout() {
        setContentView(R.layout.activity_checkout);
        ProgressDialogManager.getInstance().dismissLoadingDialog();
        NestedScrollView nestedScrollView = (NestedScrollView) _$_findCachedViewById(Ids.ViewIds.lytNested);
        nestedScrollView.setVisibility(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytPurchase);
        relativeLayout.setVisibility(View.GONE);
        RelativeLayout lytRoot = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
        lytRoot.setVisibility(View.GONE);
        // Product loading is asynchronous, so setClickListeners runs before updatePriceViews. The
        // purchase bar is still hidden while the clicks are wired.
        loadProductInfos();
        setClickListeners();
    }

    /**
     * Chooses the store ids, asks the store for their details, and stores each match in its slot.
     * It then fills the price views, or reports code -999 when the lookup fails.
     */
    private final void loadProductInfos() {
        if (special != null) {
            // The offer path is an else-if chain, so only the first non-null of the monthly,
            // yearly and onetime ids is taken. For example, an offer with both yearly and onetime
            // ids queries only the yearly one.
            if (special.getMonthlyAndroidStoreProductId() != null)
                monthlyProductId = special.getMonthlyAndroidStoreProductId();
            else if (special.getYearlyAndroidStoreProductId() != null)
                yearlyProductId = special.getYearlyAndroidStoreProductId();
            else if (special.getOnetimeAndroidStoreProductId() != null)
                onetimeProductId = special.getOnetimeAndroidStoreProductId();
        } else {
            // Without an offer, the two plan ids come from the stored Premium.
            Premium premium = AppPreferences.getInstance().fetchPremium(this);
            monthlyProductId = premium.getMonthlyAndroidStoreProductId();
            Premium premium1 = AppPreferences.getInstance().fetchPremium(this);
            yearlyProductId = premium1.getYearlyAndroidStoreProductId();
        }

        NestedScrollView nestedScrollView =
                (NestedScrollView) _$_findCachedViewById(Ids.ViewIds.lytNested);
        nestedScrollView.setVisibility(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytPurchase);
        relativeLayout.setVisibility(View.GONE);
        ArrayList productIds = new ArrayList();
        productIds.add(monthlyProductId);
        productIds.add(yearlyProductId);
        productIds.add(onetimeProductId);
        // Null ids are filtered out so that only set ids are sent to getProductInfos. An offer
        // therefore sends a list of at most one id.
        List nonNullIds = (List) com.annimon.stream.Stream.of((Iterable) productIds).filter((com.annimon.stream.function.Predicate) NonNullStringFilter.INSTANCE).collect(com.annimon.stream.Collectors.toList());
        io.reactivex.disposables.Disposable subscribe = getProductInfos(new ArrayList<>((Collection) nonNullIds)).map((Function) new Function() {
            @Override
            public Object apply(Object o1) {
                List<SkuDetails> it2 = (List<SkuDetails>) o1;

                // Each detail fills the first slot whose id it equals. The continue keeps one
                // detail from also filling a later slot when two ids are the same.
                for (SkuDetails pInfo : it2) {
                    if (TextUtils.equals(pInfo.productId, monthlyProductId)) {
                        monthlyProduct = pInfo;
                        continue;
                    }

                    if (TextUtils.equals(pInfo.productId, yearlyProductId)) {
                        yearlyProduct = pInfo;
                        continue;
                    }

                    if (TextUtils.equals(pInfo.productId, onetimeProductId)) {
                        onetimeProduct = pInfo;
                    }
                }
                return it2;
            }

        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((io.reactivex.functions.BiConsumer) new io.reactivex.functions.BiConsumer() {
            @Override
            public void accept(Object o1, Object o2) {
                Throwable t = (Throwable) o2;
                // Any failure of the lookup, whatever its cause, is reported as code -999.
                // onPurchaseError then shows the no-product toast and finishes.
                if (t != null) {
                    onPurchaseError(new InAppPurchaseException("No Product Found", -999, null));
                } else {
                    // Runs on the main thread because of the observeOn above, after the slots have
                    // been filled in the map step.
                    updatePriceViews();
                }
            }
        });
        DisposableExtensionsKt.addTo(subscribe, getDisposeBag());
    }

    /**
     * Shows the checkout and fills plan titles, prices and descriptions from the matched store
     * details. It then selects a plan and, for the preselected and quick-buy cases, fires the
     * purchase click itself.
     */
    @SuppressLint({"SetTextI18n"})
    private final void updatePriceViews() {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
        // The plan list (lytRoot) is shown only when no product was preselected. Quick buy hides
        // it as well just below.
        relativeLayout.setVisibility(selectedProduct == null ? View.VISIBLE : View.GONE);
        NestedScrollView nestedScrollView = (NestedScrollView) _$_findCachedViewById(Ids.ViewIds.lytNested);
        nestedScrollView.setVisibility(View.VISIBLE);
        RelativeLayout purchaseLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytPurchase);
        purchaseLayout.setVisibility(View.VISIBLE);

        if (shouldBuyQuick) {
            RelativeLayout relativeLayout1 = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
            relativeLayout1.setVisibility(View.GONE);
        }
        RelativeLayout relativeLayout1 = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
        // Visibility of lytRoot marks a user-facing checkout. Only then is the current UserInfo's
        // zip code set to screenName and the submit event logged.
        if (relativeLayout1.getVisibility() == View.VISIBLE) {
            if (UserInfo.getCurrent() != null) {
                UserInfo userInfo = UserInfo.getCurrent();
                userInfo.setZipCode(screenName);
            }
            AnalyticsManager.getInstance().onSubmit(this);
        }
        if (special != null) {
            SkuDetails offerPrice = onetimeProduct;
            CustomProximaRegularTextview customProximaRegularTextview = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txOfferType);
            customProximaRegularTextview.setText((CharSequence) special.getTitle());

            CardView cardView2 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView2);
            // Offers have a single plan, so the second card is hidden and only the first card's
            // views are filled.
            cardView2.setVisibility(View.GONE);

            // The label and prices follow the first consumption type. For example, "monthly" uses
            // monthlyProduct's price followed by the month string in the summary. A type other
            // than onetime, monthly or yearly leaves these views as they were.
            if (TextUtils.equals((String) special.getConsumptionTypes().get(0), "onetime")) {

                CustomProximaBoldTextview customProximaBoldTextview = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb1);
                String txIndRb1Title = this.getResources().getString(R.string.life_time_access);
                customProximaBoldTextview.setText(txIndRb1Title);

                CustomProximaRegularTextview customProximaRegularTxPrice = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice1);
                CharSequence priceCharSeq = onetimeProduct.priceText;
                customProximaRegularTxPrice.setText(priceCharSeq);

                CustomProximaRegularTextview txDesc1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc1);
                String txDesc1String = this.getResources().getString(R.string.life_time_access_desc_no_currency);

                // The description format takes one argument, the store's localized price text, so
                // no separate currency is added.
                String lifetimeTitle = String.format(txDesc1String, Arrays.copyOf(new Object[]{onetimeProduct.priceText}, 1));
                txDesc1.setText(lifetimeTitle);

                CustomProximaBoldTextview customProximaBoldPrice = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txPrice);
                customProximaBoldPrice.setText(onetimeProduct.priceText);
            } else if (TextUtils.equals((String) special.getConsumptionTypes().get(0), "monthly")) {
                CustomProximaBoldTextview customProximaBoldTextview = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb1);
                String txIndRb1Title = this.getResources().getString(R.string.monthly_subscription);
                customProximaBoldTextview.setText(txIndRb1Title);

                CustomProximaRegularTextview customProximaRegularTxPrice = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice1);
                CharSequence priceCharSeq = monthlyProduct.priceText;
                customProximaRegularTxPrice.setText(priceCharSeq);

                CustomProximaRegularTextview txDesc1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc1);
                String txDesc1String = this.getResources().getString(R.string.checkout_monthly_desc_no_currency);

                String monthly = String.format(txDesc1String, Arrays.copyOf(new Object[]{monthlyProduct.priceText}, 1));
                txDesc1.setText(monthly);

                CustomProximaBoldTextview customProximaBoldPrice = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txPrice);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(monthlyProduct.priceText);
                stringBuilder.append(this.getResources().getString(R.string.month));
                customProximaBoldPrice.setText(stringBuilder.toString());
            } else if (TextUtils.equals((String) special.getConsumptionTypes().get(0), "yearly")) {
                CustomProximaBoldTextview customProximaBoldTextview = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb1);
                String txIndRb1Title = this.getResources().getString(R.string.yearly_subscription);
                customProximaBoldTextview.setText(txIndRb1Title);

                CustomProximaRegularTextview customProximaRegularTxPrice = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice1);
                CharSequence priceCharSeq = yearlyProduct.priceText;
                customProximaRegularTxPrice.setText(priceCharSeq);

                CustomProximaRegularTextview txDesc1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc1);
                String txDesc1String = this.getResources().getString(R.string.checkout_yearly_desc_no_currency);

                String yearly = String.format(txDesc1String, Arrays.copyOf(new Object[]{yearlyProduct.priceText}, 1));
                txDesc1.setText(yearly);

                CustomProximaBoldTextview customProximaBoldPrice = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txPrice);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(yearlyProduct.priceText);
                stringBuilder.append(this.getResources().getString(R.string.year));
                customProximaBoldPrice.setText(stringBuilder.toString());
            }
            // In the offer path, selectMonthlyPlan sets productToPurchase to the first non-null of
            // the monthly, yearly and onetime products, which matches the single id queried in
            // loadProductInfos.
            selectMonthlyPlan();

            // Quick buy skips the user's choice: performClick runs startPurchase directly.
            if (shouldBuyQuick) {
                RelativeLayout relativeLayout3 = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytPurchase);
                relativeLayout3.performClick();
            }
        } else {
            // Both prices are written first, because selectMonthlyPlan and selectYearlyPlan build
            // the summary price from the current text of txPrice1 and txPrice2.
            CustomProximaRegularTextview customProximaRegularTextview = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice1);
            CharSequence monthlyPrice = monthlyProduct.priceText;
            customProximaRegularTextview.setText(monthlyPrice);

            customProximaRegularTextview = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice2);
            CharSequence yearlyPrice = yearlyProduct.priceText;
            customProximaRegularTextview.setText(yearlyPrice);

            // When getF2() returns 1, the first plan is labelled as six months, otherwise as
            // monthly. Either way the first plan is monthlyProduct. Without stored features, the
            // labels and descriptions keep the layout's own text.
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    Features features = AppPreferences.getInstance().getFeatures().getFeatures();
                    if (features.getF2() == 1) {
                        CustomProximaBoldTextview txIndRb1Title = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb1);
                        CharSequence rb1Text = this.getResources().getString(R.string.six_months_subscription);
                        txIndRb1Title.setText(rb1Text);
                        CustomProximaBoldTextview txIndRb2Title = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb2);
                        CharSequence rb2Text = this.getResources().getString(R.string.yearly_subscription);
                        txIndRb2Title.setText(rb2Text);
                        CustomProximaRegularTextview txDesc1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc1);
                        String desc1Format = this.getResources().getString(R.string.checkout_six_months_desc_no_currency);
                        Object[] desc1Args = new Object[]{monthlyProduct.priceText + ""};
                        String desc1 = String.format(desc1Format, Arrays.copyOf(desc1Args, desc1Args.length));
                        txDesc1.setText(desc1);
                        CustomProximaRegularTextview txDesc2 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc2);
                        String desc2Format = this.getResources().getString(R.string.checkout_yearly_desc_no_currency);
                        Object[] desc2Args = new Object[]{yearlyProduct.priceText + ""};
                        String desc2 = String.format(desc2Format, Arrays.copyOf(desc2Args, desc2Args.length));
                        txDesc2.setText(desc2);
                    } else {
                        CustomProximaBoldTextview txIndRb1Title = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb1);
                        CharSequence rb1Text = this.getResources().getString(R.string.monthly_subscription);
                        txIndRb1Title.setText(rb1Text);
                        CustomProximaBoldTextview txIndRb2Title = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txIndicatorRb2);
                        CharSequence rb2Text = this.getResources().getString(R.string.yearly_subscription);
                        txIndRb2Title.setText(rb2Text);
                        CustomProximaRegularTextview txDesc1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc1);
                        String desc1Format = this.getResources().getString(R.string.checkout_monthly_desc_no_currency);
                        Object[] desc1Args = new Object[]{monthlyProduct.priceText + ""};
                        String desc1 = String.format(desc1Format, Arrays.copyOf(desc1Args, desc1Args.length));
                        txDesc1.setText(desc1);
                        CustomProximaRegularTextview txDesc2 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txDesc2);
                        String desc2Format = this.getResources().getString(R.string.checkout_yearly_desc_no_currency);
                        Object[] desc2Args = new Object[]{yearlyProduct.priceText + ""};
                        String desc2 = String.format(desc2Format, Arrays.copyOf(desc2Args, desc2Args.length));
                        txDesc2.setText(desc2);
                    }
                }
            }
            // Monthly is the default selection. A preselected product then selects its plan by id,
            // and any id not equal to the monthly one counts as yearly. The purchase click then
            // fires at once.
            selectMonthlyPlan();
            if (selectedProduct != null) {
                if (TextUtils.equals(selectedProduct.productId, monthlyProduct.productId)) {
                    selectMonthlyPlan();
                } else {
                    selectYearlyPlan();
                }
                RelativeLayout relativeLayout3 = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytPurchase);
                relativeLayout3.performClick();
            }
        }
    }

    /**
     * Copies every launch extra into fields. Each read yields null when the intent or its extras
     * bundle is missing.
     */
    private final void readIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        title = bundle != null ? bundle.getString("TitleName") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        Object req = bundle != null ? bundle.getParcelable(AppPreferences.SpecialOffer.key) : null;
        // A parcelable of any other type under the offer key is treated as no offer.
        special = !(req instanceof Special) ? null : (Special) req;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        screenName = bundle != null ? bundle.getString("ScreenName") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        collectionName = bundle != null ? bundle.getString("CollectionName") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        presetCode = bundle != null ? bundle.getString("presetCode") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        presetPlan = bundle != null ? bundle.getString("presetPlan") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        // getInt returns 0 when the key is absent or holds another type. An int 42 therefore gives
        // "42", while a string "42" first gives "0" and is then read as "42" by the string lookup
        // below.
        req = bundle != null ? bundle.getInt("ProductId") : null;
        productId = String.valueOf(req);
        if (TextUtils.equals(productId, "0")) {
            intent = getIntent();
            bundle = intent != null ? intent.getExtras() : null;
            productId = bundle != null ? bundle.getString("ProductId") : null;
        }
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        productType = bundle != null ? bundle.getString("ProductType") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        // Null when the caller passed no product, which makes updatePriceViews show the plan list
        // instead of buying at once.
        selectedProduct = bundle != null ? (SkuDetails) bundle.getParcelable("selectedProduct") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        titleName = bundle != null ? bundle.getString("TitleName") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        description = bundle != null ? bundle.getString("desc") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        startDate = bundle != null ? bundle.getString("startDate") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        endDate = bundle != null ? bundle.getString("endDate") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        remainingTime = bundle != null ? bundle.getString("remainingTime") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        price = bundle != null ? bundle.getString("price") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        consumptionType = bundle != null ? bundle.getString("consumptionType") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        // The same "ProductId" key read only as a string. It is null when the id was sent as an
        // int.
        extraProductId = bundle != null ? bundle.getString("ProductId") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        currency = bundle != null ? bundle.getString("currency") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        // getBoolean gives false when the key is absent, which turns quick buy off.
        shouldBuyQuick = bundle != null ? bundle.getBoolean("shouldBuyQuick") : null;
        intent = getIntent();
        bundle = intent != null ? intent.getExtras() : null;
        testType = bundle != null ? bundle.getString("testtype") : null;

        // Only offer launches replace the current UserInfo, copying the offer extras in through
        // its setters. updatePriceViews and trackSelectedPlan later read UserInfo.getCurrent().
        if (special != null) {
            UserInfo userinfo = new UserInfo();
            userinfo.setAvatar(titleName);
            userinfo.setAddress(description);
            userinfo.setGender(startDate);
            userinfo.setBirthday(endDate);
            userinfo.setOccupation(remainingTime);
            userinfo.setCompany(price);
            userinfo.setWebsite(consumptionType);
            userinfo.setNickname(extraProductId);
            userinfo.setSignature(currency);
            userinfo.setExtra(testType);
            UserInfo.setCurrent(userinfo);
        }
    }

    private final void setClickListeners() {
        CustomProximaRegularTextview txOfferType = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txOfferType);
        // For offers, updatePriceViews later replaces this text with the offer's title, because it
        // runs after the product details arrive.
        CharSequence title = (CharSequence) this.title;
        txOfferType.setText(title);

        ((ImageView) _$_findCachedViewById(Ids.ViewIds.imgClose)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackPressed();
            }
        }));

        RadioButton rb1 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb1);
        // Plan switching is ignored for offers, whose single plan is fixed by selectMonthlyPlan's
        // offer path. The same guard applies to the second radio and both cards.
        rb1.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (special == null) {
                    selectMonthlyPlan();
                }
            }
        }));

        RadioButton rb2 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb2);
        rb2.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (special == null) {
                    selectYearlyPlan();
                }
            }
        }));

        CardView card1 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView1);
        card1.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (special == null) {
                    selectMonthlyPlan();
                }
            }
        }));

        CardView card2 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView2);
        card2.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (special == null) {
                    selectYearlyPlan();
                }
            }
        }));

        RelativeLayout lytPurchase = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytPurchase);
        // The purchase bar is the only entry to startPurchase. updatePriceViews also triggers it
        // through performClick.
        lytPurchase.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startPurchase();
            }

        }));
    }

    @SuppressLint({"SetTextI18n"})
    private final void selectMonthlyPlan() {
        RadioButton rb1 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb1);
        rb1.setChecked(true);

        RadioButton rb2 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb2);
        rb2.setChecked(false);

        CardView cardView1 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView1);
        cardView1.setCardBackgroundColor(this.getResources().getColor(R.color.selected_purchase_plan));

        CardView cardView2 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView2);
        cardView2.setCardBackgroundColor(this.getResources().getColor(R.color.colorWhite));

        // Offers use the first non-null product in the order monthly, yearly, onetime, because
        // only one of them was queried.
        if (special != null) {
            if (monthlyProduct != null) {
                productToPurchase = monthlyProduct;
            } else if (yearlyProduct != null) {
                productToPurchase = yearlyProduct;
            } else if (onetimeProduct != null) {
                productToPurchase = onetimeProduct;
            }
        } else {
            // Outside offers, the summary is txPrice1's current text plus the six-months string
            // when getF2() returns 1, otherwise plus the month string. The summary is left
            // unchanged when no features are stored.
            productToPurchase = monthlyProduct;
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {

                        CustomProximaBoldTextview txPrice = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txPrice);
                        StringBuilder priceBuilder = new StringBuilder();
                        CustomProximaRegularTextview txPrice1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice1);
                        priceBuilder.append(txPrice1.getText()).append(this.getResources().getString(R.string.six_months));
                        txPrice.setText(priceBuilder.toString());
                    } else {

                        CustomProximaBoldTextview txPrice = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txPrice);
                        StringBuilder stringBuilder = new StringBuilder();
                        CustomProximaRegularTextview txPrice1 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice1);
                        stringBuilder.append(txPrice1.getText()).append(this.getResources().getString(R.string.month));
                        txPrice.setText(stringBuilder.toString());
                    }
                }
            }
        }
    }

    @SuppressLint({"SetTextI18n"})
    private final void selectYearlyPlan() {
        RadioButton rb2 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb2);
        rb2.setChecked(true);

        RadioButton rb1 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb1);
        rb1.setChecked(false);

        CardView cardView2 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView2);
        cardView2.setCardBackgroundColor(this.getResources().getColor(R.color.selected_purchase_plan));

        CardView cardView1 = (CardView) _$_findCachedViewById(Ids.ViewIds.cardView1);
        cardView1.setCardBackgroundColor(this.getResources().getColor(R.color.colorWhite));


        CustomProximaBoldTextview txPrice = (CustomProximaBoldTextview) _$_findCachedViewById(Ids.ViewIds.txPrice);
        StringBuilder stringBuilder = new StringBuilder();
        CustomProximaRegularTextview txPrice2 = (CustomProximaRegularTextview) _$_findCachedViewById(Ids.ViewIds.txPrice2);
        stringBuilder.append(txPrice2.getText()).append(this.getResources().getString(R.string.year));
        txPrice.setText(stringBuilder.toString());

        this.productToPurchase = this.yearlyProduct;
    }

    /**
     * Passes productToPurchase, a plan constant and screenName to UserInfo.applyProfile. A current
     * UserInfo is required, and the first plan also needs stored features; otherwise nothing is
     * recorded.
     */
    private final void trackSelectedPlan() {
        RadioButton rb1 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb1);

        if (rb1.isChecked()) {
            if (UserInfo.getCurrent() != null) {
                if (AppPreferences.getInstance().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                        if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                            UserInfo.getCurrent().applyProfile(productToPurchase, AppPreferences.getInstance().sixMonthPlan, screenName);
                        } else {
                            UserInfo.getCurrent().applyProfile(productToPurchase, AppPreferences.getInstance().monthlyPlan, screenName);
                        }
                    }
                }
            }
        } else {
            RadioButton rb2 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb2);
            if (rb2.isChecked() &&
                    UserInfo.getCurrent() != null) {
                UserInfo.getCurrent().applyProfile(productToPurchase, AppPreferences.getInstance().yearlyPlan, screenName);
            }
        }
    }

    /**
     * Runs the purchase pipeline: server check, store flow, receipt upload, then the outcome. The
     * concatMap calls start each step only after the previous one emits.
     */
    private final void startPurchase() {
        // Plan tracking applies only outside offers, and only when the plan list was actually
        // visible.
        if (special == null) {
            RelativeLayout rootLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
            if (rootLayout.getVisibility() == View.VISIBLE) {
                trackSelectedPlan();
            }
        }

        // With the plan list visible, a check on either radio logs the same onCancel event.
        RadioButton rb1 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb1);
        if (rb1.isChecked()) {
            RelativeLayout rootLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
            if (rootLayout.getVisibility() == View.VISIBLE) {
                AnalyticsManager.getInstance().onCancel(this);
            }
        } else {
            RadioButton rb2 = (RadioButton) _$_findCachedViewById(Ids.ViewIds.rb2);
            if (rb2.isChecked()) {
                RelativeLayout rootLayout = (RelativeLayout) _$_findCachedViewById(Ids.ViewIds.lytRoot);
                if (rootLayout.getVisibility() == View.VISIBLE) {
                    AnalyticsManager.getInstance().onCancel(this);
                }
            }
        }

        // The dialog is dismissed in onCheckoutError or on an unsuccessful response. After a
        // successful purchase it stays up for the SignUpFlow step.
        ProgressDialogManager.getInstance().showLoadingDialog(this);
        // Runs the can-subscribe check off the main thread. Because its response is always mapped
        // to true, the chain moves on unless the request itself fails.
        io.reactivex.disposables.Disposable subscribe = checkCanBuyTheProduct().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).toObservable().concatMap((Function) new Function() {
            @Override
            public Object apply(Object o1) throws JSONException {
                // Subscriptions and one-time products use different store calls. Both pass the
                // store sku plus the server productId and productType, which getInterval has
                // already set to "specialOffer" for offers.
                return (productToPurchase.isSubscription)
                        ? subscribeToSku(productToPurchase.productId, productId != null ? productId.toString() : null, productType)
                        : purchaseSku(productToPurchase.productId, productId != null ? productId.toString() : null, productType);
            }

        }).concatMap((Function) new Function() {
            @Override
            public Object apply(Object o1) {
                PurchaseResult it = (PurchaseResult) o1;

                // A result without transaction details becomes a RuntimeException carrying its
                // error, and the chain ends in onCheckoutError.
                if (it.getDetails() != null)
                    return purchaseFlow(it).toObservable();
                else
                    throw new RuntimeException(it.getError());
            }
        }).subscribe((io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o1) {
                onPurchaseResponse((RetrofitBaseResponse<GenericResponse>) o1);
            }
        }), (io.reactivex.functions.Consumer) (new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o1) {
                onCheckoutError((Throwable) o1);
            }

        }));
        DisposableExtensionsKt.addTo(subscribe, getDisposeBag());
    }

    /**
     * A successful receipt update logs analytics and hands off to SignUpFlow.fetchCollections,
     * with this screen as the view. An unsuccessful one only closes the loading dialog and leaves
     * the checkout open.
     */
    private final void onPurchaseResponse(RetrofitBaseResponse<GenericResponse> it) {
        if (it.getData().isSuccess()) {
            JSONObject purchaseInfo = new JSONObject();

            try {
                purchaseInfo.put("productId", productId);
                purchaseInfo.put("productType", productType);
                purchaseInfo.put("interval", getInterval());
                purchaseInfo.put("title", title);
            } catch (JSONException exception) {
                exception.printStackTrace();
                io.sentry.Sentry.capture((Throwable) exception);
            }
            AnalyticsManager.getInstance().onTabChange(this);
            SignUpFlow flow = new SignUpFlow(this);
            flow.fetchCollections(this, true);
        } else {
            ProgressDialogManager.getInstance().dismissLoadingDialog();
        }
    }

    /**
     * Single.just delays the receipt upload until the chain subscribes. After the server answers,
     * consumeProductIfNecessarry runs for productToPurchase and the response passes through
     * unchanged.
     */
    private final Single<RetrofitBaseResponse<GenericResponse>> purchaseFlow(final PurchaseResult result) {
        Single varFlow = Single.just(Integer.valueOf(1)).flatMap((Function) new Function() {
            @Override
            public Object apply(Object o1) {
                return updateReceiptsForPurchase(result);
            }
        }).map((Function) new Function() {
            @Override
            public Object apply(Object o1) {
                RetrofitBaseResponse it = (RetrofitBaseResponse) o1;
                consumeProductIfNecessarry(productToPurchase, result);
                return it;
            }
        });
        return varFlow;
    }

    private final Single<RetrofitBaseResponse<GenericResponse>> updateReceiptsForPurchase(final PurchaseResult result) {
        // Uploads the full receipt set, adding the new purchase when it is not already in the
        // stored list.
        Single receiptsFlow = getReceiptsAsync(this).flatMap((Function) new Function() {
            @Override
            public Object apply(Object o1) {
                List it = (List) o1;
                // A mutable copy is needed because the new purchase may be appended to it.
                List billingReceipts = CollectionsKt.toMutableList((Collection) it);
                Iterable receiptsIterable = (Iterable) billingReceipts;
                com.annimon.stream.Optional matchingReceipt = com.annimon.stream.Stream.of(receiptsIterable).filter((com.annimon.stream.function.Predicate) NonNullReceiptFilter.INSTANCE)
                        .filter((com.annimon.stream.function.Predicate) new com.annimon.stream.function.Predicate() {
                            @Override
                            public boolean test(Object o) {
                                TransactionDetails receipt = (TransactionDetails) o;
                                PurchaseInfo purchaseInfo;
                                com.anjlab.android.iab.v3.PurchaseData purchaseData;
                                String storedKey;
                                // Receipts are matched by order id. TextUtils.equals treats two
                                // nulls as equal, so a stored receipt and a new purchase that both
                                // lack an order id count as the same and nothing is appended.
                                if (receipt != null && (purchaseInfo = receipt.purchaseInfo) != null && (purchaseData = purchaseInfo.purchaseData) != null) {
                                    storedKey = purchaseData.orderId;
                                } else {
                                    storedKey = null;
                                }
                                String purchasedKey = null;
                                TransactionDetails details = result.getDetails();
                                if (details != null) {
                                    PurchaseInfo detailsInfo = details.purchaseInfo;
                                    if (detailsInfo != null) {
                                        com.anjlab.android.iab.v3.PurchaseData detailsData = detailsInfo.purchaseData;
                                        if (detailsData != null) {
                                            purchasedKey = detailsData.orderId;
                                        }
                                    }
                                }
                                return TextUtils.equals(storedKey, purchasedKey);
                            }
                        }).findFirst();
                // The purchase is appended only when no stored receipt has its order id.
                if (matchingReceipt.isEmpty()) {
                    billingReceipts.add(result.getDetails());
                }
                // receiptsIterable is the same list as billingReceipts, so the appended purchase
                // is included. Nulls here reach ReceiptMapper, which handles them, and
                // ReceiptDataFilter then drops every entry without data.
                List receipts = (List) com.annimon.stream.Stream.of(receiptsIterable).map((com.annimon.stream.function.Function) ReceiptMapper.INSTANCE)
                        .filter((com.annimon.stream.function.Predicate) ReceiptDataFilter.INSTANCE).collect(com.annimon.stream.Collectors.toList());
                RequestManager manager = new RequestManager();
                UpdateReceiptRequest request = new UpdateReceiptRequest();
                request.setReceipts(receipts);
                // The upload runs on the io scheduler. The caller's chain delivers the response to
                // the main thread.
                return manager.updateReceipt(IAPCheckoutActivity.this, request).subscribeOn(io.reactivex.schedulers.Schedulers.io());
            }
        });
        return receiptsFlow;
    }

    private final Single<Boolean> checkCanBuyTheProduct() {
        // getInterval is called first because, for offers, it also sets productType to
        // "specialOffer", which the request then sends.
        String per = getInterval();
        String id = productId;
        Single canSubscribe = new RequestManager()
                .checkCanSubscribe(this, new CheckCanSubscribeRequest(productType, id != null ? Integer.valueOf(Integer.parseInt(id)) : null, per))
                .map((Function) AlwaysValidResponseFilter.INSTANCE);
        return canSubscribe;
    }

    /**
     * For offers the order is yearly, then monthly, then onetime, and productType is overwritten
     * as a side effect. Otherwise, a productToPurchase whose id equals monthlyProduct's gives
     * "monthly" and anything else gives "yearly". For example, the six-month plan shown when
     * getF2() returns 1 is still reported as "monthly".
     */
    private final String getInterval() {
        String per = "";
        if (special != null) {
            if (special.getYearlyAndroidStoreProductId() != null) {
                per = "yearly";
            } else if (special.getMonthlyAndroidStoreProductId() != null) {
                per = "monthly";
            } else if (special.getOnetimeAndroidStoreProductId() != null) {
                per = "onetime";
            }
            productType = "specialOffer";
        } else {
            SkuDetails purchaseProduct = productToPurchase;
            String purchaseProductId = purchaseProduct.productId;
            SkuDetails monthly = monthlyProduct;

            per = TextUtils.equals(purchaseProductId, monthly.productId) ? "monthly" : "yearly";
        }
        return per;
    }

    /**
     * Only codes -999 and -998 of InAppPurchaseException close the screen with a message. Any
     * other throwable is only printed, and the screen stays as it is.
     */
    private final void onPurchaseError(Throwable it) {
        if (it != null) {
            it.printStackTrace();
        }

        InAppPurchaseException purchaseException = (InAppPurchaseException) (!(it instanceof InAppPurchaseException) ? null : it);
        if (purchaseException != null) {
            if (purchaseException.getErrorCode() == -999) {
                showNoProductFound();
            } else if (purchaseException.getErrorCode() == -998) {
                showAlreadyPremium();
            }
        }
    }

    private final void showAlreadyPremium() {
        // Toast duration 1 is LENGTH_LONG. finish then closes the checkout, since buying again is
        // not offered.
        Toast.makeText(this, R.string.account_already_has_premium, 1).show();
        finish();
    }

    private final void showNoProductFound() {
        // The message is also captured by Sentry before the toast, so store lookup failures are
        // recorded.
        io.sentry.Sentry.capture(getResources().getString(R.string.no_product_found));
        Toast.makeText(this, R.string.no_product_found, 1).show();
        finish();
    }

    private final void onCheckoutError(Throwable it) {
        // The dialog is always dismissed. Only an HttpException is reported and closes the screen;
        // any other error leaves the checkout open for another try.
        ProgressDialogManager.getInstance().dismissLoadingDialog();
        if (it instanceof HttpException) {
            io.sentry.Sentry.capture(it);
            showSomethingWentWrong();
        }
    }

    private final void showSomethingWentWrong() {
        Toast.makeText(this, R.string.something_went_wrong, 1).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending billing, store or server chain so that no callback touches views
        // after destruction.
        getDisposeBag().dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When launched with a preselected product, any result other than RESULT_OK (-1) closes
        // the screen. That path hides the plan list, so there is nothing to go back to.
        if (selectedProduct != null && resultCode != -1) {
            finish();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Static entry point that delegates to the Companion instance.
     */
    public static final void launch(Context activity, SkuDetails chosenProduct) {
        Companion.launch(activity, chosenProduct);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Starts this screen when isNotStripeUser returns true, and CheckoutActivity otherwise,
         * with the same extras. "ProductId" and "ProductType" come from the stored Premium, and
         * the chosen product goes in as selectedProduct; passing null opens the normal plan list.
         */
        public final void launch(Context activity, SkuDetails chosenProduct) {

            Intent intent = new Intent(activity,
                    (AppPreferences.getInstance().isNotStripeUser(activity)) ? IAPCheckoutActivity.class : CheckoutActivity.class);
            intent.putExtra("TitleName", activity.getResources().getString(R.string.get_premium));

            Premium premium = AppPreferences.getInstance().fetchPremium(activity);
            intent.putExtra("MonthlyPrice", premium.getMonthlyPrice());

            Premium premium1 = AppPreferences.getInstance().fetchPremium(activity);
            intent.putExtra("LifeTimePrice", premium1.getYearlyPrice());

            intent.putExtra("PresetCount", "- " + activity.getResources().getString(R.string.all_collections));

            Premium premium2 = AppPreferences.getInstance().fetchPremium(activity);
            intent.putExtra("ProductType", premium2.getProductType());

            Premium premium3 = AppPreferences.getInstance().fetchPremium(activity);
            intent.putExtra("ProductId", premium3.getId());
            intent.putExtra("selectedProduct", (Parcelable) chosenProduct);

            activity.startActivity(intent);
        }
    }
}
