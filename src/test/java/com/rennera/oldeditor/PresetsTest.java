package com.rennera.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennera.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.Test;

/** J16: the editor lists the presets; choosing one shows the image the server applied. */
public class PresetsTest extends OldEditorTestBase {

    @Test
    public void choosingAPresetShowsTheImageTheServerApplied() throws Exception {
        importPhoto("presets", true);
        startEditor();
        int photo = drawnCentre(photoFragment().getCombinedView());

        // Shop, the original, then the twelve collection presets the stand-in offers (its HQ
        // presets stay locked), named by their codes for an owner.
        RecyclerView strip = editor.findViewById(R.id.lytPresetList);
        assertEquals(14, strip.getAdapter().getItemCount());
        assertEquals("GH1", ((TextView) row(strip, 2).findViewById(R.id.txPreset)).getText().toString());
        assertEquals("MO3", ((TextView) row(strip, 13).findViewById(R.id.txPreset)).getText().toString());

        tapPreset(2);
        waitFor("GH1 applied", () -> editor.path != null && editor.path.endsWith("/applied/GH1.jpg"));
        String applied = editor.path;
        assertTrue(applied, applied.startsWith(backend.getBaseUrl() + "media/u/"));
        waitFor("the applied image shown", () -> shown() != null && shown().getWidth() > 0
                && Math.abs(Color.red(centre(shown())) - Color.red(photo)) > 5);
        assertSameColour(servedCentre(applied), centre(shown()));

        // A second tap on the chosen preset opens its intensity bar; its label opens the info dialog.
        tapPreset(2);
        assertEquals(View.VISIBLE, editor.lytIntensity.getVisibility());
        assertEquals("GH1", editor.txPresetCode.getText().toString());
        editor.lytIntensityContent.performClick();
        waitFor("the preset info dialog", () -> dialog("PRESET_INFO") != null);
    }

    @Test
    public void aPhotoWhosePreviewsHaveNotComeOpensWithShopAndOriginal() throws Exception {
        importPhoto("nopreviews", true);
        for (File file : new File(workspacePath.replace("file://", "")).getParentFile().listFiles()) {
            if (file.getName().contains("_data.json")) {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath())));
                data.remove("thumbnails");
                Files.write(file.toPath(), data.toString().getBytes());
            }
        }
        startEditor();
        waitForPhotoShown();
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.lytPresetList)).getAdapter().getItemCount());
    }
}
