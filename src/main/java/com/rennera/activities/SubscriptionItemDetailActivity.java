/*
 * Shows one purchase whose details arrive as intent extras, and lets the user cancel it when it is
 * an active recurring subscription. onCreate finds the views and attaches listeners, then reads
 * the extras and fills the card. A tap on cancel logs an analytics event and asks for
 * confirmation, then sends the cancel request. On success a status dialog shows the expiry date,
 * and closing that dialog reloads the subscription list into AppPreferences and finishes the
 * screen. The ProgressDialogManager singleton's loading dialog is shown before each request and
 * dismissed on each response or failure path.
 */
package com.rennera.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.ErrorUtils;
import com.rennera.network.RequestManager;
import com.rennera.network.requestmodels.CancelSubscriptionRequest;
import com.rennera.network.responsemodels.CancelSubscriptionResponse;
import com.rennera.network.responsemodels.GetSubscriptionsResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ProgressDialogManager;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaLightTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.Map;

import io.sentry.Sentry;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionItemDetailActivity extends BaseActivity {
    /**
     * Held after readExtras; the keys read there must match the sender exactly, including the
     * lower-case "consumptionType".
     */
    private Bundle extras;
    private ImageView imgBack;
    private CustomProximaLightTextview titleView;
    private CardView cardView;
    private CustomProximaBoldTextview shortCodeView;
    private CustomProximaRegularTextview headerView;
    private CustomProximaRegularTextview intervalView;
    private CustomProximaRegularTextview footerView;
    private CustomProximaRegularTextview priceView;
    private RelativeLayout cancelSubscriptionLayout;
    private CustomProximaRegularTextview cancelSubscriptionDescView;
    /**
     * Built on each cancel tap and reused for the cancellation-success event, so both events carry
     * the same fields.
     */
    private JSONObject analyticsData;

    private String title;
    private String colorCode;
    private String shortCode;
    private String interval;
    private String footer;
    /**
     * Bundle.getDouble returns 0.0 when the "Price" key is absent.
     */
    private Double price;
    private String expireDate;
    private String status;
    private String subscriptionId;
    private String productId;
    private String productType;
    private String consumptionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_item_detail);
        bindViews();
        setListeners();
        // Listeners read the fields only when clicked, so attaching them before readExtras works;
        // bindDetails must come after both bindViews and readExtras.
        readExtras();
        bindDetails();
    }

    private void readExtras() {
        extras = getIntent().getExtras();
        title = extras.getString("Title");
        colorCode = extras.getString("ColorCode");
        shortCode = extras.getString("ShortCode");
        interval = extras.getString("Interval");
        footer = extras.getString("Footer");
        price = extras.getDouble("Price");
        expireDate = extras.getString("ExpireDate");
        status = extras.getString("Status");
        subscriptionId = extras.getString("SubscriptionId");
        productId = extras.getString("ProductId");
        productType = extras.getString("ProductType");
        consumptionType = extras.getString("consumptionType");
    }

    private void bindViews() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        titleView = (CustomProximaLightTextview) findViewById(R.id.txTitle);
        cardView = (CardView) findViewById(R.id.cardView);
        shortCodeView = (CustomProximaBoldTextview) findViewById(R.id.txShortCode);
        headerView = (CustomProximaRegularTextview) findViewById(R.id.txHeader);
        intervalView = (CustomProximaRegularTextview) findViewById(R.id.txInterval);
        footerView = (CustomProximaRegularTextview) findViewById(R.id.txFooter);
        priceView = (CustomProximaRegularTextview) findViewById(R.id.txPrice);
        cancelSubscriptionLayout = (RelativeLayout) findViewById(R.id.lytCancelSubscription);
        cancelSubscriptionDescView = (CustomProximaRegularTextview) findViewById(R.id.txCancelSubscriptionDesc);
    }

    private void setListeners() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation runs 200 ms after the tap, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 200);
            }
        });
        cancelSubscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A JSONException from put is sent to Sentry, and tracking and the dialog still go
                // ahead with the fields added before it.
                analyticsData = new JSONObject();
                try {
                    analyticsData.put("title",title);
                    analyticsData.put("subscriptionId",subscriptionId);
                    analyticsData.put("interval",interval);
                    analyticsData.put("status",status);
                    analyticsData.put("productId",productId);
                    analyticsData.put("productType",productType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                }
                AnalyticsManager.getInstance().trackCancelSubscriptionTapped(SubscriptionItemDetailActivity.this,analyticsData);
                showCancelConfirmation();
            }
        });
    }

    private void showCancelConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                CancelSubscriptionRequest cancelSubscriptionRequest = new CancelSubscriptionRequest();
                cancelSubscriptionRequest.setSubscriptionId(subscriptionId);
                // Shown before the request is sent; the HTTP-error, failure and both body branches
                // below each dismiss it.
                ProgressDialogManager.getInstance().showLoadingDialog(SubscriptionItemDetailActivity.this);
                new RequestManager().cancelSubscription(SubscriptionItemDetailActivity.this, cancelSubscriptionRequest).enqueue(new Callback<RetrofitBaseResponse<CancelSubscriptionResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<CancelSubscriptionResponse>> call, Response<RetrofitBaseResponse<CancelSubscriptionResponse>> response) {
                        if (!response.isSuccessful()) {
                            Map<String, String> error = ErrorUtils.getError(SubscriptionItemDetailActivity.this, response);
                            new RequestManager().onErrorCaptured(SubscriptionItemDetailActivity.this, Integer.parseInt(error.get("code")), error.get("desc"));
                            ProgressDialogManager.getInstance().dismissLoadingDialog();
                        } else {
                            // Cancellation counts as done only when the body carries data whose
                            // success flag is true.
                            if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().isSuccess()) {
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                                dialog.cancel();
                                AnalyticsManager.getInstance().trackSubscriptionCancelled(SubscriptionItemDetailActivity.this,analyticsData);
                                // The status dialog opens 200 ms after the confirmation dialog is
                                // cancelled, not at once.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCancelledStatusDialog();
                                    }
                                }, 200);
                            } else {
                                // When the body's error field is 1, its desc text is shown as a
                                // toast; any other unsuccessful body only closes the loader.
                                if (response.body() != null && response.body().getError() == 1) {
                                    ProgressDialogManager.getInstance().showToast(SubscriptionItemDetailActivity.this, response.body().getDesc());
                                }
                                ProgressDialogManager.getInstance().dismissLoadingDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<CancelSubscriptionResponse>> call, Throwable t) {
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                ProgressDialogManager.getInstance().dismissLoadingDialog();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ProgressDialogManager.getInstance().dismissLoadingDialog();
            }
        });
        builder.setTitle(R.string.cancel_subs_question);
        builder.setCancelable(true);
        builder.create().show();
    }

    public void showCancelledStatusDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        // expireDate is inserted into the cancel_sub_status format string.
        builder.setMessage(String.format(getResources().getString(R.string.cancel_sub_status), expireDate))
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // OK and cancelling the dialog both lead to refreshSubscriptions, so
                        // closing this dialog in any way reloads the list and leaves.
                        refreshSubscriptions(SubscriptionItemDetailActivity.this);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                refreshSubscriptions(SubscriptionItemDetailActivity.this);
            }
        });
        builder.create().show();
    }

    /**
     * The context is used for the loading dialog and the request, but errors are reported against
     * this activity. The screen finishes only when the response carries data, after that data has
     * been stored. On an HTTP error or a transport failure it stays open, and in every path the
     * loader is dismissed.
     */
    public void refreshSubscriptions(Context context) {
        ProgressDialogManager.getInstance().showLoadingDialog(context);
        new RequestManager().getSubscriptions(context)
                .enqueue(new Callback<RetrofitBaseResponse<GetSubscriptionsResponse>>() {
                    @Override
                    public void onResponse(Call<RetrofitBaseResponse<GetSubscriptionsResponse>> call, Response<RetrofitBaseResponse<GetSubscriptionsResponse>> response) {
                        if (!response.isSuccessful()) {
                            Map<String, String> error = ErrorUtils.getError(SubscriptionItemDetailActivity.this, response);
                            new RequestManager().onErrorCaptured(SubscriptionItemDetailActivity.this, Integer.parseInt(error.get("code")), error.get("desc"));
                        } else {
                            if (response != null && response.body() != null && response.body().getData() != null) {
                                AppPreferences.getInstance().setSubscriptions(response.body().getData());
                                closeActivity();
                            }
                        }
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(Call<RetrofitBaseResponse<GetSubscriptionsResponse>> call, Throwable t) {
                        ProgressDialogManager.getInstance().dismissLoadingDialog();
                    }
                });
    }

    private void closeActivity(){
        finish();
    }

    private void bindDetails() {
        titleView.setText(title);
        // colorCode must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise it
        // throws and the screen is not built.
        cardView.setCardBackgroundColor(Color.parseColor(colorCode));
        shortCodeView.setText(shortCode);
        // consumptionType must be non-null. For "onetime" the header is the bare title and the
        // interval row is hidden. For anything else, a title "Pro" with interval "monthly" shows
        // "Pro" plus a space and the subscription string, and "(monthly)" below it.
        if (consumptionType.equals("onetime")){
            headerView.setText("" + title);
            intervalView.setVisibility(View.GONE);
        } else {
            headerView.setText(title + " " + getResources().getString(R.string.subscription));
            intervalView.setText("(" + interval + ")");
            intervalView.setVisibility(View.VISIBLE);
        }
        footerView.setText(footer);
        // Uses Double's string form: 4.99 shows as "$4.99", while 5.0 shows as "$5.0".
        priceView.setText("$" + price);
        // The cancel text appears only for an active, non-onetime item; in that case the cancel
        // layout keeps its visibility from the layout file.
        if (status.equals("active")) {
            if (consumptionType.equals("onetime")){
                cancelSubscriptionDescView.setVisibility(View.GONE);
                cancelSubscriptionLayout.setVisibility(View.GONE);
            } else {
                cancelSubscriptionDescView.setVisibility(View.VISIBLE);
                cancelSubscriptionDescView.setText(String.format(getResources().getString(R.string.cancel_subs_desc), expireDate));
            }
        } else {
            cancelSubscriptionDescView.setVisibility(View.GONE);
            cancelSubscriptionLayout.setVisibility(View.GONE);
        }
    }
}
