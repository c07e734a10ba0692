/*
 * Hosts CollectionsFragment in a single container and publishes billing readiness through a relay
 * that starts as false. Once the billing hook fires, it turns to true for all observers.
 */
package com.rennera.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.rennera.R;
import com.rennera.fragments.CollectionsFragment;
import com.rennera.iap.BaseBillingActivity;

public class TransitionActivity extends BaseBillingActivity {
    private FrameLayout fragmentContainer;
    /**
     * BehaviorRelay replays its latest value to each new subscriber, so a fragment that subscribes
     * after billing is ready still gets true.
     */
    public BehaviorRelay<Boolean> billingReadySubject = BehaviorRelay.createDefault(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        showCollectionsFragment();
    }

    private void showCollectionsFragment() {
        CollectionsFragment collectionsFragment = new CollectionsFragment();
        FragmentTransaction supportTransaction = getSupportFragmentManager().beginTransaction();
        // Added, not replaced, into the container found in onCreate.
        supportTransaction.add(fragmentContainer.getId(), collectionsFragment);
        supportTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onIapBillingReady() {
        billingReadySubject.accept(true);
    }
}
