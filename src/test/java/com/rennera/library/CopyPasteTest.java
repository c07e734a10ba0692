package com.rennera.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.rennera.R;
import com.rennera.refactor.dialog.ProgressBottomSheet;
import com.rennera.refactor.processing.FilterPipeline;
import com.rennera.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CopyPasteTest extends LibraryTestBase {

    /**
     * J11: a premium user copies one photo's edits and pastes them onto two others: each gets the
     * edits in its _operations.json and a new _final.jpg, the "Pasting edits" sheet shows until the
     * work is done, and the preview order is fetched again. Copy is offered only for a photo with edits.
     */
    @Test
    public void pastesCopiedEditsOntoSelectedPhotos() throws Exception {
        openLibrary(true);
        // The test holds off importing until the preferences report a LUT pack URL.
        waitFor("LUT packs", () -> AppPreferences.getInstance().getZipUrl(app) != null);
        importPhotos(photo("a"), photo("b"), photo("c"));
        List<String> photos = gridPaths();

        // An unedited photo's More menu must hide the copy item; the menu is cancelled before the
        // real edit.
        select(1);
        tap(view(R.id.lytMore));
        assertEquals(View.GONE, view(R.id.lytCopyEdits).getVisibility());
        tap(view(R.id.lytCancel));

        // editPhoto returns the preset code it applied, which both targets must carry after the
        // paste.
        String preset = editPhoto(photos.get(0));
        select(0);
        tap(view(R.id.lytMore));
        tap(view(R.id.lytCopyEdits));
        assertEquals(app.getString(R.string.edits_coppied), ShadowToast.getTextOfLatestToast());

        List<File> targets = Arrays.asList(folderOf(photos.get(1)), folderOf(photos.get(2)));
        // The target's final bytes are kept so a rewrite by the paste can be detected.
        byte[] finalBefore = Files.readAllBytes(file(targets.get(0), "_final.jpg").toPath());
        select(1);
        select(2);
        tap(view(R.id.lytMore));
        // Recording starts before the paste tap so the preview-order request it triggers is
        // captured.
        recordRequests();
        tap(view(R.id.lytPasteEdits));
        // The progress sheet must be showing right after the tap with the pasting text, and it
        // must hide once the work is done.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ProgressBottomSheet && sheet.isShowing());
        assertEquals(app.getString(R.string.pasting), ((TextView) sheet.findViewById(R.id.txStatus)).getText().toString());
        waitFor("pasting done", () -> !sheet.isShowing());
        waitFor("preview order fetched", () -> requests().contains("GET /user/v2/previewOrder"));

        for (File folder : targets) {
            FilterPipeline pasted = new FilterPipeline();
            // Parsing the target's JSON back into a pipeline must give editPhoto's preset and the
            // 0.5 it set on filter 1.
            pasted.loadState(new String(Files.readAllBytes(file(folder, "_operations.json").toPath())));
            assertEquals(preset, pasted.getPreview().getPresetCode());
            assertEquals(0.5d, pasted.findFilter(1).getParameters().get(0).getValue());
            Bitmap result = BitmapFactory.decodeFile(file(folder, "_final.jpg").getPath());
            assertEquals(48, result.getWidth());
        }
        // Changed bytes show the paste rewrote the final image rather than leaving the old one.
        assertFalse(Arrays.equals(finalBefore, Files.readAllBytes(file(targets.get(0), "_final.jpg").toPath())));
        assertEquals(3, gridCount());
    }

    private static File folderOf(String path) {
        return new File(path.replace("file://", "")).getParentFile();
    }

    private static File file(File folder, String suffix) {
        // Files in a folder are prefixed with the folder's own name. For example, folder p1 and
        // "_final.jpg" give p1/p1_final.jpg.
        return new File(folder, folder.getName() + suffix);
    }
}
