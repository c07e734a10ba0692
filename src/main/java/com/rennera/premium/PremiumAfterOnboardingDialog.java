/*
 * A full-screen dialog shown after onboarding that offers one yearly subscription, with its texts
 * and product id taken from remote feature info in AppPreferences. onCreateView binds the views
 * and reads the popUpValue argument. It then sets up the close button, legal area and texts, and
 * subscribes to the host's isInappReady stream. Once billing reports ready, loadProductInfo
 * queries details for the configured product id, and onProductListLoaded picks the matching
 * SkuDetails and fills in the price lines. Buying uses that product, and the close button and back
 * key share the cancelable flag. All subscriptions live in one DisposeBag, which is disposed in
 * onDestroyView.
 */
package com.rennera.premium;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.rennera.activities.MainActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.iap.DisposeBag;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.responsemodels.Premium;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * The lifecycle order matters here: onAttach sets activity before onCreateDialog and onCreateView
 * use it, and both of those read it without a null check.
 */
public class PremiumAfterOnboardingDialog extends DialogFragment {

    /**
     * This is set by casting the attaching Context, so hosting this fragment in any other kind of
     * activity throws a ClassCastException in onAttach.
     */
    private MainActivity activity;
    /**
     * This is filled from the remote config in setupContent and is still null when that config is
     * absent. loadProductInfo and matchesTrialProduct both rely on it.
     */
    private String productId;
    /**
     * This holds the isInappReady subscription and every product query, and it is disposed
     * together in onDestroyView.
     */
    private DisposeBag disposables = new DisposeBag();
    private Disposable subscription;
    /**
     * It is true by default and false once hideCloseButton runs. It decides whether the back key
     * dismisses the dialog or finishes the whole host activity.
     */
    private boolean cancelable = true;
    private View rootView;
    private RelativeLayout closeLayout;
    private CustomProximaRegularTextview header;
    private CustomProximaRegularTextview title;
    private CustomProximaSemiBoldTextview descriptionText;
    private RelativeLayout purchaseLayout;
    private CustomProximaBoldTextview purchaseText;
    private CustomProximaBlackTextview priceInfo;
    private CustomProximaBlackTextview priceRatio;
    private CustomProximaRegularTextview bottomInfo;
    /**
     * It stays null until a loaded SkuDetails matches productId. While it is null, the buy button
     * does nothing.
     */
    private SkuDetails selectedProduct;
    private RelativeLayout expandRow;
    private ImageView expandImage;
    private RelativeLayout legalDescArea;
    /**
     * This is 0 when there are no arguments or the key is missing, and 0 skips the whole variant
     * switch in setupContent.
     */
    private int popUpValue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.premium_after_onboarding, container, false);
        // The steps run in a set order. Views must be bound before setupContent (called from
        // setupListeners) writes to them, and readArguments must run first so the switch sees
        // popUpValue. The subscription comes last so productId is already set if the stream
        // delivers a value at once.
        bindViews();
        readArguments();
        setupListeners();
        subscription = activity.isInappReady.subscribe(this::onInappReady);
        disposables.add(subscription);
        return rootView;
    }

    /**
     * Only a true value starts a query. Each true emission adds another product query to the bag.
     */
    private void onInappReady(Boolean isReady) throws Exception {
        if (isReady) {
            loadProductInfo();
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            popUpValue = bundle.getInt("popUpValue");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back does not simply cancel here. Skippable variants dismiss the dialog, while
        // non-skippable ones (cancelable false) finish the host activity, so the user cannot back
        // out into the app.
        Dialog dialog = new Dialog(activity, getTheme()) {
            @Override
            public void onBackPressed() {
                if (cancelable) {
                    dismissAllowingStateLoss();
                } else {
                    activity.finish();
                }
            }
        };
        return dialog;
    }

    private void bindViews() {
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.lytClose);
        header = (CustomProximaRegularTextview) rootView.findViewById(R.id.txHeader);
        title = (CustomProximaRegularTextview) rootView.findViewById(R.id.txTitle);
        descriptionText = (CustomProximaSemiBoldTextview) rootView.findViewById(R.id.txDesc);
        purchaseLayout = (RelativeLayout) rootView.findViewById(R.id.lytCompletePurchase);
        purchaseText = (CustomProximaBoldTextview) rootView.findViewById(R.id.txCompletePurchase);
        priceInfo = (CustomProximaBlackTextview) rootView.findViewById(R.id.txPriceInfo);
        priceRatio = (CustomProximaBlackTextview) rootView.findViewById(R.id.txPriceRatio);
        bottomInfo = (CustomProximaRegularTextview) rootView.findViewById(R.id.txBottomInfo);
        expandRow = (RelativeLayout) rootView.findViewById(R.id.lytExpandRow);
        expandImage = (ImageView) rootView.findViewById(R.id.imgExpand);
        legalDescArea = (RelativeLayout) rootView.findViewById(R.id.lytLegalDescArea);
    }

    private void setupListeners() {
        // The content and variant setup run here, before any click listener exists. The order in
        // onCreateView therefore decides when popUpValue and productId are read.
        setupContent();

        closeLayout.setOnClickListener(
                this::onCloseClicked
        );

        purchaseLayout.setOnClickListener(
                this::onBuyClicked
        );

        expandRow.setOnClickListener(
                this::onExpandClicked
        );

    }


    private void onCloseClicked(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Clicks before a product has loaded are ignored. Otherwise the click is tracked, checkout is
     * launched with the matched SkuDetails, and a continue event is logged.
     */
    private void onBuyClicked(View v) {
        if (selectedProduct != null) {
            trackPurchaseClick(activity, selectedProduct);
            IAPCheckoutActivity.launch(activity, selectedProduct);
            AnalyticsManager.getInstance().logContinueClicked(activity);

        }
    }

    /**
     * The legal text's visibility and the arrow's rotation are toggled together, so the icon
     * always matches the area's state.
     */
    private void onExpandClicked(View v) {
        if (legalDescArea.getVisibility() == View.VISIBLE) {
            legalDescArea.setVisibility(View.GONE);
            collapseExpandIcon();
        } else {
            legalDescArea.setVisibility(View.VISIBLE);
            expandExpandIcon();
        }
    }

    /**
     * This builds a UserInfo and makes it current, reusing its fields for purchase attributes.
     * Email holds the premium id and deviceId holds the product type or a free-trial label. userId
     * holds the trial flag, token and sessionId hold screen names, country holds the price and
     * language holds the currency.
     */
    private void trackPurchaseClick(Context className, SkuDetails selectedProduct) {
        UserInfo userInfo = new UserInfo();
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(className) != null) {
            userInfo.setEmail("" + AppPreferences.getInstance().fetchPremium(className).getId());
        }
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            // The values 1, 2, 7 and 8 are the same popUpValue codes that setupContent tracks as
            // non-trial. For them, deviceId is the premium product type, and for any other value
            // it is the free_trial string. If the features object is missing, deviceId is left
            // unset.
            if (AppPreferences.getInstance().getFeatures().getFeatures().getPaymentAfterOB() == 1|| AppPreferences.getInstance().getFeatures().getFeatures().getPaymentAfterOB() == 2||AppPreferences.getInstance().getFeatures().getFeatures().getPaymentAfterOB()==7||AppPreferences.getInstance().getFeatures().getFeatures().getPaymentAfterOB()==8) {
                userInfo.setDeviceId(AppPreferences.getInstance().fetchPremium(className).getProductType());
            } else {
                userInfo.setDeviceId(activity.getResources().getString(R.string.free_trial));
            }
        }
        // Concatenating a boolean gives the text "true" or "false".
        userInfo.setUserId("" + selectedProduct.haveTrialPeriod);
        userInfo.setToken(activity.getResources().getString(R.string.after_onboarding));
        userInfo.setSessionId(className.getResources().getString(R.string.get_premium));
        userInfo.setCountry(selectedProduct.priceValue + "");
        userInfo.setLanguage(selectedProduct.currency);
        userInfo.setCity("yearly");
        userInfo.setCurrent(userInfo);

    }

    @SuppressLint("SetTextI18n")
    private void setupContent() {

        // Each variant sets three things: a visible close button (1, 3, 7, 9) or a hidden one (2,
        // 4, 8, 10, 13, 14), an expanded legal area (1–4, 13) or a collapsed one (7–10, 14), and
        // an analytics label. Any other value keeps the layout defaults with cancelable true and
        // sends no screen tracking.
        if(popUpValue!=0) {
            switch (popUpValue) {
                case 1:
                    showCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.non_trial_skipable),null,null);
                    break;
                case 2:
                    hideCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.non_trial_non_skipable),null,null);
                    break;
                case 3:
                    showCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.trial_skipable),null,null);
                    break;
                case 4:
                    hideCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.trial_non_skipable),null,null);
                    break;
                case 7:
                    showCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.non_trial_skipable),null,null);
                    break;
                case 8:
                    hideCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.non_trial_non_skipable),null,null);
                    break;
                case 9:
                    showCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.trial_skipable),null,null);
                    break;

                case 10:
                    hideCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.trial_non_skipable),null,null);
                    break;
                case 13:
                    hideCloseButton();
                    setLegalText();
                    showLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.trial_non_skipable),null,null);
                    break;
                case 14:
                    hideCloseButton();
                    setLegalText();
                    hideLegalArea();
                    AnalyticsManager.getInstance().trackPremiumScreen(activity,activity.getResources().getString(R.string.trial_non_skipable),null,null);
                    break;
                default:
            }
        }


        // The header, title, description and button text are all taken from the remote
        // PaymentAfterOB info, and only when each level of that chain is present.
        if(AppPreferences.getInstance()!=null&&AppPreferences.getInstance().getFeatures()!=null&&AppPreferences.getInstance().getFeatures().getInfo()!=null&&
                AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB()!=null) {
            header.setText(AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getTitle() + "");
            title.setText(AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getSubtitle() + "");
            descriptionText.setText(AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getDescription() + "");
            purchaseText.setText(AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getButtonText() + "");
            // If this block is skipped, productId stays null and the product query is sent with an
            // empty list.
            productId = AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getAndroidStoreProductId();

            if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                // If F2 is 1, the premium model is asked for the SIX_MONTHS_YEARLY list, and
                // otherwise for MONTHLY_YEARLY. The return value is not used here. Both branches
                // store productId as the yearly store product id.
                if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                    AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
                    AppPreferences.getInstance().fetchPremium(activity).setYearlyAndroidStoreProductId(productId);
                } else {
                    AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
                    AppPreferences.getInstance().fetchPremium(activity).setYearlyAndroidStoreProductId(productId);
                }
            }
        }

    }

    /**
     * The remote Android legal description is used when every level up to it exists. A missing
     * piece at any level falls back to the bundled payment_info_text.
     */
    private void setLegalText() {
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getInfo() != null) {
                if (AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB() != null && AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getAndroidLegalDescription() != null) {
                    bottomInfo.setText(AppPreferences.getInstance().getFeatures().getInfo().getPaymentAfterOB().getAndroidLegalDescription());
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
    /**
     * A rotation of 180 marks the area as expanded and 0 marks it as collapsed. Both helpers set
     * the visibility and the icon together.
     */
    private void showLegalArea() {
        legalDescArea.setVisibility(View.VISIBLE);
        expandExpandIcon();
    }

    private void hideLegalArea() {
        legalDescArea.setVisibility(View.GONE);
        collapseExpandIcon();
    }

    private void collapseExpandIcon() {
        expandImage.setRotation(0);
    }

    private void expandExpandIcon() {
        expandImage.setRotation(180);
    }


    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void loadProductInfo() {
        // The list holds at most one id. A null productId is reported to crash logging, and the
        // query still goes out empty.
        List<String> productIds = new ArrayList<String>();
        if (productId != null) {
            productIds.add(productId);
        } else if (FeatureFlags.isCrashReportingEnabled()) {
            Crashlytics.logException(new RuntimeException("Trial product is empty"));
        }
        disposables.add(activity.getProductInfos(productIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onProductListLoaded, this::onProductLoadError));

    }

    private void onProductListLoaded(List<SkuDetails> productInfoList) throws Exception {
        // This picks the first SkuDetails whose productId equals the configured one, or null if
        // none match.
        selectedProduct = com.annimon.stream.Stream.of(productInfoList).filter((com.annimon.stream.function.Predicate<SkuDetails>) product -> matchesTrialProduct(product)).findFirst().orElse(null);
        if (selectedProduct != null) {
            // For example, with currency USD and priceValue 59.99, this reads "<pretext> - USD
            // 59.99/yr".
            priceInfo.setText(activity.getResources().getString(R.string.price_pretext_after_ob)+" - "+selectedProduct.currency + " " + selectedProduct.priceValue + "/yr");
            // Continuing the example, 59.99 / 12.0 is 4.99916…, which "%.2f" rounds to "5.00" and
            // shows as "(USD5.00/mo)". The format uses the default locale, so the decimal
            // separator can differ.
            Double monthlyAmount = (selectedProduct.priceValue / 12.0);
            priceRatio.setText("(" + selectedProduct.currency + String.format("%.2f", monthlyAmount) + "/mo)");
            expandImage.setVisibility(View.VISIBLE);
        }
        // The button becomes clickable even when nothing matched, but onBuyClicked still requires
        // selectedProduct.
        purchaseLayout.setClickable(true);
    }

    private boolean matchesTrialProduct(SkuDetails productInfo) {
        // When productId is null, equals returns false, so nothing is selected.
        return productInfo.productId.equals(productId);
    }


    /**
     * On a failed query, purchasing is turned off, a generic error toast is shown and the error is
     * reported to crash logging.
     */
    private void onProductLoadError(Throwable throwable) throws Exception {
        purchaseLayout.setClickable(false);
        ProgressDialogManager.getInstance().showToast(activity, R.string.something_went_wrong);
        if (FeatureFlags.isCrashReportingEnabled()) {
            Crashlytics.logException(throwable);
        }
    }

    /**
     * Hiding the close button also makes the back key finish the activity, because cancelable
     * becomes false.
     */
    private void hideCloseButton() {
        closeLayout.setVisibility(View.GONE);
        cancelable = false;
    }

    private void showCloseButton() {
        closeLayout.setVisibility(View.VISIBLE);
        cancelable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog uses a full-screen light theme with no title bar. onCreateDialog picks it up
        // through getTheme().
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This calls dispose on the bag holding the isInappReady subscription and the product
        // queries made while the view existed.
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
