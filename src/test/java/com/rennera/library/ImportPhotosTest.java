/*
 * Imports one photo, then two at once, and checks each folder's name pattern, its four non-empty
 * files and its RECEIVED thumbnail status. It then deletes two selected photos, which must happen
 * only after the positive button is chosen.
 */
package com.rennera.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.rennera.R;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.ThumbnailStatus;

import java.io.File;

import org.junit.Test;

public class ImportPhotosTest extends LibraryTestBase {

    /** J9: one photo, then two at once, each in its own folder with marked thumbnails and a ready cell; two deleted only once confirmed. */
    @Test
    public void importsPhotosAndDeletesSelectedOnesAfterConfirmation() throws Exception {
        openLibrary(true);
        importPhotos(photo("one"));
        importPhotos(photo("two"), photo("three"));

        assertEquals(3, userFolders().length);
        for (File folder : userFolders()) {
            String name = folder.getName();
            // The name doubles as the assertion message, so a failure shows which folder broke the
            // pattern.
            assertTrue(name, name.matches("rennera\\d+_\\d+"));
            for (String suffix : new String[]{"_original.jpg", "_workspace.jpg", "_final.jpg", "_data.json"}) {
                assertTrue(name + suffix, new File(folder, name + suffix).length() > 0);
            }
            assertEquals(ThumbnailStatus.RECEIVED.getValue(),
                    PresetDataManager.getInstance().getThumbnailsStatus(new File(folder, name + "_original.jpg").getPath()));
        }

        // Newest first, position 2 is the first photo imported, the one left unselected.
        String kept = gridPaths().get(2);
        select(0);
        select(1);
        tap(view(R.id.lytMore));
        tap(view(R.id.lytDelete));
        // The negative button must leave all three folders in place.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, userFolders().length);

        tap(view(R.id.lytDelete));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("grid after the delete", () -> gridCount() == 1);
        assertEquals(1, userFolders().length);
        // The only remaining cell must be the photo captured before the delete.
        assertEquals(kept, gridPaths().get(0));
    }
}
