/*
 * Runs the premium dialog router through a range of pd values on one main screen. Each round
 * stores a fetched pd, taps the Collections header, and finds which tagged popup appeared. It then
 * checks the popup's class and, for popups D and E, the store price shown. The popup is dismissed
 * and the looper idled before the next round, because all rounds share one activity and a leftover
 * popup would trip the one-at-a-time check.
 */
package com.rennera.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.premium.PremiumDialogFragment;
import com.rennera.premium.PremiumDialogFragment2;
import com.rennera.premium.PremiumDialogFragment3;
import com.rennera.premium.PremiumDialogFragment4;

import java.io.IOException;

import org.junit.Test;

public class PremiumDialogRouterTest extends PaywallTestBase {

    /**
     * Fragment tags of popups B to E. The helper looks up each one to find out which popup the
     * router showed.
     */
    private static final String[] TAGS = {"PREMIUM_POPUP_B", "PREMIUM_POPUP_C", "PREMIUM_POPUP_D", "PREMIUM_POPUP_E"};

    /**
     * Collections' "Get premium" header with f4 = 1 goes through the router: features.pd 1-4 open
     * popups B-E (D and E with the store's prices), 0 reads as 1 (Features.getPd), others open nothing.
     */
    @Test
    public void eachPdOpensItsVariant() throws Exception {
        feature("f4", 1);
        signedInUser("router", false);
        MainActivity main = mainScreenFromLauncher();
        // Each row pairs a pd value with the expected dialog class, or with null where no popup
        // should open. 0 expects the same class as 1, and 5 is past the last variant.
        Object[][] variants = {
                {0, PremiumDialogFragment.class}, {1, PremiumDialogFragment.class}, {2, PremiumDialogFragment2.class},
                {3, PremiumDialogFragment3.class}, {4, PremiumDialogFragment4.class}, {5, null},
        };
        for (Object[] variant : variants) {
            DialogFragment dialog = tapGetPremium(main, (Integer) variant[0]);
            // The message names the pd so a failure shows which round broke.
            assertEquals("pd " + variant[0], variant[1], dialog == null ? null : dialog.getClass());
            if (dialog instanceof PremiumDialogFragment3) {
                TextView price = dialog.getView().findViewById(R.id.txPricePopular);
                // Popup D shows the yearly price as it is, unlike popup B's per-month figure.
                waitFor("popup D's yearly price", () -> price.getText().toString().equals("$39.99"));
            } else if (dialog instanceof PremiumDialogFragment4) {
                TextView price = dialog.getView().findViewById(R.id.txPrice);
                waitFor("popup E's monthly price", () -> price.getText().toString().endsWith("$4.99/month"));
            }
            if (dialog != null) {
                // Dismissing and then idling removes the fragment from the manager, so the next
                // round's tag search starts with no popups.
                dialog.dismissAllowingStateLoss();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** With this pd fetched and stored as the app does (SignUpFlow), taps the header; the popup it opened, or null. */
    private DialogFragment tapGetPremium(MainActivity main, int pd) throws IOException {
        // The pd is stored the way a real fetch stores it, so the router reads it the way it does
        // after sign-up.
        fetchedFeature("pd", pd);
        tapGetPremium(main);
        FragmentManager fm = main.getSupportFragmentManager();
        DialogFragment shown = null;
        for (String tag : TAGS) {
            Fragment f = fm.findFragmentByTag(tag);
            if (f != null) {
                // A second tagged popup in the same round fails the test, because at most one
                // popup may be shown at a time.
                assertNull("one popup at a time", shown);
                shown = (DialogFragment) f;
                // The fragment being attached is not enough; its dialog must also be showing.
                assertTrue(shown.getDialog().isShowing());
            }
        }
        return shown;
    }
}
