/*
 * Shows a full-screen premium offer: a paged, snapping list of premium features with a page
 * indicator, plus two plan cards, a yearly "popular" card and a monthly or six-month "normal"
 * card, priced from the billing host. onAttach stores the host as both Activity and
 * BaseBillingActivity. onCreateView binds views, reads arguments (logging a shown event), wires
 * listeners, and then waits on the host's readiness stream. A true readiness value triggers
 * loadProducts, which picks SKU ids from the stored Premium entry by feature flag;
 * onProductsLoaded then fills prices and savings and chooses the selected SKU. Continue sends
 * purchase analytics and opens checkout with that SKU.
 */
package com.rennera.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.premium.features.PremiumFeatureAdapter;
import com.rennera.premium.features.PremiumFeatureItem;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;
import com.rd.PageIndicatorView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the premium variants
 */
public class PremiumDialogFragment extends DialogFragment {

    /**
     * Inflated in onCreateView and read by bindViews, so it must be set before bindViews runs.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private PageIndicatorView pageIndicator;

    /**
     * The "popular" views belong to the yearly card and the "normal" views to the monthly or
     * six-month card. The two button frames mark the chosen card by visibility, and
     * onProductsLoaded reads that visibility to pick the first SKU.
     */
    private CustomProximaSemiBoldTextview popularDurationText;
    private CustomProximaSemiBoldTextview normalDurationText;
    private CustomProximaSemiBoldTextview popularPriceText;
    private CustomProximaSemiBoldTextview normalPriceText;
    private CustomProximaRegularTextview popularSavingsText;
    private CustomProximaRegularTextview normalSavingsText;
    private RelativeLayout popularButtonFrame;
    private RelativeLayout normalButtonFrame;
    private RelativeLayout popularLayout;
    private RelativeLayout normalLayout;
    private CustomProximaRegularTextview popularPrefixText;
    private CustomProximaRegularTextview normalPrefixText;
    private RelativeLayout continueButton;

    private RelativeLayout dismissButton;

    private CustomProximaBlackTextview remainingTimeText;

    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;

    /**
     * Holds the readiness subscription and every product query made in loadProducts; all are
     * disposed together in onDestroyView.
     */
    private DisposeBag disposables = new DisposeBag();
    private Disposable subscription;

    /**
     * Both hold the same context object, cast two ways in onAttach. readArguments and
     * getCurrentTrigger read resources through iapHost, so onAttach must have run before
     * onCreateView.
     */
    private Activity activity;
    private BaseBillingActivity iapHost;

    /**
     * Feature pages in adapter order; the page indicator's selection indexes this list in
     * getCurrentTrigger.
     */
    private List<PremiumFeatureItem> presets;
    /**
     * Rebuilt in loadProducts with exactly one entry; the yearly and monthly matchers compare
     * product ids against element 0.
     */
    private List<Premium> premiums;

    /**
     * The SKU that continue passes to checkout. It is null until products load, and continue does
     * nothing while it is null.
     */
    private com.anjlab.android.iab.v3.SkuDetails selectedSku;
    private com.anjlab.android.iab.v3.SkuDetails yearlySku;
    private com.anjlab.android.iab.v3.SkuDetails monthlySku;
    /**
     * Set in loadProducts from flag F2: SIX_MONTHS_YEARLY when it equals 1, otherwise
     * MONTHLY_YEARLY. It stays null if the stored features are missing, and it decides the normal
     * card's labels and the discount base.
     */
    private Premium.TypeOfProducts productType;

    private PremiumFeatureAdapter adapter;
    private CountDownTimer countDownTimer;

    /**
     * The feature that opened the dialog. readArguments rewrites several entry points to
     * UNLIMITED_PRESETS, and the result drives the feature list and the dismiss broadcast.
     */
    private PremiumFeatureList.PremiumTrigger trigger;

    /**
     * triggerText is the display string of the trigger as passed in, before any rewrite.
     * triggerName is recomputed from the page currently shown.
     */
    private String triggerText = null;
    private String triggerName = null;
    /**
     * One of "yearly", "monthly" or "sixmonth"; sent as the city field of the purchase analytics.
     */
    private String periodType = null;

    //for analytics
    private PreviewsItem previewItem = null;
    /**
     * Set on every continue tap, even with no SKU selected; onDismiss uses it to skip the
     * dismissal broadcast.
     */
    private boolean purchaseStarted = false;
    private String source = null;
    private String collectionName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: readArguments sets trigger before setupListeners builds the feature
        // list from it.
        rootView = inflater.inflate(R.layout.new_premium_dialog_b, container, false);

        bindViews();

        readArguments();

        setupListeners();

        // Exactly one of four host types is matched, and each exposes a Boolean stream. For any
        // other host, no products load and selectedSku stays null, so continue never acts. Each
        // true emission calls loadProducts again.
        if (activity instanceof AdjustmentActivity) {
            disposables.add(subscription = ((AdjustmentActivity) activity).isInappReady.subscribe(isReady -> onAdjustmentInappReady(isReady)));
        } else if (activity instanceof MainActivity) {
            disposables.add(subscription = ((MainActivity) activity).isInappReady.subscribe(isReady -> onMainInappReady(isReady)));
        } else if (activity instanceof TransitionActivity) {
            disposables.add(subscription = ((TransitionActivity) activity).billingReadySubject.subscribe(isReady -> onTransitionInappReady(isReady)));
        } else if (activity instanceof DetailedCollectionsActivity) {
            disposables.add(subscription = ((DetailedCollectionsActivity) activity).readySubject.subscribe(isReady -> onCollectionsInappReady(isReady)));
        }

        return rootView;
    }

    /**
     * All four handlers ignore false, so the dialog keeps waiting for a later true value.
     */
    private void onAdjustmentInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProducts();
        }
    }

    private void onMainInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProducts();
        }
    }

    private void onTransitionInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProducts();
        }
    }

    private void onCollectionsInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProducts();
        }
    }

    /**
     * A null bundle or a missing key leaves the matching field null. The shown event is logged in
     * every case, once per view creation.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            //trigger
            if (args.containsKey("triggered") && args.get("triggered") != null) {
                trigger = (PremiumFeatureList.PremiumTrigger) args.get("triggered");
                if (trigger != null) {
                    // The five feature triggers keep their value. SETTINGS and the three
                    // collection entry points get their own text, but trigger becomes
                    // UNLIMITED_PRESETS. setupListeners and onDismiss therefore see
                    // UNLIMITED_PRESETS for them.
                    switch (trigger) {
                        case UNLIMITED_PRESETS:
                            triggerText = iapHost.getResources().getString(R.string.premium_presets_trigger);
                            break;
                        case FAV_PRESETS:
                            triggerText = iapHost.getResources().getString(R.string.fav_presets_trigger);
                            break;
                        case SEE_PRESET_NAMES:
                            triggerText = iapHost.getResources().getString(R.string.preset_names_trigger);
                            break;
                        case MULTIPLE_UPLOAD:
                            triggerText = iapHost.getResources().getString(R.string.multiple_upload_trigger);
                            break;
                        case INTENSITY:
                            triggerText = iapHost.getResources().getString(R.string.intensity_trigger);
                            break;
                        case SETTINGS:
                            triggerText = iapHost.getResources().getString(R.string.settings_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONDETAIL:
                            triggerText = iapHost.getResources().getString(R.string.collectiondetail_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONSBOTTOM:
                            triggerText = iapHost.getResources().getString(R.string.collectionsbottom_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONSHEADER:
                            triggerText = iapHost.getResources().getString(R.string.collectionsheader_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                    }
                }
            }

            //where
            if (args.containsKey("where") && args.getString("where") != null) {
                this.source = args.getString("where");
            }

            //collectionName
            if (args.containsKey("collectionName") && args.getString("collectionName") != null) {
                this.collectionName = args.getString("collectionName");
            }
        }

        // The selected preset of the current edit session is used only when no collection name was
        // passed, with each step of the chain checked for null.
        if(collectionName == null) {
            if (EditSession.getInstance() != null &&
                    EditSession.getInstance().getDocument() != null &&
                    EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                previewItem = EditSession.getInstance().getDocument().getSelectedPreset();
            }
        }

        // The user id is the same string resource B that sendPurchaseAnalytics uses as its user
        // id.
        AnalyticsManager.getInstance().logPremiumDialogShown(iapHost, iapHost.getResources().getString(R.string.B),triggerText, previewItem,source,collectionName);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lytList);
        pageIndicator = (PageIndicatorView) rootView.findViewById(R.id.pageIndicatorView);
        popularDurationText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txDurationPopular);
        normalDurationText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txDurationNormal);
        popularPriceText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txPricePopular);
        normalPriceText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txPriceNormal);
        popularSavingsText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txSavingsPopular);
        normalSavingsText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txSavingsNormal);
        popularButtonFrame = (RelativeLayout) rootView.findViewById(R.id.lytPopularButtonFrame);
        normalButtonFrame = (RelativeLayout) rootView.findViewById(R.id.lytNormalButtonFrame);
        popularLayout = (RelativeLayout) rootView.findViewById(R.id.lytPopular);
        normalLayout = (RelativeLayout) rootView.findViewById(R.id.lytNormal);
        popularPrefixText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txPopularPrefix);
        normalPrefixText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txNormalPrefix);
        continueButton = (RelativeLayout) rootView.findViewById(R.id.lytContinue);
        dismissButton = (RelativeLayout) rootView.findViewById(R.id.lytDismiss);
        remainingTimeText = (CustomProximaBlackTextview) rootView.findViewById(R.id.txRemainingTime);
    }

    private void setupListeners() {
        //setup recyclerview
        presets = new PremiumFeatureList(getContext(), trigger).getFeatures2();
        // The indicator count comes from the same list the adapter shows, so page positions and
        // indicator dots line up.
        pageIndicator.setCount(presets.size());
        adapter = new PremiumFeatureAdapter(getContext(), presets);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // PagerSnapHelper makes the horizontal list settle on one page at a time. The scroll
        // listener copies the first visible position into the indicator, and getCurrentTrigger
        // later reads that selection, so the analytics trigger follows the page in view.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                pageIndicator.setSelection(layoutManager.findFirstVisibleItemPosition());
            }
        });

        // A tap shows this card's button frame, hides the other, and points selectedSku at this
        // card's SKU. Before products load, that SKU is still null.
        popularLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularButtonFrame.setVisibility(View.VISIBLE);
                normalButtonFrame.setVisibility(View.GONE);
                selectedSku = yearlySku;
                periodType = "yearly";
            }
        });

        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularButtonFrame.setVisibility(View.GONE);
                normalButtonFrame.setVisibility(View.VISIBLE);
                selectedSku = monthlySku;

                // Uses the same F2 test as loadProducts. If the stored features are missing,
                // periodType keeps whatever value it held before.
                if (AppPreferences.getInstance().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                        if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                            periodType = "sixmonth";
                        } else {
                            periodType = "monthly";
                        }
                    }
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is set before the null check, so a tap while products are still loading
                // still stops the multiple-upload dismissal broadcast.
                purchaseStarted = true;

                if (selectedSku != null) {
                    // Analytics are sent before checkout launches, with the period type current at
                    // tap time.
                    sendPurchaseAnalytics(activity, selectedSku);
                    IAPCheckoutActivity.launch(getContext(), selectedSku);

                    AnalyticsManager.getInstance().logContinueClicked(activity);
                }

            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
                // throws after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Packs the purchase context into UserInfo's general fields. Email holds the premium id and
     * deviceId the product type. Name, phone and region hold the preset code, preset plan and
     * collection. Token holds the trigger text and referrer the visible page's trigger. Country,
     * language and city hold the price, currency and period type, and bio holds the source.
     */
    public void sendPurchaseAnalytics(Context context, com.anjlab.android.iab.v3.SkuDetails product) {
        UserInfo user = new UserInfo();

        user.setUserId(context.getResources().getString(R.string.B));

        if (AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().fetchPremium(context) != null) {
                // Concatenation with an empty string turns the id into text.
                user.setEmail("" + AppPreferences.getInstance().fetchPremium(context).getId());
                user.setDeviceId(AppPreferences.getInstance().fetchPremium(context).getProductType());
            }
        }

        // A passed collection name takes priority. In that case only region is set, and the preset
        // fields stay empty.
        if (collectionName == null) {
            if (previewItem != null) {
                user.setName(previewItem.getPresetCode());
                user.setPhone(previewItem.getPresetPlan());
                user.setRegion(previewItem.getCollectionName());
            }
        } else {
            user.setRegion(collectionName);
        }

        user.setToken(triggerText);
        user.setSessionId(context.getResources().getString(R.string.get_premium));

        user.setReferrer(getCurrentTrigger());

        // The numeric price goes through string concatenation; for example, 47.88 becomes "47.88".
        user.setCountry(product.priceValue + "");
        user.setLanguage(product.currency);
        user.setCity(periodType);

        if (source != null) {
            user.setBio(source);
        }

        user.setCurrent(user);
    }

    /**
     * Maps the trigger of the page under the indicator to a display string. Six trigger values are
     * handled, including COPY_EDITS, which readArguments does not map. Any other value returns the
     * previous triggerName, or null on the first call.
     */
    public String getCurrentTrigger() {

        switch (presets.get(pageIndicator.getSelection()).getTrigger()) {
            case UNLIMITED_PRESETS:
                triggerName = iapHost.getResources().getString(R.string.premium_presets_trigger);
                break;
            case FAV_PRESETS:
                triggerName = iapHost.getResources().getString(R.string.fav_presets_trigger);
                break;
            case SEE_PRESET_NAMES:
                triggerName = iapHost.getResources().getString(R.string.preset_names_trigger);
                break;
            case MULTIPLE_UPLOAD:
                triggerName = iapHost.getResources().getString(R.string.multiple_upload_trigger);
                break;
            case INTENSITY:
                triggerName = iapHost.getResources().getString(R.string.intensity_trigger);
                break;
            case COPY_EDITS:
                triggerName = iapHost.getResources().getString(R.string.copy_edits_trigger);
                break;
        }

        return triggerName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts use the same context, so the host must be a BaseBillingActivity or a
        // ClassCastException is thrown here.
        activity = (Activity) context;
        iapHost = (BaseBillingActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Calling equals on the constant also covers a null trigger. The broadcast goes out only
        // for a multiple-upload opening in which continue was never tapped.
        if (PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD.equals(trigger) && !purchaseStarted) {
            Intent intent = new Intent("limited_photo_addition_dismissed");
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops readiness and product callbacks from reaching views that no longer
        // exist.
        disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onFinish is invoked directly after cancel, so the timer's finish logic still runs when
        // the fragment is destroyed early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A full-screen, light, title-less theme makes the dialog cover the whole host window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void loadProducts() {

        //create premiums
        premiums = new ArrayList<>();
        // The stored premium is fetched again below for the SKU list, so both reads must return
        // matching product ids.
        premiums.add(AppPreferences.getInstance().fetchPremium(getContext()));

        //load premium list
        ArrayList<String> skus = new ArrayList<>();

        // If the stored features or their inner features are missing, skus stays empty and
        // productType stays null.
        if (AppPreferences.getInstance().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                    productType = Premium.TypeOfProducts.SIX_MONTHS_YEARLY;
                    skus = AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
                } else {
                    productType = Premium.TypeOfProducts.MONTHLY_YEARLY;
                    skus = AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
                }
            }
        }

        // An empty SKU list is only reported when crash reporting is on; the product query still
        // runs with the empty list.
        if (skus.size() <= 0) {
            if (FeatureFlags.isCrashReportingEnabled()) {
                Crashlytics.logException(new RuntimeException("Popup B skus are empty!!!"));
            }
        }

        // Results are moved to the main thread before they touch views. A failure goes to
        // showLoadError, which closes the dialog.
        disposables.add(iapHost.getProductInfos(skus)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(productInfos -> onProductsLoaded(productInfos), throwable -> showLoadError(throwable)));
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void onProductsLoaded(List<com.anjlab.android.iab.v3.SkuDetails> products) throws Exception {
        // Example with a yearly priceValue of 47.88, which gives 3.99 per month. In the six-month
        // case, a priceValue of 29.94 gives a base of 4.99, and (4.99 − 3.99) / 4.99 × 100 ≈ 20.04
        // shows "20%". In the one-month case, a price of 7.99 gives (7.99 − 3.99) / 7.99 × 100 ≈
        // 50.06, which shows "50%".
        double discountPercent = 0;

        // With a yearlySku.priceValue of 59.99, _price is 4.999 and the text ends in "5.00/mo". The monthly
        // SKU is used below as the base for the savings figure.
        yearlySku = com.annimon.stream.Stream.of(products)
                .filter(sku -> isYearlySku(sku))
                .findFirst()
                .orElse(null);

        // The first product whose id matches wins. An absent SKU stays null, and its card keeps
        // its layout defaults.
        monthlySku = com.annimon.stream.Stream.of(products)
                .filter(sku -> isMonthlySku(sku))
                .findFirst()
                .orElse(null);

        if (yearlySku != null) {
            //set yearly
            Double _price = (yearlySku.priceValue / 12.0);
            popularPriceText.setText(yearlySku.currency + " " + String.format("%.2f", _price) + "/mo");

            // A null productType takes the else branch, so the plain monthly price is used as the
            // discount base.
            if (productType == Premium.TypeOfProducts.SIX_MONTHS_YEARLY) {
                //set monthly yearly getting from 6 month base price
                discountPercent = (((monthlySku.priceValue / 6.0)) - _price) / ((monthlySku.priceValue / 6.0)) * 100;
                popularPriceText.setText(yearlySku.currency + " " + String.format("%.2f", _price) + "/mo");
            } else {
                //set monthly yearly getting base monthly price
                discountPercent = ((monthlySku.priceValue - _price) / (monthlySku.priceValue)) * 100;
                popularPriceText.setText(yearlySku.currency + " " + String.format("%.2f", _price) + "/mo");
            }

            popularDurationText.setText("12");
            popularPrefixText.setVisibility(View.VISIBLE);
            // "%.0f" rounds rather than truncates, and both String.format calls use the default
            // locale, so the decimal separator can be a comma.
            popularSavingsText.setText(activity.getResources().getString(R.string.save) + " " + String.format("%.0f", discountPercent) + "%");
        }

        if (monthlySku != null) {
            //set monthly
            if (productType == Premium.TypeOfProducts.SIX_MONTHS_YEARLY) {
                normalDurationText.setText("6");
                normalPrefixText.setText(activity.getResources().getString(R.string.months));
                // For example, 29.94 / 6 = 4.99, shown after the currency as "4.99/mo".
                Double _price = (monthlySku.priceValue / 6.0);
                normalPriceText.setText(monthlySku.currency + " " + String.format("%.2f", _price) + "/mo");
            } else {
                normalDurationText.setText("1");
                normalPrefixText.setText(activity.getResources().getString(R.string.month_single));
                // The one-month option shows monthlySku.priceText as is, while the other prices are
                // rebuilt from the number with two decimals.
                normalPriceText.setText(monthlySku.priceText + "/mo");
            }
            normalPrefixText.setVisibility(View.VISIBLE);
        }

        //select the visible option, allowing continue button to be clickable
        if (popularButtonFrame.getVisibility() == View.VISIBLE) {
            selectedSku = yearlySku;
            periodType = "yearly";
        } else {
            selectedSku = monthlySku;
            if (productType == Premium.TypeOfProducts.SIX_MONTHS_YEARLY) {
                periodType = "sixmonth";
            } else {
                periodType = "monthly";
            }
        }

        // Continue becomes clickable only after a successful load, and never after a load error.
        continueButton.setClickable(true);
    }

    private boolean isYearlySku(com.anjlab.android.iab.v3.SkuDetails sku) {
        // A stored id that is null simply never matches, because equals is called on the SKU's own
        // id.
        return sku.productId.equals(premiums.get(0).getYearlyAndroidStoreProductId());
    }

    private boolean isMonthlySku(com.anjlab.android.iab.v3.SkuDetails sku) {
        return sku.productId.equals(premiums.get(0).getMonthlyAndroidStoreProductId());
    }

    /**
     * After a failed product query: a toast, a report to Crashlytics when reporting is enabled,
     * then closing. dismissAllowingStateLoss is used because the error can arrive after the host
     * has saved its state.
     */
    private void showLoadError(Throwable t) throws Exception {
        ProgressDialogManager.getInstance().showToast(activity, R.string.something_went_wrong);

        if (FeatureFlags.isCrashReportingEnabled()) {
            Crashlytics.logException(t);
        }
        dismissAllowingStateLoss();
    }
}
