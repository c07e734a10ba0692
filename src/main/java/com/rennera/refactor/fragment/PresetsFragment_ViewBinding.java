/*
 * Attaches nine view fields of PresetsFragment to views found by id in the given view. The fields
 * are the preset list, a banner with title, description and upgrade texts, the lytSorting
 * container, and the text views txAllPresets, txPopularPresets and txFavoritePresets. Every field
 * is required, so a missing view or one of another type makes the constructor fail. unbind sets
 * each field back to null and may be called only once.
 */
package com.rennera.refactor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class PresetsFragment_ViewBinding implements Unbinder {
  private PresetsFragment target;

  public PresetsFragment_ViewBinding(PresetsFragment target, View source) {
    this.target = target;

    // The class passed in each call is checked against the found view and is also the type the
    // field receives.
    target.rclPresets = Utils.findRequiredViewAsType(source, R.id.rclPresets, "field 'rclPresets'", RecyclerView.class);
    target.lytPremiumBanner = Utils.findRequiredViewAsType(source, R.id.lytPremiumBanner, "field 'lytPremiumBanner'", RelativeLayout.class);
    target.txBannerTitle = Utils.findRequiredViewAsType(source, R.id.txBannerTitle, "field 'txBannerTitle'", CustomProximaBoldTextview.class);
    target.txBannerDesc = Utils.findRequiredViewAsType(source, R.id.txBannerDesc, "field 'txBannerDesc'", CustomProximaRegularTextview.class);
    target.txBannerUpgrade = Utils.findRequiredViewAsType(source, R.id.txBannerUpgrade, "field 'txBannerUpgrade'", CustomProximaBoldTextview.class);
    target.lytSorting = Utils.findRequiredViewAsType(source, R.id.lytSorting, "field 'lytSorting'", RelativeLayout.class);
    target.txAllPresets = Utils.findRequiredViewAsType(source, R.id.txAllPresets, "field 'txAllPresets'", CustomProximaBoldTextview.class);
    target.txPopularPresets = Utils.findRequiredViewAsType(source, R.id.txPopularPresets, "field 'txPopularPresets'", CustomProximaBoldTextview.class);
    target.txFavoritePresets = Utils.findRequiredViewAsType(source, R.id.txFavoritePresets, "field 'txFavoritePresets'", CustomProximaBoldTextview.class);
  }

  @Override
  public void unbind() {
    PresetsFragment target = this.target;
    // Reading target into a local first lets the check and the clearing below use one reference
    // after the field is set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.rclPresets = null;
    target.lytPremiumBanner = null;
    target.txBannerTitle = null;
    target.txBannerDesc = null;
    target.txBannerUpgrade = null;
    target.lytSorting = null;
    target.txAllPresets = null;
    target.txPopularPresets = null;
    target.txFavoritePresets = null;
  }
}
