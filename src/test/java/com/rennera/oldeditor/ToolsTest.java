/*
 * Opens each of the old editor's tools on an imported 40x30 photo and moves it to one end of its
 * range. Each test goes importPhoto, startEditor, then openTool for the tool's list position. It
 * sets the slider, waits until the tool's preview redraws, and checks the channel arithmetic on
 * the preview's centre pixel. It then taps OK and reads the value the editor stored in
 * adjustmentData and the one its photo view's getter reports. Crop is the exception: it is driven
 * by a synthetic touch drag on its frame instead of a slider.
 */
package com.rennera.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rennera.R;
import com.rennera.imageprocessing.CombinedView;

import org.junit.Test;

/**
 * J16's tools, each at an end of its slider's range: the tool's preview changes, and OK hands the
 * value back to the editor (in slider units) and to the editor's photo view (divided by 10).
 */
public class ToolsTest extends OldEditorTestBase {

    @Test
    public void brightnessAtItsTopAddsAHundredToEachChannel() throws Exception {
        importPhoto("brightness", true);
        startEditor();
        Fragment tool = openTool(1, "BRIGHTNESS_FRAGMENT");
        CombinedView preview = preview(tool, R.id.brightnessView);
        // Read only after the preview has faded in, so it is the unadjusted colour.
        int before = drawnCentre(preview);

        // The top is 1000 units, which is 100 on the photo view, since hand-back divides by 10.
        slider(tool).setValue(1000);
        // Waiting past +50 is enough to know the redraw has happened; the exact amount is checked
        // next.
        waitFor("the brighter preview", () -> Color.red(drawnCentre(preview)) > Color.red(before) + 50);
        int after = drawnCentre(preview);
        // For a red near 120, the result must read between 218 and 222.
        assertEquals(Color.red(before) + 100, Color.red(after), 2);
        assertEquals(Color.blue(before) + 100, Color.blue(after), 2);

        tapOk(tool, "BRIGHTNESS_FRAGMENT");
        assertEquals(1000f, editor.adjustmentData.get("brightness"));
        waitFor("the photo brightened", () -> photoFragment().getCombinedView().getBright() == 100f);
    }

    @Test
    public void contrastAtItsBottomScalesEachChannelToFourNinths() throws Exception {
        importPhoto("contrast", true);
        startEditor();
        Fragment tool = openTool(0, "CONTRAST_FRAGMENT");
        CombinedView preview = preview(tool, R.id.contrastView);
        int before = drawnCentre(preview);

        // Worked example: a red of 120 becomes about 53 at four ninths, a fall of about 67, well
        // past the 30 the wait needs.
        slider(tool).setValue(-1000);
        waitFor("the flatter preview", () -> Color.red(drawnCentre(preview)) < Color.red(before) - 30);
        int after = drawnCentre(preview);
        assertEquals(Color.red(before) * 4 / 9f, Color.red(after), 2);
        assertEquals(Color.green(before) * 4 / 9f, Color.green(after), 2);

        tapOk(tool, "CONTRAST_FRAGMENT");
        assertEquals(-1000f, editor.adjustmentData.get("contrast"));
        // Compared within 0.001 because four ninths has no exact float value.
        waitFor("the photo's contrast", () -> Math.abs(photoFragment().getCombinedView().getContrast() - 4 / 9f) < 0.001);
    }

    @Test
    public void saturationAtItsBottomTurnsThePreviewGrey() throws Exception {
        importPhoto("saturation", true);
        startEditor();
        Fragment tool = openTool(2, "SATURATION_FRAGMENT");
        CombinedView preview = preview(tool, R.id.saturationView);
        int before = drawnCentre(preview);
        // The photo must start coloured (its red is well above its blue), or turning grey would
        // prove nothing.
        assertTrue(Color.red(before) - Color.blue(before) > 40);

        slider(tool).setValue(0);
        // Grey is taken to mean red and blue within 3 of each other.
        waitFor("the grey preview", () -> Color.red(drawnCentre(preview)) - Color.blue(drawnCentre(preview)) < 3);
        int after = drawnCentre(preview);
        assertEquals(Color.red(after), Color.green(after), 2);
        assertEquals(Color.green(after), Color.blue(after), 2);

        tapOk(tool, "SATURATION_FRAGMENT");
        assertEquals(0f, editor.adjustmentData.get("saturation"));
        // Zero is zero in both slider units and on the photo view.
        waitFor("the photo's saturation", () -> photoFragment().getCombinedView().getSaturation() == 0f);
    }

    @Test
    public void rotateTurnsThePreviewAndHandsBackItsAngle() throws Exception {
        importPhoto("rotate", true);
        startEditor();
        Fragment tool = openTool(3, "ROTATE_FRAGMENT");
        ViewGroup layers = tool.getView().findViewById(R.id.rotateView);
        CombinedView preview = preview(tool, R.id.rotateView);
        drawnCentre(preview);

        // The slider sets the angle (0 to 360); the buttons turn it by a quarter from there.
        slider(tool).setValue(30);
        waitFor("the slider's angle", () -> preview.getRotation() == 30f);
        // The right button adds 90 to the slider's 30, giving 120.
        tool.getView().findViewById(R.id.rotateRight).performClick();
        // Every layer in the rotate container turns, not just the top preview.
        for (int i = 0; i < layers.getChildCount(); i++) {
            assertEquals(120f, layers.getChildAt(i).getRotation(), 0f);
        }

        tapOk(tool, "ROTATE_FRAGMENT");
        // The angle is stored as an integer, unlike the float sliders.
        assertEquals(120, editor.adjustmentData.get("rotate"));
        waitFor("the photo turned", () -> photoFragment().getCombinedView().getRotation() == 120f);
    }

    @Test
    public void cropReturnsTheCroppedImage() throws Exception {
        importPhoto("crop", true);
        startEditor();
        Fragment tool = openTool(4, "CROP_FRAGMENT");
        ViewGroup container = tool.getView().findViewById(R.id.cropView);
        View frame = container.getChildAt(0);
        // Waits until the frame has a size and the progress view is gone before measuring.
        waitFor("the photo to crop", () -> frame.getWidth() > 0 && !tool.getView().findViewById(R.id.progress).isShown());

        // Drags the frame's top-left corner to the middle of the 40x30 photo.
        float scale = Math.min(frame.getWidth() / 40f, frame.getHeight() / 30f);
        // The photo is fitted and centred in the frame. Worked example: a 400x400 frame gives
        // scale min(10, 13.3) = 10, a 400x300 image, left 0 and top 50.
        float left = (frame.getWidth() - 40 * scale) / 2, top = (frame.getHeight() - 30 * scale) / 2;
        // Dragging the top-left corner to the photo's middle leaves its bottom-right quarter,
        // 20x15.
        drag(frame, left, top, left + 20 * scale, top + 15 * scale);

        tapOk(tool, "CROP_FRAGMENT");
        Bitmap cropped = editor.croppedImage;
        assertEquals(20, cropped.getWidth());
        assertEquals(15, cropped.getHeight());
        assertEquals(1, editor.adjustmentData.get("cropOccurrence"));
        // The crop rectangle is stored as left, top, right and bottom in photo pixels.
        assertEquals("20 15 40 30", editor.adjustmentData.get("cropRect"));
        // This compares object identity: the photo view must show the very Bitmap the crop handed
        // back.
        waitFor("the cropped photo shown", () -> shown() == cropped);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The events are a down, one move and an up, at rising event times 0, 10 and 20.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
