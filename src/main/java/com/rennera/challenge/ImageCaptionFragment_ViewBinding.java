/*
 * Connects ImageCaptionFragment's nine annotated view fields to the inflated layout by id, and
 * nulls them again in unbind so the fragment holds no views after its view is destroyed.
 */
package com.rennera.challenge;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class ImageCaptionFragment_ViewBinding implements Unbinder {
  private ImageCaptionFragment target;

  public ImageCaptionFragment_ViewBinding(ImageCaptionFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing from the
    // layout or, for typed lookups, when the view has another type.
    target.etCaption = Utils.findRequiredViewAsType(source, R.id.etCaption, "field 'etCaption'", AppCompatEditText.class);
    // lytMain is declared as a plain View, so it is fetched without a type check.
    target.lytMain = Utils.findRequiredView(source, R.id.lytMain, "field 'lytMain'");
    target.imgCaption = Utils.findRequiredViewAsType(source, R.id.imgCaption, "field 'imgCaption'", ImageView.class);
    target.lytNext = Utils.findRequiredViewAsType(source, R.id.lytNext, "field 'lytNext'", RelativeLayout.class);
    target.txNext = Utils.findRequiredViewAsType(source, R.id.txNext, "field 'txNext'", CustomProximaBoldTextview.class);
    target.lytBack = Utils.findRequiredViewAsType(source, R.id.lytBack, "field 'lytBack'", RelativeLayout.class);
    target.lytError = Utils.findRequiredViewAsType(source, R.id.lytError, "field 'lytError'", RelativeLayout.class);
    target.txError = Utils.findRequiredViewAsType(source, R.id.txError, "field 'txError'", CustomProximaRegularTextview.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ImageCaptionFragment target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields once the view is gone keeps the old view tree from staying reachable
    // through the fragment.
    target.etCaption = null;
    target.lytMain = null;
    target.imgCaption = null;
    target.lytNext = null;
    target.txNext = null;
    target.lytBack = null;
    target.lytError = null;
    target.txError = null;
    target.progressBar = null;
  }
}
