/*
 * Callback passing a favorite action together with the preset code, color code and preset plan it
 * applies to.
 */
package com.rennera.utils.callbacks;

import com.rennera.fragments.FavoritePresetsFragment;

public interface OnAdjustmentChangedListener {
    void onAdjustmentChanged(
            FavoritePresetsFragment.FavoriteAction favoriteAction,
            String presetCode,
            String colorCode,
            String presetPlan
    );
}
