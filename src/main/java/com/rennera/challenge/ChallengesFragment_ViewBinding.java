/*
 * Connects ChallengesFragment's annotated view fields to the inflated layout. The constructor
 * looks up each view by id and checks its type, and unbind nulls the same fields so the fragment
 * keeps no views after its view is destroyed.
 */
package com.rennera.challenge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class ChallengesFragment_ViewBinding implements Unbinder {
  private ChallengesFragment target;

  public ChallengesFragment_ViewBinding(ChallengesFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // from the layout or the view has another type.
    target.txEntryLikeCount = Utils.findRequiredViewAsType(source, R.id.txEntryLikeCount, "field 'txEntryLikeCount'", CustomProximaBlackTextview.class);
    target.txTitle = Utils.findRequiredViewAsType(source, R.id.txTitle, "field 'txTitle'", CustomProximaRegularTextview.class);
    target.lytChallengeList = Utils.findRequiredViewAsType(source, R.id.lytChallengeList, "field 'lytChallengeList'", RecyclerView.class);
    target.lytNext = Utils.findRequiredViewAsType(source, R.id.lytNext, "field 'lytNext'", RelativeLayout.class);
    target.txNext = Utils.findRequiredViewAsType(source, R.id.txNext, "field 'txNext'", CustomProximaBoldTextview.class);
    target.lytBack = Utils.findRequiredViewAsType(source, R.id.lytBack, "field 'lytBack'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ChallengesFragment target = this.target;
    // The first call clears target, so unbinding a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txEntryLikeCount = null;
    target.txTitle = null;
    target.lytChallengeList = null;
    target.lytNext = null;
    target.txNext = null;
    target.lytBack = null;
  }
}
