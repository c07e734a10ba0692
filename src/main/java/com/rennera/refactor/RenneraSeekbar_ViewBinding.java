/*
 * A Butter Knife binder for RenneraSeekbar that ButterKnife.bind(this) reaches during the view's
 * construction. Four fields are looked up with a type check and two are plain View lookups. After
 * unbind, the seekbar's bound fields are null and a second call is rejected.
 */
package com.rennera.refactor;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBlackTextview;

/**
 * Assigns RenneraSeekbar's view fields from the views under the source view, and nulls them in
 * unbind.
 */
public class RenneraSeekbar_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind.
   */
  private RenneraSeekbar target;

  public RenneraSeekbar_ViewBinding(RenneraSeekbar target, View source) {
    this.target = target;

    target.txValue = Utils.findRequiredViewAsType(source, R.id.txValue, "field 'txValue'", CustomProximaBlackTextview.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", AppCompatSeekBar.class);
    // Since the field is declared as a plain View, no type check is needed, only presence.
    target.viewFakeThumb = Utils.findRequiredView(source, R.id.viewFakeThumb, "field 'viewFakeThumb'");
    target.lytConstraint = Utils.findRequiredViewAsType(source, R.id.lytConstraint, "field 'lytConstraint'", ConstraintLayout.class);
    target.viewMid = Utils.findRequiredViewAsType(source, R.id.viewMid, "field 'viewMid'", FrameLayout.class);
    target.viewProgress = Utils.findRequiredView(source, R.id.viewProgress, "field 'viewProgress'");
  }

  @Override
  public void unbind() {
    RenneraSeekbar target = this.target;
    // Calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call is rejected even if nulling the fields were interrupted.
    this.target = null;

    target.txValue = null;
    target.seekbar = null;
    target.viewFakeThumb = null;
    target.lytConstraint = null;
    target.viewMid = null;
    target.viewProgress = null;
  }
}
