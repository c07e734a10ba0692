/*
 * Two checks of usage limits. The first signs in and waits for the backend's restriction. It then
 * fills the import times that RateLimiter keeps in AppPreferences until the sliding window is one
 * below the count, and shows that one more recent import tips it over, with a wait set by the
 * oldest import still in the window. The second calls consumeQuota one past each limit type's
 * threshold.
 */
package com.rennera.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.rennera.AppTestBase;
import com.rennera.activities.signupflow.PasswordActivity;
import com.rennera.network.responsemodels.Restriction;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppPreferences.LimitType;
import com.rennera.utils.RateLimiter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** RateLimiter's window over the backend's restriction, and AppPreferences.consumeQuota's limits. */
public class LimitsTest extends AppTestBase {

    @Test
    public void rateLimiterCountsOnlyImportsInsideThePeriod() throws Exception {
        signedInUser("limit", false);
        Context screen = Robolectric.buildActivity(PasswordActivity.class, new Intent(app(), PasswordActivity.class)).setup().get();
        RateLimiter limiter = RateLimiter.getInstance();
        // The limiter refuses until the restriction is fetched. The loading dialog closing marks
        // the fetch as finished.
        assertFalse("no restriction fetched yet", limiter.tryAcquire(screen, true));
        waitFor("the restriction", () -> !ShadowDialog.getLatestDialog().isShowing());
        Restriction restriction = AppPreferences.getInstance().fetchRestriction(screen);
        // The period is multiplied by 60 to match the unit of the stored import times.
        long period = restriction.getPeriod() * 60L;

        assertTrue(limiter.tryAcquire(screen, true));
        String user = AppPreferences.getInstance().getUserId(screen);
        // The first stored id is the time of the acquire just made, used here as now.
        long now = Long.parseLong(AppPreferences.getInstance().getIds(screen, user).iterator().next());
        // One import exactly a period old (outside the window), and the window one below the count.
        List<Long> earlier = new ArrayList<>();
        // This import is exactly one period old and must count as outside the window.
        earlier.add(now - period);
        // count - 2 imports inside the window plus the one just made leave it one short. With
        // count 5: 3 + 1 = 4, so the next acquire passes and makes 5.
        for (int i = 0; i < restriction.getCount() - 2; i++) {
            earlier.add(now - period + 100 + i);
        }
        AppPreferences.getInstance().addIds(screen, earlier, user);
        assertTrue(limiter.tryAcquire(screen, false));

        AppPreferences.getInstance().addIds(screen, Collections.singletonList(now - 10), user);
        // One more recent import puts the window over the count, so this acquire is refused.
        assertFalse(limiter.tryAcquire(screen, false));
        // Free again when the oldest import inside the window leaves it.
        assertTrue(limiter.getWaitTime() + "", limiter.getWaitTime() <= 100 && limiter.getWaitTime() > 90);
    }

    @Test
    public void eachQuotaAnswersTrueOnlyOnTheCallThatReachesItsLimit() {
        // The threshold for each type, in the same order as types.
        int[] limits = {2, 3, 3, 10, 5};
        LimitType[] types = {LimitType.PRESET_APPLY_EXCEEDED, LimitType.PRESET_INFO_POPUP, LimitType.MULTIPLE_UPLOAD,
                LimitType.PHOTO_IMPORT, LimitType.PHOTO_EXPORT};
        for (int t = 0; t < types.length; t++) {
            for (int call = 1; call <= limits[t] + 1; call++) {
                // Only the call that equals the limit answers true. For PRESET_APPLY_EXCEEDED with
                // limit 2, calls 1, 2 and 3 give false, true, false.
                assertEquals(types[t] + " call " + call, call == limits[t],
                        AppPreferences.getInstance().consumeQuota(types[t], app()));
            }
        }
    }
}
