package com.rennera.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.fragments.HomeFragment;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PresetProcessor;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** The main screen's Library page, signed in through the splash, with a gallery served by the content resolver. */
abstract class LibraryTestBase extends AppTestBase {

    Application app;
    MainActivity main;
    HomeFragment home;

    /** A fresh account (premium only through the test hook), signed in; the app started at the splash up to the Library page. */
    void openLibrary(boolean premium) throws Exception {
        app = RuntimeEnvironment.getApplication();
        signedInUser("library", premium);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        showMainScreen(mainScreenAfterSplash());
    }

    void showMainScreen(MainActivity activity) {
        main = activity;
        home = library(main);
    }

    /** A photo in the gallery: a small JPEG whose provider reports the given size. */
    Uri photo(String name, long reportedSize) {
        return galleryPhoto(name + ".jpg", reportedSize, Color.rgb(200, 120, 40));
    }

    Uri photo(String name) {
        return photo(name, 200_000);
    }

    /** Picks the photos and waits until the app has imported them, its service has marked them and the status sheet has closed. */
    void importPhotos(Uri... uris) {
        int before = userFolders().length;
        pickPhotos(main, uris);
        waitFor("imported photos in the grid", () -> {
            runSaveImageService();
            return userFolders().length == before + uris.length && gridCount() == before + uris.length
                    && !home.bottomSheetDialog.isShowing();
        });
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
        RecyclerView grid = grid(main);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Lays the grid out and returns the cell at a position. */
    View cell(int position) {
        RecyclerView grid = grid(main);
        layOut(grid, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a cell's photo: selects or unselects it. */
    void select(int position) {
        tap(cell(position).findViewById(R.id.imgGridImage));
    }

    View view(int id) {
        return home.getView().findViewById(id);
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
}
