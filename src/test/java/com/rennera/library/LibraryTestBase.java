package com.rennera.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.fragments.HomeFragment;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PresetProcessor;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.SaveImageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's Library page, signed in through the splash, with a gallery served by the content resolver. */
abstract class LibraryTestBase extends AppTestBase {

    private static final String GALLERY = "library.test.gallery";
    private static int accounts;

    Application app;
    MainActivity main;
    HomeFragment home;

    /** A fresh account (premium only through the test hook), signed in; the app started at the splash up to the Library page. */
    void openLibrary(boolean premium) throws Exception {
        app = RuntimeEnvironment.getApplication();
        String email = "library" + (++accounts) + "_" + System.nanoTime() + "@example.com";
        activatedAccount(email, "secret123");
        backend.setPremiumForTests(email, premium);
        signedIn(email, "secret123");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("main screen", () -> shadowOf(app).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        showMainScreen(startedActivity(MainActivity.class));
    }

    void showMainScreen(MainActivity activity) {
        main = activity;
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
    }

    /** A photo in the gallery: a small JPEG whose provider reports the given size. */
    Uri photo(String name, long reportedSize) {
        Uri uri = Uri.parse("content://" + GALLERY + "/" + name);
        Gallery.sizes.put(uri.toString(), reportedSize);
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] bytes = out.toByteArray();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    Uri photo(String name) {
        return photo(name, 200_000);
    }

    /** Taps the add-photo button and answers the gallery picker it opens with the chosen photos. */
    void pick(Uri... uris) {
        tap(view(R.id.btnAddPhoto));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        if (uris.length == 1) {
            result.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("photos", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            result.setClipData(clip);
        }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the photos and waits until the app has imported them, its service has marked them and the status sheet has closed. */
    void importPhotos(Uri... uris) {
        int before = userFolders().length;
        pick(uris);
        waitFor("imported photos in the grid", () -> {
            runSaveImageService();
            return userFolders().length == before + uris.length && gridCount() == before + uris.length
                    && !home.bottomSheetDialog.isShowing();
        });
    }

    /** Runs the SaveImageService starts the app asked for (Robolectric starts no service by itself). */
    void runSaveImageService() {
        Intent start;
        while ((start = shadowOf(app).getNextStartedService()) != null) {
            if (start.getComponent() != null && SaveImageService.class.getName().equals(start.getComponent().getClassName())) {
                Robolectric.buildService(SaveImageService.class, start).create().startCommand(0, 1);
            }
        }
    }

    /** Edits a photo as the editor saves it: a preset, exposure and intensity written to its _operations.json and _final.jpg. */
    String editPhoto(String path) {
        PresetProcessor.create().process(ImageFileManager.getInstance().getFinalPath(path), AppPreferences.getInstance().isPremium(app), main);
        EditSession session = EditSession.getInstance();
        session.initFileStore(main);
        String presetCode = session.getDocument().getPreviewLists().getMergedItems().get(0).getPresetCode();
        session.setPreviewItem(session.getDocument().getPreviewLists().getMergedItems().get(0));
        session.getProcessor().findFilter(1).setParameterValue(1, 0.5d);
        session.getProcessor().setStrength(128d);
        session.saveEdits(BitmapFactory.decodeFile(path.replace("file://", ""))).blockingGet();
        return presetCode;
    }

    /** The photo folders under filesDir/<user id>. */
    File[] userFolders() {
        File[] folders = new File(app.getFilesDir(), AppPreferences.getInstance().getUserId(app)).listFiles();
        return folders == null ? new File[0] : folders;
    }

    /** The grid's photos, as the app lists them (newest first, file:// paths of the _final.jpg). */
    List<String> gridPaths() {
        return ImageFileManager.getInstance().getImagePaths(app);
    }

    int gridCount() {
        RecyclerView grid = home.getView().findViewById(R.id.lytList);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Lays the grid out and returns the cell at a position. */
    View cell(int position) {
        RecyclerView grid = home.getView().findViewById(R.id.lytList);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a cell's photo: selects or unselects it. */
    void select(int position) {
        tap(cell(position).findViewById(R.id.imgGridImage));
    }

    View view(int id) {
        return home.getView().findViewById(id);
    }

    /** Taps a view as the user would: only when it is shown and clickable. */
    static void tap(View view) {
        assertTrue("shown: " + view, view.isShown());
        assertTrue("clickable: " + view, view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog showing last, or null. */
    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The dialog fragments the main screen shows, by class and screenName argument; then closes them. */
    List<String> takeShownDialogs() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                Bundle args = fragment.getArguments();
                String screen = args == null ? null : args.getString("screenName");
                names.add(fragment.getClass().getSimpleName() + (screen == null ? "" : ":" + screen));
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return names;
    }

    /** The gallery's provider: answers the name and size of each photo. */
    public static class Gallery extends ContentProvider {
        static final Map<String, Long> sizes = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment() + ".jpg", sizes.get(uri.toString())});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
