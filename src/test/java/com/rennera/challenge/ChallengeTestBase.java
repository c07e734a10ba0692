package com.rennera.challenge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.utils.AppPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user's library (the sign-in sync fills the challenge cache) with one photo picked from the gallery. */
abstract class ChallengeTestBase extends AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;

    protected void libraryWithPhoto() throws Exception {
        feature("sc", 1);
        signedInUser("challenger", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = mainScreenAfterSplash();
        pickPhotos(main, galleryPhoto("bay.jpg", 200_000, Color.rgb(30, 140, 200)));
        waitFor("the photo in the grid", () -> {
            runSaveImageService();
            return grid(main).getAdapter().getItemCount() == 1 && !library(main).bottomSheetDialog.isShowing();
        });
        layOut(grid(main), 1920);
    }

    /** Selects the photo in the grid, opens its share sheet and taps "Join a challenge". */
    protected ChallengeActivity joinFromShareSheet() {
        grid(main).getChildAt(0).findViewById(R.id.imgGridImage).performClick();
        library(main).getView().findViewById(R.id.lytSave).performClick();
        View join = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.lytJoinChallenge);
        waitFor("the share sheet to offer the challenge", join::isShown);
        join.performClick();
        ChallengeActivity challenge = startedActivity(ChallengeActivity.class);
        waitFor("the exported photo", () -> challenge.cachedImageFile != null);
        return challenge;
    }

    /** One call to the challenge API as the signed-in user (what an earlier session of the app would have made). */
    protected void challengeApi(String method, String path, String json) throws IOException {
        HttpURLConnection connection = http(method, backend.getChallengeBaseUrl() + path, "application/json", json,
                "x-rennera-token", AppPreferences.getInstance().getToken(app));
        assertTrue(path, connection.getResponseCode() < 300);
        connection.disconnect();
    }
}
