/*
 * Runs a checkout screen that sells either a regular plan, monthly or yearly, or a single special
 * offer, and ends in a subscribe or lifetime purchase request. onCreate fills the fields from the
 * launch extras, or else from the cached or fetched premium plan, then binds views, renders
 * prices, wires the listeners and builds the confirmation bottom sheet, in that order, because
 * each later step reads fields set by an earlier one. A purchase tap opens a customer session and
 * then a payment session. Once the customer's default source is known, the bottom sheet shows the
 * card and total, and its button sends the request matching the offer. Whether the special field
 * is null picks the regular-plan or special-offer path everywhere, and analytics events fire at
 * each stage.
 */
package com.rennera.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.activities.signupflow.SignUpFlow;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.BuyLifeTimeRequest;
import com.rennera.network.requestmodels.SubscribeProductRequest;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.Special;
import com.rennera.network.responsemodels.SubscribeProductResponse;
import com.rennera.stripe.RenneraEphemeralKeyProvider;
import com.rennera.stripe.ProgressDialogFragment;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;
import com.rennera.utils.customviews.CustomProximaSemiBoldTextview;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.StripeError;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.sentry.Sentry;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckoutActivity extends BaseActivity implements SignUpFlow.SignUpView {

    private RadioButton monthlyRadio;
    private RadioButton yearlyRadio;
    private ImageView closeImage;
    private CardView monthlyCard;
    private CardView yearlyCard;
    private CustomProximaBoldTextview priceText;
    private CustomProximaRegularTextview monthlyPriceText;
    private CustomProximaRegularTextview yearlyPriceText;
    private CustomProximaRegularTextview monthlyDescText;
    private CustomProximaRegularTextview yearlyDescText;
    private CustomProximaRegularTextview offerTypeText;
    private CustomProximaBoldTextview indicatorText;
    /**
     * Launch extras. They are null when the screen is started without any, which selects the
     * premium-plan fallback in readArguments.
     */
    private Bundle extras;
    /**
     * Regular-plan prices shown in the two cards. yearlyPrice is filled from the "LifeTimePrice"
     * extra on the regular path.
     */
    private double monthlyPrice;
    private double yearlyPrice;
    private String titleName;
    /**
     * Text appended after titleName in the bottom sheet header. The special and premium paths set
     * it to "- " plus the all-collections string, and the regular path takes it from the
     * "PresetCount" extra.
     */
    private String collectionLabel;
    private String productType;
    /**
     * Product id for regular plans only. Special offers send special.getId() instead.
     */
    private int productId;
    private String screenName;
    private String collectionName;
    private String presetPlan;
    private String presetCode;
    /**
     * Non-null only when the extras contain "consumptionType". Every branch in this class consults
     * just the first entry of its consumption types, which is "onetime", "monthly" or "yearly".
     */
    private Special special = null;
    /**
     * Interval sent with a subscribe request: "monthly" or "yearly". It is left unset for a
     * onetime special, whose lifetime request carries no interval.
     */
    private String interval;
    /**
     * Amount reported to analytics. It follows the selected plan through selectMonthly and
     * selectYearly, or is fixed from the special's matching price.
     */
    private double price;
    private RelativeLayout purchaseLayout;

    /**
     * Starts as the checking-payment-methods dialog from bindViews and is shown and hidden by the
     * payment session's communicating state. A complete-purchase tap replaces it with a processing
     * dialog, so the dismiss calls in the purchase callbacks close that newer instance.
     */
    private ProgressDialogFragment progressDialog;
    private CustomProximaBlackTextview purchasePlanText;

    /**
     * Null until startPaymentSession runs after a successful customer session. The card-data tap
     * and onActivityResult call into it, so the purchase button must have been used first.
     */
    private PaymentSession paymentSession;

    private RelativeLayout cardDataLayout;
    private RelativeLayout completePurchaseLayout;
    private CustomProximaBoldTextview collectionNameText;
    private CustomProximaBoldTextview cardDataText;
    private CustomProximaSemiBoldTextview priceTotalText;

    /**
     * Confirmation sheet built once in onCreate and shown from onCustomerRetrieved after a default
     * source is found. Every purchase outcome dismisses it.
     */
    private BottomSheetDialog bottomSheet;
    private View bottomSheetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);

        // Must come first: bindPrices, setupClickListeners and setupBottomSheet all read special,
        // titleName, the prices and the product fields that this sets.
        this.readArguments();

        this.bindViews();
        this.bindPrices();
        this.setupClickListeners();
        // Runs after bindPrices because the sheet copies priceText's current text as its total.
        this.setupBottomSheet();
    }

    /**
     * Inflates the confirmation sheet and wires its two actions. The header and total are set from
     * the fields at build time, and after that only selectMonthly and selectYearly update the
     * total.
     */
    private void setupBottomSheet() {
        bottomSheetView = LayoutInflater.from(this).inflate(R.layout.payment_modal_bottomsheet, null);
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setContentView(bottomSheetView);
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setCancelable(true);

        collectionNameText = bottomSheetView.findViewById(R.id.txCollectionName);
        cardDataText = bottomSheetView.findViewById(R.id.txCardData);
        priceTotalText = bottomSheetView.findViewById(R.id.txPriceTotal);
        cardDataLayout = bottomSheetView.findViewById(R.id.lytCardData);
        completePurchaseLayout = bottomSheetView.findViewById(R.id.lytCompletePurchase);

        collectionNameText.setText(titleName + " " + collectionLabel);
        // Copies whatever bindPrices rendered, so the sheet first shows the monthly price on the
        // regular path or the special's own price.
        priceTotalText.setText(priceText.getText());

        cardDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens method selection. The result comes back through onActivityResult and
                // then onPaymentSessionDataChanged, which refreshes the card label.
                paymentSession.presentPaymentMethodSelection();
            }
        });

        completePurchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh processing dialog replaces the field. The isAdded check guards against
                // showing the same fragment twice.
                progressDialog = ProgressDialogFragment.newInstance(R.string.processing);
                if (!progressDialog.isAdded()) {
                    progressDialog.show(getSupportFragmentManager(), "progress");
                }

                // Filled only on the regular path and captured by the callbacks below, which pass
                // it to trackJsonOrderAlt after a successful purchase.
                JSONObject jsonObject = new JSONObject();
                SubscribeProductRequest request = null;
                BuyLifeTimeRequest request1 = null;

                // A regular plan always becomes a subscribe request carrying the interval chosen
                // with the radios or cards.
                if (special == null) {
                    request = new SubscribeProductRequest();
                    request.setProductId(productId);
                    request.setProductType(productType);
                    request.setInterval(interval);

                    try {
                        jsonObject.put("productId", productId);
                        jsonObject.put("productType", productType);
                        jsonObject.put("interval", interval);

                        jsonObject.put("title", titleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Sentry.capture(e);
                    }

                    AnalyticsManager.getInstance().trackJsonOrder(CheckoutActivity.this, jsonObject, screenName, price, "USD", collectionName, presetPlan, presetCode);

                } else {
                    // Only the first consumption type decides. "monthly" or "yearly" builds a
                    // subscribe request with productType "specialOffer" and that type as interval,
                    // and "onetime" builds a lifetime request. Any other value leaves both
                    // requests null, so nothing is sent.
                    if (special.getConsumptionTypes().get(0).equals("monthly") || special.getConsumptionTypes().get(0).equals("yearly")) {
                        request = new SubscribeProductRequest();
                        request.setProductId(special.getId());
                        request.setProductType("specialOffer");
                        request.setInterval(special.getConsumptionTypes().get(0));
                    } else if (special.getConsumptionTypes().get(0).equals("onetime")) {
                        request1 = new BuyLifeTimeRequest();
                        request1.setProductId(special.getId());
                        request1.setProductType("specialOffer");
                    }

                    AnalyticsManager.getInstance().trackSpecialFourth(CheckoutActivity.this, special);

                }


                // At most one of the two requests is non-null, so at most one network call is made
                // per tap.
                if (request != null) {
                    new RequestManager().subscribeProduct(CheckoutActivity.this, request).enqueue(new Callback<RetrofitBaseResponse<SubscribeProductResponse>>() {
                        @Override
                        public void onResponse(Call<RetrofitBaseResponse<SubscribeProductResponse>> call, Response<RetrofitBaseResponse<SubscribeProductResponse>> response) {
                            if (response.isSuccessful()) {
                                if (response != null) {
                                    if (response.body() != null) {
                                        if (response.body().getData() != null) {
                                            // Success reported in the body: shows the shared
                                            // loading dialog, logs the completed order, then hands
                                            // off to SignUpFlow.fetchCollections with this
                                            // activity as its view, and closes the processing
                                            // dialog and the sheet.
                                            if (response.body().getData().isSuccess()) {
                                                ProgressDialogManager.getInstance().showLoadingDialog(CheckoutActivity.this);

                                                if (special == null) {
                                                    AnalyticsManager.getInstance().trackJsonOrderAlt(CheckoutActivity.this, jsonObject, screenName, price, "USD", collectionName, presetPlan, presetCode);
                                                } else {
                                                    AnalyticsManager.getInstance().trackSpecialFifth(CheckoutActivity.this, special);
                                                }

                                                SignUpFlow signUpFlow = new SignUpFlow(CheckoutActivity.this);
                                                signUpFlow.fetchCollections(CheckoutActivity.this, true);

                                                progressDialog.dismiss();

                                                bottomSheet.dismiss();
                                            } else {
                                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                                                progressDialog.dismiss();
                                                bottomSheet.dismiss();
                                            }
                                        }
                                    }
                                }

                            } else {
                                // Non-2xx response: ErrorUtils turns it into a map whose "code"
                                // entry is parsed to an int and passed with "desc" to
                                // RequestManager.onErrorCaptured.
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                                progressDialog.dismiss();
                                bottomSheet.dismiss();
                                Map<String, String> errorMap = ErrorUtils.getError(CheckoutActivity.this, response);
                                new RequestManager().onErrorCaptured(CheckoutActivity.this, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            }
                        }

                        @Override
                        public void onFailure(Call<RetrofitBaseResponse<SubscribeProductResponse>> call, Throwable t) {
                            // Network or conversion failure closes every dialog without showing an
                            // error.
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                        }
                    });
                } else if (request1 != null) {
                    // The lifetime purchase handles success, rejection, HTTP errors and failure
                    // the same way as the subscribe branch above.
                    new RequestManager().buyLifeTime(CheckoutActivity.this, request1).enqueue(new Callback<RetrofitBaseResponse<SubscribeProductResponse>>() {
                        @Override
                        public void onResponse(Call<RetrofitBaseResponse<SubscribeProductResponse>> call, Response<RetrofitBaseResponse<SubscribeProductResponse>> response) {
                            if (response.isSuccessful()) {
                                if (response != null) {
                                    if (response.body() != null) {
                                        if (response.body().getData() != null) {
                                            if (response.body().getData().isSuccess()) {
                                                ProgressDialogManager.getInstance().showLoadingDialog(CheckoutActivity.this);
                                                if (special == null) {
                                                    AnalyticsManager.getInstance().trackJsonOrderAlt(CheckoutActivity.this, jsonObject, screenName, price, "USD", collectionName, presetPlan, presetCode);
                                                } else {
                                                    AnalyticsManager.getInstance().trackSpecialFifth(CheckoutActivity.this, special);
                                                }

                                                SignUpFlow signUpFlow = new SignUpFlow(CheckoutActivity.this);
                                                signUpFlow.fetchCollections(CheckoutActivity.this, true);
                                                progressDialog.dismiss();

                                                bottomSheet.dismiss();
                                            } else {
                                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                                                progressDialog.dismiss();
                                                bottomSheet.dismiss();
                                            }
                                        }
                                    }
                                }

                            } else {
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                                progressDialog.dismiss();
                                bottomSheet.dismiss();
                                Map<String, String> errorMap = ErrorUtils.getError(CheckoutActivity.this, response);
                                new RequestManager().onErrorCaptured(CheckoutActivity.this, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            }
                        }

                        @Override
                        public void onFailure(Call<RetrofitBaseResponse<SubscribeProductResponse>> call, Throwable t) {
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                        }
                    });
                }
            }


        });

    }

    /**
     * Fills the plan cards and headline. On the regular path both cards show and the headline
     * defaults to monthly; for example, monthlyPrice 9.99 renders "$9.99" followed by the month
     * string.
     */
    private void bindPrices() {
        if (special == null) {
            yearlyCard.setVisibility(View.VISIBLE);
            offerTypeText.setText(titleName);
            priceText.setText("$" + String.valueOf(monthlyPrice) + getResources().getString(R.string.month));
            monthlyPriceText.setText("$" + String.valueOf(monthlyPrice));
            yearlyPriceText.setText("$" + String.valueOf(yearlyPrice));
            monthlyDescText.setText(String.format(getResources().getString(R.string.checkout_monthly_desc), String.valueOf(monthlyPrice)));
            yearlyDescText.setText(String.format(getResources().getString(R.string.checkout_yearly_desc), String.valueOf(yearlyPrice)));
            indicatorText.setText(getResources().getString(R.string.monthly_subscription));
        } else {
            offerTypeText.setText(special.getTitle());
            yearlyCard.setVisibility(View.GONE);
            if (special.getConsumptionTypes().get(0).equals("onetime")) {
                indicatorText.setText(getResources().getString(R.string.life_time_access));
                monthlyPriceText.setText("$" + String.valueOf(special.getOneTimePrice()));
                monthlyDescText.setText(String.format(getResources().getString(R.string.life_time_access_desc), String.valueOf(special.getOneTimePrice())));
                priceText.setText("$" + String.valueOf(special.getOneTimePrice()));
            } else if (special.getConsumptionTypes().get(0).equals("monthly")) {
                indicatorText.setText(getResources().getString(R.string.monthly_subscription));
                monthlyPriceText.setText("$" + String.valueOf(special.getMonthlyPrice()));
                monthlyDescText.setText(String.format(getResources().getString(R.string.checkout_monthly_desc), String.valueOf(special.getMonthlyPrice())));
                priceText.setText("$" + String.valueOf(special.getMonthlyPrice()) + getResources().getString(R.string.month));
            } else if (special.getConsumptionTypes().get(0).equals("yearly")) {
                indicatorText.setText(getResources().getString(R.string.yearly_subscription));
                monthlyPriceText.setText("$" + String.valueOf(special.getYearlyPrice()));
                monthlyDescText.setText(String.format(getResources().getString(R.string.checkout_yearly_desc), String.valueOf(special.getYearlyPrice())));
                priceText.setText("$" + String.valueOf(special.getYearlyPrice()) + getResources().getString(R.string.year));
            }
        }
    }

    /**
     * Fills the screen's state from one of three sources: special-offer extras, regular-plan
     * extras, or, with no extras, the premium plan from AppPreferences or the network. It ends by
     * logging an item-view event.
     */
    private void readArguments() {
        this.extras = getIntent().getExtras();
        if (extras != null) {
            // The presence of "consumptionType" is what marks the launch as a special offer.
            if (extras.containsKey("consumptionType")) {
                special = new Special();
                if (extras.containsKey("TitleName")) {
                    special.setTitle(extras.getString("TitleName"));
                    titleName = extras.getString("TitleName");
                }
                // OfferDetailActivity puts the id, price and dates as Strings, HomeFragment's quick
                // buy puts the price and dates typed, so these are read in either form.
                if (extras.containsKey("ProductId")) {
                    // Going through String.valueOf lets an Integer 42 and a String "42" both
                    // become 42. A value that is not numeric makes parseInt throw
                    // NumberFormatException.
                    special.setId(Integer.parseInt(String.valueOf(extras.get("ProductId"))));
                }
                if (extras.containsKey("consumptionType")) {
                    // The single type from the extras is wrapped in a one-element list, which
                    // matches how every other branch reads index 0.
                    List<String> list = new ArrayList<>();
                    list.add(extras.getString("consumptionType"));
                    special.setConsumptionTypes(list);

                    // The price lands only in the field matching the type. For example, type
                    // "yearly" with price "29.99" sets yearlyPrice to 29.99 and leaves the other
                    // prices at their defaults.
                    if (extras.containsKey("price")) {
                        if (special.getConsumptionTypes().get(0).equals("onetime")) {
                            special.setOneTimePrice(Double.parseDouble(String.valueOf(extras.get("price"))));
                        } else if (special.getConsumptionTypes().get(0).equals("yearly")) {
                            special.setYearlyPrice(Double.parseDouble(String.valueOf(extras.get("price"))));
                        } else if (special.getConsumptionTypes().get(0).equals("monthly")) {
                            special.setMonthlyPrice(Double.parseDouble(String.valueOf(extras.get("price"))));
                        }
                    }
                }
                if (extras.containsKey("discount")) {
                    special.setDiscount(extras.getString("discount"));
                }
                if (extras.containsKey("startDate")) {
                    special.setStartDate(Long.parseLong(String.valueOf(extras.get("startDate"))));
                }
                if (extras.containsKey("endDate")) {
                    special.setEndDate(Long.parseLong(String.valueOf(extras.get("endDate"))));
                }
                if (extras.containsKey("desc")) {
                    special.setDescription(extras.getString("desc"));
                }


                // Special offers always carry the all-collections label in the sheet header.
                collectionLabel = "- " + getResources().getString(R.string.all_collections);
            } else {
                // Bundle.getDouble and getInt return 0 when a key is absent or holds another type,
                // so missing regular-plan extras show as $0.0 rather than failing.
                this.monthlyPrice = extras.getDouble("MonthlyPrice");
                this.yearlyPrice = extras.getDouble("LifeTimePrice");
                this.titleName = extras.getString("TitleName");
                this.collectionLabel = extras.getString("PresetCount");
                this.productType = extras.getString("ProductType");
                this.productId = extras.getInt("ProductId");
                this.screenName = extras.getString("ScreenName");
                if (extras.containsKey("CollectionName")) {
                    this.collectionName = extras.getString("CollectionName");
                }
                if (extras.containsKey("presetCode")) {
                    this.presetCode = extras.getString("presetCode");
                }
                if (extras.containsKey("presetPlan")) {
                    this.presetPlan = extras.getString("presetPlan");
                }
            }

        } else {
            // With no extras, the cached premium plan supplies the product. The analytics context
            // fields become empty strings instead of staying null.
            if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(this) != null) {
                this.titleName = getResources().getString(R.string.get_premium);
                this.monthlyPrice = AppPreferences.getInstance().fetchPremium(this).getMonthlyPrice();
                this.yearlyPrice = AppPreferences.getInstance().fetchPremium(this).getYearlyPrice();
                this.collectionLabel = "- " + getResources().getString(R.string.all_collections);
                this.productType = AppPreferences.getInstance().fetchPremium(this).getProductType();
                this.productId = AppPreferences.getInstance().fetchPremium(this).getId();
                this.screenName = "";
                this.collectionName = "";
                this.presetPlan = "";
                this.presetCode = "";
            } else {
                // The fetch is asynchronous, so onCreate goes on to bind prices and build the
                // sheet with the values the fields hold before the response arrives.
                ProgressDialogManager.getInstance().showLoadingDialog(this);
                new RequestManager().getPremium(this).enqueue(new Callback<RetrofitBaseResponse<GetPremium>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetPremium>> call, Response<RetrofitBaseResponse<GetPremium>> response) {
                        if (response.isSuccessful()) {
                            if (response != null
                                    && response.body() != null
                                    && response.body().getData() != null
                                    && response.body().getData().getPremium() != null) {

                                // Caching the premium plan and restriction lets later launches
                                // without extras take the cached branch above.
                                AppPreferences.getInstance().setPremium(response.body().getData().getPremium());
                                AppPreferences.getInstance().setRestriction(response.body().getData().getRestriction());

                                titleName = getResources().getString(R.string.get_premium);
                                monthlyPrice = response.body().getData().getPremium().getMonthlyPrice();
                                yearlyPrice = response.body().getData().getPremium().getYearlyPrice();
                                collectionLabel = "- " + getResources().getString(R.string.all_collections);
                                productType = response.body().getData().getPremium().getProductType();
                                productId = response.body().getData().getPremium().getId();
                                screenName = "";
                                collectionName = "";
                                presetPlan = "";
                                presetCode = "";

                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        } else {
                            // HTTP error: reported through onErrorCaptured using the parsed code
                            // and description, and then the loading dialog is closed.
                            Map<String, String> errorMap = ErrorUtils.getError(CheckoutActivity.this, response);
                            new RequestManager().onErrorCaptured(CheckoutActivity.this, Integer.parseInt(errorMap.get("code")), errorMap.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetPremium>> call, Throwable t) {
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
            }

        }
        // Logs the item view. On the regular path, productType and title are uppercased when
        // present and sent as null otherwise.
        if (special == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("productId", productId);
                // Product type and title are still unset while the premium plan is being fetched
                jsonObject.put("productType", productType != null ? productType.toUpperCase() : null);
                jsonObject.put("title", titleName != null ? titleName.toUpperCase() : null);
            } catch (JSONException e) {
                e.printStackTrace();
                Sentry.capture(e);
            }
            AnalyticsManager.getInstance().trackJsonItem(CheckoutActivity.this, jsonObject, screenName, collectionName, presetPlan, presetCode);
        } else {
            AnalyticsManager.getInstance().trackSpecial(CheckoutActivity.this, special);
        }
    }

    private void bindViews() {
        monthlyRadio = findViewById(R.id.rb1);
        yearlyRadio = findViewById(R.id.rb2);
        closeImage = findViewById(R.id.imgClose);
        monthlyCard = findViewById(R.id.cardView1);
        yearlyCard = findViewById(R.id.cardView2);
        priceText = findViewById(R.id.txPrice);
        monthlyPriceText = findViewById(R.id.txPrice1);
        yearlyPriceText = findViewById(R.id.txPrice2);
        monthlyDescText = findViewById(R.id.txDesc1);
        yearlyDescText = findViewById(R.id.txDesc2);
        offerTypeText = findViewById(R.id.txOfferType);
        purchaseLayout = findViewById(R.id.lytPurchase);
        // First progress dialog, shown while the payment session is communicating.
        progressDialog = ProgressDialogFragment.newInstance(R.string.checking_payment_methods);
        purchasePlanText = findViewById(R.id.txPurchasePlan1);
        indicatorText = findViewById(R.id.txIndicatorRb1);
    }

    private void setupClickListeners() {

        // Seeds interval and price before the user makes any choice. On the regular path, price
        // comes from the cached premium plan and stays 0 when none is cached, until selectMonthly
        // or selectYearly runs. A onetime special takes its one-time price and keeps interval
        // unset.
        if (special == null) {
            interval = "monthly";
            if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(this) != null) {
                price = AppPreferences.getInstance().fetchPremium(this).getMonthlyPrice();
            }
        } else if (special.getConsumptionTypes().get(0).equals("monthly")) {
            interval = "monthly";
            price = special.getMonthlyPrice();
        } else if (special.getConsumptionTypes().get(0).equals("yearly")) {
            interval = "yearly";
            price = special.getYearlyPrice();
        } else {
            price = special.getOneTimePrice();
        }

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The four plan toggles react only on the regular path, since a special offers one fixed
        // plan.
        monthlyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (special == null) {
                    selectMonthly();
                }
            }
        });

        yearlyRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (special == null) {
                    selectYearly();
                }
            }
        });

        monthlyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (special == null) {
                    selectMonthly();
                }
            }
        });

        yearlyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (special == null) {
                    selectYearly();
                }
            }
        });

        // Entry point of the payment flow: logs the order intent and then opens a customer
        // session. Each tap starts a new session.
        purchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (special == null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("productId", productId);
                        jsonObject.put("productType", productType);
                        jsonObject.put("title", titleName);
                        jsonObject.put("interval", interval);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Sentry.capture(e);
                    }

                    AnalyticsManager.getInstance().trackJsonOrderSecond(CheckoutActivity.this, jsonObject, screenName, price, "USD", collectionName, presetPlan, presetCode);
                } else {
                    AnalyticsManager.getInstance().trackSpecialAlt(CheckoutActivity.this, special);
                }
                initCustomerSession();
            }
        });

    }

    /**
     * The ephemeral key provider reports back a single string. One starting with "Error: " is
     * shown as-is in a plain dialog, and any other string counts as success and starts the payment
     * session.
     */
    private void initCustomerSession() {
        CustomerSession.initCustomerSession(new RenneraEphemeralKeyProvider(this,
                new RenneraEphemeralKeyProvider.ProgressListener() {
                    @Override
                    public void onStringResponse(String string) {
                        if (string.startsWith("Error: ")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutActivity.this);
                            builder.setMessage(string).show();
                        } else {
                            startPaymentSession();

                        }
                    }
                }));
    }

    /**
     * Marks the monthly plan selected and rebuilds the headline from the card's displayed text.
     * For example, "$9.99" plus the month string becomes both the headline and the sheet's total.
     * It also sets the interval and analytics price.
     */
    private void selectMonthly() {
        monthlyRadio.setChecked(true);
        yearlyRadio.setChecked(false);
        monthlyCard.setCardBackgroundColor(getResources().getColor(R.color.selected_purchase_plan));
        yearlyCard.setCardBackgroundColor(getResources().getColor(R.color.colorWhite));
        priceText.setText(monthlyPriceText.getText().toString() + "" + getResources().getString(R.string.month));
        this.priceTotalText.setText(this.priceText.getText());
        interval = "monthly";
        price = monthlyPrice;
    }

    /**
     * Mirror of selectMonthly for the yearly card, with the year suffix and yearlyPrice.
     */
    private void selectYearly() {
        yearlyRadio.setChecked(true);
        monthlyRadio.setChecked(false);
        yearlyCard.setCardBackgroundColor(getResources().getColor(R.color.selected_purchase_plan));
        monthlyCard.setCardBackgroundColor(getResources().getColor(R.color.colorWhite));
        this.priceText.setText(yearlyPriceText.getText().toString() + "" + getResources().getString(R.string.year));
        this.priceTotalText.setText(this.priceText.getText());
        interval = "yearly";
        price = yearlyPrice;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 37 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
        }

        // A successful result that carries extras goes to the payment session, which reports the
        // selection through onPaymentSessionDataChanged.
        if (requestCode == 3003 && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                paymentSession.handlePaymentData(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Creates a new payment session on each successful customer session and registers the listener
     * that drives the progress dialog, error dialogs and the confirmation sheet.
     */
    private void startPaymentSession() {
        paymentSession = new PaymentSession(this);
        paymentSession.init(new PaymentSession.PaymentSessionListener() {
                                @Override
                                public void onCommunicatingStateChanged(boolean isCommunicating) {
                                    // While the session talks to the server, the current progress
                                    // dialog is shown once, with the isAdded check preventing a
                                    // second show. When it finishes, the dialog is dismissed.
                                    if (isCommunicating) {

                                        if (!progressDialog.isAdded()) {
                                            progressDialog.show(getSupportFragmentManager(), "progress");
                                        }

                                    } else {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    showErrorDialog(errorMessage);
                                }

                                @Override
                                public void onPaymentSessionDataChanged(PaymentSessionData paymentSessionData) {
                                    // When a method is selected, the customer is fetched and its
                                    // default source, not the selected id, supplies the card label
                                    // and gates the sheet.
                                    if (paymentSessionData.getSelectedPaymentMethodId() != null) {
                                        CustomerSession.getInstance().retrieveCurrentCustomer(
                                                new CustomerSession.CustomerRetrievalListener() {
                                                    @Override
                                                    public void onCustomerRetrieved(Customer customer) {
                                                        String defaultSourceId = customer.getDefaultSource();
                                                        if (defaultSourceId == null) {
                                                            showErrorDialog("No payment method selected");
                                                        } else {
                                                            CustomerSource defaultSource = customer.getSourceById(defaultSourceId);
                                                            // asSource is null for a customer source that is not
                                                            // a Source. The label then keeps its previous text,
                                                            // but the sheet still opens.
                                                            if (defaultSource.asSource() != null) {
                                                                cardDataText.setText(getSourceLabel(defaultSource.asSource()));
                                                            }

                                                            if (special == null) {

                                                                AnalyticsManager.getInstance().trackOrder(CheckoutActivity.this, screenName, productId, productType, titleName, interval, price, "USD", collectionName, presetPlan, presetCode);
                                                            } else {
                                                                AnalyticsManager.getInstance().trackSpecialSecond(CheckoutActivity.this, special);
                                                            }
                                                            // The sheet is shown only after a default source was
                                                            // found, so the complete-purchase button is
                                                            // reachable only with a payment method on file.
                                                            bottomSheet.show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int errorCode, String errorMessage, StripeError stripeError) {
                                                        showErrorDialog(errorMessage);
                                                    }
                                                });
                                    } else {

                                        // No method selected yet: logs this and opens method
                                        // selection. Its result returns through onActivityResult
                                        // and handlePaymentData into this callback again.
                                        if (special == null) {
                                            AnalyticsManager.getInstance().trackOrderAlt(CheckoutActivity.this, screenName, productId, productType, titleName, interval, price, "USD", collectionName, presetPlan, presetCode);
                                        } else {
                                            AnalyticsManager.getInstance().trackSpecialThird(CheckoutActivity.this, special);
                                        }


                                        paymentSession.presentPaymentMethodSelection();
                                    }

                                    paymentSessionData.isPaymentReadyToCharge();
                                }
                            },
                new PaymentSessionConfig.Builder().build());
    }

    /**
     * Builds the sheet's card label. A card gives brand, then the stars string, then the last four
     * digits, for example "Visa" followed by the stars and "4242". Any other source type returns
     * its raw type string.
     */
    private String getSourceLabel(Source source) {
        if ("card".equals(source.getType())) {
            SourceCardData sourceCardData = (SourceCardData) source.getSourceTypeModel();
            return sourceCardData.getBrand() + getString(R.string.stars)
                    + sourceCardData.getLast4();
        }
        return source.getType();
    }

    /**
     * The dialog is built on the calling thread but shown through runOnUiThread, so the
     * payment-library callbacks can call this from any thread.
     */
    private void showErrorDialog(String body) {
        final AlertDialog alertDialog = new AlertDialog.Builder(CheckoutActivity.this).create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(body);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }


    /**
     * Both SignUpView callbacks are empty, so messages and errors that SignUpFlow reports to this
     * activity produce no UI here.
     */
    @Override
    public void showError(String message) {

    }

    @Override
    public void showMessage(String message, boolean isSuccess) {

    }
}
