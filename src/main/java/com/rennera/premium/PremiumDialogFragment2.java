/*
 * Shows a full-screen premium upsell dialog with a horizontally paged carousel of premium
 * features, and sends the user to checkout. onCreateView runs three steps in a fixed order.
 * bindViews finds the views and requests a product list. readArguments resolves the trigger, the
 * entry point and the collection, then logs that the dialog was shown. setupViews builds the
 * carousel from that trigger and wires the buttons. Tapping continue records the context in a
 * UserInfo and launches checkout. The premiumRequested flag, set on that tap, decides whether
 * dismissing a MULTIPLE_UPLOAD dialog sends a broadcast.
 */
package com.rennera.premium;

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

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.analytics.UserInfo;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.responsemodels.Premium;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.premium.features.PremiumFeatureAdapter;
import com.rennera.premium.features.PremiumFeatureItem;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.EditSession;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rd.PageIndicatorView;

import java.util.List;

/**
 * The trigger, triggerText, where, collectionName and previewItem fields are filled once in
 * readArguments, then read later by the click handler and onDismiss.
 */
public class PremiumDialogFragment2 extends DialogFragment {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Drives both the adapter and the page indicator count, so an indicator selection doubles as
     * an index into this list.
     */
    private List<PremiumFeatureItem> previews;
    /**
     * May be rewritten to UNLIMITED_PRESETS in readArguments, so onDismiss compares against the
     * remapped value, not the argument as passed.
     */
    private PremiumFeatureList.PremiumTrigger trigger;
    private RelativeLayout continueLayout;
    private RelativeLayout dismissLayout;
    private PageIndicatorView pageIndicator;
    private PremiumFeatureAdapter adapter;
    private LinearLayoutManager layoutManager;

    private SnapHelper snapHelper;
    private CountDownTimer countDownTimer;
    private CustomProximaBlackTextview remainingTimeView;
    private String selectedTriggerText = null;
    private PreviewsItem previewItem = null;
    /**
     * Set only by the continue tap and read in onDismiss to suppress the dismissal broadcast.
     */
    private boolean premiumRequested = false;
    private String where = null;
    private String collectionName = null;
    /**
     * Label of the original entry point, kept even when trigger is remapped; stays null when no
     * trigger argument is given or the trigger hits the default case.
     */
    private String triggerText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews needs trigger from readArguments, and both need the views bound first, so
        // these calls cannot be reordered.
        rootView = inflater.inflate(R.layout.new_premium_dialog_c, container, false);
        bindViews();
        readArguments();
        setupViews();
        return rootView;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // The cast requires the stored value to be a PremiumTrigger; any other type fails with
            // ClassCastException.
            if (bundle.containsKey("triggered") && bundle.get("triggered") != null) {
                trigger = (PremiumFeatureList.PremiumTrigger) bundle.get("triggered");

                if (trigger != null) {
                    // Entry points outside the feature list fall back to UNLIMITED_PRESETS
                    switch (trigger) {
                        case UNLIMITED_PRESETS:
                            triggerText = getContext().getResources().getString(R.string.premium_presets_trigger);
                            break;
                        case FAV_PRESETS:
                            triggerText = getContext().getResources().getString(R.string.fav_presets_trigger);
                            break;
                        case SEE_PRESET_NAMES:
                            triggerText = getContext().getResources().getString(R.string.preset_names_trigger);
                            break;
                        case MULTIPLE_UPLOAD:
                            triggerText = getContext().getResources().getString(R.string.multiple_upload_trigger);
                            break;
                        case INTENSITY:
                            triggerText = getContext().getResources().getString(R.string.intensity_trigger);
                            break;
                        case SETTINGS:
                            triggerText = getContext().getResources().getString(R.string.settings_param);
                            // Example: SETTINGS stores the settings label in triggerText but
                            // builds the carousel for UNLIMITED_PRESETS, so analytics still see
                            // where the user came from.
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONDETAIL:
                            triggerText = getContext().getResources().getString(R.string.collectiondetail_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONSBOTTOM:
                            triggerText = getContext().getResources().getString(R.string.collectionsbottom_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        case COLLECTIONSHEADER:
                            triggerText = getContext().getResources().getString(R.string.collectionsheader_param);
                            trigger = PremiumFeatureList.PremiumTrigger.UNLIMITED_PRESETS;
                            break;
                        // Unlisted triggers such as COPY_EDITS keep their value but leave
                        // triggerText null.
                        default:
                            break;
                    }
                }
            }

            if (bundle.containsKey("where") && bundle.getString("where") != null) {
                where = bundle.getString("where");
            }
            if (bundle.containsKey("collectionName") && bundle.getString("collectionName") != null) {
                collectionName = bundle.getString("collectionName");
            }
        }


        // A collection context takes precedence, and the selected preset from the edit session is
        // only captured when no collectionName was passed.
        if (collectionName == null) {
            if (EditSession.getInstance() != null && EditSession.getInstance().getDocument() != null && EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                previewItem = EditSession.getInstance().getDocument().getSelectedPreset();
            }
        }

        // Runs on every onCreateView, so a recreated view logs the shown event again.
        AnalyticsManager.getInstance().logPremiumDialogShown(getContext(), getContext().getResources().getString(R.string.C), triggerText, previewItem, where, collectionName);
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.lytList);
        pageIndicator = rootView.findViewById(R.id.pageIndicatorView);
        continueLayout = rootView.findViewById(R.id.lytContinue);
        dismissLayout = rootView.findViewById(R.id.lytDismiss);
        remainingTimeView = rootView.findViewById(R.id.txRemainingTime);

        // Feature flag F2 picks the product set: 1 requests six-month and yearly products, and any
        // other value requests monthly and yearly. Nothing is requested when the feature config is
        // absent.
        if (AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null) {

            if (AppPreferences.getInstance().getFeatures().getFeatures().getF2() == 1) {
                AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.SIX_MONTHS_YEARLY);
            } else {
                AppPreferences.getInstance().fetchPremium(getContext()).getProductLists(Premium.TypeOfProducts.MONTHLY_YEARLY);
            }
        }

    }

    private void setupViews() {
        // trigger can still be null here when no argument was supplied; it is passed as is.
        previews = new PremiumFeatureList(getContext(), trigger).getFeatures2();
        // Count must equal the list size so that indicator selections stay valid indices for
        // getSelectedTriggerText.
        pageIndicator.setCount(previews.size());
        adapter = new PremiumFeatureAdapter(getContext(), previews);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(layoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Together with the horizontal layout, PagerSnapHelper makes the list settle on one whole
        // page per swipe.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keep the page indicator in sync with the visible page
                pageIndicator.setSelection(layoutManager.findFirstVisibleItemPosition());
            }
        });


        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before launching checkout so that a later onDismiss sees the purchase
                // attempt.
                premiumRequested = true;
                trackPremiumEvent(getContext());
                // Checkout is launched without dismissing this dialog.
                IAPCheckoutActivity.launch(getActivity(), null);
                AnalyticsManager.getInstance().trackUpgradeButtonTapped(getContext());
            }
        });

        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allowing state loss avoids an IllegalStateException if the tap arrives after the
                // activity saved its state.
                dismissAllowingStateLoss();
            }
        });
    }


    /**
     * Reuses generic UserInfo fields to carry premium context: email holds the premium id,
     * deviceId holds the product type, and name, phone and region hold preset details. The filled
     * object is then passed to setCurrent.
     */
    public void trackPremiumEvent(Context context) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(context.getResources().getString(R.string.C));
        if (AppPreferences.getInstance() != null) {
            if (null != AppPreferences.getInstance().fetchPremium(context)) {
                // Concatenating with an empty string turns the id into text whatever its type.
                userInfo.setEmail("" + AppPreferences.getInstance().fetchPremium(context).getId());
                userInfo.setDeviceId(AppPreferences.getInstance().fetchPremium(context).getProductType());
            }
        }
        // Either the collection name alone or the preset's code, plan and collection are recorded,
        // never both.
        if (collectionName == null) {
            if (null != previewItem) {
                userInfo.setName(previewItem.getPresetCode());
                userInfo.setPhone(previewItem.getPresetPlan());
                userInfo.setRegion(previewItem.getCollectionName());
            }
        } else {
            userInfo.setRegion(collectionName);
        }
        if (where != null) {
            userInfo.setBio(where);
        }
        userInfo.setToken(triggerText);
        userInfo.setSessionId(context.getResources().getString(R.string.get_premium));
        // Reads the page showing at tap time, which can differ from the trigger the dialog opened
        // with.
        userInfo.setReferrer(getSelectedTriggerText());
        userInfo.setCurrent(userInfo);
    }

    public String getSelectedTriggerText() {
        // Indexes previews with the indicator selection, relying on the count set in setupViews.
        PremiumFeatureList.PremiumTrigger selectedTrigger = previews.get(pageIndicator.getSelection()).getTrigger();
        // Example: if the user swiped to a FAV_PRESETS page, the fav presets label is returned
        // even when the dialog opened for INTENSITY.
        switch (selectedTrigger) {
            case UNLIMITED_PRESETS:
                selectedTriggerText = getContext().getResources().getString(R.string.premium_presets_trigger);
                break;
            case FAV_PRESETS:
                selectedTriggerText = getContext().getResources().getString(R.string.fav_presets_trigger);
                break;
            case SEE_PRESET_NAMES:
                selectedTriggerText = getContext().getResources().getString(R.string.preset_names_trigger);
                break;
            case MULTIPLE_UPLOAD:
                selectedTriggerText = getContext().getResources().getString(R.string.multiple_upload_trigger);
                break;
            case INTENSITY:
                selectedTriggerText = getContext().getResources().getString(R.string.intensity_trigger);
                break;
            case COPY_EDITS:
                selectedTriggerText = getContext().getResources().getString(R.string.copy_edits_trigger);
                break;
        }
        // Because the result is kept in a field, a trigger with no matching case returns the
        // previous value, or null on first call.
        return selectedTriggerText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // cancel stops further ticks; onFinish is then invoked directly so its finishing work
            // still runs when the dialog is destroyed early.
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Remapped entry points were turned into UNLIMITED_PRESETS, so only a genuine
        // MULTIPLE_UPLOAD trigger can reach the broadcast.
        if (trigger == PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD) {
            if (!premiumRequested) {
                // Sent only when the user left without tapping continue, signalling that the
                // limited photo addition was dismissed.
                Intent intent = new Intent("limited_photo_addition_dismissed");
                getContext().sendBroadcast(intent);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, before the dialog window is built, so the dialog fills the screen
        // with a light theme and no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);


    }


}
