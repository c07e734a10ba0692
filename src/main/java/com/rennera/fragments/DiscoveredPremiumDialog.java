/*
 * Shows a full-screen upsell dialog that logs that it was seen, labels its upgrade button with
 * either a monthly price or a plain call to action, and opens a checkout screen when the upgrade
 * area is tapped. onAttach stores the host activity before onCreateView runs. onCreateView
 * inflates the layout, finds the views, sets the label and click listeners, then reads the
 * arguments and logs the page view. The isUpgradeTapped flag is shared by the upgrade click
 * handler and onDismiss, so a dismiss event is logged only when the dialog closes without an
 * upgrade tap.
 */
package com.rennera.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.activities.CheckoutActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.activities.BaseActivity;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaBoldTextview;

/**
 * Upsell dialog hosted by either editor. Unlike PhotoAdditionPremiumDialog, it forwards the
 * preset's code, plan and collection to checkout, and it sends no broadcast when dismissed.
 */
public class DiscoveredPremiumDialog extends DialogFragment {

    /**
     * Set in onAttach and used for resources, preference lookups, analytics and as the checkout
     * intent's context.
     */
    private BaseActivity mainActivity;
    private View view;

    /* CONTROLS */
    private RelativeLayout lytUpgrade, lytDismiss;
    private CustomProximaBoldTextview txUpgradeButton;

    /* BUNDLES */
    private String presetCode, presetPlan, collectionName, screenName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.discovered_premium_fragment, container, false);
        // findViews must run before initViews, which sets text and listeners on the found views.
        // The preset fields are read only when the upgrade button is clicked, so reading the
        // arguments afterwards still fills them in time.
        findViews();
        initViews();
        readArguments();
        return view;
    }

    private void readArguments() {

        Bundle mArgs = getArguments();
        if(mArgs != null) {

            // A missing key gives an empty string. With no arguments at all the four fields stay
            // null, and the analytics call below receives those nulls.
            screenName = mArgs.getString("screenName","");
            presetCode = mArgs.getString("presetCode","");
            presetPlan = mArgs.getString("presetPlan","");
            collectionName = mArgs.getString("collectionName","");

        }
        // Runs every time the view is created, so a re-created dialog logs another view.
        AnalyticsManager.getInstance().trackDiscoveredPremiumPageSeen(mainActivity, screenName, presetPlan, presetCode, collectionName);

    }

    private void findViews() {

        lytUpgrade = (RelativeLayout) view.findViewById(R.id.lytUpgrade);
        lytDismiss = (RelativeLayout) view.findViewById(R.id.lytDismiss);
        txUpgradeButton = (CustomProximaBoldTextview) view.findViewById(R.id.txUpgradeButton);

    }

    /**
     * Set by the upgrade click before dismissAllowingStateLoss, so onDismiss already sees true for
     * that dismissal.
     */
    private boolean isUpgradeTapped = false;
    private void initViews() {

        if(AppPreferences.getInstance() != null) {

            // The priced label is used only when the preferences, both nested features objects and
            // the getBb() flag equal to 1 are all present. Any missing piece falls back to the
            // plain label.
            if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures().getBb() == 1) {
                // The suffix is built as " - $" + monthly price + "/m". For example, a monthly
                // price of 4.99 gives " - $4.99/m", which is formatted into the upgrade_text
                // string.
                txUpgradeButton.setText(String.format(mainActivity.getResources().getString(R.string.upgrade_text), " - $" + AppPreferences.getInstance().fetchPremium(mainActivity).getMonthlyPrice() + "/m"));
            } else {
                txUpgradeButton.setText(mainActivity.getResources().getString(R.string.get_premium_upper_case));
            }

        } else {

            txUpgradeButton.setText(mainActivity.getResources().getString(R.string.get_premium_upper_case));

        }

        lytUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isUpgradeTapped = true;

                // isNotStripeUser picks IAPCheckoutActivity when true and CheckoutActivity
                // otherwise.
                Intent checkoutIntent = new Intent(mainActivity, AppPreferences.getInstance().isNotStripeUser(mainActivity) ? IAPCheckoutActivity.class : CheckoutActivity.class);

                // When no premium product is stored, checkout still starts but receives none of
                // these extras.
                if (AppPreferences.getInstance().fetchPremium(mainActivity) != null) {
                    checkoutIntent.putExtra("TitleName", mainActivity.getResources().getString(R.string.get_premium));
                    checkoutIntent.putExtra("MonthlyPrice", AppPreferences.getInstance().fetchPremium(mainActivity).getMonthlyPrice());
                    checkoutIntent.putExtra("LifeTimePrice", AppPreferences.getInstance().fetchPremium(mainActivity).getYearlyPrice());
                    checkoutIntent.putExtra("PresetCount", "- " + mainActivity.getResources().getString(R.string.all_collections));
                    checkoutIntent.putExtra("ProductType", AppPreferences.getInstance().fetchPremium(mainActivity).getProductType());
                    checkoutIntent.putExtra("ProductId", AppPreferences.getInstance().fetchPremium(mainActivity).getId());
                    checkoutIntent.putExtra("ScreenName", "DiscoveredPremium");
                    // The preset code, plan and collection are passed as read from the arguments,
                    // so they are empty strings when absent.
                    checkoutIntent.putExtra("presetCode", presetCode);
                    checkoutIntent.putExtra("presetPlan", presetPlan);
                    checkoutIntent.putExtra("CollectionName", collectionName);
                }

                startActivity(checkoutIntent);
                dismissAllowingStateLoss();

            }
        });

        lytDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissAllowingStateLoss();

            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // This covers the dismiss button and any other way the dialog closes, such as the back
        // key, as long as upgrade was not tapped.
        if(!isUpgradeTapped) {

            AnalyticsManager.getInstance().trackDismissTapped(mainActivity, "DiscoveredPremium");

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if attached to an activity that is not a BaseActivity.
        mainActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applies a light full-screen theme without a title bar, so the dialog covers the whole
        // screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    }

}
