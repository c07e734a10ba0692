/*
 * Drives the adjustment editor's favourites and sorting tabs against the backend the test base
 * records. An owner swipes up on a preset card to add it to favourites, finds it in the Favourites
 * tab and removes it there. For an owner, the sorting tabs are checked to order the strip by the
 * server's preset order or by code. A non-owner is checked to see only free presets, no sorting
 * bar, and the premium dialog for favourites, the tab and intensity. The helpers build the swipe
 * gesture, read the first preset cards, and catch and dismiss each premium dialog so a later step
 * can open the next one.
 */
package com.rennera.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.premium.features.PremiumFeatureList;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.fragment.FavoritesFragment;
import com.rennera.refactor.fragment.IntensityFragment;
import com.rennera.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** J14: an owner's favourites (swipe up, the Favourites tab) and the sorting tabs. */
public class FavouritesTest extends EditorTestBase {

    @Test
    public void ownerAddsAPresetBySwipingUpListsItAndRemovesIt() throws Exception {
        // The second argument is true for an owner; the non-owner test passes false.
        mainScreen("j14", true);
        pickPhoto(0xff5080c0, 0xffc08050);
        AdjustmentActivity editor = openEditor();
        tapPresetCard(editor, 2);
        // The code is read from the session right after the tap, so the backend, list and stored
        // previews can all be checked against the same preset.
        String code = EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode();

        // Before the add, the action view that the swipe brings up must be visible and labelled
        // add-to-favourites.
        swipeUp(editor);
        TextView action = editor.findViewById(R.id.txContainerText);
        assertEquals(View.VISIBLE, editor.favActionView.getVisibility());
        assertEquals(editor.getString(R.string.add_to_favs), action.getText().toString());
        editor.findViewById(R.id.btnAction).performClick();
        // The add reaches the backend asynchronously, so the test polls for it and only then
        // expects the action view to close.
        waitFor("the favourite on the stand-in", () -> backend.getFavorites(email).contains(code));
        waitFor("the action to close", () -> editor.favActionView.getVisibility() == View.GONE);

        editor.findViewById(R.id.lytFavorites).performClick();
        RecyclerView list = fragmentView(editor, FavoritesFragment.class).findViewById(R.id.lytList);
        // Waiting for a child at position 1 means the Favourites list has loaded its first entry;
        // that card's code label must equal the code added.
        waitFor("the favourite listed", () -> child(list, 1) != null);
        assertEquals(code, ((TextView) child(list, 1).findViewById(R.id.txPresetCode)).getText().toString());
        // Tapping the card's favourite toggle removes it on the backend, after which the stored
        // previews list is expected to be empty.
        child(list, 1).findViewById(R.id.lytFav).performClick();
        waitFor("the favourite removed on the stand-in", () -> !backend.getFavorites(email).contains(code));
        assertTrue(AppPreferences.getInstance().getPreviews().isEmpty());
    }

    @Test
    public void sortingTabsOrderThePresetsForAnOwner() throws Exception {
        mainScreen("j14s", true);
        pickPhoto(0xff5080c0, 0xffc08050);
        AdjustmentActivity editor = openEditor();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lytSorting).getVisibility());

        // The held set is the codes of every preview stored for the user.
        Set<String> held = new HashSet<>();
        for (PreviewsItem item : AppPreferences.getInstance().getSecondaryPreviews()) {
            held.add(item.getPresetCode());
        }
        // popular keeps the server's preset order and drops codes the user does not hold; all is
        // the held codes in natural String order. Example: order [c, x, a, b] with held {a, b, c}
        // gives popular [c, a, b] and all [a, b, c].
        List<String> popular = new ArrayList<>(AppPreferences.getInstance().getPresetOrder().getOrder());
        popular.retainAll(held);
        List<String> all = new ArrayList<>(held);
        all.sort(null);
        // This precondition makes the tab checks meaningful: if both orders began with the same
        // three codes, the two tabs could not be told apart. subList(0, 3) also needs at least
        // three held presets.
        assertFalse(all.subList(0, 3).equals(popular.subList(0, 3)));

        // Each tab click reorders the strip, and shownCodes reads the first three preset cards
        // back.
        editor.findViewById(R.id.txPopularPresets).performClick();
        assertEquals(popular.subList(0, 3), shownCodes(editor, 3));
        editor.findViewById(R.id.txAllPresets).performClick();
        assertEquals(all.subList(0, 3), shownCodes(editor, 3));
    }

    @Test
    public void nonOwnerGetsFreePresetsOnlyAndPaywallsForFavouritesSortingAndIntensity() throws Exception {
        mainScreen("j14n", false);
        pickPhoto(0xff5080c0, 0xffc08050);
        AdjustmentActivity editor = openEditor();
        // The strip must hold exactly as many items as there are FREE plans among the stored
        // previews, and each of them must be FREE.
        List<PreviewsItem> strip = EditSession.getInstance().getDocument().getPreviewLists().getItems();
        int free = 0;
        for (PreviewsItem item : AppPreferences.getInstance().getSecondaryPreviews()) {
            free += item.getPresetPlan().equals("FREE") ? 1 : 0;
        }
        assertEquals(free, strip.size());
        for (PreviewsItem item : strip) {
            assertEquals("FREE", item.getPresetPlan());
        }
        assertEquals(View.GONE, editor.findViewById(R.id.lytSorting).getVisibility());

        // As a non-owner, tapping the favourite action opens the premium dialog with where set to
        // FAVPRESET instead of adding anything.
        tapPresetCard(editor, 2);
        swipeUp(editor);
        editor.findViewById(R.id.btnAction).performClick();
        // The stand-in's pd 0 reads as 1 in the app: the premium dialog of style B.
        assertEquals("FAVPRESET", paywall(editor).getArguments().getString("where"));
        editor.findViewById(R.id.lytFavorites).performClick();
        // The Favourites tab opens the same dialog with where set to TAB, and the favourites
        // fragment never gets a view.
        assertEquals("TAB", paywall(editor).getArguments().getString("where"));
        assertEquals(null, fragmentView(editor, FavoritesFragment.class));
        // Intensity is premium while features.ip is 1.
        tapPresetCard(editor, 2);
        assertEquals(PremiumFeatureList.PremiumTrigger.INTENSITY, paywall(editor).getArguments().getSerializable("triggered"));
        assertEquals(null, fragmentView(editor, IntensityFragment.class));
        // None of the blocked actions may have written a favourite to the backend.
        assertTrue(backend.getFavorites(email).isEmpty());
    }

    /** The premium dialog shown, closed again once read. */
    private static DialogFragment paywall(AdjustmentActivity editor) {
        String tag = "PREMIUM_POPUP_B";
        // The one-element array lets the lambda store the fragment it finds, since a captured
        // local must be effectively final.
        DialogFragment[] dialog = new DialogFragment[1];
        // The helper waits for the dialog to appear and dismisses it without a state check. It
        // then waits until the tag is gone, so a later call cannot find this same instance; the
        // returned fragment's arguments can still be read after dismissal.
        waitFor(tag, () -> (dialog[0] = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)) != null);
        dialog[0].dismissAllowingStateLoss();
        waitFor(tag + " closed", () -> editor.getSupportFragmentManager().findFragmentByTag(tag) == null);
        return dialog[0];
    }

    /** The codes on the first preset cards of the strip (after the shop and original cards). */
    private static List<String> shownCodes(AdjustmentActivity editor, int count) {
        RecyclerView strip = editor.findViewById(R.id.rclPresets);
        List<String> codes = new ArrayList<>();
        for (int position = 2; position < 2 + count; position++) {
            // The copy p is needed because the loop variable changes and cannot be captured by the
            // lambda.
            int p = position;
            // The strip scrolls first so the card at p is laid out and bound before child can find
            // it. For example, a count of 3 reads positions 2, 3 and 4.
            strip.scrollToPosition(p);
            waitFor("preset card " + p, () -> child(strip, p) != null);
            codes.add(((TextView) child(strip, p).findViewById(R.id.txPreset)).getText().toString());
        }
        return codes;
    }

    private static void swipeUp(AdjustmentActivity editor) {
        View container = editor.findViewById(R.id.fragmentContainerAdjustment);
        // The three events form one pointer gesture because they share the same down time. At x
        // 100 they go from y 400 to 300 to 100, 10 ms apart, so y falls by 300 px and the gesture
        // reads as a swipe up.
        long down = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 400, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
