/*
 * Builds the ordered list of premium feature items shown in the dialog pager, then moves the item
 * for the given trigger to the front. The list holds five items, or six when the intensity flag is
 * on. getFeatures2 hands out the list itself, so the caller shares it with this object.
 */
package com.rennera.premium.features;

import android.content.Context;

import com.rennera.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class PremiumFeatureList {
    /**
     * The first six values name features. The last four name entry points that have no feature
     * page of their own.
     */
    public enum PremiumTrigger {
        UNLIMITED_PRESETS,
        SEE_PRESET_NAMES,
        COPY_EDITS,
        FAV_PRESETS,
        MULTIPLE_UPLOAD,
        INTENSITY,
        COLLECTIONSHEADER,
        COLLECTIONSBOTTOM,
        COLLECTIONDETAIL,
        SETTINGS
    }

    private Context context;
    private List<PremiumFeatureItem> features;

    public PremiumFeatureList(Context context, PremiumTrigger trigger) {
        this.context = context;
        buildFeatures(context);
        moveTriggerToFront(trigger);
    }

    /**
     * Moves only the first matching item. The loop breaks right after changing the list, so the
     * iterator is never advanced on a modified list, which would throw
     * ConcurrentModificationException. A null trigger, or one with no item (such as INTENSITY with
     * the flag off), leaves the order unchanged.
     */
    private void moveTriggerToFront(PremiumTrigger trigger) {
        for(PremiumFeatureItem item : features) {
            if(item.getTrigger().equals(trigger)) {
                features.remove(item);
                features.add(0, item);
                break;
            }
        }
    }

    public List<PremiumFeatureItem> getFeatures2() {
        return features;
    }

    public void buildFeatures(Context context) {
        features = new ArrayList<>();

        features.add(new PremiumFeatureItem(this.context, PremiumTrigger.UNLIMITED_PRESETS));
        features.add(new PremiumFeatureItem(this.context, PremiumTrigger.SEE_PRESET_NAMES));

        // The intensity item is added only when the flag equals exactly 1, and only if every step
        // of the preferences chain is non-null. With the flag on, the order is UNLIMITED_PRESETS,
        // SEE_PRESET_NAMES, INTENSITY, COPY_EDITS, FAV_PRESETS, MULTIPLE_UPLOAD.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getFeatures() != null && AppPreferences.getInstance().getFeatures().getFeatures() != null &&
                AppPreferences.getInstance().getFeatures().getFeatures().getIp() == 1) {
            features.add(new PremiumFeatureItem(this.context, PremiumTrigger.INTENSITY));
        }
        features.add(new PremiumFeatureItem(this.context, PremiumTrigger.COPY_EDITS));
        features.add(new PremiumFeatureItem(this.context, PremiumTrigger.FAV_PRESETS));
        features.add(new PremiumFeatureItem(this.context, PremiumTrigger.MULTIPLE_UPLOAD));
    }
}
