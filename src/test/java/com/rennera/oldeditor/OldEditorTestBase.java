package com.rennera.oldeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.hoanganhtuan95ptit.library.TwoLineSeekBar;
import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.fragments.EditPhotoFragment;
import com.rennera.imageprocessing.CombinedView;
import com.rennera.network.RequestManager;
import com.rennera.network.responsemodels.GetPremium;
import com.rennera.network.responsemodels.PreviewOrdersResponse;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A signed-in user with one photo imported the app's way (preview order, ImportImagesTask,
 * SaveImageService, upload through user/v3/previews), and the old editor started on it with the
 * intent HomeFragment.navigateEditScreen builds.
 */
abstract class OldEditorTestBase extends AppTestBase {

    protected Context context;
    protected String email;
    /** The imported photo's workspace file (file:// path). */
    protected String workspacePath;
    protected EditPhotoActivity editor;

    protected void importPhoto(String emailPrefix, boolean premium) throws IOException {
        context = RuntimeEnvironment.getApplication();
        email = signedInUser(emailPrefix, premium);
        // The sign-in sync's preview order (SignUpFlow.fetchPreviewOrders stores it this way).
        RetrofitBaseResponse<PreviewOrdersResponse> order =
                new RequestManager().getPreviewOrders(context).execute().body();
        AppPreferences.getInstance().setPreviews(order.getData().getFavorites());
        AppPreferences.getInstance().setSecondaryPreviews(order.getData().getOthers());

        // And its premium answer (user/v3/premium), stored as the sync stores it.
        GetPremium premiumAnswer = new RequestManager().getPremium(context).execute().body().getData();
        AppPreferences.getInstance().setPremium(premiumAnswer.getPremium());
        AppPreferences.getInstance().setRestriction(premiumAnswer.getRestriction());

        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(120, 90, 60));
        File picked = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        String[] ready = new String[1];
        ImageFileManager.getInstance().importImages(context, Collections.singletonList(Uri.fromFile(picked)),
                path -> ready[0] = path, "Outside", null);
        waitFor("the import", () -> ready[0] != null && AppPreferences.getInstance().getPaths(context) != null);
        assertTrue("the SaveImageService started", runSaveImageService());

        File original = new File(ImageFileManager.getInstance().getOriginalPath(ready[0]));
        new RequestManager().getThumbnails(original, context).execute();
        workspacePath = ImageFileManager.getInstance().getWorkspacePath(ready[0]);
    }

    /** The editor, started with the intent navigateEditScreen builds. */
    protected EditPhotoActivity startEditor() {
        Intent intent = new Intent(context, EditPhotoActivity.class);
        intent.putExtra("FILE_PATH", workspacePath);
        intent.putExtra("where", "Outside");
        intent.putExtra("ORIGINAL_IMAGE", ImageFileManager.getInstance().getOriginalUri(Uri.parse(workspacePath)).toString());
        editor = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        return editor;
    }

    protected EditPhotoFragment photoFragment() {
        return fragment(editor, EditPhotoFragment.class);
    }

    /** Scrolls a list on screen to a position and returns that row once it is laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && !list.isLayoutRequested());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view with this id in the row at a position. */
    protected static void tapRow(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
    }

    /** Taps a row of the preset strip (0 shop, 1 original, then the presets in the stand-in's order). */
    protected void tapPreset(int position) {
        tapRow(editor.findViewById(R.id.lytPresetList), position, R.id.lytPresetCard);
    }

    /** The image the editor's photo view shows, as loaded. */
    protected Bitmap shown() {
        Drawable drawable = photoFragment().getCombinedView().getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    protected static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The centre colour of an image the stand-in serves. */
    protected static int servedCentre(String url) throws IOException {
        return centre(decoded(((HttpURLConnection) new URL(url).openConnection()).getInputStream()));
    }

    /** A file's image. */
    protected static Bitmap decoded(String path) throws IOException {
        return decoded(new FileInputStream(path.replace("file://", "")));
    }

    private static Bitmap decoded(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            return BitmapFactory.decodeStream(in);
        }
    }

    protected static void assertSameColour(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 3);
        assertEquals(message, Color.green(expected), Color.green(actual), 3);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 3);
    }

    /** The dialog fragment shown under this tag, or null. */
    protected DialogFragment dialog(String tag) {
        Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                && ((DialogFragment) fragment).getDialog().isShowing() ? (DialogFragment) fragment : null;
    }

    /** Waits until the editor's photo view shows the photo, as a user does before using a tool. */
    protected void waitForPhotoShown() {
        waitFor("the photo shown", () -> shown() != null
                && photoFragment().getView().findViewById(R.id.imgFullScreen).isShown());
    }

    /** Opens a tool from the Edit tab's list (0 contrast, 1 brightness, 2 saturation, 3 rotate, 4 crop), once the photo is shown. */
    protected Fragment openTool(int position, String tag) {
        waitForPhotoShown();
        editor.findViewById(R.id.lytEditButton).performClick();
        tapRow(editor.findViewById(R.id.lytAdjustList), position, R.id.lytEditItem);
        waitFor(tag, () -> editor.getSupportFragmentManager().findFragmentByTag(tag) != null
                && editor.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The tool's preview: the image view on top in its container. */
    protected static CombinedView preview(Fragment tool, int containerId) {
        ViewGroup container = tool.getView().findViewById(containerId);
        return (CombinedView) container.getChildAt(container.getChildCount() - 1);
    }

    /** The colour at the centre of a view as drawn on screen, once its image has faded in. */
    protected static int drawnCentre(View view) {
        int[] colour = new int[1];
        waitFor("the image drawn", () -> {
            if (view.getWidth() == 0) {
                return false;
            }
            Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(out));
            colour[0] = out.getPixel(view.getWidth() / 2, view.getHeight() / 2);
            return Color.alpha(colour[0]) == 255;
        });
        return colour[0];
    }

    protected static TwoLineSeekBar slider(Fragment tool) {
        return tool.getView().findViewById(R.id.seekBar);
    }

    /** Taps the tool's OK and waits until it has handed back and closed. */
    protected void tapOk(Fragment tool, String tag) {
        tool.getView().findViewById(R.id.lytSave).performClick();
        waitFor(tag + " closed", () -> editor.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }
}
