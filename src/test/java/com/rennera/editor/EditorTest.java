/*
 * Runs a two-coloured photo through the editor and checks pixels against each preset's own LUT
 * file. The checks cover the preset strip's thumbnails, an applied preset, the long press that
 * shows the original, and the intensity slider at both ends. They also cover a contrast adjustment
 * that must survive saving, show in the library grid and return when the photo is reopened. Each
 * test builds a fresh user, photo and editor through EditorTestBase, then samples the left and
 * right halves at a quarter and three quarters of the width. Colours are compared with distance,
 * the largest channel difference, against small tolerances. A last test checks that the editor
 * closes when started without a photo.
 */
package com.rennera.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.rennera.R;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.adapter.ItemSource;
import com.rennera.refactor.fragment.AdjustmentsFragment;
import com.rennera.refactor.fragment.ImageOperationFragment;
import com.rennera.refactor.fragment.IntensityFragment;
import com.rennera.refactor.processing.FilterParameter;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J13: a library photo in the editor, its presets (LUTs), intensity and adjustments. */
public class EditorTest extends EditorTestBase {

    /**
     * These are the left and right halves of every picked photo, far enough apart that a LUT
     * visibly moves each one.
     */
    private static final int SKY = Color.rgb(70, 130, 200);
    private static final int BRICK = Color.rgb(190, 80, 50);

    @Test
    public void presetRecoloursThePhotoAsItsLutSaysAndLongPressShowsTheOriginal() throws Exception {
        mainScreen("j13", false);
        pickPhoto(SKY, BRICK);
        AdjustmentActivity editor = openEditor();
        Bitmap before = shownImage(editor);
        // Before any preset is applied, the left quarter is still the picked colour within 4.
        assertTrue(distance(SKY, colorAt(before, 0.25, 0.5)) <= 4);
        // The strip shows each preset's thumbnail: the photo through its LUT.
        RecyclerView strip = editor.findViewById(R.id.rclPresets);
        // lutColor rounds each channel to one of 64 steps and reads that cube entry. For SKY, the
        // channels 70, 130 and 200 become 17, 32 and 49, giving index 17 + 32·64 + 49·4096 =
        // 202769.
        int firstThumbnail = lutColor(EditSession.getInstance().getDocument().getPreviewLists().getItems().get(0).getPresetCode(), SKY);
        waitFor("the first preset's thumbnail", () -> {
            // Strip position 2 is expected to show preview item 0, so two cards come before the
            // presets. The child is null until it is laid out, and its drawable may not yet be the
            // thumbnail.
            ImageView card = child(strip, 2) == null ? null : child(strip, 2).findViewById(R.id.imgPresetImage);
            return card != null && card.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) card.getDrawable()).getBitmap() != null
                    && distance(firstThumbnail, colorAt(((BitmapDrawable) card.getDrawable()).getBitmap(), 0.1, 0.5)) <= 8;
        });

        tapPresetCard(editor, 2);
        // Compares Bitmap references: the processing view is expected to receive a new bitmap
        // object when the preset is applied.
        waitFor("the preset applied", () -> shownImage(editor) != before);
        String code = EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode();
        Bitmap shown = shownImage(editor);
        // Each pair packs the x fraction and the colour into doubles. A double holds any int
        // exactly, so the cast below gives the colour back unchanged.
        for (double[] point : new double[][]{{0.25, SKY}, {0.75, BRICK}}) {
            int original = (int) point[1];
            int expected = lutColor(code, original);
            int actual = colorAt(shown, point[0], 0.5);
            // Guards against a LUT that barely changes the colour, which would let the next check
            // pass even with no preset applied.
            assertTrue(code + " changes " + Integer.toHexString(original), distance(original, expected) > 12);
            assertTrue(code + ": " + Integer.toHexString(actual) + " vs LUT " + Integer.toHexString(expected),
                    distance(expected, actual) <= 8);
        }

        View container = editor.findViewById(R.id.fragmentContainerAdjustment);
        View original = editor.findViewById(R.id.imgOriginalView);
        long down = SystemClock.uptimeMillis();
        // The down event alone, held through the wait, is expected to reveal the original. The up
        // event carries the same down time, so it closes that same gesture.
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        waitFor("the original on long press", () -> original.getVisibility() == View.VISIBLE);
        container.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        // Releasing hides the original again with INVISIBLE, not GONE, and the processed view
        // stays shown.
        assertEquals(View.INVISIBLE, original.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.prcsView).getVisibility());
    }

    @Test
    public void intensityZeroGivesTheOriginalAndFullThePreset() throws Exception {
        mainScreen("j13i", true);
        pickPhoto(SKY, BRICK);
        AdjustmentActivity editor = openEditor();
        tapPresetCard(editor, 2);
        String code = EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode();
        // Waits for the session's preset file before the intensity screen is opened.
        waitFor("the preset file", () -> EditSession.getInstance().hasPresetFile());

        for (int progress : new int[]{0, 10000}) {
            // Tapping the card that is already selected opens the intensity screen, and each pass
            // starts from that tap.
            tapPresetCard(editor, 2);
            waitFor("the intensity screen", () -> fragmentView(editor, IntensityFragment.class) != null);
            View intensity = fragmentView(editor, IntensityFragment.class);
            ImageView preset = intensity.findViewById(R.id.imgPresetAppliedImage);
            waitFor("the intensity images", () -> preset.getDrawable() != null);
            ((SeekBar) intensity.findViewById(R.id.intensitySeek).findViewById(R.id.seekbar)).setProgress(progress);
            Bitmap before = shownImage(editor);
            intensity.findViewById(R.id.lytSave).performClick();
            // Again a reference compare: saving should replace the shown bitmap.
            waitFor("the blended image", () -> shownImage(editor) != before);
            Bitmap shown = shownImage(editor);
            for (double[] point : new double[][]{{0.25, SKY}, {0.75, BRICK}}) {
                int expected = progress == 0 ? (int) point[1] : lutColor(code, (int) point[1]);
                int actual = colorAt(shown, point[0], 0.5);
                assertTrue(progress + ": " + Integer.toHexString(actual) + " vs " + Integer.toHexString(expected),
                        distance(expected, actual) <= 8);
            }
            // The processor's strength follows the slider's ends: 0 at progress 0 and 255 at
            // 10000.
            assertEquals(progress == 0 ? 0 : 255, EditSession.getInstance().getProcessor().getStrength());
        }
    }

    @Test
    public void adjustmentIsSavedWithTheEditAndReloadedFromTheLibrary() throws Exception {
        mainScreen("j13a", false);
        pickPhoto(SKY, BRICK);
        AdjustmentActivity editor = openEditor();
        tapPresetCard(editor, 2);
        String code = EditSession.getInstance().getDocument().getSelectedPreset().getPresetCode();

        editor.findViewById(R.id.lytEditButton).performClick();
        waitFor("the adjustments", () -> fragmentView(editor, AdjustmentsFragment.class) != null);
        RecyclerView adjustments = fragmentView(editor, AdjustmentsFragment.class).findViewById(R.id.rclAdjustments);
        // Item 1 of the adjustments list is taken as contrast, and clicking it opens its slider in
        // ImageOperationFragment.
        waitFor("the contrast item", () -> child(adjustments, 1) != null);
        child(adjustments, 1).performClick();
        waitFor("the contrast slider", () -> fragmentView(editor, ImageOperationFragment.class) != null);
        View operation = fragmentView(editor, ImageOperationFragment.class);
        RecyclerView inputs = operation.findViewById(R.id.rclInputs);
        waitFor("the slider row", () -> child(inputs, 0) != null);
        // Contrast runs 0.5..1.5 around 1; three quarters along the slider is 1.25.
        ((SeekBar) child(inputs, 0).findViewById(R.id.seekbar)).setProgress(7500);
        // Reads the slider's value back from filter 2's first parameter in the editor's
        // repository.
        FilterParameter contrast = editor.getOperationRepository().findFilter(2).getParameters().get(0);
        assertEquals(1.25, (Double) contrast.getValue(), 1e-6);
        operation.findViewById(R.id.lytSave).performClick();

        // The document folder's own name prefixes its files, so a folder named x holds
        // x_operations.json and x_final.jpg.
        String folder = new File(EditSession.getInstance().getDocumentPath()).getName();
        File operations = new File(EditSession.getInstance().getDocumentPath(), folder + "_operations.json");
        File finalImage = new File(EditSession.getInstance().getDocumentPath(), folder + "_final.jpg");
        editor.findViewById(R.id.imgCheck).performClick();
        // The check button saves and closes, so the files are read only once the editor is
        // finishing.
        waitFor("save and exit", editor::isFinishing);
        assertTrue(operations.exists());
        Bitmap saved = BitmapFactory.decodeFile(finalImage.getAbsolutePath());
        // The saved final image's left side is compared with the LUT colour for SKY alone.
        assertTrue(distance(lutColor(code, SKY), colorAt(saved, 0.25, 0.5)) <= 8);

        // The library's first cell must reload the edited image. Sampling at x 0.9 lands on the
        // right half, so the expected colour is BRICK through the LUT.
        waitFor("the library showing the edit", () -> {
            ImageView cell = child(grid(main), 0).findViewById(R.id.imgGridImage);
            return cell.getDrawable() instanceof BitmapDrawable
                && distance(lutColor(code, BRICK), colorAt(((BitmapDrawable) cell.getDrawable()).getBitmap(), 0.9, 0.5)) <= 8;
        });

        AdjustmentActivity reopened = openEditor();
        // Reopening the same photo brings back the contrast of 1.25, the last-edit adapter and the
        // same preset code.
        assertEquals(1.25, (Double) reopened.getOperationRepository().findFilter(2).getParameters().get(0).getValue(), 1e-6);
        assertEquals(ItemSource.LAST_EDIT, EditSession.getInstance().getDocument().getPresetAdapter());
        assertEquals(code, EditSession.getInstance().getPreviewItem().getPresetCode());
    }

    /** Started without a photo's path, the editor reports it and closes without building its screen. */
    @Test
    public void editorWithoutAPhotoCloses() {
        configured();
        Intent intent = new Intent(app(), AdjustmentActivity.class).putExtra("where", "Library");
        // setup() is expected to finish the activity during creation, so isFinishing is already
        // true when it returns.
        assertTrue(Robolectric.buildActivity(AdjustmentActivity.class, intent).setup().get().isFinishing());
    }
}
