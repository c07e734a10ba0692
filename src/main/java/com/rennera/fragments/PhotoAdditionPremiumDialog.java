/*
 * Shows a full-screen upsell dialog that logs that it was seen along with a "where" argument,
 * labels its upgrade button with a monthly price or a plain call to action, and opens checkout for
 * the stored premium product. The host must be a MainActivity, because onAttach casts to it. The
 * isUpgradeTapped flag is shared by the upgrade click handler and onDismiss. Closing the dialog
 * without tapping upgrade logs a dismiss event and sends a "limited_photo_addition_dismissed"
 * broadcast through the host.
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
import com.rennera.activities.MainActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaBoldTextview;

public class PhotoAdditionPremiumDialog extends DialogFragment {

    /**
     * Cast in onAttach, so attaching to any other activity type throws ClassCastException.
     */
    private MainActivity mainActivity;
    private View v;

    /* CONTROLS */
    private RelativeLayout lytUpgrade, lytDismiss;
    private CustomProximaBoldTextview txUpgradeButton;

    /* BUNDLES */
    private String where;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.photo_addition_premium, container, false);
        findViews();
        // Arguments are read before initViews, so the seen event is logged before the label and
        // listeners are set.
        getBundle();
        initViews();
        return v;
    }

    private void getBundle() {

        Bundle mArgs = getArguments();
        if(mArgs != null) {

            if(mArgs.containsKey("where")) {

                // Only a non-null string replaces the field, so a key mapped to null leaves where
                // as null.
                if(mArgs.getString("where") != null) where = mArgs.getString("where");

            }

        }
        // Logged even when there are no arguments, in which case where is null.
        AnalyticsManager.getInstance().trackPhotoLimitDialogSeen(mainActivity, where);

    }

    private void findViews() {

        lytUpgrade = (RelativeLayout) v.findViewById(R.id.lytUpgrade);
        lytDismiss = (RelativeLayout) v.findViewById(R.id.lytDismiss);
        txUpgradeButton = (CustomProximaBoldTextview) v.findViewById(R.id.txUpgradeButton);

    }

    /**
     * Set by the upgrade click before dismissAllowingStateLoss, so onDismiss skips the dismiss
     * event and the broadcast.
     */
    private boolean isUpgradeTapped = false;
    private void initViews() {

        if(AppPreferences.getInstance() != null) {

            // The price label appears only when the preferences, both features objects and the
            // getBb() flag equal to 1 are all present. Otherwise the plain label is used.
            if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures().getBb() == 1) {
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

                // Without a stored premium product, checkout starts with no extras.
                if (AppPreferences.getInstance().fetchPremium(mainActivity) != null) {
                    checkoutIntent.putExtra("TitleName", mainActivity.getResources().getString(R.string.get_premium));
                    checkoutIntent.putExtra("MonthlyPrice", AppPreferences.getInstance().fetchPremium(mainActivity).getMonthlyPrice());
                    checkoutIntent.putExtra("LifeTimePrice", AppPreferences.getInstance().fetchPremium(mainActivity).getYearlyPrice());
                    checkoutIntent.putExtra("PresetCount", "- " + mainActivity.getResources().getString(R.string.all_collections));
                    checkoutIntent.putExtra("ProductType", AppPreferences.getInstance().fetchPremium(mainActivity).getProductType());
                    checkoutIntent.putExtra("ProductId", AppPreferences.getInstance().fetchPremium(mainActivity).getId());
                    // No preset details are passed. The screen name alone tells checkout where the
                    // user came from.
                    checkoutIntent.putExtra("ScreenName", "LimitedPhotoAddition");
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
        if(!isUpgradeTapped) {

            AnalyticsManager.getInstance().trackDismissTapped(mainActivity, "LimitedPhotoAddition");
            // An implicit broadcast keyed only by this action string. It is sent through the host,
            // so any receiver registered for this action gets it.
            Intent limitedAddDismissedIntent = new Intent("limited_photo_addition_dismissed");
            mainActivity.sendBroadcast(limitedAddDismissedIntent);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applies a light full-screen theme without a title bar, so the dialog covers the whole
        // screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

    }

}
