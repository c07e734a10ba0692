/*
 * Shows the premium upgrade page and sends the user to checkout. onCreate binds the views, reads
 * the launch extras and reports the page view, then labels the upgrade button from the cached
 * premium in AppPreferences. When BaseBillingActivity reports billing ready, the store SKUs are
 * loaded and the label may be replaced with the store price. A tap opens checkout straight from
 * the cached premium; otherwise it first fetches the premium from the server and caches it. The
 * AppPreferences singleton's premium and feature flags are read at every step.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.anjlab.android.iab.v3.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.iap.BaseBillingActivity;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.FeatureFlags;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PremiumInfoActivity extends BaseBillingActivity {

    private RelativeLayout upgradeLayout, infoLayout;
    private ImageView closeButton;
    private NestedScrollView featureList;
    private CustomProximaBoldTextview upgradeButtonText;
    /**
     * Filled by loadProductInfos with the cached premium as its only element. isMonthlyProduct
     * reads index 0, so this must be set before any SKU list is filtered.
     */
    private List<Premium> premiums;
    private Bundle extras;
    /**
     * Both stay null when the intent has no extras or lacks the key. They are still passed to
     * analytics and to the checkout intent.
     */
    private String screenName, collectionName;
    /**
     * The first store SKU whose id matched the premium's monthly store product id, or null when
     * none matched.
     */
    private SkuDetails productInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_info);
        // Views are bound first because setupUpgradeButton writes to upgradeButtonText and
        // attaches listeners to upgradeLayout and closeButton.
        bindViews();
        readExtrasAndTrack();
        setupUpgradeButton();
    }

    private void readExtrasAndTrack() {
        extras = getIntent().getExtras();
        UserInfo userInfo = new UserInfo();
        // Without extras, no UserInfo is made current and both names stay null, but the page-seen
        // event below is still sent.
        if (extras != null) {
            screenName = extras.getString("ScreenName");
            // The screen name, the collection name, a fixed string resource and the cached
            // premium's id and product type are packed into UserInfo's setters before it is made
            // current.
            userInfo.setZipCode(screenName);
            if (extras.containsKey("collectionName")){
                collectionName = extras.getString("collectionName");
                userInfo.setRegion(collectionName);
            }
            userInfo.setSessionId(getString(R.string.get_premium));
            if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(this) != null) {
                // Concatenating with an empty string turns the id into its string form, whatever
                // its type.
                userInfo.setEmail("" + AppPreferences.getInstance().fetchPremium(this).getId());
                userInfo.setDeviceId(AppPreferences.getInstance().fetchPremium(this).getProductType());
            }
            userInfo.setCurrent(userInfo);
        }
        AnalyticsManager.getInstance().trackPremiumInfoPageSeen(this, screenName, collectionName);
    }

    private void bindViews() {
        upgradeLayout = (RelativeLayout) findViewById(R.id.lytUpgrade);
        closeButton = (ImageView) findViewById(R.id.imgClose);
        featureList = (NestedScrollView) findViewById(R.id.lytList);
        upgradeButtonText = (CustomProximaBoldTextview) findViewById(R.id.txUpgradeButton);
        infoLayout = (RelativeLayout) findViewById(R.id.lytInfo3);
        // When the feature config is missing, infoLayout keeps the visibility from the layout
        // file. Otherwise ip equal to 1 shows it and any other value hides it.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null &&
                AppPreferences.getInstance().getFeatures().getFeatures() != null) {
            if (AppPreferences.getInstance().getFeatures().getFeatures().getIp() == 1) {
                infoLayout.setVisibility(View.VISIBLE);
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupUpgradeButton() {
        if (AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getFeatures() != null &&
                    AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                // With bb equal to 1 and a cached premium, only a Stripe purchase gets a price
                // here. For example, monthly price 4.99 gives " - $4.99/m" inside upgrade_text. A
                // store purchase keeps the layout's text until applyProductPrice sets it.
                if (AppPreferences.getInstance().getFeatures().getFeatures().getBb() == 1 && AppPreferences.getInstance().fetchPremium(this) != null) {
                    if (AppPreferences.getInstance().fetchPremium(this).getPurchaseMethod() == Premium.PurchaseMethod.STRIPE) {
                        upgradeButtonText.setText(String.format(getResources().getString(R.string.upgrade_text), " - $" + AppPreferences.getInstance().fetchPremium(this).getMonthlyPrice() + "/m"));
                    }
                }else{
                    // Any other case, including a missing preferences singleton or feature config,
                    // shows the plain upper-case label.
                    upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
                }
            }else{
                upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
            }
        }else{
            upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
        }

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached premium lets checkout open at once. Otherwise the premium is fetched
                // and cached first, so the next tap takes this branch.
                if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(PremiumInfoActivity.this) != null) {
                    // isNotStripeUser picks IAPCheckoutActivity when true and CheckoutActivity
                    // when false.
                    Intent intent = new Intent(PremiumInfoActivity.this, AppPreferences.getInstance().isNotStripeUser(PremiumInfoActivity.this) ? IAPCheckoutActivity.class : CheckoutActivity.class);
                    intent.putExtra("TitleName", getResources().getString(R.string.get_premium));
                    intent.putExtra("MonthlyPrice", AppPreferences.getInstance().fetchPremium(PremiumInfoActivity.this).getMonthlyPrice());
                    // The "LifeTimePrice" extra carries the premium's yearly price.
                    intent.putExtra("LifeTimePrice", AppPreferences.getInstance().fetchPremium(PremiumInfoActivity.this).getYearlyPrice());
                    intent.putExtra("PresetCount", "- " + getResources().getString(R.string.all_collections));
                    intent.putExtra("ProductType", AppPreferences.getInstance().fetchPremium(PremiumInfoActivity.this).getProductType());
                    intent.putExtra("ProductId", AppPreferences.getInstance().fetchPremium(PremiumInfoActivity.this).getId());
                    intent.putExtra("ScreenName", screenName);
                    intent.putExtra("CollectionName", collectionName);
                    startActivity(intent);
                } else {
                    ProgressDialogManager.getInstance().showLoadingDialog(PremiumInfoActivity.this);
                    // The loading dialog shown above stays up until a callback below dismisses it.
                    new RequestManager().getPremium(PremiumInfoActivity.this).enqueue(new Callback<RetrofitBaseResponse<GetPremium>>() {
                        @Override
                        public void onResponse(Call<RetrofitBaseResponse<GetPremium>> call, Response<RetrofitBaseResponse<GetPremium>> response) {
                            if (response.isSuccessful()) {
                                if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().getPremium() != null) {
                                    // Saving the premium and restriction here means later taps
                                    // take the cached branch above instead of fetching again.
                                    AppPreferences.getInstance().setPremium(response.body().getData().getPremium());
                                    AppPreferences.getInstance().setRestriction(response.body().getData().getRestriction());
                                    Intent intent = new Intent(PremiumInfoActivity.this, AppPreferences.getInstance().isNotStripeUser(PremiumInfoActivity.this) ? IAPCheckoutActivity.class : CheckoutActivity.class);
                                    intent.putExtra("TitleName", getResources().getString(R.string.get_premium));
                                    intent.putExtra("MonthlyPrice", response.body().getData().getPremium().getMonthlyPrice());
                                    intent.putExtra("LifeTimePrice", response.body().getData().getPremium().getYearlyPrice());
                                    intent.putExtra("PresetCount", "- " + getResources().getString(R.string.all_collections));
                                    intent.putExtra("ProductType", response.body().getData().getPremium().getProductType());
                                    intent.putExtra("ProductId", response.body().getData().getPremium().getId());
                                    intent.putExtra("ScreenName", screenName);
                                    intent.putExtra("CollectionName", collectionName);
                                    startActivity(intent);
                                    // The dialog is dismissed only after startActivity, so it
                                    // covers the page until checkout is launched.
                                    ProgressDialogManager.getInstance().dismissLoadingDialog();
                                }
                            } else {
                                // ErrorUtils turns the error response into a map. Its "code" entry
                                // must parse as an int, or parseInt throws NumberFormatException.
                                Map<String, String> error = ErrorUtils.getError(PremiumInfoActivity.this, response);
                                new RequestManager().onErrorCaptured(PremiumInfoActivity.this, Integer.parseInt(error.get("code")), error.get("desc"));
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<RetrofitBaseResponse<GetPremium>> call, Throwable t) {
                            // A network failure only closes the dialog. No message is shown and
                            // the user stays on this page.
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    });
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The close button and onLoadError both come through here, so every exit is reported to
        // trackPremiumInfoClosed.
        super.onBackPressed();
        AnalyticsManager.getInstance().trackPremiumInfoClosed(this);
    }

    @Override
    public void onIapBillingReady() {
        // Override of BaseBillingActivity's billing-ready hook. Store prices are requested only
        // from here, so the button keeps its first label until this runs.
        loadProductInfos();
    }

    private void loadProductInfos() {
        // A fresh list is built each time, holding only the cached premium, which isMonthlyProduct
        // compares against.
        premiums = new ArrayList<>();
        premiums.add(AppPreferences.getInstance().fetchPremium(this));
        ArrayList<String> productLists = new ArrayList<>();

        // With the feature config present, f2 equal to 1 requests the six-month and yearly product
        // ids, and any other value requests the monthly and yearly ones. Without the config, the
        // empty list above is kept.
        productLists = AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null ?
                (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1 ?
                        AppPreferences.getInstance().fetchPremium(this).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY) :
                        AppPreferences.getInstance().fetchPremium(this).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY)) :
                productLists;
        // Results are moved to the main thread because both handlers change views. A successful
        // list goes to applyProductPrice and an error goes to onLoadError.
        getProductInfos(productLists).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(productInfos -> applyProductPrice(productInfos), throwable -> onLoadError(throwable));
    }

    private void applyProductPrice(List<SkuDetails> list) throws Exception {
        // Takes the first SKU whose id equals the premium's monthly store id, or null. With no
        // match, the button text is left as it was.
        productInfo = com.annimon.stream.Stream.of(list).filter((com.annimon.stream.function.Predicate<SkuDetails>) product -> isMonthlyProduct(product)).findFirst().orElse(null);
        if (productInfo != null) {
            if (AppPreferences.getInstance() != null) {
                if (AppPreferences.getInstance().getFeatures() != null &&
                        AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getBb() == 1 && AppPreferences.getInstance().fetchPremium(this) != null) {
                        // Store prices are shown only when bb is 1, a premium is cached and its
                        // purchase method is not Stripe. For a Stripe premium, the else branch
                        // replaces the dollar label from setupUpgradeButton with the plain label.
                        if (AppPreferences.getInstance().fetchPremium(this).getPurchaseMethod() != Premium.PurchaseMethod.STRIPE) {
                            if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                                // With f2 equal to 1, the matched SKU's price is divided by six.
                                // For example, priceValue 29.94 gives 4.99, shown as " - " +
                                // currency + " 4.99/m". %.2f follows the default locale, so the
                                // decimal separator may be a comma.
                                Double price = productInfo.priceValue / 6.0;
                                upgradeButtonText.setText(String.format(getResources().getString(R.string.upgrade_text), " - " + productInfo.currency + " " + String.format("%.2f", price) + "/m"));
                            } else {
                                // Otherwise the store's own formatted price text is shown
                                // unchanged before "/m".
                                upgradeButtonText.setText(String.format(getResources().getString(R.string.upgrade_text), " - " + productInfo.priceText + "/m"));
                            }
                        } else {
                            upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
                        }
                    } else {
                        upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
                    }
                } else {
                    upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
                }
            } else {
                upgradeButtonText.setText(getResources().getString(R.string.get_premium_upper_case));
            }
        }
    }

    private boolean isMonthlyProduct(SkuDetails productInfo) {
        // Relies on premiums holding the cached premium at index 0, which loadProductInfos sets
        // before the SKU query.
        return productInfo.productId.equals(premiums.get(0).getMonthlyAndroidStoreProductId());
    }

    private void onLoadError(Throwable throwable) throws Exception {
        // A failure loading store prices shows a toast, is logged to Crashlytics when crash
        // reporting is enabled, then leaves the page through onBackPressed, which also sends the
        // closed event.
        ProgressDialogManager.getInstance().showToast(PremiumInfoActivity.this, R.string.something_went_wrong);
        if (FeatureFlags.isCrashReportingEnabled()) Crashlytics.logException(throwable);
        onBackPressed();
    }
}
