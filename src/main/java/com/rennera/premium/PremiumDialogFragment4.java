/*
 * Shows a full-screen premium upsell dialog with a horizontally paged, snapping list of premium
 * features, a page indicator, a trial toggle, a price line and a continue button that opens
 * checkout. onAttach stores the host as both an Activity and a BaseBillingActivity. onCreateView
 * then binds the views, reads the launch arguments that choose the first feature page and the
 * analytics labels, builds the pager, and subscribes to the host's billing-ready stream. A ready
 * signal fetches SKU details through the host and picks the monthly product for the price text; a
 * fetch failure shows a toast and dismisses. All subscriptions share one DisposeBag, which
 * onDestroyView releases.
 */
package com.rennera.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.SkuDetails;
import com.annimon.stream.Stream;
import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.activities.DetailedCollectionsActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.TransitionActivity;
import com.rennera.analytics.AnalyticsManager;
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
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class PremiumDialogFragment4 extends DialogFragment {
    private RecyclerView featureList;
    private PageIndicatorView pageIndicator;
    private PremiumFeatureAdapter featureAdapter;
    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private CustomProximaRegularTextview priceText;
    private RelativeLayout continueButton;
    private CustomProximaBoldTextview trialStatusText;
    private AppCompatCheckBox trialCheckbox;
    private RelativeLayout enableTrialButton, closeButton;

    /**
     * Read from the "triggered" argument. The four entry-point values are rewritten to
     * UNLIMITED_PRESETS. The final value decides which feature page comes first and whether
     * onDismiss sends its broadcast.
     */
    private PremiumFeatureList.PremiumTrigger trigger;
    /**
     * Used only as an analytics label. It stays null when there is no trigger, or for COPY_EDITS,
     * which has no case in readArguments.
     */
    private String triggerText = null;
    private PreviewsItem previewItem = null;
    /**
     * Set by any tap on continue. Once true, onDismiss no longer sends the photo-limit broadcast.
     */
    private boolean purchaseStarted = false;
    private String where = null;
    private String collectionName = null;

    /**
     * Holds the ready-stream subscription and every product fetch, so onDestroyView can end them
     * all in one call.
     */
    private DisposeBag billing = new DisposeBag();
    private io.reactivex.disposables.Disposable inappSubscription;

    private View rootView;
    /**
     * Null until onProductsLoaded finds the monthly SKU. While it is null, the trial text methods
     * leave the price line untouched.
     */
    private SkuDetails selectedProduct;
    private Activity activity;
    /**
     * The same object as activity, cast to the billing base class so the dialog can call
     * getProductInfos and read resources before the view exists.
     */
    private BaseBillingActivity iapHost;
    /**
     * Always a one-element list built in loadProducts. matchesMonthlyProduct reads index 0.
     */
    private List<Premium> premiumProducts;
    private Premium.TypeOfProducts productType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_premium_dialog_e, container, false);
        // Order matters. setupContent needs the bound views and the trigger chosen by
        // readArguments, and readArguments needs iapHost, which onAttach sets before onCreateView
        // runs.
        bindViews();
        readArguments();
        setupContent();

        // Products are loaded once the hosting activity reports that billing is ready
        if (activity instanceof AdjustmentActivity) {
            // Each emission from the host's subject calls the handler. If the host is none of
            // these four activity types, nothing subscribes and products never load.
            billing.add(inappSubscription = ((AdjustmentActivity) activity).isInappReady.subscribe(this::onAdjustmentInappReady));

        } else if (activity instanceof MainActivity) {
            billing.add(inappSubscription = ((MainActivity) activity).isInappReady.subscribe(this::onMainInappReady));

        } else if (activity instanceof TransitionActivity) {
            billing.add(inappSubscription = ((TransitionActivity) activity).billingReadySubject.subscribe(this::onTransitionInappReady));

        } else if (activity instanceof DetailedCollectionsActivity) {
            billing.add(inappSubscription = ((DetailedCollectionsActivity) activity).readySubject.subscribe(this::onCollectionsInappReady));

        }

        return rootView;
    }

    /**
     * A false emission is ignored. Each true emission runs loadProducts again, which starts a new
     * fetch that replaces selectedProduct when it returns.
     */
    private void onAdjustmentInappReady(Boolean ready) throws Exception {
        if (ready)
            loadProducts();
    }

    private void onMainInappReady(Boolean ready) throws Exception {
        if (ready)
            loadProducts();
    }

    private void onTransitionInappReady(Boolean ready) throws Exception {
        if (ready)
            loadProducts();
    }

    private void onCollectionsInappReady(Boolean ready) throws Exception {
        if (ready)
            loadProducts();
    }

    /**
     * Fills trigger, triggerText, where, collectionName and previewItem from the arguments and the
     * edit session, then logs that the dialog was shown. It runs on every view creation, so a
     * recreated view logs again.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("triggered") && args.get("triggered") != null) {
                // The enum is stored in the bundle as a Serializable and cast back here.
                trigger = (PremiumFeatureList.PremiumTrigger) args.get("triggered");

                if (trigger != null) {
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

                        // Entry points without a feature of their own open on the unlimited presets page
                        case SETTINGS:
                            // The trigger becomes UNLIMITED_PRESETS while triggerText keeps the
                            // entry-point string. This way the pager opens on presets, but
                            // analytics can still tell the four entry points apart.
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            triggerText = iapHost.getResources().getString(R.string.settings_param);
                            break;

                        case COLLECTIONDETAIL:
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            triggerText = iapHost.getResources().getString(R.string.collectiondetail_param);
                            break;

                        case COLLECTIONSBOTTOM:
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            triggerText = iapHost.getResources().getString(R.string.collectionsbottom_param);
                            break;

                        case COLLECTIONSHEADER:
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            triggerText = iapHost.getResources().getString(R.string.collectionsheader_param);
                            break;
                    }
                }
            }

            if (args.containsKey("where") && args.getString("where") != null) {
                where = args.getString("where");
            }

            if (args.containsKey("collectionName") && args.getString("collectionName") != null) {
                collectionName = args.getString("collectionName");
            }
        }

        // A preset is attached to the analytics event only when no collection name was passed and
        // the edit session has a selected preset. Each link in that chain is null-checked.
        if (collectionName == null && EditSession.getInstance() != null && EditSession.getInstance().getDocument() != null
                && EditSession.getInstance().getDocument().getSelectedPreset() != null) {
            previewItem = EditSession.getInstance().getDocument().getSelectedPreset();
        }

        AnalyticsManager.getInstance().logPremiumDialogShown(iapHost,
                iapHost.getResources().getString(R.string.E), triggerText, previewItem, where, collectionName);
    }

    private void bindViews() {
        featureList = rootView.findViewById(R.id.lytList);
        pageIndicator = rootView.findViewById(R.id.pageIndicatorView);
        priceText = rootView.findViewById(R.id.txPrice);
        continueButton = rootView.findViewById(R.id.lytContinue);
        trialStatusText = rootView.findViewById(R.id.txTrialStatus);
        trialCheckbox = rootView.findViewById(R.id.checkbox);
        enableTrialButton = rootView.findViewById(R.id.lytEnableTrialButton);
        closeButton = rootView.findViewById(R.id.lytClose);
    }

    private void setupContent() {
        // The list comes back with the trigger's feature first. For example, a FAV_PRESETS trigger
        // yields FAV_PRESETS followed by the rest in built order.
        List<PremiumFeatureItem> items = new PremiumFeatureList(getContext(), trigger).getFeatures2();

        // The same list backs the adapter, so the indicator count always equals the number of
        // pages.
        pageIndicator.setCount(items.size()); // specify total count of indicators

        featureAdapter = new PremiumFeatureAdapter(getContext() , items);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        featureList.setLayoutManager(layoutManager);
        featureList.setAdapter(featureAdapter);

        // Makes the list settle on exactly one page after each swipe, so the list behaves like a
        // pager.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(featureList);

        featureList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstVisibleItemPosition counts any partly visible item. While swiping from
                // page 0 to page 1 the indicator stays on 0 until page 0 has fully left the
                // screen.
                pageIndicator.setSelection(layoutManager.findFirstVisibleItemPosition());
            }
        });

        enableTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked fires the checkbox listener below. Both the row tap and a direct tap
                // on the checkbox therefore update the text through one path.
                if (!trialCheckbox.isChecked()) {
                    trialCheckbox.setChecked(true);
                } else {
                    trialCheckbox.setChecked(false);
                }
            }
        });

        trialCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showTrialActive();
                } else {
                    showTrialInactive();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is set before the checkbox test, so a tap with the trial checked also marks
                // a purchase as started.
                purchaseStarted = true;
                if (!trialCheckbox.isChecked()) {
                    IAPCheckoutActivity.launch(getContext(), selectedProduct);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allowed even after the host has saved its state, without throwing.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Example: for a SKU priced "$4.99", the line reads the trial_desc string, a space, then
     * "$4.99/month".
     */
    @SuppressLint("SetTextI18n")
    private void showTrialActive() {
        trialStatusText.setText(activity.getResources().getString(R.string.trial_active));
        if (selectedProduct != null)
            priceText.setText(activity.getResources().getString(R.string.trial_desc) + " " + selectedProduct.priceText + "/month");
    }

    @SuppressLint("SetTextI18n")
    private void showTrialInactive() {
        // Example: for a SKU priced "$4.99", the price line becomes "$4.99/month".
        trialStatusText.setText(activity.getResources().getString(R.string.trial_not_enabled));
        if (selectedProduct != null)
            priceText.setText(selectedProduct.priceText + "/month");
    }

    /**
     * Builds the list of product ids to query from cached premium data and a feature flag, then
     * asks the host for SKU details. The results go to onProductsLoaded, and any failure goes to
     * onProductsError.
     */
    private void loadProducts() {
        premiumProducts = new ArrayList<Premium>();
        premiumProducts.add(AppPreferences.getInstance().fetchPremium(getContext()));

        ArrayList<String> products = new ArrayList<>();

        if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            // A flag value of 1 selects the six-month/yearly id list; any other value selects
            // monthly/yearly. If the feature data is missing, products stays an empty list and
            // productType keeps its previous value.
            if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                productType = Premium.TypeOfProducts.SIX_MONTHS_YEARLY;
                products = AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
            } else {
                productType = Premium.TypeOfProducts.MONTHLY_YEARLY;
                products = AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
            }
        }

        // Results are delivered on the main thread because both callbacks change views or show a
        // toast.
        billing.add(iapHost.getProductInfos(products)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onProductsLoaded,
                        this::onProductsError));
    }

    private void onProductsLoaded(List<SkuDetails> products) throws Exception {
        // Keeps the first SKU whose id equals the cached monthly store id. If none matches, the
        // result is null.
        selectedProduct = Stream.of(products) // All details
                .filter(product -> matchesMonthlyProduct(product)) // Filtered details
                .findFirst() // Optional<Details>
                .orElse(null);

        // Writes the inactive status text and, when a SKU matched, the monthly price.
        showTrialInactive();

        continueButton.setClickable(true);
        enableTrialButton.setClickable(true);
        trialCheckbox.setClickable(true);
    }

    private boolean matchesMonthlyProduct(SkuDetails product) {
        // Exact String.equals on the product id, compared with the single cached Premium entry.
        return product.productId.equals(premiumProducts.get(0).getMonthlyAndroidStoreProductId());
    }

    private void onProductsError(Throwable throwable) throws Exception {
        // Reports the failure to the user, logs it when crash reporting is enabled, and closes the
        // dialog, which also runs onDismiss.
        ProgressDialogManager.getInstance().showToast(this.activity, R.string.something_went_wrong);
        if (FeatureFlags.isCrashReportingEnabled())
            Crashlytics.logException(throwable);
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here ends the ready stream and any pending fetch, so their callbacks cannot
        // touch views that no longer exist.
        billing.dispose();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be both an Activity and a BaseBillingActivity; otherwise these casts throw
        // ClassCastException.
        this.activity = (Activity) context;
        iapHost = (BaseBillingActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Tell the host that the photo limit prompt was closed without starting a purchase
        if (PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD.equals(trigger) && !purchaseStarted) {
            // The intent carries only this action name, with no extras; receivers match on that
            // name.
            Intent intent = new Intent("limited_photo_addition_dismissed");
            activity.sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must be called here, before the dialog is created, for the full-screen,
        // title-less light theme to take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }
}
