/*
 * Drives the old editor through a save or export and checks what it leaves behind. Each test calls
 * importPhoto and then startEditor, which fill the inherited context, workspacePath and editor. It
 * then applies a preset or tool changes and taps either the check mark or quick export. Afterwards
 * it reads the final image file, the preset and adjustment data PresetDataManager stored, the
 * public Pictures/RENNERA directory, toasts, dialogs and application broadcasts through the
 * helpers at the end.
 */
package com.rennera.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.rennera.R;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.PresetDataManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16's save: the edited image and its data are written; exports count towards the rate dialog and the export quota. */
public class SaveTest extends OldEditorTestBase {

    @Test
    public void savingAPresetWritesTheServerImageAndItsPresetData() throws Exception {
        importPhoto("savepreset", true);
        startEditor();
        // Strip position 3 is the second preset, after shop (0) and the original (1).
        tapPreset(3);
        waitFor("GH2 applied", () -> editor.path != null && editor.path.endsWith("/applied/GH2.jpg"));
        String applied = editor.path;

        editor.findViewById(R.id.imgCheck).performClick();
        // The saved file and data are read only after the editor has finished.
        waitFor("the editor closed", () -> editor.isFinishing());
        // The saved image's centre must match, within 3 per channel, the image the backend served
        // at the applied URL.
        assertSameColour(servedCentre(applied), centre(finalImage()));
        Map<String, Object> preset = PresetDataManager.getInstance().readPresetInfo(workspacePath);
        assertEquals("GH2", preset.get("presetCode"));
        assertEquals("FREE", preset.get("presetPlan"));
        assertEquals("Golden Hour", preset.get("collectionName"));
        // The intensity bar was never touched here, and the stored intensity is 255.
        assertEquals(255, PresetDataManager.getInstance().readAdjustments(workspacePath).get("intensity"));
        assertTrue(broadcastSent("edit_screen_tasks_are_done"));
    }

    @Test
    public void savingAdjustmentsWritesTheFilteredTurnedImage() throws Exception {
        importPhoto("saveadjust", true);
        startEditor();
        Fragment brightness = openTool(1, "BRIGHTNESS_FRAGMENT");
        drawnCentre(preview(brightness, R.id.brightnessView));
        // Worked example: 500 slider units reach the photo as 50, so a red channel rises by 50, as
        // checked below.
        slider(brightness).setValue(500);
        tapOk(brightness, "BRIGHTNESS_FRAGMENT");
        Fragment rotate = openTool(3, "ROTATE_FRAGMENT");
        drawnCentre(preview(rotate, R.id.rotateView));
        // A quarter turn swaps the 40x30 photo's sides, so the saved image is 30 wide and 40 high.
        rotate.getView().findViewById(R.id.rotateRight).performClick();
        tapOk(rotate, "ROTATE_FRAGMENT");

        editor.findViewById(R.id.imgCheck).performClick();
        waitFor("the editor closed", () -> editor.isFinishing());
        Bitmap saved = finalImage();
        int original = centre(decoded(ImageFileManager.getInstance().getOriginalPath(workspacePath)));
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
        assertEquals(Color.red(original) + 50, Color.red(centre(saved)), 3);
        Map<String, Object> adjustments = PresetDataManager.getInstance().readAdjustments(workspacePath);
        // Brightness is stored as a float in slider units, while rotate is stored as an integer.
        assertEquals(500f, adjustments.get("brightness"));
        assertEquals(90, adjustments.get("rotate"));
        assertTrue(broadcastSent("edit_screen_tasks_are_done"));
    }

    @Test
    public void theThirdExportAsksForARatingAndTheFifthMeetsTheExportQuota() throws Exception {
        // The user is not premium, so exports count against the photo export quota.
        importPhoto("export", false);
        // Two photos were exported before.
        for (int i = 0; i < 2; i++) {
            // Both counters are raised twice, so the two exports below are the third and fourth
            // and the next one is the fifth.
            AppPreferences.getInstance().incrementExportedPhoto(context);
            AppPreferences.getInstance().consumeQuota(AppPreferences.LimitType.PHOTO_EXPORT, context);
        }
        startEditor();

        exportToGallery(2, "GH1");
        assertEquals(1, galleryFiles());
        assertEquals(context.getString(R.string.single_exported), ShadowToast.getTextOfLatestToast());
        // Only the third export shows the rating dialog.
        assertEquals(context.getString(R.string.rate_rennera_title), dialogTitle());
        // Dismissed so that it does not hide the next export's dialog.
        ShadowDialog.getLatestDialog().dismiss();

        exportToGallery(3, "GH2");
        assertEquals(2, galleryFiles());
        // Only one AlertDialog has been shown, so the fourth export did not ask for a rating
        // again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());

        // The fifth export offers the referral instead of writing to the gallery.
        tapPreset(7);
        waitFor("ND3 applied", () -> editor.path.endsWith("/applied/ND3.jpg"));
        editor.findViewById(R.id.lytQuickExport).performClick();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.lytSaveToGallery);
        waitFor("the referral dialog", () -> dialog("REFERRAL_FRAGMENT") != null);
        // At the quota, nothing more is written to the gallery and the editor stays open.
        assertEquals(2, galleryFiles());
        assertFalse(editor.isFinishing());
    }

    /** Chooses a free preset, then quick-exports it to the gallery and waits for the export's end. */
    private void exportToGallery(int presetPosition, String code) {
        tapPreset(presetPosition);
        waitFor(code + " applied", () -> editor.path.endsWith("/applied/" + code + ".jpg"));
        editor.findViewById(R.id.lytQuickExport).performClick();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.lytSaveToGallery);
        // Toasts are reset so that the wait below ends only on a toast that appears after this
        // export was started.
        ShadowToast.reset();
        waitFor("the export", () -> ShadowToast.shownToastCount() > 0);
    }

    private int galleryFiles() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/RENNERA").listFiles();
        // listFiles returns null when the directory does not exist yet, which counts as zero
        // files.
        return files == null ? 0 : files.length;
    }

    private Bitmap finalImage() throws IOException {
        return decoded(ImageFileManager.getInstance().getFinalPath(workspacePath));
    }

    private static boolean broadcastSent(String action) {
        // Looks through every broadcast the application has sent, as Robolectric records them.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }
}
