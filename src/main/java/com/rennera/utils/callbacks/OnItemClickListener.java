/*
 * Callback for an item click, passing title, image view, plan, both prices, formatted price and
 * tier.
 */
package com.rennera.utils.callbacks;

import android.widget.ImageView;

public interface OnItemClickListener {
    void onItemClick(int position, String title, ImageView image, String presetPlan,
                     double shortPrice, double fullPrice, String formattedPrice, String tier);
}
