package com.rennera.challenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.fragments.HomeFragment;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.SaveImageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user's library (the sign-in sync fills the challenge cache) with one photo picked from the gallery. */
abstract class ChallengeTestBase extends AppTestBase {

    private static final String GALLERY = "challenge.test.gallery";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    private int savedSc = -1;

    @After
    public void restoreFeature() {
        if (savedSc >= 0) {
            backend.setFeature("sc", savedSc);
        }
    }

    protected void libraryWithPhoto() throws Exception {
        savedSc = backend.getFeature("sc");
        backend.setFeature("sc", 1);
        signedIn("challenger" + System.nanoTime() + "@example.com", "secret123");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Gallery.class, GALLERY);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        main = startedActivity(MainActivity.class);

        Uri photo = Uri.parse("content://" + GALLERY + "/bay");
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        library().getView().findViewById(R.id.btnAddPhoto).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor("the photo in the grid", () -> {
            // the SaveImageService starts the import asks for (Robolectric starts no service by itself)
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(SaveImageService.class, start).create().startCommand(0, 1);
            }
            return grid().getAdapter().getItemCount() == 1 && !library().bottomSheetDialog.isShowing();
        });
        layOut(grid(), 1920);
    }

    /** Selects the photo in the grid, opens its share sheet and taps "Join a challenge". */
    protected ChallengeActivity joinFromShareSheet() {
        grid().getChildAt(0).findViewById(R.id.imgGridImage).performClick();
        library().getView().findViewById(R.id.lytSave).performClick();
        View join = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.lytJoinChallenge);
        waitFor("the share sheet to offer the challenge", join::isShown);
        join.performClick();
        ChallengeActivity challenge = startedActivity(ChallengeActivity.class);
        waitFor("the exported photo", () -> challenge.cachedImageFile != null);
        return challenge;
    }

    /** One call to the challenge API as the signed-in user (what an earlier session of the app would have made). */
    protected void challengeApi(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getChallengeBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("x-rennera-token", AppPreferences.getInstance().getToken(app));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertTrue(path, connection.getResponseCode() < 300);
        connection.disconnect();
    }

    /** Lays a list out in a box of the given height, as the screen would. */
    protected static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    protected HomeFragment library() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new AssertionError("no library page");
    }

    protected RecyclerView grid() {
        return library().getView().findViewById(R.id.lytList);
    }

    /** The gallery's provider: the name and size of a photo. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment() + ".jpg", 200_000L});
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
