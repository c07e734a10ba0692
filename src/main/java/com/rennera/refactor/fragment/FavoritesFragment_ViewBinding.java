/*
 * Attaches the fragment's lytList field to the RecyclerView with that id in the given view. The
 * lookup fails if the view is missing or of another type, and unbind clears the field again.
 */
package com.rennera.refactor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  public FavoritesFragment_ViewBinding(FavoritesFragment target, View source) {
    this.target = target;

    target.lytList = Utils.findRequiredViewAsType(source, R.id.lytList, "field 'lytList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FavoritesFragment target = this.target;
    // Guards against a second unbind, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lytList = null;
  }
}
