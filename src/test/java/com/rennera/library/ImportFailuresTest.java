/*
 * Drives Library-page imports that are refused or left unfinished. It covers an oversized batch,
 * photos reported as too large (alone and mixed with one that fits), and photos left unmarked by a
 * service that never ran. Unmarked photos are simulated by clearing the started services and
 * building a new MainActivity, whose grid must then offer retry or delete on those cells.
 */
package com.rennera.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.ThumbnailStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ImportFailuresTest extends LibraryTestBase {

    /**
     * Imports that do not go through: more than 5 photos at once, photos over 20 MB (alone and in a
     * batch), and photos whose thumbnails were never marked (the app closed mid-import), which the
     * reopened grid offers to retry or delete.
     */
    @Test
    public void batchLimitOversizedPhotosAndUnmarkedPhotos() throws Exception {
        openLibrary(true);
        // Six photos exceed the batch limit, so only the toast is expected.
        pickPhotos(main, photo("s1"), photo("s2"), photo("s3"), photo("s4"), photo("s5"), photo("s6"));
        assertEquals(app.getString(R.string.limit_exceeded), ShadowToast.getTextOfLatestToast());
        // A single photo reported at 21 MB gets the single-photo size message, and no folder is
        // created.
        pickPhotos(main, photo("big", 21L * 1024 * 1024));
        assertEquals(app.getString(R.string.mb_limit_exceeded_single), dialogMessage());
        assertEquals(0, userFolders().length);

        // In a mixed batch, the photo reported one byte over 21 MB is refused while the one that
        // fits is still imported.
        pickPhotos(main, photo("fits"), photo("big2", 21L * 1024 * 1024 + 1));
        waitFor("the photo that fits imported", () -> {
            // Each poll runs the save-image service before checking. The wait succeeds once one
            // cell is in the grid and the status sheet has closed.
            runSaveImageService();
            return gridCount() == 1 && !home.bottomSheetDialog.isShowing();
        });
        assertEquals(1, userFolders().length);
        // A refusal within a batch shows a different message from the single-photo case.
        assertEquals(app.getString(R.string.mb_limit_exceeded), dialogMessage());

        pickPhotos(main, photo("late1"), photo("late2"));
        waitFor("imported files", () -> userFolders().length == 3 && gridPaths().size() == 3);
        // Clearing the started services leaves the two late photos unmarked. The fresh
        // MainActivity stands in for reopening the app on that state.
        shadowOf(app).clearStartedServices();
        showMainScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor("grid", () -> gridCount() == 3);
        String retried = gridPaths().get(0);
        // The grid lists newest first, so cells 0 and 1 are the two late photos, and both must
        // offer retry.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, cell(i).findViewById(R.id.lytRetry).getVisibility());
        }

        tap(cell(1).findViewById(R.id.lytRetry));
        // The negative button deletes the photo, taking the folders from 3 to 2.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, userFolders().length);
        tap(cell(0).findViewById(R.id.lytRetry));
        // The positive button retries cell 0, whose path was captured before any deletion.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("retried photo marked", () -> {
            runSaveImageService();
            return !home.bottomSheetDialog.isShowing();
        });
        // Once retried, the photo's thumbnail status must be RECEIVED and its cell must show
        // neither retry nor progress.
        assertEquals(ThumbnailStatus.RECEIVED.getValue(), PresetDataManager.getInstance().getThumbnailsStatusFor(retried));
        assertEquals(View.GONE, cell(0).findViewById(R.id.lytRetry).getVisibility());
        assertEquals(View.GONE, cell(0).findViewById(R.id.lytProgress).getVisibility());
    }
}
