/*
 * Robolectric tests of the paywall that features.paymentAfterOB = 2 opens on the main screen at
 * start. The first uses a free account and checks that the paywall has no close button, shows the
 * store's yearly price, and that back closes the app. The second uses a premium account and checks
 * that no paywall appears and that the Collections header shows the membership label and leads to
 * PremiumUserActivity. Both use AppTestBase's flags, sign-in and launcher start. afterOnboarding
 * finds the dialog among MainActivity's fragments.
 */
package com.rennera.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.PremiumUserActivity;
import com.rennera.fragments.CollectionsFragment;
import com.rennera.premium.PremiumAfterOnboardingDialog;

import java.time.Duration;

import org.junit.Test;

public class AfterOnboardingPaywallTest extends PaywallTestBase {

    /** A non-skippable paymentAfterOB value (2) opens the paywall at start, with the store's price, no close button, and back leaves the app. */
    @Test
    public void nonSkippablePaywallHasNoCloseAndBackLeavesTheApp() throws Exception {
        // With ob at 0 this start does not go through the tour that TourTestBase drives with ob at
        // 1.
        feature("ob", 0);
        feature("paymentAfterOB", 2);
        signedInUser("forced", false);
        MainActivity main = mainScreenFromLauncher();
        // The dialog is attached after the screen is up, so poll until the fragment exists before
        // reading its view.
        waitFor("the paywall", () -> afterOnboarding(main) != null);
        PremiumAfterOnboardingDialog paywall = afterOnboarding(main);
        View view = paywall.getView();
        assertEquals(View.GONE, view.findViewById(R.id.lytClose).getVisibility());
        TextView price = view.findViewById(R.id.txPriceInfo);
        // The price text fills in only once the store's prices load. endsWith leaves room for any
        // text before the amount.
        waitFor("the yearly price", () -> price.getText().toString().endsWith("USD 39.99/yr"));

        // Back is sent to the dialog itself. For this paywall it finishes MainActivity rather than
        // only dismissing the dialog.
        paywall.getDialog().onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A user whom a test made premium gets no paywall at start, and "Get premium" opens PremiumUserActivity. */
    @Test
    public void premiumUserSeesPremiumUserScreenAndNoPaywall() throws Exception {
        feature("ob", 0);
        feature("paymentAfterOB", 2);
        signedInUser("premium", true);
        MainActivity main = mainScreenFromLauncher();
        // Let a second of main-looper time pass so that a paywall posted late would already be
        // attached; only then does its absence prove anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(afterOnboarding(main));

        // For a premium account the Collections header shows the membership label in the price
        // prefix field, not a price.
        assertEquals(main.getString(R.string.membership_uppercase),
                text(fragment(main, CollectionsFragment.class).getView(), R.id.txPricePrefix));
        tapGetPremium(main);
        PremiumUserActivity screen = startedActivity(PremiumUserActivity.class);
        assertFalse(((TextView) screen.findViewById(R.id.txHeader)).getText().toString().isEmpty());
    }

    /**
     * Returns the first attached PremiumAfterOnboardingDialog, or null if none is attached. It
     * matches on the exact class rather than on the package.
     */
    private static PremiumAfterOnboardingDialog afterOnboarding(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof PremiumAfterOnboardingDialog)
                return (PremiumAfterOnboardingDialog) f;
        return null;
    }
}
