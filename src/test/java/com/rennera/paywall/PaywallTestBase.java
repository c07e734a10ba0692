package com.rennera.paywall;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.fragments.CollectionsFragment;

/** The paywall tests' way in: the Collections page's "Get premium" header. */
abstract class PaywallTestBase extends AppTestBase {

    /** Taps the Collections page's "Get premium" header. */
    protected static void tapGetPremium(MainActivity main) {
        tap(fragment(main, CollectionsFragment.class).getView(), R.id.lytGetPremiumHeader);
    }
}
