/*
 * Checks PresetApplyExceededDialog's countdown against RateLimiter. The backend's restriction is
 * set to count 1 and period 2, one acquire uses up the allowance, and the dialog is opened with
 * the limiter's wait time, as the editors open it. The main looper is then advanced in steps to
 * watch the text change, reach the last minute and close the dialog. The finally block puts back
 * the usual restriction so later tests on the shared backend are not limited.
 */
package com.rennera.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.fragments.PresetApplyExceededDialog;
import com.rennera.utils.RateLimiter;

import java.time.Duration;

import org.junit.Test;

public class PresetApplyExceededDialogTest extends PaywallTestBase {

    /** Out of preset applications: the dialog counts the limiter's wait down each second as "[dD ][hH ]m:ss" and closes at zero. */
    @Test
    public void countsTheWaitDownAndClosesAtZero() throws Exception {
        // With one allowed use, a single acquire empties the allowance.
        backend.setRestriction(1, 2);
        try {
            signedInUser("countdown", false);
            MainActivity main = mainScreenFromLauncher();
            // The first acquire passes and the second is refused, so getWaitTime now holds the
            // full period or slightly less.
            assertTrue(RateLimiter.getInstance().tryAcquire(main, true));
            assertFalse(RateLimiter.getInstance().tryAcquire(main, false));

            // As the editors open it when the limiter refuses (EditPhotoActivity, PremiumDialogRouter).
            PresetApplyExceededDialog dialog = new PresetApplyExceededDialog();
            Bundle bundle = new Bundle();
            bundle.putLong("remainingTime", RateLimiter.getInstance().getWaitTime());
            dialog.setArguments(bundle);
            dialog.show(main.getSupportFragmentManager(), "PRESET_APPLY_EXCEEDED");
            shadowOf(Looper.getMainLooper()).idle();

            TextView remaining = dialog.getView().findViewById(R.id.txRemainingTime);
            String first = remaining.getText().toString();
            // Depending on how much time passed since the acquire, the first text is 2:00 or some
            // value in the 1:ss range.
            assertTrue(first, first.matches("(2:00|1:[0-5][0-9])"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(first.equals(remaining.getText().toString()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // After 61 seconds in total, a wait starting at 2:00 has 59 seconds left (120 - 61),
            // so the text is in its last minute and the dialog is still open.
            assertTrue(remaining.getText().toString(), remaining.getText().toString().matches("0:[0-5][0-9]"));
            assertTrue(dialog.getDialog().isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // Another 60 seconds goes past zero, and the dialog has removed itself from the
            // fragment manager.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("PRESET_APPLY_EXCEEDED"));
            // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, which is one day, hour, minute and
            // second, so every part of the format shows once.
            assertEquals("1D 1H 1:01", dialog.formatDuration(90061000));
        } finally {
            // Put back the usual restriction so later tests are not rate limited.
            backend.setRestriction(5, 60);
        }
    }
}
