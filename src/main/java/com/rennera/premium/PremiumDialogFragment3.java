/*
 * Shows a full-screen premium upsell dialog with a horizontally paged, snapping list of feature
 * cards, a page indicator, two plan options (yearly, and monthly or six-month), a Continue button
 * and a dismiss button. The host activity must be a BaseBillingActivity. When the host's
 * billing-readiness stream emits true, product IDs chosen by a remote feature flag are fetched and
 * bound into the plan views with per-month prices and savings, and one plan is preselected.
 * Continue records the purchase details into UserInfo and opens IAPCheckoutActivity with the
 * selected product. Arguments set the first feature page and the analytics trigger text, and all
 * subscriptions are disposed with the view.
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

import java.util.ArrayList;
import java.util.List;

public class PremiumDialogFragment3 extends DialogFragment {

    /**
     * Broadcast action sent from onDismiss when the multiple-upload upsell is closed without
     * Continue being tapped.
     */
    private static final String LIMITED_PHOTO_ADDITION_DISMISSED = "limited_photo_addition_dismissed";
    /**
     * Collects every Rx subscription this dialog opens so onDestroyView can release them together;
     * it is created once per fragment instance in the constructor.
     */
    private DisposeBag iapManager;
    /**
     * Same object as activity, cast to the billing base class in onAttach; it supplies resources
     * and getProductInfos.
     */
    private BaseBillingActivity iapHost;
    private Activity activity;
    private View rootView;
    private RelativeLayout dismissLayout;
    private CustomProximaBlackTextview remainingTimeText;

    private CountDownTimer countDownTimer;
    private RelativeLayout continueLayout;

    // Item List and Pager
    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private RecyclerView itemList;
    private PageIndicatorView pageIndicator;
    private PremiumFeatureAdapter pagerAdapter;
    private List<PremiumFeatureItem> presetItems;

    // Yearly Product
    private RelativeLayout popularLayout;
    private RelativeLayout popularButtonFrame;
    private CustomProximaSemiBoldTextview popularDurationText;
    private CustomProximaRegularTextview popularDurationPrefix;
    private CustomProximaSemiBoldTextview popularPriceText;
    private CustomProximaSemiBoldTextview popularRatioText;
    private CustomProximaRegularTextview popularSavingsText;

    // Monthly Product
    private RelativeLayout normalLayout;
    private RelativeLayout normalButtonFrame;
    private CustomProximaSemiBoldTextview normalDurationText;
    private CustomProximaRegularTextview normalDurationPrefix;
    private CustomProximaSemiBoldTextview normalPriceText;
    private CustomProximaSemiBoldTextview normalRatioText;
    private CustomProximaRegularTextview normalSavingsText;

    // Iap products
    private SkuDetails selectedProduct;
    private SkuDetails yearlyProduct;
    private SkuDetails monthlyProduct;

    /**
     * Trigger from the arguments, possibly remapped to UNLIMITED_PRESETS in readArguments; it
     * picks the feature list's first page and gates the dismiss broadcast.
     */
    private PremiumFeatureList.PremiumTrigger trigger;
    private io.reactivex.disposables.Disposable subscription;
    private String triggerMessage = null;
    private String currentTrigger = null;
    private String planName = null;
    private PreviewsItem previewItem = null;
    /**
     * Set by Continue so onDismiss can tell a purchase attempt from a plain close.
     */
    private boolean continueClicked = false;
    private String sourceWhere = null;
    private String collectionName = null;
    /**
     * Always holds exactly one element, the stored Premium config, which the yearly and monthly
     * matchers read the store IDs from.
     */
    private List<Premium> premiumList;
    /**
     * Stays null when no feature config is stored, and then bindProducts formats both plans as the
     * monthly/yearly pair.
     */
    private Premium.TypeOfProducts productType;


    public PremiumDialogFragment3() {
        iapManager = new DisposeBag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: readArguments needs the bound views' host resources, and
        // setupContent needs the trigger that readArguments resolves.
        rootView = inflater.inflate(R.layout.new_premium_dialog_d, container, false);
        bindViews();
        readArguments();
        setupContent();

        // Each supported host exposes its billing-readiness stream under a different field, so the
        // host type is checked one by one. Products load on every true emission, so a second true
        // reloads and rebinds them. With any other host nothing loads, selectedProduct stays null,
        // and Continue does nothing.
        if (activity instanceof AdjustmentActivity) {
            subscription = ((AdjustmentActivity) activity).isInappReady.subscribe(ready -> {
                if (ready) {
                    loadProducts();
                }
            });

            iapManager.add(subscription);
        } else if (activity instanceof MainActivity) {
            subscription = ((MainActivity) activity).isInappReady.subscribe(ready -> {
                if (ready) {
                    loadProducts();
                }
            });
            iapManager.add(subscription);
        } else if (activity instanceof TransitionActivity) {
            subscription = ((TransitionActivity) activity).billingReadySubject.subscribe(ready -> {


                if (ready) {
                    loadProducts();
                }
            });
            iapManager.add(subscription);
        } else if (activity instanceof DetailedCollectionsActivity) {
            subscription = ((DetailedCollectionsActivity) activity).readySubject.subscribe(ready -> {

                if (ready) {
                    loadProducts();
                }
            });
            iapManager.add(subscription);
        }

        return rootView;
    }

    /**
     * Relies on onAttach having already set iapHost, since the trigger strings and the analytics
     * call are resolved through it.
     */
    private void readArguments() {
        Bundle extras = getArguments();

        if (extras != null) {
            if (extras.containsKey("triggered") && extras.get("triggered") != null) {
                trigger = (PremiumFeatureList.PremiumTrigger) extras.get("triggered");

                if (null != trigger) {

                    // The last four cases are entry points rather than features. They keep their
                    // own analytics message, but the trigger becomes UNLIMITED_PRESETS, so the
                    // feature list opens on that page. Because of this remap, onDismiss never
                    // broadcasts for them.
                    switch (trigger) {
                        case UNLIMITED_PRESETS:
                            triggerMessage = iapHost.getResources().getString(R.string.premium_presets_trigger);
                            break;
                        case FAV_PRESETS:
                            triggerMessage = iapHost.getResources().getString(R.string.fav_presets_trigger);
                            break;
                        case SEE_PRESET_NAMES:
                            triggerMessage = iapHost.getResources().getString(R.string.preset_names_trigger);
                            break;
                        case MULTIPLE_UPLOAD:
                            triggerMessage = iapHost.getResources().getString(R.string.multiple_upload_trigger);
                            break;
                        case INTENSITY:
                            triggerMessage = iapHost.getResources().getString(R.string.intensity_trigger);
                            break;
                        case SETTINGS:
                            triggerMessage = iapHost.getResources().getString(R.string.settings_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONDETAIL:
                            triggerMessage = iapHost.getResources().getString(R.string.collectiondetail_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONSBOTTOM:
                            triggerMessage = iapHost.getResources().getString(R.string.collectionsbottom_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONSHEADER:
                            triggerMessage = iapHost.getResources().getString(R.string.collectionsheader_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                    }
                }
            }


            if (extras.containsKey("where") && extras.getString("where") != null) {
                sourceWhere = extras.getString("where");
            }

            if (extras.containsKey("collectionName") && extras.getString("collectionName") != null) {
                collectionName = extras.getString("collectionName");
            }
        }

        // The edited preset is attached only when the dialog was not opened from a collection.
        // Every link in the EditSession chain is null-checked, so previewItem can stay null.
        if (collectionName == null) {
            if (EditSession.getInstance() != null && EditSession.getInstance().getDocument() != null && EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                previewItem = EditSession.getInstance().getDocument().getSelectedPreset();
            }
        }

        // Logged each time the view is created, so recreating the view logs the dialog as shown
        // again.
        AnalyticsManager.getInstance().logPremiumDialogShown(iapHost, iapHost.getResources().getString(R.string.D), triggerMessage, previewItem, sourceWhere, collectionName);
    }


    private void bindViews() {
        itemList = (RecyclerView) rootView.findViewById(R.id.lytList);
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
        popularDurationPrefix = (CustomProximaRegularTextview) rootView.findViewById(R.id.txDurationPopularPrefix);
        normalDurationPrefix = (CustomProximaRegularTextview) rootView.findViewById(R.id.txDurationNormalPrefix);
        popularRatioText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txPricePopularRatio);
        normalRatioText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txPriceNormalRatio);

        continueLayout = (RelativeLayout) rootView.findViewById(R.id.lytContinue);
        dismissLayout = (RelativeLayout) rootView.findViewById(R.id.lytDismiss);
        remainingTimeText = (CustomProximaBlackTextview) rootView.findViewById(R.id.txRemainingTime);
    }

    private void setupContent() {
        // The feature list is built from the possibly remapped trigger, and the indicator count is
        // set to its size so that indicator positions match adapter positions, which
        // getCurrentTrigger relies on.
        presetItems = new PremiumFeatureList(getContext(), trigger).getFeatures2();

        pageIndicator.setCount(presetItems.size());

        pagerAdapter = new PremiumFeatureAdapter(getContext(), presetItems);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        itemList.setLayoutManager(layoutManager);
        itemList.setAdapter(pagerAdapter);

        // PagerSnapHelper settles the horizontal list on one card at a time, which makes it behave
        // like a pager.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(itemList);

        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The indicator follows the first partly visible card. When swiping from card 0 to
                // card 1, it keeps showing 0 until card 0 has fully left the screen.
                pageIndicator.setSelection(layoutManager.findFirstVisibleItemPosition());
            }
        });

        // Tapping a plan row shows that row's selection frame, hides the other one, and repoints
        // selectedProduct. Before products load, the yearly or monthly product is still null.
        popularLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularButtonFrame.setVisibility(View.VISIBLE);
                normalButtonFrame.setVisibility(View.GONE);
                selectedProduct = yearlyProduct;
                planName = "yearly";
            }
        });

        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popularButtonFrame.setVisibility(View.GONE);
                normalButtonFrame.setVisibility(View.VISIBLE);
                selectedProduct = monthlyProduct;

                // Unlike bindProducts, this only updates planName when the feature config is
                // present; otherwise the previous planName stays.
                if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                        planName = "sixmonth";
                    } else {
                        planName = "monthly";
                    }
                }
            }
        });

        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set even when no product is selected, so onDismiss still treats this
                // as a Continue tap.
                continueClicked = true;

                // The null check keeps Continue inert until a product has been bound; the purchase
                // details are logged before checkout opens.
                if (null != selectedProduct) {
                    logPurchaseEvent(activity, selectedProduct);
                    IAPCheckoutActivity.launch(getContext(), selectedProduct);
                    AnalyticsManager.getInstance().logContinueClicked(activity);
                }
            }
        });

        dismissLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State-loss-tolerant dismissal, so a tap after the host has saved its state does
                // not throw.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Packs the purchase context into UserInfo's generic fields: the premium config's id and
     * product type, the preset code, plan and collection (or the argument collection name), the
     * entry message, the visible feature page's trigger text, price value, currency, plan name and
     * source. setCurrent then stores the result.
     */
    public void logPurchaseEvent(Context context, SkuDetails selectedProduct) {

        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(context.getResources().getString(R.string.D));

        // fetchPremium is called again for each field rather than cached, so all three calls must
        // return the same stored config.
        if (null != AppPreferences.getInstance() && null != AppPreferences.getInstance().fetchPremium(context)) {
            userInfo.setEmail("" + AppPreferences.getInstance().fetchPremium(context).getId());
            userInfo.setDeviceId(AppPreferences.getInstance().fetchPremium(context).getProductType());
        }


        if (collectionName == null) {
            if (previewItem != null) {
                userInfo.setName(previewItem.getPresetCode());
                userInfo.setPhone(previewItem.getPresetPlan());

                userInfo.setRegion(previewItem.getCollectionName());
            }
        } else {
            userInfo.setRegion(collectionName);
        }

        userInfo.setToken(triggerMessage);

        userInfo.setSessionId(context.getResources().getString(R.string.get_premium));
        // Reflects the feature card on screen at the moment Continue is tapped, not the trigger
        // the dialog opened with.
        userInfo.setReferrer(getCurrentTrigger());

        userInfo.setCountry("" + selectedProduct.priceValue);
        userInfo.setLanguage(selectedProduct.currency);
        userInfo.setCity(planName);

        if (null != sourceWhere) {
            userInfo.setBio(sourceWhere);
        }

        userInfo.setCurrent(userInfo);
    }

    public String getCurrentTrigger() {

        // Uses the indicator selection as an index into presetItems; this is valid because
        // setupContent sized the indicator to that list.
        int selectedItem = pageIndicator.getSelection();
        PremiumFeatureList.PremiumTrigger currentTrigger = presetItems.get(selectedItem).getTrigger();

        // Pages whose trigger has no case here leave this.currentTrigger unchanged. That means the
        // previous value is returned, or null if none was set yet.
        switch (currentTrigger) {

            case UNLIMITED_PRESETS:
                this.currentTrigger = iapHost.getResources().getString(R.string.premium_presets_trigger);
                break;
            case FAV_PRESETS:
                this.currentTrigger = iapHost.getResources().getString(R.string.fav_presets_trigger);
                break;
            case SEE_PRESET_NAMES:
                this.currentTrigger = iapHost.getResources().getString(R.string.preset_names_trigger);
                break;
            case MULTIPLE_UPLOAD:
                this.currentTrigger = iapHost.getResources().getString(R.string.multiple_upload_trigger);
                break;
            case INTENSITY:
                this.currentTrigger = iapHost.getResources().getString(R.string.intensity_trigger);
                break;
            case COPY_EDITS:
                this.currentTrigger = iapHost.getResources().getString(R.string.copy_edits_trigger);
                break;

        }

        return this.currentTrigger;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel alone does not call onFinish, so it is invoked directly to run the timer's finish
        // logic when the dialog goes away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void loadProducts() {

        // The stored Premium config is kept as the single entry the product matchers compare
        // against.
        premiumList = new ArrayList<>();
        premiumList.add(AppPreferences.getInstance().fetchPremium(getContext()));

        List<String> productIds = new ArrayList<>();

        // The remote flag F2 == 1 selects the six-month/yearly product pair; any other value
        // selects monthly/yearly. With no config, productIds stays empty and productType stays
        // null.
        if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                // six months
                productType = Premium.TypeOfProducts.SIX_MONTHS_YEARLY;
                productIds = AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
            } else {
                productType = Premium.TypeOfProducts.MONTHLY_YEARLY;
                productIds = AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
            }
        }

        // Results are observed on the main thread because bindProducts writes to views. Any error
        // shows a toast and closes the dialog, and the subscription is tracked so that it is
        // disposed with the view.
        iapManager.add(iapHost.getProductInfos(productIds)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(products -> {

                    bindProducts(products);
                }, error -> {

                    onProductsError(error);
                }));
    }

    private void bindProducts(List<SkuDetails> products) throws Exception {

        // Products are matched by exact store ID against the stored config. An ID with no match
        // leaves that plan null and its views unset.
        yearlyProduct = com.annimon.stream.Stream.of(products).filter((SkuDetails product) -> {
            return isYearlyProduct(product);
        }).findFirst().orElse(null);

        monthlyProduct = com.annimon.stream.Stream.of(products).filter((SkuDetails product) -> {
            return isMonthlyProduct(product);
        }).findFirst().orElse(null);

        if (null != yearlyProduct) {
            // Yearly value spread over 12 months, e.g. priceValue = 48 gives 4, shown as "(<currency> 4.00/mo)".
            Double price = yearlyProduct.priceValue / 12;
            popularPriceText.setText(yearlyProduct.priceText);
            popularRatioText.setText("(" + yearlyProduct.currency + " " + String.format("%.2f", price) + "/mo)");

            popularDurationPrefix.setVisibility(View.VISIBLE);
            popularDurationText.setText("12");

            // Savings are shown only when both products exist, because they compare the yearly
            // monthly rate against the other plan's monthly rate.
            if (null != monthlyProduct) {
                if (productType == Premium.TypeOfProducts.SIX_MONTHS_YEARLY) {
                    // Savings against the six-month plan's monthly rate. Example: monthly priceValue = 30
                    // gives 5 per month; yearly 4 per month gives (5 - 4) / 5 * 100 = 20, shown as
                    // "20%".
                    Double percentageSaved = ((monthlyProduct.priceValue / 6) - price) / (monthlyProduct.priceValue / 6) * 100;
                    popularSavingsText.setText(activity.getResources().getString(R.string.save) + " " + String.format("%.0f", percentageSaved) + "%");
                } else {
                    // Monthly plan case: priceValue = 5 against yearly 4 per month gives (5 - 4) / 5 * 100
                    // = 20%.
                    Double percentageSaved = (monthlyProduct.priceValue - price) / monthlyProduct.priceValue * 100;
                    popularSavingsText.setText(activity.getResources().getString(R.string.save) + " " + String.format("%.0f", percentageSaved) + "%");
                }
            }
        }

        if (null != monthlyProduct) {

            // The non-yearly product is shown as a six-month plan only for the six-month flag. A
            // null productType falls to the one-month layout, which uses the store's own price
            // text instead of a computed rate.
            if (productType == Premium.TypeOfProducts.SIX_MONTHS_YEARLY) {
                normalDurationText.setText("6");
                normalDurationPrefix.setText(activity.getResources().getString(R.string.months));

                // Six-month value per month, e.g. priceValue = 30 gives 5.00.
                Double price = monthlyProduct.priceValue / 6;
                normalRatioText.setText("(" + monthlyProduct.currency + " " + String.format("%.2f", price) + "/mo)");
            } else {
                normalDurationText.setText("1");
                normalDurationPrefix.setText(activity.getResources().getString(R.string.month_single));
                normalRatioText.setText("(" + monthlyProduct.priceText + "/mo)");
            }

            normalPriceText.setText(monthlyProduct.priceText);

            normalDurationPrefix.setVisibility(View.VISIBLE);
        }

        // The preselection follows whichever selection frame the layout currently shows, so the
        // plan the user sees highlighted is the one checkout will use.
        if (popularButtonFrame.getVisibility() == View.VISIBLE) {
            selectedProduct = yearlyProduct;
            planName = "yearly";
        } else {
            selectedProduct = monthlyProduct;

            if (productType == Premium.TypeOfProducts.SIX_MONTHS_YEARLY) {
                planName = "sixmonth";
            } else {
                planName = "monthly";
            }
        }

        // Continue is made clickable only after products are bound.
        continueLayout.setClickable(true);
    }

    /**
     * Compares the store product ID with the stored yearly ID, which requires loadProducts to have
     * filled premiumList first.
     */
    private boolean isYearlyProduct(SkuDetails product) {
        if (product.productId.equals(premiumList.get(0).getYearlyAndroidStoreProductId())) {
            return true;
        } else return false;
    }

    private boolean isMonthlyProduct(SkuDetails product) {

        if (product.productId.equals(premiumList.get(0).getMonthlyAndroidStoreProductId())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Declared to throw so it can be passed as the Rx error consumer. It shows a toast, reports
     * the error to crash reporting when the flag allows, and then closes the dialog.
     */
    private void onProductsError(Throwable error) throws Exception {
        ProgressDialogManager.getInstance().showToast(activity, R.string.something_went_wrong);
        if (FeatureFlags.isCrashReportingEnabled()) {
            Crashlytics.logException(error);
        }

        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the readiness and product subscriptions, so late emissions cannot reach views
        // that no longer exist.
        iapManager.dispose();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context must be an Activity that extends BaseBillingActivity; any other host throws
        // ClassCastException here.
        this.activity = (Activity) context;
        this.iapHost = (BaseBillingActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The broadcast tells the host that the multiple-upload upsell was declined, so it fires
        // only for that trigger and only when Continue was never tapped.
        if (trigger.equals(PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD) && !continueClicked) {

            Intent limitedPhotoAdditionIntent = new Intent(LIMITED_PHOTO_ADDITION_DISMISSED);
            activity.sendBroadcast(limitedPhotoAdditionIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A normal-style dialog with a light, title-less, full-screen theme, so the upsell covers
        // the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }
}
