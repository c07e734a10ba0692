/*
 * Holds the display data for one premium feature: its trigger, icon resource, title and
 * description. All of it is chosen by the trigger passed to the constructor. The strings are
 * resolved once, from the given context's resources, at construction time.
 */
package com.rennera.premium.features;

import android.content.Context;

import com.rennera.R;

public class PremiumFeatureItem {

    public PremiumFeatureList.PremiumTrigger getTrigger() {
        return trigger;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Set only for the six feature triggers. PremiumFeatureList compares it when moving the
     * triggering feature to the front.
     */
    private PremiumFeatureList.PremiumTrigger trigger;
    private int iconRes;
    private String title;
    private String description;

    /**
     * Only the six feature triggers have cases. Any of the four entry-point triggers leaves
     * trigger and both strings null and iconRes 0. A null trigger makes the switch itself throw
     * NullPointerException.
     */
    public PremiumFeatureItem(Context context, PremiumFeatureList.PremiumTrigger trigger) {
        switch (trigger) {
            case UNLIMITED_PRESETS:
                this.trigger = trigger;
                this.iconRes = R.drawable.premium_unlock;
                this.title = context.getResources().getString(R.string.unlock_all_presets);
                this.description = context.getResources().getString(R.string.dont_wait_one_hour);
                break;

            case SEE_PRESET_NAMES:
                this.trigger = trigger;
                this.iconRes = R.drawable.premium_visible;
                this.title = context.getResources().getString(R.string.visible_preset_names);
                this.description = context.getResources().getString(R.string.know_which_preset);
                break;

            case COPY_EDITS:
                this.trigger = trigger;
                this.iconRes = R.drawable.premium_copy;
                this.title = context.getResources().getString(R.string.copy_edits_title);
                this.description = context.getResources().getString(R.string.copy_edits_desc);
                break;

            case FAV_PRESETS:
                this.trigger = trigger;
                this.iconRes = R.drawable.premium_fav;
                this.title = context.getResources().getString(R.string.favorite_presets);
                this.description = context.getResources().getString(R.string.apply_favorites);
                break;

            case MULTIPLE_UPLOAD:
                this.trigger = trigger;
                this.iconRes = R.drawable.premium_multiple;
                this.title = context.getResources().getString(R.string.multiple_upload);
                this.description = context.getResources().getString(R.string.upload_more_than_one);
                break;

            case INTENSITY:
                this.trigger = trigger;
                this.iconRes = R.drawable.premium_intensity;
                this.title = context.getResources().getString(R.string.intensity_title);
                this.description = context.getResources().getString(R.string.intensity_desc);
                break;
        }
    }
}
