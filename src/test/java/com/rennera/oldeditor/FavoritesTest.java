package com.rennera.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.fragments.FavoritePresetsFragment;

import java.util.Collections;

import org.junit.Test;

/** J16's favourites tab: owners add and remove favourites on the stand-in; others get the paywall. */
public class FavoritesTest extends OldEditorTestBase {

    @Test
    public void theFavouritesTabAddsAndRemovesOnTheServer() throws Exception {
        importPhoto("favourites", true);
        startEditor();
        editor.findViewById(R.id.lytFavorites).performClick();
        waitFor("the favourites page", () -> favourites() != null && favourites().getView() != null);
        RecyclerView list = favourites().getView().findViewById(R.id.lytList);

        // No favourites yet: the "all" label, then every preset with an empty star.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("GH2", ((TextView) row(list, 2).findViewById(R.id.txPresetCode)).getText().toString());
        tapRow(list, 2, R.id.lytFav);
        waitFor("GH2 added on the stand-in", () -> backend.getFavorites(email).equals(Collections.singletonList("GH2")));
        // The app has the stand-in's answer (and redraws from it) before GH2 is taken off again.
        waitFor("the answer", () -> backend.getAnalyticsEvents().stream()
                .anyMatch(event -> email.equals(event.email) && event.name.equals("PRESET_FAVORITED")));
        // Now the favourites label, GH2, a space, the "all" label and the other eleven.
        waitFor("the list redrawn", () -> list.getAdapter().getItemCount() == 15);
        assertEquals("GH2", ((TextView) row(list, 1).findViewById(R.id.txPresetCode)).getText().toString());

        tapRow(list, 1, R.id.lytFav);
        waitFor("GH2 removed on the stand-in", () -> backend.getFavorites(email).isEmpty());
        waitFor("the list redrawn", () -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void forOthersTheFavouritesTabOpensThePaywallInstead() throws Exception {
        importPhoto("nofavourites", false);
        startEditor();
        editor.findViewById(R.id.lytFavorites).performClick();
        waitFor("the premium favourites dialog", () -> dialog("PREMIUM_FAVORITE") != null);
        assertNull(favourites());
        assertTrue(backend.getFavorites(email).isEmpty());
    }

    private FavoritePresetsFragment favourites() {
        return (FavoritePresetsFragment) editor.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoritePresetsFragment).findFirst().orElse(null);
    }
}
