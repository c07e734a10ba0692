/*
 * Shows a full-screen premium upsell when a user tries to favorite a preset, and sends them to
 * checkout or lets them close it. onAttach stores the host activity. onCreateView then inflates
 * the layout, finds the views, sets the button label and click handlers, and reads the arguments.
 * The arguments are read after the handlers are set up, which works because the handlers only read
 * those fields when a tap happens. The upgraded flag is shared between the upgrade handler and
 * onDismiss, so a dismissal that follows an upgrade tap is not logged as a plain dismissal.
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

public class PremiumFavoriteDialog extends DialogFragment {

    private View rootView;
    private RelativeLayout upgradeLayout;
    private RelativeLayout dismissLayout;
    private BaseActivity activity;
    private CustomProximaBoldTextview upgradeButton;
    private String presetCode;
    private String presetPlan;
    private String screenName;
    private String collectionName;
    /**
     * Set to true only by the upgrade tap. onDismiss reads it to decide whether to log a
     * dismissal.
     */
    private boolean upgraded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.premium_favorite_fragment, container, false);
        initViews();
        setupContent();
        readArguments();
        return rootView;
    }

    private void initViews(){
        upgradeLayout = (RelativeLayout) rootView.findViewById(R.id.lytUpgrade);
        dismissLayout = (RelativeLayout) rootView.findViewById(R.id.lytDismiss);
        upgradeButton = (CustomProximaBoldTextview) rootView.findViewById(R.id.txUpgradeButton);
    }

    private void setupContent(){

        // When preferences, features or the inner features object are null, or getBb() is not 1,
        // the button falls back to the fixed get-premium label.
        if (AppPreferences.getInstance() != null){
            if (AppPreferences.getInstance().getFeatures() != null &&
                    AppPreferences.getInstance().getFeatures().getFeatures() != null){

                if (AppPreferences.getInstance().getFeatures().getFeatures().getBb() == 1){

                    // The price suffix is built as " - $" + monthly price + "/m" and passed into
                    // upgrade_text. For example, a monthly price of 4.99 becomes " - $4.99/m".
                    upgradeButton.setText(String.format(activity.getResources().getString(R.string.upgrade_text),
                            " - $"+AppPreferences.getInstance().fetchPremium(activity).getMonthlyPrice() +"/m"));

                } else {
                    upgradeButton.setText(activity.getResources().getString(R.string.get_premium_upper_case));
                }
            } else {
                upgradeButton.setText(activity.getResources().getString(R.string.get_premium_upper_case));
            }
        } else {
            upgradeButton.setText(activity.getResources().getString(R.string.get_premium_upper_case));
        }

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismissAllowingStateLoss, so the onDismiss that follows skips the
                // dismiss analytics event.
                upgraded = true;

                // isNotStripeUser chooses the checkout screen: IAPCheckoutActivity when it is
                // true, CheckoutActivity when it is false.
                Intent intent = new Intent(activity, AppPreferences.getInstance()
                        .isNotStripeUser(getContext()) ? IAPCheckoutActivity.class : CheckoutActivity.class);

                // When no premium product is returned, checkout is still opened, but the intent
                // carries no extras.
                if (AppPreferences.getInstance().fetchPremium(activity) != null) {

                    intent.putExtra("TitleName", activity.getResources().getString(R.string.get_premium));
                    intent.putExtra("MonthlyPrice", AppPreferences.getInstance().fetchPremium(activity).getMonthlyPrice());
                    intent.putExtra("LifeTimePrice", AppPreferences.getInstance().fetchPremium(activity).getYearlyPrice());
                    intent.putExtra("PresetCount",  "- "+activity.getResources().getString(R.string.all_collections));
                    intent.putExtra("ProductType", AppPreferences.getInstance().fetchPremium(activity).getProductType());
                    intent.putExtra("ProductId", AppPreferences.getInstance().fetchPremium(activity).getId());
                    // These four values come from readArguments. If the dialog had no arguments,
                    // they stay null.
                    intent.putExtra("ScreenName", screenName);
                    intent.putExtra("presetCode", presetCode);
                    intent.putExtra("presetPlan", presetPlan);
                    intent.putExtra("CollectionName", collectionName);

                }

                startActivity(intent);

                dismissAllowingStateLoss();
            }
        });

        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null){
            // A missing key reads as "". When there is no bundle at all, the fields keep their
            // null defaults.
            screenName = bundle.getString("screenName", "");
            presetCode = bundle.getString("presetCode", "");
            presetPlan = bundle.getString("presetPlan", "");
            collectionName = bundle.getString("collectionName", "");
        }

        // Logged every time the view is created, so a recreated view logs the event again.
        AnalyticsManager.getInstance().trackFavPresetPremiumDialogSeen(activity,
                presetCode, collectionName, presetPlan, screenName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        // setupContent relies on this field, because onAttach runs before onCreateView.
        activity = (BaseActivity) context;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!upgraded) {
            AnalyticsManager.getInstance().trackDismissTapped(activity, "FAVPRESETPREMIUM");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen, no-title-bar theme makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

}
