package com.rennera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.PlayBillingStandIn;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.activities.SubscriptionsActivity;
import com.rennera.fragments.CollectionsFragment;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.PageType;

import java.io.File;

import org.junit.Test;

/** J7, the sync after sign-in, and J8, the main screen it opens. */
public class MainScreenTest extends StartTestBase {

    /** J7: Splash stores the owned receipts, the sync stores the catalogue and uploads them, then the main screen opens. */
    @Test
    public void syncStoresEverythingThenOpensMain() throws Exception {
        // The email is kept so the receipts the backend stored for this account can be read at the
        // end.
        String email = signedInUser("start", false);
        // This owned subscription is what the sync is expected to upload as the account's single
        // receipt.
        PlayBillingStandIn.addOwnedPurchase("rennera.premium.monthly", "subs");
        launch(launcher());
        next(SplashActivity.class);
        next(MainActivity.class);

        AppPreferences stored = AppPreferences.getInstance();
        assertEquals(1, stored.getItems().size());
        assertEquals(4, stored.getCollections().getCollections().size());
        assertNotNull(stored.getPreviews());
        assertFalse(stored.getSecondaryPreviews().isEmpty());
        assertFalse(stored.getPresetOrder().getOrder().isEmpty());
        assertFalse(stored.getFreePresets().getFreePresets().isEmpty());
        assertFalse(stored.getHqPresets().getRenneraHqPresets().isEmpty());
        assertNotNull(stored.getOffers().getOffers().getSpecial());
        assertEquals(backend.getFeature("ob"), stored.getFeatures().getFeatures().getOb());
        // BackendServer takes no receipt as paid, so even with an owned Play subscription the
        // stored premium must not read own = 1.
        assertNotEquals(1, stored.fetchPremium(app()).getOwn());
        // Exactly one receipt: a sync that posted the purchase twice would fail here.
        assertEquals(1, backend.getReceipts(email).size());
        assertTrue(backend.getReceipts(email).get(0).contains("rennera.premium.monthly"));
    }

    /** J8: the Library page first; Collections and Settings are a tap away; Settings lists subscriptions, mails the session and signs out. */
    @Test
    public void mainScreenPages() throws Exception {
        signedInUser("start", false);
        launch(launcher());
        next(SplashActivity.class);
        MainActivity main = next(MainActivity.class);
        assertEquals(PageType.HOMEPAGE.getValue(), MainActivity.viewPager.getCurrentItem());

        // The Library page's collection button only switches the pager; no activity is started.
        library(main).getView().findViewById(R.id.lytCollection).performClick();
        assertEquals(PageType.COLLECTIONS_PAGE.getValue(), MainActivity.viewPager.getCurrentItem());
        View collections = fragment(main, CollectionsFragment.class).getView();
        // Only a lower bound on the list's rows is checked.
        assertTrue(((RecyclerView) collections.findViewById(R.id.lytOfferList)).getAdapter().getItemCount() >= 4);
        collections.findViewById(R.id.imgHome).performClick();
        assertEquals(PageType.HOMEPAGE.getValue(), MainActivity.viewPager.getCurrentItem());

        library(main).getView().findViewById(R.id.lytProfile).performClick();
        assertEquals(PageType.SETTINGS_PAGE.getValue(), MainActivity.viewPager.getCurrentItem());
        View settings = fragment(main, MainActivity.SettingsFragment.class).getView();
        settings.findViewById(R.id.lytSubscriptions).performClick();
        // The settings view is still held, so its other rows can be clicked after the
        // subscriptions screen opens.
        next(SubscriptionsActivity.class);

        settings.findViewById(R.id.lytSendSession).performClick();
        // A one-slot array lets the waitFor lambda hand the started intent back out.
        Intent[] mail = new Intent[1];
        waitFor("the session mail", () -> (mail[0] = shadowOf(app()).getNextStartedActivity()) != null);
        // The started activity wraps the real send intent in EXTRA_INTENT, so the attachment is
        // read from that inner intent.
        Intent send = mail[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("the zip stays in the app's own cache", Uri.parse("content://com.rennera.fileprovider/cache/session.zip"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(app().getCacheDir(), "session.zip").length() > 0);

        settings.findViewById(R.id.lytSignOut).performClick();
        answer(R.string.sign_out_question);
        // Confirming sign-out clears the token before Splash is started again.
        assertNull(AppPreferences.getInstance().getToken(app()));
        next(SplashActivity.class);

        // Back on the main screen asks first; the activity must not finish until the exit question
        // is confirmed.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        answer(R.string.exit_question);
        assertTrue(main.isFinishing());
    }

    /** Confirms the dialog that asks this question. */
    private static void answer(int question) {
        assertEquals(string(question), dialogTitle());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}
