/*
 * Shows a full-screen notice that the user has reached the limit on applying presets, with a live
 * countdown and an upgrade option. onCreateView reads the arguments before setupContent, because
 * setupContent starts the countdown from the remainingTime argument. The button label, the title
 * with the restriction count, and the checkout intent all come from AppPreferences. The countdown
 * updates a text view once a second through formatDuration, and dismisses the dialog when it
 * finishes. The upgraded flag links the upgrade tap to onDismiss, so that path is not logged as a
 * plain dismissal.
 */
package com.rennera.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.concurrent.TimeUnit;

public class PresetApplyExceededDialog extends DialogFragment {

    private View rootView;
    private RelativeLayout upgradeLayout;
    private BaseActivity activity;
    private RelativeLayout dismissLayout;
    private CountDownTimer countDownTimer;
    /**
     * Time left, in seconds. It is read from the arguments and multiplied by 1000 for the timer.
     */
    private long remainingTime;
    private String presetCode;
    private String presetPlan;
    private String collectionName;
    private CustomProximaBoldTextview remainingTimeText;
    private CustomProximaRegularTextview titleText;
    private CustomProximaBoldTextview upgradeButtonText;
    /**
     * Set only by the upgrade tap. onDismiss checks it before logging a dismissal.
     */
    private boolean upgraded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preset_apply_exceeded_fragment, container, false);
        initViews();
        readArguments();
        setupContent();

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!upgraded) {
            AnalyticsManager.getInstance().trackDismissTapped(activity, "PresetApplyExceeded");
        }
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null){
            // A missing remainingTime reads as 0. Missing strings read as "", and without a bundle
            // the fields stay at 0 or null.
            remainingTime = bundle.getLong("remainingTime", 0);
            presetCode = bundle.getString("presetCode", "");
            presetPlan = bundle.getString("presetPlan", "");
            collectionName = bundle.getString("collectionName", "");
        }

        AnalyticsManager.getInstance().trackPresetApplyExceededDialogSeen(activity, presetPlan, presetCode,
                collectionName);

    }

    private void initViews(){

        upgradeLayout = (RelativeLayout) rootView.findViewById(R.id.lytUpgrade);
        dismissLayout = (RelativeLayout) rootView.findViewById(R.id.lytDismiss);
        remainingTimeText = (CustomProximaBoldTextview) rootView.findViewById(R.id.txRemainingTime);
        titleText = (CustomProximaRegularTextview) rootView.findViewById(R.id.txTitle);
        upgradeButtonText = (CustomProximaBoldTextview) rootView.findViewById(R.id.txUpgradeButton);
    }

    private void setupContent(){

        // The label falls back to get_premium_upper_case unless the preferences and features chain
        // exists and getBb() is 1. In that case the monthly price is added, for example " -
        // $4.99/m".
        if (AppPreferences.getInstance() != null){
            if (AppPreferences.getInstance().getFeatures() != null &&
                    AppPreferences.getInstance().getFeatures().getFeatures() != null){

                if (AppPreferences.getInstance().getFeatures().getFeatures().getBb() == 1){

                    upgradeButtonText.setText(String.format(activity.getResources().getString(R.string.upgrade_text),
                            " - $"+AppPreferences.getInstance().fetchPremium(activity).getMonthlyPrice() +"/m"));

                } else {
                    upgradeButtonText.setText(activity.getResources().getString(R.string.get_premium_upper_case));
                }
            } else {
                upgradeButtonText.setText(activity.getResources().getString(R.string.get_premium_upper_case));
            }
        } else {
            upgradeButtonText.setText(activity.getResources().getString(R.string.get_premium_upper_case));
        }

        // The title is replaced only when a restriction is available. Its count fills
        // preset_apply_exceeded; for example, a count of 3 is substituted into that string.
        // Otherwise the layout's own title text stays.
        if (AppPreferences.getInstance() != null &&
                AppPreferences.getInstance().fetchRestriction(activity) != null){

            titleText.setText(String.format(activity.getResources().getString(R.string.preset_apply_exceeded),
                    AppPreferences.getInstance().fetchRestriction(activity).getCount()));
        }

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the dismiss below, so onDismiss does not record this path as a
                // dismissal.
                upgraded = true;

                Intent intent = new Intent(activity, AppPreferences.getInstance()
                        .isNotStripeUser(activity) ? IAPCheckoutActivity.class : CheckoutActivity.class);

                if (AppPreferences.getInstance().fetchPremium(activity) != null) {

                    intent.putExtra("TitleName", activity.getResources().getString(R.string.get_premium));
                    intent.putExtra("MonthlyPrice", AppPreferences.getInstance().fetchPremium(activity).getMonthlyPrice());
                    intent.putExtra("LifeTimePrice", AppPreferences.getInstance().fetchPremium(activity).getYearlyPrice());
                    intent.putExtra("PresetCount",  "- "+activity.getResources().getString(R.string.all_collections));
                    intent.putExtra("ProductType", AppPreferences.getInstance().fetchPremium(activity).getProductType());
                    intent.putExtra("ProductId", AppPreferences.getInstance().fetchPremium(activity).getId());
                    // The screen name is fixed to this dialog's own tag, not taken from the
                    // arguments.
                    intent.putExtra("ScreenName","PresetApplyExceeded");
                    intent.putExtra("presetPlan", presetPlan);
                    intent.putExtra("presetCode", presetCode);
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

        // Started last, after the views and listeners are ready, so the first tick has a text view
        // to write to.
        startCountDown(remainingTimeText, remainingTime);
    }

    private void startCountDown(final CustomProximaBoldTextview textView, long time){

        try {
            // Seconds are converted to milliseconds, with a tick every 1000 ms. A remainingTime of
            // 0 gives a zero-length timer, so it finishes with no ticks.
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long millis = millisUntilFinished;
                    // millisUntilFinished is formatted as days, hours, minutes and seconds. For
                    // example, 3,723,000 ms is shown as "1H 2:03".
                    textView.setText(formatDuration(millis));
                }
                @Override
                public void onFinish() {
                    // When the countdown reaches zero, the dialog closes itself, which also
                    // triggers onDismiss.
                    dismissAllowingStateLoss();
                }
            }.start();
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel stops any further ticks. onFinish is then called directly, which runs
        // dismissAllowingStateLoss.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    public String formatDuration(long duration) {
        // Negative durations throw IllegalArgumentException. Zero formats as "0:00".
        if (duration < 0) throw new IllegalArgumentException("Duration must be greater than zero!");

        // Each unit is the total converted amount minus the larger units. For example, 90,061,000
        // ms gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 90061 % 60 = 1 second, shown
        // as "1D 1H 1:01".
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        long hours = TimeUnit.MILLISECONDS.toHours(duration) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        StringBuilder sb = new StringBuilder(64);
        // Days and hours are left out when they are zero. Minutes and seconds are always shown.
        if (days != 0) {
            sb.append(days);
            sb.append("D ");
        }
        if (hours != 0) {
            sb.append(hours);
            sb.append("H ");
        }
        sb.append(minutes);
        if (minutes > 1){
            sb.append(":");
        } else {
            sb.append(":");
        }
        // Seconds are padded to two digits, so 5 seconds shows as ":05".
        if (seconds < 10){
            sb.append("0" + seconds);
        } else {
            sb.append(seconds + "");
        }
        sb.append("");

        return sb.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

}
