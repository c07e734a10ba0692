/*
 * Binds the challenge fragment container from the layout onto the activity and clears that binding
 * when the view is unbound.
 */
package com.rennera.challenge;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import com.rennera.R;

public class ChallengeActivity_ViewBinding implements Unbinder {
  private ChallengeActivity target;

  public ChallengeActivity_ViewBinding(ChallengeActivity target, View source) {
    this.target = target;

    target.fragmentChallengeContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.fragmentChallengeContainer, "field 'fragmentChallengeContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ChallengeActivity target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentChallengeContainer = null;
  }
}
