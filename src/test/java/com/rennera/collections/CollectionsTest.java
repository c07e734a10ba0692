/*
 * Checks the Collections page after the sign-in sync. It covers the card order and labels in the
 * list, how owned and unowned collection cards open their detail, and how the unlock button and
 * the list's footer route according to the f4 feature value. The free card and the HQ card each
 * get their own test that follows them into their screens, the HQ one as far as a task's external
 * link. A last test reaches the same list through TransitionActivity, which shows a back button
 * instead of home.
 */
package com.rennera.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.R;
import com.rennera.activities.DetailedCollectionsActivity;
import com.rennera.activities.FreeCollectionsActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.PremiumInfoActivity;
import com.rennera.activities.RenneraHqActivity;
import com.rennera.activities.TaskDetailActivity;
import com.rennera.activities.TransitionActivity;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J12: the Collections page, a collection's detail, the free presets and the HQ tasks. */
public class CollectionsTest extends CollectionsTestBase {

    @Test
    public void pageListsTheStandInsCollectionsAndAnOwnedCardOpensItsPresets() throws Exception {
        RecyclerView list = collectionsList(collectionsPage());
        // free card, HQ card, the four collections, footer
        assertEquals(7, list.getAdapter().getItemCount());
        // This is the free card's count, which matches the four rows FreeCollectionsActivity lists
        // further down.
        assertEquals("4 Presets", text(row(list, 0), R.id.txPresetAmount));
        assertEquals("Rennera HQ", text(row(list, 1), R.id.txCollectionName));
        assertEquals("Golden Hour", text(row(list, 2), R.id.txCollectionName));
        // Golden Hour's card offers viewing and Nordic's offers unlocking. The later tests treat
        // these as an owned and an unowned collection.
        assertEquals("VIEW FREE", text(row(list, 2), R.id.txActionButton));
        assertEquals("Nordic", text(row(list, 3), R.id.txCollectionName));
        assertEquals("UNLOCK", text(row(list, 3), R.id.txActionButton));
        assertEquals("Mono", text(row(list, 5), R.id.txCollectionName));

        tap(row(list, 2), R.id.lytCard);
        DetailedCollectionsActivity detail = startedActivity(DetailedCollectionsActivity.class);
        assertEquals("Golden Hour\nCollection", text(detail, R.id.txCollectionName));
        RecyclerView presets = detail.findViewById(R.id.lytList);
        assertEquals(3, presets.getAdapter().getItemCount()); // owned: the presets, no footer
        assertEquals("GH1", text(row(presets, 0), R.id.txCollectionLabel));
        // The floating unlock button stays hidden for an owned collection.
        assertEquals(View.GONE, detail.findViewById(R.id.fabCardview).getVisibility());
    }

    @Test
    public void unownedUnlockAndTheFooterTakeTheRouteF4Picks() throws Exception {
        MainActivity main = collectionsPage();
        RecyclerView list = collectionsList(main);
        tap(row(list, 3), R.id.lytCard);
        DetailedCollectionsActivity detail = startedActivity(DetailedCollectionsActivity.class);
        // The unowned Nordic detail lists one more row than Golden Hour's three.
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.lytList)).getAdapter().getItemCount());
        View fab = detail.findViewById(R.id.fabCardview);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals("UNLOCK", text(detail, R.id.txPricePrefixBottom));

        fab.performClick(); // f4 0: the premium info page
        Intent info = startedIntent(PremiumInfoActivity.class);
        // The info page is told which collection the unlock came from.
        assertEquals("Nordic", info.getStringExtra("collectionName"));
        fetchedFeature("f4", 1); // the router's triggered popup (pd 0, read as 1: popup B)
        tap(detail, R.id.fabCardview);
        // Each fetchedFeature call changes f4 between taps on the same open detail. That lets one
        // screen show all three routes in turn: the info page, popup B, then the general popup.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("PREMIUM_POPUP_B"));
        fetchedFeature("f4", 2);
        tap(detail, R.id.fabCardview);
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("GENERAL_POPUP"));

        // Checked empty first, so the popup found after the footer tap comes from that tap and not
        // from earlier state. f4 is still 2 at this point.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("GENERAL_POPUP"));
        // Position 6 is the footer, the last of the seven items.
        tap(row(list, 6), R.id.fabCardview);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("GENERAL_POPUP"));
        fetchedFeature("f4", 0);
        tap(row(list, 6), R.id.fabCardview);
        // With f4 back at 0, the footer also opens the premium info page, tagged with the screen
        // it came from.
        assertEquals("CollectionsBottom", startedIntent(PremiumInfoActivity.class).getStringExtra("ScreenName"));
    }

    @Test
    public void freeCardOpensTheFreePresets() throws Exception {
        RecyclerView list = collectionsList(collectionsPage());
        tap(row(list, 0), R.id.lytCard);
        FreeCollectionsActivity free = startedActivity(FreeCollectionsActivity.class);
        RecyclerView presets = free.findViewById(R.id.lytOfferList);
        assertEquals(4, presets.getAdapter().getItemCount());
        assertEquals("GH1", text(row(presets, 0), R.id.txPresetCode));
        assertEquals("Golden Hour", text(row(presets, 0), R.id.txCollectionName));
    }

    @Test
    public void hqCardOpensTheTasksAndATasksButtonOpensItsUrl() throws Exception {
        RecyclerView list = collectionsList(collectionsPage());
        // The HQ card is tapped on cardView, not on lytCard as the collection cards are.
        tap(row(list, 1), R.id.cardView);
        RenneraHqActivity hq = startedActivity(RenneraHqActivity.class);
        assertEquals("Rennera HQ", text(hq, R.id.txOfferType));
        RecyclerView tasks = hq.findViewById(R.id.lytOfferList);
        assertEquals(2, tasks.getAdapter().getItemCount());
        // Row 1 of the tasks shows a progress count, which the task detail repeats below.
        assertEquals("0 / 3", text(row(tasks, 1), R.id.txCollectionName));

        tap(row(tasks, 1), R.id.cardView);
        TaskDetailActivity task = startedActivity(TaskDetailActivity.class);
        assertEquals("0 / 3", text(task, R.id.txRemainingTime));
        assertEquals("Pick three favourites", text(task, R.id.txOfferType));
        assertEquals("How favourites work", text(task, R.id.txPricePrefix));
        tap(task, R.id.lytCallToActionHeader);
        // The call to action starts a view intent for an app link rather than one of the app's
        // activities, so the test reads it as the next started activity.
        Intent view = shadowOf(task).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("rennera://open?screen=favorites", view.getDataString());
    }

    @Test
    public void transitionActivityHostsThePageWithBackAndOpensADetail() throws Exception {
        signedInUser("collections", false);
        // Only the splash's sign-in sync runs here. TransitionActivity is then built directly
        // instead of going through MainActivity.
        signInSyncAtSplash();
        // started as the editors start it
        TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class,
                new Intent(context, TransitionActivity.class)).setup().get();
        // Hosted this way, the page shows back and hides home.
        assertEquals(View.VISIBLE, transition.findViewById(R.id.imgBack).getVisibility());
        assertEquals(View.GONE, transition.findViewById(R.id.imgHome).getVisibility());
        RecyclerView list = transition.findViewById(R.id.lytOfferList);
        tap(row(list, 4), R.id.lytCard);
        DetailedCollectionsActivity detail = startedActivity(DetailedCollectionsActivity.class);
        assertEquals("Film Collection", text(detail, R.id.txCollectionName));

        tap(transition, R.id.imgBack);
        // Back finishes the host activity.
        assertTrue(transition.isFinishing());
    }
}
