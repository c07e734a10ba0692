/*
 * Shows a full-screen premium purchase dialog on top of MainActivity and prices its buy button
 * from the store. onAttach keeps the host activity. onCreateView then inflates the layout, binds
 * views, reads the popUpValue argument and configures content from the remote feature config in
 * AppPreferences; that step also sets yearlyProductId. Only after that does it subscribe to the
 * activity's isInappReady stream, so loadProducts already has the product id when readiness
 * arrives. Store results fill selectedProduct and the price labels, and a CTA tap records a
 * UserInfo and launches IAPCheckoutActivity. Every subscription goes into one DisposeBag that
 * onDestroyView disposes.
 */
package com.rennera.premium;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.SliderInfoItem;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.premium.features.StyleCPagerAdapter;
import com.rennera.iap.DisposeBag;
import com.anjlab.android.iab.v3.SkuDetails;
import com.rd.PageIndicatorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogFragment whose behaviour depends on its host being MainActivity, which supplies
 * resources, the isInappReady stream, getProductInfos and finish().
 */
public class PremiumDialog extends DialogFragment {

    /**
     * Set in onCreateView before bindViews runs, since every findViewById call goes through it.
     */
    private View rootView;
    /**
     * Assigned by a cast in onAttach, so a host that is not a MainActivity fails with
     * ClassCastException when attached.
     */
    private MainActivity activity;

    private PageIndicatorView pageIndicator;
    private RecyclerView sliderList;
    private StyleCPagerAdapter sliderAdapter;
    /**
     * Kept as a field so the scroll listener can ask it for the first visible position.
     */
    private LinearLayoutManager layoutManager;

    private RelativeLayout closeLayout;
    private RelativeLayout bottomLayout;
    private CustomProximaSemiBoldTextview paymentDescView;
    private RelativeLayout ctaLayout;
    private CustomProximaBoldTextview ctaTextView;
    private RelativeLayout expandRow;
    private CustomProximaBlackTextview priceInfoView;
    private CustomProximaBlackTextview priceRatioView;
    private ImageView expandArrow;
    private RelativeLayout legalDescLayout;
    private CustomProximaSemiBoldTextview bottomInfoHeaderView;
    private CustomProximaRegularTextview bottomInfoView;

    private SnapHelper snapHelper;

    /**
     * Holds the isInappReady subscription; it is also added to iapHelper, so disposing the bag
     * ends it.
     */
    private Disposable productsDisposable;
    /**
     * Taken from the remote config in configureContent; it stays null when any part of that config
     * is missing, and loadProducts then requests an empty id list.
     */
    private String yearlyProductId;
    /**
     * Null until onProductsLoaded finds a matching product; while null, CTA taps do nothing.
     */
    private SkuDetails selectedProduct;

    /**
     * Collects the readiness and product-query subscriptions so one dispose call in onDestroyView
     * cancels all of them.
     */
    private DisposeBag iapHelper = new DisposeBag();


    /**
     * Zero when there are no arguments or the key is absent, because Bundle.getInt defaults to 0;
     * zero skips the switch in configureContent.
     */
    private int popUpType;
    /**
     * Starts true, so the back button closes the dialog unless hideCloseButton has cleared it.
     */
    private boolean dismissable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        rootView = inflater.inflate(R.layout.premium_after_onboarding_c, container, false);
        bindViews();
        readArguments();
        setupListeners();

        // handleInappReady runs on every emission, so each true value triggers a fresh product
        // query.
        iapHelper.add(productsDisposable = activity.isInappReady.subscribe(this::handleInappReady));


        return rootView;
    }

    /**
     * A false value is ignored; loading waits until the stream later emits true.
     */
    private void handleInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProducts();
        }

    }

    private void readArguments() {

        Bundle args = getArguments();
        if (args != null) {
            popUpType = args.getInt("popUpValue");

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // Overrides back handling: a skippable dialog just closes, while a non-skippable one
        // finishes the whole host activity. getTheme() returns the style chosen in onCreate.
        return new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (dismissable) {
                    // The state-loss variant avoids the IllegalStateException that a plain dismiss
                    // throws after the activity has saved its state.
                    dismissAllowingStateLoss();
                } else {
                    activity.finish();
                }

            }
        };
    }

    private void bindViews() {

        // The ids must exist in premium_after_onboarding_c, otherwise the cast fields stay null
        // and later setup calls fail.
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.lytClose);

        pageIndicator = (PageIndicatorView) rootView.findViewById(R.id.pageIndicatorView);
        sliderList = (RecyclerView) rootView.findViewById(R.id.lytList);

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.lytBottom);
        paymentDescView = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txPaymentDesc);
        ctaLayout = (RelativeLayout) rootView.findViewById(R.id.lytCta);
        ctaTextView = (CustomProximaBoldTextview) rootView.findViewById(R.id.txCtaText);
        expandRow = (RelativeLayout) rootView.findViewById(R.id.lytExpandRow);
        priceInfoView = (CustomProximaBlackTextview) rootView.findViewById(R.id.txPriceInfo);
        priceRatioView = (CustomProximaBlackTextview) rootView.findViewById(R.id.txPriceRatio);
        expandArrow = (ImageView) rootView.findViewById(R.id.imgExpand);
        legalDescLayout = (RelativeLayout) rootView.findViewById(R.id.lytLegalDescArea);
        bottomInfoHeaderView = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txBottomInfoHeader);
        bottomInfoView = (CustomProximaRegularTextview) rootView.findViewById(R.id.txBottomInfo);

    }


    private void setupListeners() {

        // Runs before any listener is attached and depends on readArguments having already set
        // popUpType.
        configureContent();

        // Close Layout
        closeLayout.setOnClickListener(this::onCloseClicked);

        // Expand Layout
        expandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The current visibility decides the toggle, and showLegalArea and hideLegalArea
                // keep the arrow rotation in step with it.
                if (legalDescLayout.getVisibility() == View.VISIBLE) {
                    // Hide
                    hideLegalArea();

                } else {
                    // Show
                    showLegalArea();
                }
            }
        });

        // Buy Button
        ctaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guards against taps that come before products load or when no product matched
                // the configured id.
                if (selectedProduct != null) {

                    // The tracking record is written before checkout starts, so it exists even if
                    // the checkout screen fails.
                    sendTrackingEvent(activity, selectedProduct);

                    // Kick off billing
                    IAPCheckoutActivity.launch(activity, selectedProduct);
                    AnalyticsManager.getInstance().logContinueClicked(activity);
                }
            }
        });


    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    private void sendTrackingEvent(Context context, SkuDetails productDetail) {
        // Maps purchase data onto UserInfo fields: the premium id goes to email, the product type
        // or free_trial text to deviceId, the trial flag to userId, the price to country, the
        // currency to language and the fixed "yearly" to city. setCurrent then stores it.
        UserInfo current = new UserInfo();

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(context) != null) {

            current.setEmail("" + AppPreferences.getInstance().fetchPremium(context).getId());

        }

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            // StyleC values 1, 2, 7 and 8 take the product type from the stored premium config.
            // Any other value, such as 3, records the free_trial string instead.
            if (AppPreferences.getInstance().getFeatures().getFeatures().getStyleC() == 1 || AppPreferences.getInstance().getFeatures().getFeatures().getStyleC() == 2 || AppPreferences.getInstance().getFeatures().getFeatures().getStyleC() == 7 || AppPreferences.getInstance().getFeatures().getFeatures().getStyleC() == 8) {
                current.setDeviceId(AppPreferences.getInstance().fetchPremium(context).getProductType());
            } else {
                current.setDeviceId("" + activity.getResources().getString(R.string.free_trial));
            }
        }

        // Concatenating onto an empty string turns the boolean into text, for example "true".
        current.setUserId("" + productDetail.haveTrialPeriod);
        current.setToken(activity.getResources().getString(R.string.after_onboarding));
        current.setSessionId(context.getResources().getString(R.string.get_premium));
        current.setCountry(String.valueOf(productDetail.priceValue));
        current.setLanguage(productDetail.currency);
        current.setCity("yearly");
        current.setCurrent(current);
    }

    private void configureContent() {

        // Cases 1, 3, 7 and 9 keep the close button; cases 2, 4, 8, 10, 13 and 14 hide it. Cases
        // 1–4 and 13 open the legal area, while 7–10 and 14 collapse it. An unlisted value such as
        // 5 leaves the layout defaults and dismissable true, and sends no screen event.
        if (this.popUpType != 0) {
            switch (this.popUpType) {

                case 1:
                    showCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_skipable), null, null);
                    break;
                case 2:
                    hideCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_non_skipable), null, null);
                    break;
                case 3:
                    showCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_skipable), null, null);
                    break;
                case 4:
                    hideCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;

                case 7:
                    showCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_skipable), null, null);
                    break;
                case 8:
                    hideCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_non_skipable), null, null);
                    break;
                case 9:
                    showCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_skipable), null, null);
                    break;
                case 10:
                    hideCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;

                case 13:
                    hideCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;

                case 14:
                    hideCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;

            }

        }

        // Each link of the config chain is null-checked. If any link is missing, the subtitle, CTA
        // text, slider and yearlyProductId are all left unset.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getInfo() != null && AppPreferences.getInstance().getFeatures().getInfo().getStyleC() != null) {

            // A null or empty subtitle hides the view instead of showing blank space.
            if (AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getCtaSubtitle() != null && !AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getCtaSubtitle().equals("")) {
                paymentDescView.setVisibility(View.VISIBLE);
                paymentDescView.setText("" + AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getCtaSubtitle());
            } else {
                paymentDescView.setVisibility(View.GONE);
            }

            ctaTextView.setText(AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getCtaText());
            // Overwrites the legal text that setLegalText set in the switch, using the raw config
            // value without its fallback.
            bottomInfoView.setText(AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getAndroidLegalDescription());
            // Must be assigned here, before onCreateView subscribes to readiness, because
            // loadProducts and matchesSelectedProduct read it.
            yearlyProductId = AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getAndroidStoreProductId();

            // Slider Setup
            setupSlider(AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getSliderInfo());


            /* Pick the product list type and store the yearly product id */
            if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                // F2 equal to 1 selects the six-month/yearly list type and any other value selects
                // monthly/yearly. Both branches store the same yearly product id.
                if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                    AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
                    AppPreferences.getInstance().fetchPremium(activity).setYearlyAndroidStoreProductId(yearlyProductId);
                } else {
                    AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
                    AppPreferences.getInstance().fetchPremium(activity).setYearlyAndroidStoreProductId(yearlyProductId);
                }
            }
        }

    }

    private void setupSlider(List<SliderInfoItem> sliderItems) {

        // A null list leaves the RecyclerView without an adapter and the page indicator count
        // unchanged.
        if (sliderItems != null) {
            pageIndicator.setCount(sliderItems.size());

            sliderAdapter = new StyleCPagerAdapter(getContext(), sliderItems);

            layoutManager = new LinearLayoutManager(getContext());
            // Horizontal orientation combined with PagerSnapHelper makes the list move one full
            // page at a time.
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


            sliderList.setLayoutManager(layoutManager);
            sliderList.setAdapter(sliderAdapter);

            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(sliderList);

            // Listen for scrolling.
            sliderList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Called on every scroll step, so the indicator follows whatever
                    // layoutManager.findFirstVisibleItemPosition() returns while the user is still dragging.
                    pageIndicator.setSelection(layoutManager.findFirstVisibleItemPosition());

                }
            });
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void loadProducts() {

        // Get list of products that we want to buy (Only 1 product id, but thats ok)
        List<String> productIds = new ArrayList<>();
        // A missing id is not fatal: the query still runs with an empty list, and the gap is only
        // reported when crash reporting is enabled.
        if (yearlyProductId != null) {
            productIds.add(yearlyProductId);
        } else {
            if (FeatureFlags.isCrashReportingEnabled()) {
                Crashlytics.logException(new RuntimeException("Trial product is empty"));
            }
        }

        // Results are moved to the main thread because both handlers update views.
        iapHelper.add(activity.getProductInfos(productIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProductsLoaded, this::onProductsError));

    }

    private boolean matchesSelectedProduct(SkuDetails productDetail) {

        // A null yearlyProductId never matches, so selectedProduct stays null.
        return productDetail.productId.equals(yearlyProductId);

    }

    private void onProductsLoaded(List<SkuDetails> result) throws Exception {

        // Takes the first product whose id equals yearlyProductId, or null when none does.
        selectedProduct = com.annimon.stream.Stream.of(result)
                .filter(this::matchesSelectedProduct)
                .findFirst()
                .orElse(null);

        // With currency "USD" and priceValue 59.99, the labels become "<pretext> - USD 59.99/yr"
        // and "(USD5.00/mo)": 59.99 / 12 = 4.999…, which "%.2f" rounds to 5.00.
        if (selectedProduct != null) {

            // Set Price Text Label
            priceInfoView.setText(activity.getResources().getString(R.string.price_pretext_after_ob)+" - " + selectedProduct.currency + " " + selectedProduct.priceValue + "/yr");

            // Set Price Ratio Text Label
            Double monthlyPrice = selectedProduct.priceValue / 12.0;
            // String.format without a Locale uses the device default, so the decimal separator can
            // be a comma. That is why DefaultLocale is suppressed. Unlike the yearly label, currency is
            // placed directly against the number with no space.
            priceRatioView.setText("(" + selectedProduct.currency + String.format("%.2f", monthlyPrice) + "/mo)");

            // Show/enable certain stuff
            expandArrow.setVisibility(View.VISIBLE);
        }

        // The CTA becomes clickable even when nothing matched; the selectedProduct null check in
        // the click handler still blocks checkout.
        ctaLayout.setClickable(true);

    }

    /**
     * Disabling the CTA stops further taps until a later successful load makes it clickable again.
     */
    private void onProductsError(Throwable ex) throws Exception {

        // Disable CTA
        ctaLayout.setClickable(false);
        // Show error to user

        ProgressDialogManager.getInstance().showToast(activity,R.string.something_went_wrong);

        // Error!
        if (FeatureFlags.isCrashReportingEnabled()) {
            // Reported only when the crash-reporting feature flag is on; the user still sees the
            // toast either way.
            Crashlytics.logException(ex);
        }
    }

    private void resetExpandArrow() {
        // Rotation 0 marks the legal area as collapsed.
        expandArrow.setRotation(0);
    }

    private void rotateExpandArrow() {
        // Rotation 180 flips the arrow to mark the legal area as expanded.
        expandArrow.setRotation(180);
    }

    private void showLegalArea() {
        legalDescLayout.setVisibility(View.VISIBLE);
        rotateExpandArrow();
    }

    private void hideLegalArea() {
        legalDescLayout.setVisibility(View.GONE);
        resetExpandArrow();
    }

    private void hideCloseButton() {
        closeLayout.setVisibility(View.GONE);
        // Clearing the flag makes the back button finish the host activity instead of closing the
        // dialog.
        dismissable = false;
    }

    private void showCloseButton() {
        closeLayout.setVisibility(View.VISIBLE);
        dismissable = true;
    }

    /**
     * Uses the config's Android legal description when every level of the chain is present, and
     * otherwise falls back to the bundled payment_info_text string.
     */
    private void setLegalText() {
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getInfo() != null) {
                if (AppPreferences.getInstance().getFeatures().getInfo().getStyleC() != null && AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getAndroidLegalDescription() != null) {
                    bottomInfoView.setText("" + AppPreferences.getInstance().getFeatures().getInfo().getStyleC().getAndroidLegalDescription());
                } else {
                    bottomInfoView.setText(activity.getResources().getString(R.string.payment_info_text));
                }
            } else {
                bottomInfoView.setText(activity.getResources().getString(R.string.payment_info_text));
            }

        } else {
            bottomInfoView.setText(activity.getResources().getString(R.string.payment_info_text));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup theme
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored before onCreateView runs, which uses it to subscribe to isInappReady.
        activity = (MainActivity) context;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dispose pending subscriptions
        iapHelper.dispose();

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
