/*
 * Fills the label, seek bar and constraint layout fields of an OperationAdapter.ViewHolder from
 * views found by ID in its row, and nulls them again on unbind. Each lookup through
 * Utils.findRequiredViewAsType fails when the row has no view with that ID or the view is of
 * another type.
 */
package com.rennera.refactor.adapter;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;
import com.rennera.refactor.RenneraSeekbar;
import com.rennera.utils.customviews.CustomProximaBoldTextview;

public class OperationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OperationAdapter.ViewHolder target;

  public OperationAdapter$ViewHolder_ViewBinding(OperationAdapter.ViewHolder target, View source) {
    this.target = target;

    target.txtLabel = Utils.findRequiredViewAsType(source, R.id.txtLabel, "field 'txtLabel'", CustomProximaBoldTextview.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", RenneraSeekbar.class);
    target.lytConstraint = Utils.findRequiredViewAsType(source, R.id.lytConstraint, "field 'lytConstraint'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    OperationAdapter.ViewHolder target = this.target;
    // The target is cleared before the fields, so unbind works once and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtLabel = null;
    target.seekBar = null;
    target.lytConstraint = null;
  }
}
