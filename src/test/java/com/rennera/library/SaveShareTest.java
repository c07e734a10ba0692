/*
 * Runs export from the Library page for a non-premium account. It checks that saving writes a JPEG
 * into the gallery's pictures folder and that the export sheet's Open item starts a view intent on
 * a MediaStore image. It also checks that sharing as a story hands the photo's final bytes to a
 * registered story activity. Exports are then counted: the rate dialog appears at the third, and
 * the fifth leads to the referral dialog and writes no file.
 */
package com.rennera.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.rennera.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SaveShareTest extends LibraryTestBase {

    /**
     * J10: a selected photo saved to the gallery (the export sheet opens it there) and shared as an
     * Instagram story; the rate dialog after the 3rd export; a non-premium user's 5th export goes
     * to the referral dialog instead.
     */
    @Test
    public void savesToGallerySharesAsStoryAndCountsExports() throws Exception {
        openLibrary(false);
        importPhotos(photo("one"));
        // Saved exports are looked up in this subfolder of the public pictures directory.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RENNERA");

        share(R.id.lytSaveToGallery);
        waitFor("export sheet", () -> home.exportBottomSheetDialog.isShowing());
        File[] saved = pictures.listFiles();
        // Exactly one file must exist, with the exported name pattern and a 48 by 32 image.
        assertEquals(1, saved.length);
        assertEquals(true, saved[0].getName().matches("RENNERA_[-0-9_.]+\\.jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(48, image.getWidth());
        assertEquals(32, image.getHeight());
        // Open must start a view intent whose data is a URI under the external images collection.
        tap(home.exportMenuLoc.findViewById(R.id.lytOpen));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(true, open.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        exportDone();

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.StoryActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter("com.instagram.share.ADD_TO_STORY");
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        share(R.id.lytShareAsStory);
        Intent story = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        assertEquals("image/*", story.getType());
        // The flags must be exactly the read-URI grant.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, story.getFlags());
        File shared = new File(userFolders()[0], userFolders()[0].getName() + "_final.jpg");
        // Reading the shared content URI must give the same bytes as the photo's _final.jpg.
        try (InputStream in = app.getContentResolver().openInputStream(story.getData())) {
            assertArrayEquals(Files.readAllBytes(shared.toPath()), in.readAllBytes());
        }

        // The first export counts as one, so the rate dialog must not show before exports 2 to 4.
        // It appears at export 3 and is dismissed so the loop can go on.
        for (int export = 2; export <= 4; export++) {
            assertNotEquals(app.getString(R.string.rate_rennera_desc), dialogMessage());
            share(R.id.lytSaveToGallery);
            waitFor("export sheet", () -> home.exportBottomSheetDialog.isShowing());
            if (export == 3) {
                assertEquals(app.getString(R.string.rate_rennera_desc), dialogMessage());
                ShadowDialog.getLatestDialog().dismiss();
            }
            exportDone();
        }
        share(R.id.lytSaveToGallery);
        // The fifth export shows only the referral dialog, which takeShownDialogs also closes.
        assertEquals(Collections.singletonList("ReferralDialog:5EXPORT"), takeShownDialogs());
        exportDone();
        // Four saved files remain because the fifth export wrote nothing.
        assertEquals(4, pictures.listFiles().length);
    }

    /** Selects the photo, taps Save, then the given item of the share sheet. */
    private void share(int item) {
        select(0);
        tap(view(R.id.lytSave));
        // The item is tapped in the latest dialog, which is the share sheet the Save tap opened.
        tap(ShadowDialog.getLatestDialog().findViewById(item));
    }

    /** Closes the export sheet and lets the grid drop the selection (a second after the export). */
    private void exportDone() {
        home.exportBottomSheetDialog.cancel();
        // Idling the main looper for a second lets the grid drop the selection. Without it, the
        // next select(0) would unselect the photo instead of selecting it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
