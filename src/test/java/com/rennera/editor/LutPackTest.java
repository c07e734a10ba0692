/*
 * Checks the LUT pack download at start-up: the progress screen shown while the zip arrives, its
 * final 100 percent text, and one stored file per preset code. It then checks that each preset
 * thumbnail of a picked photo is that photo passed through the preset's LUT. The backend can hold
 * back part of the zip, which keeps the download running long enough for the progress screen to be
 * caught. The After hook lifts the hold, so a test that fails early cannot leave it in place for
 * the next one.
 */
package com.rennera.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.RenneraApplication;
import com.rennera.luts.LutStatusDialog;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.utils.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** J17: the LUT pack download at start-up, its progress screen, and preset thumbnails made from it. */
public class LutPackTest extends EditorTestBase {

    /**
     * These are the two colours of the picked photo, sampled later at a quarter and three quarters
     * of the thumbnail's width.
     */
    private static final int SKY = 0xff4682c8;
    private static final int BRICK = 0xffbe5032;

    @After
    public void releaseDownload() {
        // This releases the hold even when the test fails before releasing it itself.
        backend.holdLutZip(false);
    }

    @Test
    public void lutPackDownloadsWithProgressAndMakesThePhotosThumbnails() throws Exception {
        // A slow download: the pack's second half arrives once the download screen is up.
        backend.holdLutZip(true);
        MainActivity main = launch("j17", false);
        LutStatusDialog[] dialog = new LutStatusDialog[1];
        // The wait also requires an observer on the application's second integer subject, so the
        // progress listener is subscribed before the rest of the pack is let through.
        waitFor("the download screen", () -> (dialog[0] = statusDialog(main)) != null
                && ((RenneraApplication) context).getSecondIntegerSubject().hasObservers());
        backend.holdLutZip(false);
        TextView status = dialog[0].getView().findViewById(R.id.txLutStatus);
        TextView prefix = dialog[0].getView().findViewById(R.id.txLutStatusPrefix);
        waitFor("the download screen to close", () -> statusDialog(main) == null);
        // After completion the status label must read "%100", with the completed-download prefix
        // beside it.
        assertEquals("%100", status.getText().toString());
        assertEquals(main.getString(R.string.completed_download), prefix.getText().toString());
        // The expected files are each preset code plus ".jpg". Both lists are sorted because
        // File.list gives no order, so any missing or extra file fails the comparison.
        List<String> files = new ArrayList<>();
        for (String code : backend.getPresetCodes()) {
            files.add(code + ".jpg");
        }
        List<String> stored = new ArrayList<>(List.of(lutFolder().list()));
        stored.sort(null);
        files.sort(null);
        assertEquals(files, stored);

        pickPhoto(SKY, BRICK);
        AdjustmentActivity editor = openEditor();
        // The document folder's own name prefixes each thumbnail file. For example, a folder named
        // d gives THUMBNAILS/d_original_<code>.jpg.
        String folder = new File(EditSession.getInstance().getDocumentPath()).getName();
        // Each preset's thumbnail is the photo through its LUT; a non-owner's premium presets (not
        // in the strip, so drawn by the thumbnail pass alone) use the fixed sample image instead.
        int fixed = colorAt(BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_fixed), 0.5, 0.5);
        for (PreviewsItem item : AppPreferences.getInstance().getSecondaryPreviews()) {
            String code = item.getPresetCode();
            File thumbnail = new File(EditSession.getInstance().getDocumentPath(),
                    "THUMBNAILS/" + folder + "_original_" + code + ".jpg");
            boolean premium = item.getPresetPlan().equals("PREMIUM");
            // Each expected colour is the preset's LUT applied to the photo's side colour, or to
            // the fixed colour for a premium preset.
            int left = lutColor(code, premium ? fixed : SKY);
            int right = lutColor(code, premium ? fixed : BRICK);
            // Thumbnails are written in the background, so the test polls. decodeFile gives null
            // until the file can be read, and each sampled colour may differ from its expected
            // colour by at most 8 under the base's distance measure.
            waitFor("the thumbnail of " + code + " through its LUT", () -> {
                Bitmap image = BitmapFactory.decodeFile(thumbnail.getAbsolutePath());
                return image != null && distance(left, colorAt(image, 0.25, 0.5)) <= 8
                        && distance(right, colorAt(image, 0.75, 0.5)) <= 8;
            });
        }
    }

    private static LutStatusDialog statusDialog(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LutStatusDialog && fragment.getView() != null) {
                return (LutStatusDialog) fragment;
            }
        }
        // Returning null when no status dialog with a view remains is how the test detects that
        // the screen has closed.
        return null;
    }
}
