/*
 * Shows a full-screen premium offer whose texts and store product id come from the remote feature
 * info in AppPreferences, then loads that product's store details and lets the user start
 * checkout. The host must be a BaseBillingActivity; when it is also a MainActivity,
 * TransitionActivity or DetailedCollectionsActivity, the dialog subscribes to that host's ready
 * subject and requests product info on each true value, while for other hosts no request starts
 * and the purchase tap does nothing. onCreateView runs views, arguments, then setupListeners in
 * that order, because setPaymentInfo reads the trigger and collection name and sets productId.
 * Loaded SkuDetails fill the price texts and enable checkout, and all subscriptions go into one
 * DisposeBag disposed with the view.
 */
package com.rennera.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.activities.DetailedCollectionsActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.TransitionActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.iap.BaseBillingActivity;
import com.rennera.iap.DisposeBag;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.responsemodels.Premium;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PremiumOnboardingDialog extends DialogFragment {

    /**
     * Same object as billingHost, kept as a plain Activity for the host-type checks in
     * onCreateView.
     */
    private Activity activity;
    private BaseBillingActivity billingHost;

    private RelativeLayout closeLayout;
    private CustomProximaRegularTextview headerText;
    private CustomProximaRegularTextview titleText;
    private CustomProximaSemiBoldTextview descText;
    private RelativeLayout completePurchaseLayout;
    private CustomProximaBoldTextview completePurchaseText;
    private CustomProximaBlackTextview priceInfoText;
    private CustomProximaBlackTextview priceRatioText;
    private CustomProximaRegularTextview bottomInfoText;

    private ImageView expandImage;
    private RelativeLayout expandRow;
    private RelativeLayout legalDescArea;

    /**
     * Set only in setPaymentInfo from the remote info; stays null when that info is missing, and
     * loadProductInfo then requests an empty list.
     */
    private String productId;
    private SkuDetails product;
    private PremiumFeatureList.PremiumTrigger trigger;
    /**
     * Stays null when there are no arguments, no trigger, or a trigger outside the four cases in
     * readArguments; it is then passed as null to analytics and to trackPurchase.
     */
    private String paramString = null;
    private String collectionName;
    /**
     * Collects the ready subscription and one disposable per product request, so repeated ready
     * signals add more entries.
     */
    private DisposeBag disposables = new DisposeBag();
    private Disposable subscription;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView =  inflater.inflate(R.layout.premium_after_onboarding, container, false);

        initViews();

        readArguments();

        setupListeners();

        // product info is loaded once the host's billing client reports ready
        if (activity instanceof MainActivity) {
            // The lambda can call a handler declared to throw Exception because RxJava's
            // Consumer.accept declares throws Exception; the same holds for the other two
            // branches.
            subscription = ((MainActivity)activity).isInappReady.subscribe(aBoolean -> {
                onInappReady(aBoolean);
            });
            disposables.add(subscription);
        }else if (activity instanceof TransitionActivity) {
            subscription = ((TransitionActivity)activity).billingReadySubject.subscribe(aBoolean -> {
                onTransitionReady(aBoolean);
            });
            disposables.add(subscription);
        }else if (activity instanceof DetailedCollectionsActivity) {
            subscription = ((DetailedCollectionsActivity)activity).readySubject.subscribe(aBoolean -> {
                onCollectionsReady(aBoolean);
            });
            disposables.add(subscription);
        }


        return rootView;
    }


    /**
     * All three ready handlers behave the same: a true value triggers loadProductInfo, and a false
     * one is ignored.
     */
    private void onInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProductInfo();
        }
    }

    private void onTransitionReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProductInfo();
        }
    }

    private void onCollectionsReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProductInfo();
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The argument is cast to the PremiumTrigger enum; resources come from billingHost, so
            // this relies on onAttach having run before onCreateView.
            if (args.containsKey("triggered") && args.get("triggered") != null) {
                trigger = (PremiumFeatureList.PremiumTrigger) args.get("triggered");
                if (trigger != null) {
                    switch (trigger) {
                        case SETTINGS:
                            paramString = billingHost.getResources().getString(R.string.settings_param);
                            break;
                        case COLLECTIONDETAIL:
                            paramString = billingHost.getResources().getString(R.string.collectiondetail_param);
                            break;
                        case COLLECTIONSBOTTOM:
                            paramString = billingHost.getResources().getString(R.string.collectionsbottom_param);
                            break;
                        case COLLECTIONSHEADER:
                            paramString = billingHost.getResources().getString(R.string.collectionsheader_param);
                            break;
                    }
                }
            }


            if (args.containsKey("collectionName") && args.getString("collectionName") != null) {
                collectionName = args.getString("collectionName");
            }
        }
    }

    private void initViews() {
        closeLayout = rootView.findViewById(R.id.lytClose);
        headerText = rootView.findViewById(R.id.txHeader);
        titleText = rootView.findViewById(R.id.txTitle);
        descText = rootView.findViewById(R.id.txDesc);
        completePurchaseLayout = rootView.findViewById(R.id.lytCompletePurchase);
        completePurchaseText = rootView.findViewById(R.id.txCompletePurchase);
        priceInfoText = rootView.findViewById(R.id.txPriceInfo);
        priceRatioText = rootView.findViewById(R.id.txPriceRatio);
        bottomInfoText = rootView.findViewById(R.id.txBottomInfo);

        expandImage = rootView.findViewById(R.id.imgExpand);
        expandRow = rootView.findViewById(R.id.lytExpandRow);
        legalDescArea = rootView.findViewById(R.id.lytLegalDescArea);

        // the product set requested depends on the active feature variant
        if (AppPreferences.getInstance().getFeatures() != null
                && AppPreferences.getInstance().getFeatures().getFeatures() != null)
        if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
            AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
        }else {
            AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
        }

    }

    private void setupListeners() {

        // Runs before any listener is attached, filling the texts and productId that
        // loadProductInfo needs later.
        setPaymentInfo();

        closeLayout.setOnClickListener(v -> onCloseClicked(v));

        completePurchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps before the products load, or when no item matched productId, do nothing
                // because product is still null.
                if (product!=null) {
                    trackPurchase(billingHost, product);
                    IAPCheckoutActivity.launch((Context) billingHost, product);
                    AnalyticsManager.getInstance().logContinueClicked(billingHost);
                }
            }
        });

        expandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the legal text between shown and gone and rotates the arrow to
                // match, 180 degrees while open and 0 while closed.
                if (legalDescArea.getVisibility() == View.VISIBLE){
                    legalDescArea.setVisibility(View.GONE);
                    collapseLegal();
                }else {
                    legalDescArea.setVisibility(View.VISIBLE);
                    expandLegal();
                }
            }
        });


    }

    private void onCloseClicked(View v) {
        dismissAllowingStateLoss();
    }


    private void collapseLegal() {
        expandImage.setRotation(0);
    }

    private void expandLegal() {
        expandImage.setRotation(180);
    }

    /**
     * Fills a UserInfo with purchase context and hands it to setCurrent: premium id into email,
     * product type into device id only when F4 equals 2, trigger param into token, the get_premium
     * string into session id, price into country, currency into language, the fixed "yearly" into
     * city, and the collection name into region when present.
     */
    private void trackPurchase(Context context, SkuDetails productInfo) {
        UserInfo userInfo = new UserInfo();

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(context) != null) {
            userInfo.setEmail("" + AppPreferences.getInstance().fetchPremium(context).getId());
        }

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null
                && AppPreferences.getInstance().getFeatures().getFeatures() != null
                && AppPreferences.getInstance().getFeatures().getFeatures().getF4() == 2) {
            userInfo.setDeviceId(AppPreferences.getInstance().fetchPremium(context).getProductType());
        }


        userInfo.setToken(paramString);
        userInfo.setSessionId(context.getResources().getString(R.string.get_premium));
        userInfo.setCountry("" + productInfo.priceValue);
        userInfo.setLanguage(productInfo.currency);
        userInfo.setCity("yearly");
        if (collectionName != null) {
            userInfo.setRegion(collectionName);
        }
        userInfo.setCurrent(userInfo);
    }

    @SuppressLint("SetTextI18n")
    private void setPaymentInfo() {
        showCloseButton();
        setBottomInfo();
        // Texts change only when the whole chain up to getF4() exists; otherwise the layout's own
        // texts stay and productId stays null. Concatenating with "" turns a null field into the
        // text "null".
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null
                && AppPreferences.getInstance().getFeatures().getInfo() != null
                && AppPreferences.getInstance().getFeatures().getInfo().getF4() != null) {
            headerText.setText("" + AppPreferences.getInstance().getFeatures().getInfo().getF4().getTitle());
            titleText.setText("" + AppPreferences.getInstance().getFeatures().getInfo().getF4().getSubtitle());
            descText.setText("" + AppPreferences.getInstance().getFeatures().getInfo().getF4().getDescription());
            completePurchaseText.setText("" + AppPreferences.getInstance().getFeatures().getInfo().getF4().getButtonText());
            productId = AppPreferences.getInstance().getFeatures().getInfo().getF4().getAndroidStoreProductId();
        }
        // Logged on every view creation, with the collection name and trigger param already read
        // from the arguments.
        AnalyticsManager.getInstance().trackPremiumScreen(billingHost, null, collectionName, paramString);
    }

    private void setBottomInfo() {
        bottomInfoText.setText(billingHost.getResources().getString(R.string.payment_info_text));
    }

    private void showCloseButton() {
        closeLayout.setVisibility(View.VISIBLE);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void loadProductInfo() {
        List<String> items = new ArrayList<>();

        // A missing productId is logged, when crash reporting is on, but the request still goes
        // out with an empty list.
        if (productId != null) {
            items.add(productId);
        }else {
            if (FeatureFlags.isCrashReportingEnabled()) {
                Crashlytics.logException(new RuntimeException("Generic popup product is empty"));
            }
        }

        // Results are moved to the main thread because both callbacks change views.
        disposables.add(
                billingHost.getProductInfos(items)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> onProductsLoaded(list),
                                e -> onProductsError(e)));
    }


    private void onProductsLoaded(List<SkuDetails> items) throws Exception {

        // Takes the first SkuDetails whose productId equals the configured one, or null when none
        // matches.
        product = com.annimon.stream.Stream.of(items).filter(item -> isSelectedProduct(item)).findFirst().orElse(null);

        if (product!=null) {
            // For a product priced 59.99 in USD this reads the pretext, then " - USD 59.99/yr".
            priceInfoText.setText(billingHost.getResources().getString(R.string.price_pretext_after_ob) + " - "+ product.currency+" " + product.priceValue + "/yr");
            // The monthly figure is product.priceValue / 12 with two decimals, e.g. 59.99 gives "4.999..."
            // → "5.00". The default locale sets the decimal separator, so a German device shows
            // "5,00".
            Double calcRatio = product.priceValue / 12.0;
            priceRatioText.setText("("+product.currency + String.format("%.2f", calcRatio) + "/mo)");

            expandImage.setVisibility(View.VISIBLE);
        }

        // Enabled after any successful load, even when no product matched; the click handler's
        // null check covers that case.
        completePurchaseLayout.setClickable(true);
    }

    private boolean isSelectedProduct(SkuDetails item) {
        return item.productId.equals(productId);
    }

    private void onProductsError(Throwable e) throws Exception {
        // A failed load disables the purchase button and shows a toast; the error goes to crash
        // reporting only when the flag allows it.
        completePurchaseLayout.setClickable(false);
        ProgressDialogManager.getInstance().showToast(billingHost, R.string.something_went_wrong);
        if (FeatureFlags.isCrashReportingEnabled()) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts use the same context, so a host that is not a BaseBillingActivity throws
        // ClassCastException here.
        activity = (Activity) context;
        billingHost = (BaseBillingActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing with the view stops ready and product callbacks from reaching views that have
        // been destroyed.
        disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
