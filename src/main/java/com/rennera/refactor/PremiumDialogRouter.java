/*
 * Shows premium, preset info and referral dialogs on an activity's support FragmentManager,
 * filling each dialog's argument Bundle from the caller's values and from the preset currently
 * selected in EditSession. Callers such as FavoritesController pass the activity plus a screen or
 * source label. The matching show method reads the pd setting from AppPreferences at call time,
 * picks a dialog class and a fragment tag, and calls show. The screen-specific pd 0 dialogs mostly
 * receive preset code, plan and collection name, while the numbered variants get a PremiumTrigger
 * under triggered, sometimes with where or collectionName. showPresetInfo and showReferral skip
 * the pd check and always show a dialog.
 */
package com.rennera.refactor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.rennera.activities.BaseActivity;
import com.rennera.activities.MainActivity;
import com.rennera.fragments.DiscoveredPremiumDialog;
import com.rennera.fragments.PhotoAdditionPremiumDialog;
import com.rennera.fragments.PresetApplyExceededDialog;
import com.rennera.fragments.PremiumFavoriteDialog;
import com.rennera.fragments.ReferralDialog;
import com.rennera.fragments.SelectedPresetInfoDialog;
import com.rennera.premium.PremiumDialogFragment;
import com.rennera.premium.PremiumDialogFragment2;
import com.rennera.premium.PremiumDialogFragment3;
import com.rennera.premium.PremiumDialogFragment4;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.RateLimiter;

/**
 * Chooses which premium or info dialog to show. Every premium entry point branches on getPd(): 0
 * opens a screen-specific dialog, and 1 to 4 open PremiumDialogFragment through
 * PremiumDialogFragment4, tagged PREMIUM_POPUP_B to PREMIUM_POPUP_E. Any other value shows
 * nothing. So does a null AppPreferences, getFeatures() or its getFeatures(). Creation of the
 * instance is not synchronized.
 */
public class PremiumDialogRouter {

    /**
     * The class holds no other state, so the lazily created instance serves only as a shared
     * access point.
     */
    private static PremiumDialogRouter instance;

    public static PremiumDialogRouter getInstance(){
        if(instance == null){
            instance = new PremiumDialogRouter();
        }
        return instance;
    }

    /**
     * where becomes screenName for pd 0 and where for pd 1 to 4. It must not be null, since the pd
     * 0 branch calls where.equals. FavoritesController passes FAVPRESET.
     */
    public void showFavPremium(AdjustmentActivity activity, String where){
        FragmentManager fm = activity.getSupportFragmentManager();
        if(AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    // Every else-if calls getFeatures() again. The chain therefore expects the
                    // same features object throughout one call.
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 0) {
                        PremiumFavoriteDialog premiumFavoriteDialog = new PremiumFavoriteDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("screenName", where);
                        // TAB sends empty strings instead of leaving the keys out, so the dialog
                        // finds all three keys present; any other value, such as FAVPRESET, copies
                        // them from the selected preset.
                        if (where.equals("TAB")) {
                            bundle.putString("presetCode", "");
                            bundle.putString("presetPlan", "");
                            bundle.putString("collectionName", "");
                        } else {
                            // With no selected preset the three keys are left out and the bundle
                            // holds only screenName.
                            if (EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                                bundle.putString("presetCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
                                bundle.putString("presetPlan", EditSession.getInstance().getDocument().getSelectedPreset().getPresetPlan());
                                bundle.putString("collectionName", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionName());
                            }
                        }
                        premiumFavoriteDialog.setArguments(bundle);
                        // PREMIUM_FAVORITE is the tag this dialog is registered under in the
                        // FragmentManager.
                        premiumFavoriteDialog.show(fm, "PREMIUM_FAVORITE");
                    } else if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 1) {
                        // pd 1 to 4 carry no preset fields, only the FAV_PRESETS trigger and
                        // where; this is the only show method that hands where to the numbered
                        // fragments.
                        PremiumDialogFragment premiumFavoriteDialog = new PremiumDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.FAV_PRESETS);
                        bundle.putString("where", where);
                        premiumFavoriteDialog.setArguments(bundle);
                        premiumFavoriteDialog.show(fm, "PREMIUM_POPUP_B");
                    } else if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 2) {
                        PremiumDialogFragment2 premiumFavoriteDialog = new PremiumDialogFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.FAV_PRESETS);
                        bundle.putString("where", where);
                        premiumFavoriteDialog.setArguments(bundle);
                        premiumFavoriteDialog.show(fm, "PREMIUM_POPUP_C");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 3){
                        PremiumDialogFragment3 premiumDialogFragment3 = new PremiumDialogFragment3();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.FAV_PRESETS);
                        bundle.putString("where", where);
                        premiumDialogFragment3.setArguments(bundle);
                        premiumDialogFragment3.show(fm, "PREMIUM_POPUP_D");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 4){
                        PremiumDialogFragment4 premiumDialogFragment4 = new PremiumDialogFragment4();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.FAV_PRESETS);
                        bundle.putString("where", where);
                        premiumDialogFragment4.setArguments(bundle);
                        premiumDialogFragment4.show(fm, "PREMIUM_POPUP_E");
                    }
                }
            }
        }
    }

    /**
     * Always shows, with no pd check. Fields come from the selected preset under their own key
     * names: colorCode from getPresetColorCode and collectionDetail from getCollectionDescription.
     * With no selected preset the dialog gets an empty Bundle.
     */
    public void showPresetInfo(AdjustmentActivity activity){
        FragmentManager fm = activity.getSupportFragmentManager();
        SelectedPresetInfoDialog selectedPresetInfoDialog = new SelectedPresetInfoDialog();
        Bundle bundle = new Bundle();
        if(EditSession.getInstance().getDocument().getSelectedPreset() != null){
            bundle.putString("presetCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
            bundle.putString("colorCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetColorCode());
            bundle.putString("collectionName", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionName());
            bundle.putString("collectionDetail", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionDescription());
            bundle.putString("presetPlan", EditSession.getInstance().getDocument().getSelectedPreset().getPresetPlan());
        }
        selectedPresetInfoDialog.setArguments(bundle);
        selectedPresetInfoDialog.show(fm, "PRESET_INFO");
    }

    /**
     * Always shows. screenName is always set, while presetCode and collectionName are added only
     * when a preset is selected; no plan is passed, unlike the pd 0 premium dialogs.
     */
    public void showReferral(AdjustmentActivity activity, String screenName){
        FragmentManager fm = activity.getSupportFragmentManager();

        ReferralDialog referralDialog = new ReferralDialog();
        Bundle bundle = new Bundle();
        bundle.putString("screenName", screenName);

        if(EditSession.getInstance().getDocument().getSelectedPreset() != null){
            bundle.putString("presetCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
            bundle.putString("collectionName", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionName());
        }

        referralDialog.setArguments(bundle);
        referralDialog.show(fm, "REFERRAL_FRAGMENT");
    }

    /**
     * Only pd 0 forwards screenName and the preset fields; pd 1 to 4 receive just the
     * SEE_PRESET_NAMES trigger, so screenName is dropped for them.
     */
    public void showSeePresetNamesPremium(AdjustmentActivity activity, String screenName){
        FragmentManager fm = activity.getSupportFragmentManager();
        if(AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {

                    if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 0) {
                        // Same dialog and tag as the pd 0 branch of showIntensityPremium, so there
                        // the two calls differ only by the caller's screenName.
                        DiscoveredPremiumDialog discoveredPremiumDialog = new DiscoveredPremiumDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("screenName", screenName);

                        if (EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                            bundle.putString("presetCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
                            bundle.putString("presetPlan", EditSession.getInstance().getDocument().getSelectedPreset().getPresetPlan());
                            bundle.putString("collectionName", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionName());
                        }

                        discoveredPremiumDialog.setArguments(bundle);
                        discoveredPremiumDialog.show(fm, "DISCOVERED_PREMIUM");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 1){
                        PremiumDialogFragment premiumSeePresetNames = new PremiumDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.SEE_PRESET_NAMES);
                        premiumSeePresetNames.setArguments(bundle);
                        // In this class tags B to E match pd 1 to 4 in every show method, so a
                        // fragment it shows under PREMIUM_POPUP_C is a PremiumDialogFragment2.
                        premiumSeePresetNames.show(fm, "PREMIUM_POPUP_B");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 2){
                        PremiumDialogFragment2 premiumSeePresetNames = new PremiumDialogFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.SEE_PRESET_NAMES);
                        premiumSeePresetNames.setArguments(bundle);
                        premiumSeePresetNames.show(fm, "PREMIUM_POPUP_C");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 3){
                        PremiumDialogFragment3 premiumSeePresetNames = new PremiumDialogFragment3();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.SEE_PRESET_NAMES);
                        premiumSeePresetNames.setArguments(bundle);
                        premiumSeePresetNames.show(fm, "PREMIUM_POPUP_D");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 4){
                        PremiumDialogFragment4 premiumSeePresetNames = new PremiumDialogFragment4();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.SEE_PRESET_NAMES);
                        premiumSeePresetNames.setArguments(bundle);
                        premiumSeePresetNames.show(fm, "PREMIUM_POPUP_E");
                    }



                }
            }
        }
    }

    /**
     * The only entry point that takes the trigger from the caller and accepts any BaseActivity. pd
     * 1 to 4 forward premiumTrigger and collectionName; pd 0 ignores both and shows the rate-limit
     * dialog with the selected preset's own collection name.
     */
    public void showTriggeredPremium(BaseActivity activitySS, PremiumFeatureList.PremiumTrigger premiumTrigger, String collectionName){
        FragmentManager fm = activitySS.getSupportFragmentManager();

        if(AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 0) {
                        PresetApplyExceededDialog presetApplyExceededDialog = new PresetApplyExceededDialog();
                        Bundle bundle = new Bundle();

                        // The wait time is read from RateLimiter while the bundle is built, so the
                        // dialog gets the value as of this call, stored as a long.
                        bundle.putLong("remainingTime", RateLimiter.getInstance().getWaitTime());

                        if (EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                            bundle.putString("presetCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
                            bundle.putString("presetPlan", EditSession.getInstance().getDocument().getSelectedPreset().getPresetPlan());
                            bundle.putString("collectionName", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionName());
                        }

                        presetApplyExceededDialog.setArguments(bundle);
                        presetApplyExceededDialog.show(fm, "PRESET_APPLY_EXCEEDED");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 1){
                        PremiumDialogFragment premiumTrigger1 = new PremiumDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", premiumTrigger);
                        // collectionName comes from the caller and may differ from the selected
                        // preset's collection; Bundle.putString stores it even when null.
                        bundle.putString("collectionName", collectionName);
                        premiumTrigger1.setArguments(bundle);
                        premiumTrigger1.show(fm, "PREMIUM_POPUP_B");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 2){
                        PremiumDialogFragment2 premiumTrigger1 = new PremiumDialogFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", premiumTrigger);
                        bundle.putString("collectionName", collectionName);
                        premiumTrigger1.setArguments(bundle);
                        premiumTrigger1.show(fm, "PREMIUM_POPUP_C");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 3){
                        PremiumDialogFragment3 premiumTrigger1 = new PremiumDialogFragment3();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", premiumTrigger);
                        bundle.putString("collectionName", collectionName);
                        premiumTrigger1.setArguments(bundle);
                        premiumTrigger1.show(fm, "PREMIUM_POPUP_D");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 4){
                        PremiumDialogFragment4 premiumTrigger1 = new PremiumDialogFragment4();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", premiumTrigger);
                        bundle.putString("collectionName", collectionName);
                        premiumTrigger1.setArguments(bundle);
                        premiumTrigger1.show(fm, "PREMIUM_POPUP_E");
                    }
                }
            }
        }
    }

    /**
     * Same shape as showSeePresetNamesPremium, with the INTENSITY trigger for pd 1 to 4; pd 0
     * shows DiscoveredPremiumDialog under DISCOVERED_PREMIUM with screenName and the selected
     * preset's fields.
     */
    public void showIntensityPremium(AdjustmentActivity activity, String screenName){
        FragmentManager fm = activity.getSupportFragmentManager();

        if(AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 0) {
                        DiscoveredPremiumDialog discoveredPremiumDialog = new DiscoveredPremiumDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("screenName", screenName);

                        if (EditSession.getInstance().getDocument().getSelectedPreset() != null) {
                            bundle.putString("presetCode", EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode());
                            bundle.putString("presetPlan", EditSession.getInstance().getDocument().getSelectedPreset().getPresetPlan());
                            bundle.putString("collectionName", EditSession.getInstance().getDocument().getSelectedPreset().getCollectionName());
                        }

                        discoveredPremiumDialog.setArguments(bundle);
                        discoveredPremiumDialog.show(fm, "DISCOVERED_PREMIUM");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 1){
                        PremiumDialogFragment premiumDialogFragment = new PremiumDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.INTENSITY);
                        premiumDialogFragment.setArguments(bundle);
                        premiumDialogFragment.show(fm, "PREMIUM_POPUP_B");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 2){
                        PremiumDialogFragment2 premiumDialogFragment2 = new PremiumDialogFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.INTENSITY);
                        premiumDialogFragment2.setArguments(bundle);
                        premiumDialogFragment2.show(fm, "PREMIUM_POPUP_C");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 3){
                        PremiumDialogFragment3 premiumDialogFragment3 = new PremiumDialogFragment3();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.INTENSITY);
                        premiumDialogFragment3.setArguments(bundle);
                        premiumDialogFragment3.show(fm, "PREMIUM_POPUP_D");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 4){
                        PremiumDialogFragment4 premiumDialogFragment4 = new PremiumDialogFragment4();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.INTENSITY);
                        premiumDialogFragment4.setArguments(bundle);
                        premiumDialogFragment4.show(fm, "PREMIUM_POPUP_E");
                    }
                }
            }
        }
    }

    /**
     * Takes a MainActivity and never reads EditSession, so it works with no preset selected. pd 0
     * passes where to PhotoAdditionPremiumDialog; pd 1 to 4 pass only the MULTIPLE_UPLOAD trigger.
     */
    public void showPhotoAdditionPremium(MainActivity mainActivity, String where){
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        if(AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getFeatures() != null) {
                if (AppPreferences.getInstance().getFeatures().getFeatures() != null) {
                    if (AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 0) {
                        PhotoAdditionPremiumDialog photoAdditionPremiumDialog = new PhotoAdditionPremiumDialog();

                        Bundle bundle = new Bundle();
                        // Unlike the other pd 0 dialogs this one gets where instead of screenName,
                        // and no preset fields.
                        bundle.putString("where", where);
                        photoAdditionPremiumDialog.setArguments(bundle);
                        photoAdditionPremiumDialog.show(fm, "PHOTO_ADDITION_LIMITED");

                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 1){

                        PremiumDialogFragment premiumPhotoUpload = new PremiumDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD);
                        premiumPhotoUpload.setArguments(bundle);
                        premiumPhotoUpload.show(fm, "PREMIUM_POPUP_B");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 2){
                        PremiumDialogFragment2 premiumPhotoUpload = new PremiumDialogFragment2();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD);
                        premiumPhotoUpload.setArguments(bundle);
                        premiumPhotoUpload.show(fm, "PREMIUM_POPUP_C");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 3){
                        PremiumDialogFragment3 premiumPhotoUpload = new PremiumDialogFragment3();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD);
                        premiumPhotoUpload.setArguments(bundle);
                        premiumPhotoUpload.show(fm, "PREMIUM_POPUP_D");
                    }else if(AppPreferences.getInstance().getFeatures().getFeatures().getPd() == 4){
                        PremiumDialogFragment4 premiumPhotoUpload = new PremiumDialogFragment4();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("triggered", PremiumFeatureList.PremiumTrigger.MULTIPLE_UPLOAD);
                        premiumPhotoUpload.setArguments(bundle);
                        premiumPhotoUpload.show(fm, "PREMIUM_POPUP_E");
                    }
                }
            }
        }
    }

}
