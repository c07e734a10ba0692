/*
 * Attaches the fragment's four view fields to views found by id in the given view, and sets them
 * back to null on unbind. Each lookup fails immediately if the view is missing or of another type.
 * A second unbind throws, because the first clears target.
 */
package com.rennera.refactor.fragment;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.refactor.processing.RenneraProcessingView;

public class ImageProcessingFragment_ViewBinding implements Unbinder {
  private ImageProcessingFragment target;

  public ImageProcessingFragment_ViewBinding(ImageProcessingFragment target, View source) {
    this.target = target;

    // Binding happens in the constructor, so the fields can be used as soon as it returns.
    target.prcsView = Utils.findRequiredViewAsType(source, R.id.prcsView, "field 'prcsView'", RenneraProcessingView.class);
    target.viewProgress = Utils.findRequiredViewAsType(source, R.id.viewProgress, "field 'viewProgress'", LottieAnimationView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.lytConstraint, "field 'constraintLayout'", ConstraintLayout.class);
    target.imgOriginalView = Utils.findRequiredViewAsType(source, R.id.imgOriginalView, "field 'imgOriginalView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ImageProcessingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling viewProgress here is what makes hideProgress return early after unbinding.
    target.prcsView = null;
    target.viewProgress = null;
    target.constraintLayout = null;
    target.imgOriginalView = null;
  }
}
