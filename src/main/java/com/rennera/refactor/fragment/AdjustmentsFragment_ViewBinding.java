/*
 * Attaches the fragment's rclAdjustments field to the RecyclerView with that id in the given view.
 * The lookup fails if the view is missing or of another type, and unbind clears the field again.
 */
package com.rennera.refactor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;

public class AdjustmentsFragment_ViewBinding implements Unbinder {
  private AdjustmentsFragment target;

  public AdjustmentsFragment_ViewBinding(AdjustmentsFragment target, View source) {
    this.target = target;

    target.rclAdjustments = Utils.findRequiredViewAsType(source, R.id.rclAdjustments, "field 'rclAdjustments'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AdjustmentsFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rclAdjustments = null;
  }
}
