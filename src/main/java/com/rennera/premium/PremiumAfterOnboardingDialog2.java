/*
 * Shows a full-screen premium offer after onboarding and hands the chosen trial product to the
 * checkout screen. onAttach stores the host activity. onCreateView inflates and binds the views,
 * reads the popUpValue argument, and applies remote feature settings: close button, legal text,
 * header, call-to-action text, slider and trial product id. Only then does it subscribe to the
 * activity's in-app readiness stream. Each true value there requests product details, and the
 * matching product fills the price rows and enables checkout. The readiness subscription and the
 * product requests go into one DisposeBag that onDestroyView disposes, and canDismiss, set from
 * popUpValue, decides what the back button does.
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

import com.anjlab.android.iab.v3.SkuDetails;
import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.iap.DisposeBag;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.SliderInfoItem;
import com.rennera.premium.features.StyleBPagerAdapter;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Dialog fragment driven by the host MainActivity, which supplies the readiness stream, the
 * product lookup and the finish used for back presses on popups that cannot be skipped.
 */
public class PremiumAfterOnboardingDialog2 extends DialogFragment {

    private View rootView;
    private RelativeLayout closeLayout;
    private LottieAnimationView animationView;
    private CustomProximaBoldTextview header;
    private RecyclerView list;
    private PageIndicatorView pageIndicator;
    private RelativeLayout ctaLayout;
    private CustomProximaBoldTextview ctaText;
    private RelativeLayout expandRow;
    private CustomProximaBlackTextview priceInfo;
    private CustomProximaBlackTextview priceRatio;
    private ImageView expandIcon;
    private RelativeLayout legalDescArea;
    private CustomProximaRegularTextview bottomInfo;
    private MainActivity activity;

    /**
     * Holds the readiness subscription and every product request, so all of them end together in
     * onDestroyView.
     */
    private DisposeBag iapSubscriptions = new DisposeBag();
    private Disposable subscription;
    /**
     * Stays true when popUpValue is 0 or matches no case in configureFromPopUp, so back then just
     * dismisses the dialog.
     */
    private boolean canDismiss = true;
    /**
     * Stays 0 when the fragment has no arguments, which makes configureFromPopUp skip its switch.
     */
    private int popUpValue;
    private StyleBPagerAdapter sliderAdapter;
    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    /**
     * Null until onProductsLoaded finds the trial product, and the call-to-action click does
     * nothing while it is null.
     */
    private SkuDetails trialProductInfo;
    /**
     * Assigned in configureFromPopUp from the remote settings and read by loadProducts and
     * isTrialProduct; it stays null when those settings are absent.
     */
    private String trialProductId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.premium_after_onboarding_b, container, false);
        // The order matters: views must be bound before setupListeners touches them, and
        // popUpValue must be read before configureFromPopUp switches on it.
        bindViews();
        readArguments();
        setupListeners();
        // Subscribing after setupListeners means trialProductId is already assigned when any
        // readiness value triggers loadProducts.
        subscription = activity.isInappReady.subscribe(this::onInAppReadyChanged);
        iapSubscriptions.add(subscription);
        return rootView;
    }

    private void onInAppReadyChanged(Boolean isInAppReady) throws Exception {
        // False values are ignored, and every true value starts a new product request.
        if (isInAppReady) {
            loadProducts();
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is missing, which leaves the dialog in its
            // layout defaults.
            popUpValue = arguments.getInt("popUpValue");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built on the activity with the fragment theme set in onCreate, overriding back so popups
        // without a close button cannot simply be skipped.
        return new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                // Non-skippable popups close the whole activity on back
                if (canDismiss) {
                    dismissAllowingStateLoss();
                } else {
                    activity.finish();
                }
            }
        };
    }


    private void bindViews() {
        closeLayout = rootView.findViewById(R.id.lytClose);
        animationView = rootView.findViewById(R.id.lottieView);
        header = rootView.findViewById(R.id.txHeader);
        list = rootView.findViewById(R.id.lytList);
        pageIndicator = rootView.findViewById(R.id.pageIndicatorView);
        ctaLayout = rootView.findViewById(R.id.lytCta);
        ctaText = rootView.findViewById(R.id.txCtaText);
        expandRow = rootView.findViewById(R.id.lytExpandRow);
        priceInfo = rootView.findViewById(R.id.txPriceInfo);
        priceRatio = rootView.findViewById(R.id.txPriceRatio);
        expandIcon = rootView.findViewById(R.id.imgExpand);
        legalDescArea = rootView.findViewById(R.id.lytLegalDescArea);
        bottomInfo = rootView.findViewById(R.id.txBottomInfo);

    }

    private void setupListeners() {
        configureFromPopUp();
        animationView.setAnimation(R.raw.trial);

        closeLayout.setOnClickListener(this::onCloseClicked);
        expandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current visibility of the legal area is the only toggle state, and the arrow
                // rotation follows it through the expand and collapse helpers.
                if (legalDescArea.getVisibility() == View.VISIBLE) {
                    collapseLegalDesc();
                } else {
                    expandLegalDesc();
                }
            }
        });
        ctaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before products load, or after a load that had no matching product, are
                // ignored.
                if (trialProductInfo != null) {
                    trackPurchaseClick(activity, trialProductInfo);
                    IAPCheckoutActivity.launch(activity, trialProductInfo);
                    AnalyticsManager.getInstance().logContinueClicked(activity);

                }
            }
        });


    }

    private void onCloseClicked(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * Fills a UserInfo with purchase details in its generic fields and then passes the object to
     * setCurrent. Email gets the premium id; deviceId gets the product type for StyleB 1, 2, 7 or
     * 8 and the free-trial string otherwise. The trial flag, price and currency go into userId,
     * country and language, the screen and source strings into token and sessionId, and city is
     * fixed to yearly.
     */
    private void trackPurchaseClick(Context context, SkuDetails info) {
        UserInfo userInfo = new UserInfo();
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(context) != null) {
            userInfo.setEmail("" + AppPreferences.getInstance().fetchPremium(context).getId());
        }
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getFeatures().getStyleB() == 1 || AppPreferences.getInstance().getFeatures().getFeatures().getStyleB() == 2 || AppPreferences.getInstance().getFeatures().getFeatures().getStyleB() == 7 || AppPreferences.getInstance().getFeatures().getFeatures().getStyleB() == 8) {
                userInfo.setDeviceId(AppPreferences.getInstance().fetchPremium(context).getProductType());
            } else {
                userInfo.setDeviceId(activity.getResources().getString(R.string.free_trial));
            }
        }
        // Concatenating with an empty string turns the boolean into "true" or "false".
        userInfo.setUserId("" + info.haveTrialPeriod);
        userInfo.setToken(activity.getResources().getString(R.string.after_onboarding));
        userInfo.setSessionId(context.getResources().getString(R.string.get_premium));
        userInfo.setCountry("" + info.priceValue);
        userInfo.setLanguage(info.currency);
        userInfo.setCity("yearly");
        userInfo.setCurrent(userInfo);
    }

    // Popup value selects close button visibility, legal text state and the tracked event
    private void configureFromPopUp() {
        // Odd cases 1, 3, 7 and 9 show the close button; the even cases and 13 hide it and clear
        // canDismiss. Cases 1 to 4 and 13 open the legal text, while 7 to 10 and 14 collapse it.
        // For example, 4 hides close, expands the legal area and tracks trial_non_skipable. Values
        // such as 5, 6, 11 or 12 match no case and change nothing.
        if (popUpValue != 0) {
            switch (popUpValue) {
                case 1:
                    showClose();
                    updateLegalText();
                    expandLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_skipable), null, null);
                    break;
                case 2:
                    hideClose();
                    updateLegalText();
                    expandLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_non_skipable), null, null);
                    break;
                case 3:
                    showClose();
                    updateLegalText();
                    expandLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_skipable), null, null);
                    break;
                case 4:
                    hideClose();
                    updateLegalText();
                    expandLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;
                case 7:
                    showClose();
                    updateLegalText();
                    collapseLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_skipable), null, null);
                    break;
                case 8:
                    hideClose();
                    updateLegalText();
                    collapseLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.non_trial_non_skipable), null, null);
                    break;
                case 9:
                    showClose();
                    updateLegalText();
                    collapseLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_skipable), null, null);
                    break;
                case 10:
                    hideClose();
                    updateLegalText();
                    collapseLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;
                case 13:
                    hideClose();
                    updateLegalText();
                    expandLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;
                case 14:
                    hideClose();
                    updateLegalText();
                    collapseLegalDesc();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity, activity.getResources().getString(R.string.trial_non_skipable), null, null);
                    break;
            }
        }
        // When the StyleB info exists, it overwrites the header, the call-to-action text and the
        // legal text that updateLegalText just set. It also supplies the product id and the
        // slides. Without it, trialProductId stays null and the slider is never set up.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getInfo() != null && AppPreferences.getInstance().getFeatures().getInfo().getStyleB() != null) {
            header.setText(AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getTitle());
            ctaText.setText(AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getCtaText());
            bottomInfo.setText(AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getAndroidLegalDescription());
            trialProductId = AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getAndroidStoreProductId();
            setupSlider(AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getSliderInfo());
            if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                // F2 equal to 1 picks the six-month/yearly product list, and any other value picks
                // monthly/yearly. The returned list is discarded. Both branches record
                // trialProductId as the yearly product id.
                if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                    AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
                    AppPreferences.getInstance().fetchPremium(activity).setYearlyAndroidStoreProductId(trialProductId);
                } else {
                    AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
                    AppPreferences.getInstance().fetchPremium(activity).setYearlyAndroidStoreProductId(trialProductId);

                }
            }

        }

    }

    private void setupSlider(List<SliderInfoItem> sliderInfo) {
        // A null list leaves the RecyclerView without a layout manager or adapter and the page
        // indicator at its default count.
        if (sliderInfo != null) {
            pageIndicator.setCount(sliderInfo.size());
            sliderAdapter = new StyleBPagerAdapter(getContext(), sliderInfo);
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            list.setLayoutManager(layoutManager);
            list.setAdapter(sliderAdapter);
            // PagerSnapHelper stops scrolling on whole pages, so the horizontal list behaves like
            // a pager.
            snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(list);
            // Keep the page indicator in sync with the scrolled slide
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The first visible position stays on the previous slide until it has scrolled
                    // fully off, so the indicator changes at the end of a swipe.
                    pageIndicator.setSelection(layoutManager.findFirstVisibleItemPosition());

                }
            });
        }
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void loadProducts() {
        // With no trial id, the request still goes out with an empty list after the missing id is
        // logged.
        List<String> productIds = new ArrayList<>();
        if (trialProductId != null) {
            productIds.add(trialProductId);
        } else {
            if (FeatureFlags.isCrashReportingEnabled()) {
                Crashlytics.logException(new RuntimeException("Trial product is empty"));
            }
        }
        // Results are observed on the main thread because both handlers update views.
        iapSubscriptions.add(activity
                .getProductInfos(productIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProductsLoaded, this::onProductsError));
    }


    private boolean isTrialProduct(SkuDetails info) {
        // Compares with the product's id as the receiver, so a null trialProductId simply never
        // matches.
        return info.productId.equals(trialProductId);
    }

    /**
     * Takes the first returned product whose id equals trialProductId. For a yearly price of
     * 59.99, the monthly figure is 59.99 / 12 = 4.9991…, which is shown as 5.00 after currency,
     * for example "(USD5.00/mo)". String.format uses the default locale, so some locales print a
     * comma as the decimal separator.
     */
    private void onProductsLoaded(List<SkuDetails> productInfos) throws Exception {
        trialProductInfo = com.annimon.stream.Stream
                .of(productInfos)
                .filter((com.annimon.stream.function.Predicate<SkuDetails>) this::isTrialProduct)
                .findFirst()
                .orElse(null);
        if (trialProductInfo != null) {
            priceInfo.setText(activity.getResources().getString(R.string.price_pretext_after_ob) + " - " + trialProductInfo.currency + " " + trialProductInfo.priceValue + "/yr");
            Double yearlyVal = trialProductInfo.priceValue;
            Double monthlyPrice = yearlyVal / 12;
            priceRatio.setText("(" + trialProductInfo.currency + String.format("%.2f", monthlyPrice) + "/mo)");
            expandIcon.setVisibility(View.VISIBLE);
        }

        // The call-to-action becomes clickable even when no product matched; the click handler's
        // null check then ignores taps.
        ctaLayout.setClickable(true);
    }

    private void onProductsError(Throwable throwable) throws Exception {
        // Disables the call-to-action after a failed request, and a later successful load makes it
        // clickable again.
        ctaLayout.setClickable(false);
        ProgressDialogManager.getInstance().showToast(activity, R.string.something_went_wrong);
        if (FeatureFlags.isCrashReportingEnabled()) {
            Crashlytics.logException(throwable);
        }
    }

    private void rotateExpandIconUp() {
        // Rotation 0 is the collapsed state and 180 the expanded state, matching collapseLegalDesc
        // and expandLegalDesc.
        expandIcon.setRotation(0);
    }

    private void rotateExpandIconDown() {
        expandIcon.setRotation(180);
    }

    private void expandLegalDesc() {
        legalDescArea.setVisibility(View.VISIBLE);
        rotateExpandIconDown();
    }

    private void collapseLegalDesc() {
        legalDescArea.setVisibility(View.GONE);
        rotateExpandIconUp();
    }

    private void hideClose() {
        closeLayout.setVisibility(View.GONE);
        // With canDismiss false, back finishes the whole activity instead of closing the dialog.
        canDismiss = false;

    }

    private void showClose() {
        closeLayout.setVisibility(View.VISIBLE);
        canDismiss = true;

    }

    private void updateLegalText() {
        // Falls back to the payment_info_text resource when any level of the remote settings, or
        // the legal description itself, is missing.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getInfo() != null) {
                if (AppPreferences.getInstance().getFeatures().getInfo().getStyleB() != null && AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getAndroidLegalDescription() != null) {
                    bottomInfo.setText(AppPreferences.getInstance().getFeatures().getInfo().getStyleB().getAndroidLegalDescription());

                } else {
                    bottomInfo.setText(activity.getResources().getString(R.string.payment_info_text));

                }
            } else {
                bottomInfo.setText(activity.getResources().getString(R.string.payment_info_text));

            }
        } else {
            bottomInfo.setText(activity.getResources().getString(R.string.payment_info_text));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTheme() in onCreateDialog returns this full-screen, title-less theme, so the dialog
        // covers the screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity, and every other
        // method depends on this field.
        activity = (MainActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the readiness subscription and any product request still running, so no callback
        // touches views after they are gone.
        iapSubscriptions.dispose();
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
