package com.rennera.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.refactor.AdjustmentActivity;
import com.rennera.refactor.EditSession;
import com.rennera.utils.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The editor as the app reaches it: a signed-in user started from the launcher (PreSplash, Splash
 * with its sync and the LUT pack download, the main screen), a photo picked from the gallery into
 * the library, selected in the grid and opened with the library's Adjust button.
 */
abstract class EditorTestBase extends AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected String email;
    protected MainActivity main;

    /** The LUT pack folder LutFileManager unzips into. */
    protected File lutFolder() {
        return new File(context.getFilesDir(), "luts/luts");
    }

    /** A fresh user on the main screen, reached from the launcher, with the LUT pack stored. */
    protected MainActivity mainScreen(String prefix, boolean premium) throws IOException {
        launch(prefix, premium);
        int presets = backend.getPresetCodes().size();
        waitFor("the LUT pack", () -> lutFolder().list() != null && lutFolder().list().length == presets
                && !MainActivity.shouldShowDownloadingLutsScreen.getValue());
        return main;
    }

    /** A fresh user started from the launcher, up to the main screen with the premium answer. */
    protected MainActivity launch(String prefix, boolean premium) throws IOException {
        email = signedInUser(prefix, premium);
        main = mainScreenFromLauncher();
        waitFor("the premium answer", () -> premiumKnown());
        return main;
    }

    /**
     * A photo of two colours (left and right half), picked in the gallery (served by Robolectric's
     * content resolver) into the library.
     */
    protected void pickPhoto(int left, int right) {
        Uri photo = galleryPhoto("photo.png", 200_000, left, right);
        library(main).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor("the import", () -> runSaveImageService());
        waitFor("the photo in the grid", () -> grid(main).getAdapter() != null && grid(main).getAdapter().getItemCount() > 0
                && grid(main).getChildCount() > 0);
    }

    /** Selects the first photo in the grid and taps Adjust. */
    protected AdjustmentActivity openEditor() {
        grid(main).getChildAt(0).findViewById(R.id.imgGridImage).performClick();
        library(main).getView().findViewById(R.id.lytAdjust).performClick();
        AdjustmentActivity editor = startedActivity(AdjustmentActivity.class);
        waitFor("the editor's preview", () -> EditSession.getInstance().getPreviewSubject().getValue() != null);
        return editor;
    }

    /** Whether AppPreferences holds the premium answer (asking fetchPremium would send a request). */
    private static boolean premiumKnown() {
        try {
            Field field = AppPreferences.class.getDeclaredField("premium");
            field.setAccessible(true);
            return field.get(AppPreferences.getInstance()) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the card at this position of the editor's preset strip. */
    protected static void tapPresetCard(AdjustmentActivity editor, int position) {
        RecyclerView strip = editor.findViewById(R.id.rclPresets);
        strip.scrollToPosition(position);
        waitFor("preset card " + position, () -> child(strip, position) != null);
        child(strip, position).findViewById(R.id.lytPresetCard).performClick();
    }

    /** The view of the editor's fragment of this type that is shown. */
    protected static View fragmentView(AdjustmentActivity editor, Class<? extends Fragment> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The image the editor's processing view shows. */
    protected static Bitmap shownImage(AdjustmentActivity editor) {
        ViewGroup view = editor.findViewById(R.id.prcsView);
        return ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
    }

    /** The colour at a point given as a fraction of the width and height. */
    protected static int colorAt(Bitmap bitmap, double x, double y) {
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    /** The colour the preset's HALD LUT (as stored in the LUT folder) gives the nearest cube entry. */
    protected int lutColor(String presetCode, int color) {
        Bitmap lut = BitmapFactory.decodeFile(new File(lutFolder(), presetCode + ".jpg").getAbsolutePath());
        int steps = 64;
        int r = Math.round(Color.red(color) * (steps - 1) / 255f);
        int g = Math.round(Color.green(color) * (steps - 1) / 255f);
        int b = Math.round(Color.blue(color) * (steps - 1) / 255f);
        int index = r + g * steps + b * steps * steps;
        return lut.getPixel(index % lut.getWidth(), index / lut.getWidth());
    }

    /** The largest difference between the two colours' channels. */
    protected static int distance(int a, int b) {
        return Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.max(Math.abs(Color.green(a) - Color.green(b)),
                Math.abs(Color.blue(a) - Color.blue(b))));
    }

    protected static View child(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
