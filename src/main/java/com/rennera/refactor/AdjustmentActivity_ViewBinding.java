/*
 * A Butter Knife binder for AdjustmentActivity. The constructor resolves seventeen view fields on
 * the activity from the given source view, each checked for presence and type. unbind drops the
 * binder's reference to the activity and nulls all seventeen fields, and it may run only once per
 * binder.
 */
package com.rennera.refactor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class AdjustmentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the bindings as cleared.
   */
  private AdjustmentActivity target;

  /**
   * Each lookup fails with an exception that names the field if the id is missing under source or
   * the view has another type, so a layout change surfaces here rather than as a later null.
   */
  public AdjustmentActivity_ViewBinding(AdjustmentActivity target, View source) {
    this.target = target;

    target.imgPresets = Utils.findRequiredViewAsType(source, R.id.imgPresets, "field 'imgPresets'", ImageView.class);
    target.lytPresetsButton = Utils.findRequiredViewAsType(source, R.id.lytPresetsButton, "field 'lytPresetsButton'", LinearLayout.class);
    target.imgAdjustments = Utils.findRequiredViewAsType(source, R.id.imgAdjustments, "field 'imgAdjustments'", ImageView.class);
    target.lytEditButton = Utils.findRequiredViewAsType(source, R.id.lytEditButton, "field 'lytEditButton'", LinearLayout.class);
    target.imgFavorites = Utils.findRequiredViewAsType(source, R.id.imgFavorites, "field 'imgFavorites'", ImageView.class);
    target.lytFavorites = Utils.findRequiredViewAsType(source, R.id.lytFavorites, "field 'lytFavorites'", LinearLayout.class);
    target.lytBottomMenu = Utils.findRequiredViewAsType(source, R.id.lytBottomMenu, "field 'lytBottomMenu'", LinearLayout.class);
    // The field name differs from its id, fragmentContainerAdjustment, so a rename in the layout
    // must update this id rather than the field.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragmentContainerAdjustment, "field 'fragmentContainer'", FrameLayout.class);
    target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
    target.lottieAnimation = Utils.findRequiredViewAsType(source, R.id.lottieAnimation, "field 'lottieAnimation'", LottieAnimationView.class);
    target.imgQuickExport = Utils.findRequiredViewAsType(source, R.id.imgQuickExport, "field 'imgQuickExport'", ImageView.class);
    target.lytQuickExport = Utils.findRequiredViewAsType(source, R.id.lytQuickExport, "field 'lytQuickExport'", RelativeLayout.class);
    target.imgCheck = Utils.findRequiredViewAsType(source, R.id.imgCheck, "field 'imgCheck'", ImageView.class);
    target.lytTop = Utils.findRequiredViewAsType(source, R.id.lytTop, "field 'lytTop'", RelativeLayout.class);
    target.viewFull = Utils.findRequiredViewAsType(source, R.id.viewFull, "field 'viewFull'", RelativeLayout.class);
    target.lytSlowDown = Utils.findRequiredViewAsType(source, R.id.lytSlowDown, "field 'lytSlowDown'", LinearLayout.class);
    target.txSlowDown = Utils.findRequiredViewAsType(source, R.id.txSlowDown, "field 'txSlowDown'", CustomProximaRegularTextview.class);
  }

  @Override
  public void unbind() {
    AdjustmentActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so even if a later line threw, another unbind call
    // would still be rejected.
    this.target = null;

    // Nulling the fields lets the activity drop its view references once unbound.
    target.imgPresets = null;
    target.lytPresetsButton = null;
    target.imgAdjustments = null;
    target.lytEditButton = null;
    target.imgFavorites = null;
    target.lytFavorites = null;
    target.lytBottomMenu = null;
    target.fragmentContainer = null;
    target.imgClose = null;
    target.lottieAnimation = null;
    target.imgQuickExport = null;
    target.lytQuickExport = null;
    target.imgCheck = null;
    target.lytTop = null;
    target.viewFull = null;
    target.lytSlowDown = null;
    target.txSlowDown = null;
  }
}
