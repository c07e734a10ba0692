/*
 * Looks up every view the username fragment needs in the inflated layout and assigns it to the
 * fragment's fields. Unbinding sets each of those fields back to null so the fragment no longer
 * refers to the views.
 */
package com.rennera.challenge;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.rennera.R;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class ChallengeUsernameFragment_ViewBinding implements Unbinder {
  private ChallengeUsernameFragment target;

  /**
   * Each lookup is required, so a view missing from the layout stops binding with an error that
   * names the field. Views with a specific type are also cast to that type.
   */
  public ChallengeUsernameFragment_ViewBinding(ChallengeUsernameFragment target, View source) {
    this.target = target;

    target.etUsername = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'etUsername'", AppCompatEditText.class);
    // lytMain is declared as a plain View, so it is looked up without a type check.
    target.lytMain = butterknife.internal.Utils.findRequiredView(source, R.id.lytMain, "field 'lytMain'");
    target.lytNext = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lytNext, "field 'lytNext'", RelativeLayout.class);
    target.txNext = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txNext, "field 'txNext'", CustomProximaBoldTextview.class);
    target.lytBack = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lytBack, "field 'lytBack'", RelativeLayout.class);
    target.lytError = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.lytError, "field 'lytError'", RelativeLayout.class);
    target.txError = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txError, "field 'txError'", CustomProximaRegularTextview.class);
    target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ChallengeUsernameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUsername = null;
    target.lytMain = null;
    target.lytNext = null;
    target.txNext = null;
    target.lytBack = null;
    target.lytError = null;
    target.txError = null;
    target.progressBar = null;
  }
}
