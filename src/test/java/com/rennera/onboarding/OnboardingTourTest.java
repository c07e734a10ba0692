/*
 * Walks the onboarding tour of a new user started by TourTestBase. flags sets the three paywall
 * flags before tourOfNewUser opens the tour. The first test steps through all five pages with
 * Next; at each page assertPage checks the shown fragment, the Skip/Next bar and the current dot.
 * Import then leads to a chooser started from main. The second test closes the tour several times,
 * each after freshProcess with its own flags, and checks which paywall class appears and which
 * page tour_closed reports.
 */
package com.rennera.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.premium.PremiumAfterOnboardingDialog;
import com.rennera.premium.PremiumAfterOnboardingDialog2;
import com.rennera.premium.PremiumDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class OnboardingTourTest extends TourTestBase {

    /** J24: photo, preset (and another), intensity, an adjustment, before/after; with no paywall set, Import opens the library's photo picker. */
    @Test
    public void tourPagesInOrderThenLibrary() throws Exception {
        // With all three flags at zero, no paywall is expected at the end.
        flags(0, 0, 0);
        // The argument says whether the new user is premium; false here.
        OnboardingActivity tour = tourOfNewUser(false);
        View bar = tour.findViewById(R.id.lytBottomOnboarding);
        assertPage(tour, 0, OnboardingImageSelectFragment.class);
        assertTrue(tour.findViewById(R.id.btnEdit).isShown());

        tap(tour.findViewById(R.id.btnNext));
        assertPage(tour, 1, OnboardingPresetSelectFragment.class);
        TextView preset = tour.findViewById(R.id.txPresetName);
        // Both the first preset shown and the one after Try another must come from these three,
        // and they must differ.
        List<String> tut1Presets = Arrays.asList("GH1", "ND3", "MO1");
        String first = preset.getText().toString();
        assertTrue(first, tut1Presets.contains(first));
        tap(tour.findViewById(R.id.btnTryAnother));
        assertTrue(tut1Presets.contains(preset.getText().toString()));
        assertNotEquals("another preset", first, preset.getText().toString());

        tap(tour.findViewById(R.id.btnNext));
        // Page 2 appears only once the preset's full image has loaded, so the test waits instead
        // of asserting at once.
        waitFor("the preset's full image from the stand-in", () -> tour.getCurrentPage() == 2);
        assertPage(tour, 2, IntensityFragment.class);
        ImageView applied = tour.findViewById(R.id.imgViewPresetApplied);
        assertTrue(tour.findViewById(R.id.imgViewOriginal).isShown());
        assertEquals("full intensity", 1f, applied.getAlpha(), 0.01f);
        ((SeekBar) tour.findViewById(R.id.seekbar)).setProgress(5000);
        // Progress 5000 halves the applied image's alpha, letting the original show through.
        assertEquals("half intensity", 0.5f, applied.getAlpha(), 0.01f);

        tap(tour.findViewById(R.id.btnNext));
        assertPage(tour, 3, AdjustmentFragment.class);
        RecyclerView adjustments = tour.findViewById(R.id.rclAdjustments);
        // The list is laid out first so that it has a child 0 to tap.
        layOut(adjustments, 300);
        tap(adjustments.getChildAt(0));
        assertTrue("the adjustment's slider", tour.findViewById(R.id.seekBar).isShown());
        assertTrue(tour.findViewById(R.id.lytCancel).isShown());
        // The bar is hidden while an adjustment is open and comes back after Save.
        assertFalse("no Skip/Next while adjusting", bar.isShown());
        tap(tour.findViewById(R.id.lytSave));
        assertTrue(adjustments.isShown());
        assertTrue(bar.isShown());

        tap(tour.findViewById(R.id.btnNext));
        assertPage(tour, 4, OnboardingFinalizeFragment.class);
        assertTrue(tour.findViewById(R.id.imgLeft).isShown());
        assertTrue(tour.findViewById(R.id.imgRight).isShown());
        assertFalse("no Skip/Next on the last page", bar.isShown());
        tap(tour.findViewById(R.id.btnStartImport));
        // Import closes the tour before the picker is started from the main activity.
        assertTrue(tour.isFinishing());
        Intent[] started = new Intent[1];
        waitFor("the library's photo picker", () -> {
            // The next started intent is null once none is left, so the last one found is kept
            // until a chooser turns up.
            ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
            started[0] = next == null ? started[0] : next.intent;
            return started[0] != null && Intent.ACTION_CHOOSER.equals(started[0].getAction());
        });
        // The chooser carries the actual picker intent in EXTRA_INTENT.
        Intent picker = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertNull("no paywall", paywall());
    }

    /** The first nonzero of paymentAfterOB, styleB, styleC picks the paywall; other ids and premium users get none. Skip and Back report the page. */
    @Test
    public void paywallAfterTourFollowsFlags() throws Exception {
        // paymentAfterOB is nonzero, so it decides the paywall even though the other two are set.
        flags(1, 2, 3);
        OnboardingActivity tour = tourOfNewUser(false);
        // Skip on the first page (index 0) reports page 1, so reported pages count from 1.
        tap(tour.findViewById(R.id.btnComplete));
        waitFor("tour_closed at page 1", () -> tourClosedAt(1));
        assertEquals(PremiumAfterOnboardingDialog.class, paywallClass());

        freshProcess();
        flags(0, 2, 3);
        tour = tourOfNewUser(false);
        tap(tour.findViewById(R.id.btnNext));
        // Back on index 1 closes the tour and reports page 2.
        tour.onBackPressed();
        waitFor("tour_closed at page 2", () -> tourClosedAt(2));
        assertEquals(PremiumAfterOnboardingDialog2.class, paywallClass());

        freshProcess();
        flags(0, 0, 3);
        tap(tourOfNewUser(false).findViewById(R.id.btnComplete));
        assertEquals(PremiumDialog.class, paywallClass());

        freshProcess();
        flags(0, 0, 5);
        tap(tourOfNewUser(false).findViewById(R.id.btnComplete));
        waitFor("tour_closed", () -> tourClosedAt(1));
        assertNull("5 is no paywall", paywall());

        freshProcess();
        flags(1, 0, 0);
        // Premium user with a paywall flag set; no paywall is expected.
        tap(tourOfNewUser(true).findViewById(R.id.btnComplete));
        waitFor("tour_closed", () -> tourClosedAt(1));
        assertNull("a premium user gets none", paywall());
    }

    private Class<?> paywallClass() {
        // The paywall comes after the tour closes, so the test waits for it.
        waitFor("the paywall", () -> paywall() != null);
        return paywall().getClass();
    }

    private static void assertPage(OnboardingActivity tour, int page, Class<? extends Fragment> type) {
        assertEquals(page, tour.getCurrentPage());
        Fragment shown = tour.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerOnboarding);
        assertEquals(type, shown.getClass());
        boolean barShown = tour.findViewById(R.id.lytBottomOnboarding).isShown();
        // The bar shows on pages 0 to 3 and is hidden on the last page, 4.
        assertEquals("Skip/Next on page " + page, page < 4, barShown);
        if (page < 4) {
            assertTrue(tour.findViewById(R.id.btnComplete).isShown());
            assertTrue(tour.findViewById(R.id.btnNext).isShown());
        }
        View dots = tour.findViewById(R.id.lytPageIndicator);
        // The current dot is child page*2 of the indicator (page 3 is child 6) and must be fully
        // opaque.
        assertEquals("current dot", 1f, ((android.view.ViewGroup) dots).getChildAt(page * 2).getAlpha(), 0f);
    }
}
