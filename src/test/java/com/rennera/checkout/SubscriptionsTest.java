/*
 * Drives a signed-in user from the Settings page into the subscriptions list and a subscription's
 * detail, cancels the subscription there, and checks the result in three places: the backend's
 * reported status, the refreshed list row and a newly opened detail. A detail built afterwards
 * from the intent captured before the cancel then tries to cancel again, and the test expects a
 * refusal dialog while that screen stays open. The list and detail screens are built by
 * Robolectric from the intents that the preceding taps started, so the steps must run in this
 * order.
 */
package com.rennera.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SubscriptionItemDetailActivity;
import com.rennera.activities.SubscriptionsActivity;
import com.rennera.network.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J21: the subscriptions list from the Settings page, and cancelling. */
public class SubscriptionsTest extends AppTestBase {

    @Test
    public void settingsListsTheStandInsSubscriptionAndCancellingCancelsItThere() throws Exception {
        signedInUser("checkout", true);
        MainActivity main = mainScreenAfterSplash();
        tap(fragment(main, MainActivity.SettingsFragment.class).getView(), R.id.lytSubscriptions);
        // The list is built from the intent the Settings tap started, so that tap must come first.
        // setup() takes the activity through create, start and resume.
        ActivityController<SubscriptionsActivity> list =
                Robolectric.buildActivity(SubscriptionsActivity.class, startedIntent(SubscriptionsActivity.class)).setup();
        View row = row(list.get());
        assertEquals("Rennera Premium (yearly)", text(row, R.id.txHeader));
        assertEquals("Renews ", text(row, R.id.txStatus));

        tap(row, R.id.lytListItem);
        // Kept so that the same intent can later open a second, stale detail after the cancel has
        // gone through.
        Intent opened = startedIntent(SubscriptionItemDetailActivity.class);
        SubscriptionItemDetailActivity detail = Robolectric.buildActivity(SubscriptionItemDetailActivity.class, opened).setup().get();
        cancel(detail);
        waitFor("the cancelled status", () -> dialogMessage() != null && dialogMessage().contains("stays active until"));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the refreshed list", detail::isFinishing);
        // Asks the backend directly, not the screen, and reads the first subscription's status
        // after the cancel.
        assertEquals("waitingForCancellation",
                new RequestManager().getSubscriptions(app()).execute().body().getData().getSubscriptions().get(0).getStatus());

        // The test relies on pausing and resuming the list to reload it with the new status.
        list.pause().resume();
        row = row(list.get());
        assertEquals("Cancelled - ", text(row, R.id.txStatus));
        tap(row, R.id.lytListItem);
        SubscriptionItemDetailActivity after = Robolectric.buildActivity(SubscriptionItemDetailActivity.class,
                startedIntent(SubscriptionItemDetailActivity.class)).setup().get();
        assertTrue(text(after, R.id.txFooter).startsWith("Cancelled - Active until "));
        assertEquals(View.GONE, after.findViewById(R.id.lytCancelSubscription).getVisibility());

        // a detail opened before the cancel still offers it: the stand-in refuses the second one
        SubscriptionItemDetailActivity stale = Robolectric.buildActivity(SubscriptionItemDetailActivity.class, opened).setup().get();
        cancel(stale);
        // The second cancel takes the same tap-and-confirm path, and the refusal appears as the
        // dialog's title.
        waitFor("the refusal", () -> "Already cancelled".equals(dialogTitle()));
        // A refused cancel leaves the stale detail open, unlike the accepted one, which finished.
        assertFalse(stale.isFinishing());
    }

    /**
     * Idling the main looper first runs posted work such as the adapter's binding, so the first
     * view holder exists. With no rows, findViewHolderForAdapterPosition returns null and this
     * throws.
     */
    private static View row(SubscriptionsActivity list) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) list.findViewById(R.id.lytList)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Taps cancel and confirms. */
    private static void cancel(SubscriptionItemDetailActivity detail) {
        tap(detail, R.id.lytCancelSubscription);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
