package com.rennera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rennera.R;
import com.rennera.activities.DetailedCollectionsActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.activities.signupflow.ActivationActivity;
import com.rennera.fragments.HomeFragment;
import com.rennera.activities.signupflow.PasswordActivity;
import com.rennera.activities.signupflow.PromoCodeActivity;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.PageType;
import com.rennera.utils.SaveImageService;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: Branch page links, the activation and login links the stand-in mails, images from other apps. */
public class LinksTest extends StartTestBase {

    /**
     * Branch page links through the library and its stand-in: page 2 opens Settings; a later page 0
     * link with a collection opens the Collections page and that collection's detail, once.
     */
    @Test
    public void branchPageLinksOpenTheirPage() throws Exception {
        signedInUser("start", false);
        // Branch answers once the main screen shows its pages: the link moves it off a Collections page already made
        backend.holdBranchAnswers(true);
        openBranchLink(Map.of("page", "" + PageType.SETTINGS_PAGE.getValue()));
        next(SplashActivity.class);
        next(MainActivity.class);
        waitFor("the main screen's pages", () -> MainActivity.viewPager.getChildCount() == PageType.values().length);
        backend.holdBranchAnswers(false);
        waitFor("the Settings page", () -> MainActivity.viewPager.getCurrentItem() == PageType.SETTINGS_PAGE.getValue());

        leaveApp();
        openBranchLink(Map.of("page", "" + PageType.COLLECTIONS_PAGE.getValue(), "collectionName", "nordic"));
        next(SplashActivity.class);
        next(MainActivity.class);
        DetailedCollectionsActivity detail = next(DetailedCollectionsActivity.class);
        assertEquals(PageType.COLLECTIONS_PAGE.getValue(), MainActivity.viewPager.getCurrentItem());
        assertEquals("Nordic", detail.getIntent().getStringExtra("CollectionName"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals("a second detail screen", DetailedCollectionsActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /**
     * Opens, as from another app, a Branch link made on Branch's stand-in with these params: the
     * VIEW intent goes to the activity the manifest's filters pick.
     */
    private void openBranchLink(Map<String, String> params) {
        Intent view = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("rennera://open?link_click_id=" + backend.makeBranchLink(params))));
        shown.add(Robolectric.buildActivity(activityClass(view), view).setup());
    }

    /** The activation link (screen=activate) signs the new account in; the reset link (screen=login) asks for the new password. */
    @Test
    public void activationAndLoginLinksOpenActivation() throws Exception {
        String email = freshEmail("start");
        configured();
        PromoCodeActivity promo = start(PromoCodeActivity.class,
                new Intent().putExtra("emailAddress", email).putExtra("password", "secret123"));
        tap(promo, R.id.lytNext);
        next(ActivationActivity.class);
        String appLink = open(backend.lastLinkMailedTo(email), "GET", null);
        assertEquals("rennera://open?screen=activate", appLink);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
        next(ActivationActivity.class);
        next(MainActivity.class);
        assertNotNull(AppPreferences.getInstance().getToken(app()));

        PasswordActivity password = start(PasswordActivity.class,
                new Intent().putExtra("isEmailExist", true).putExtra("emailAddress", email));
        tap(password, R.id.lytForgotPassword);
        next(ActivationActivity.class);
        appLink = open(backend.lastLinkMailedTo(email), "POST", "password=newsecret9");
        assertEquals("rennera://open?screen=login", appLink);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink)));
        next(ActivationActivity.class);
        password = next(PasswordActivity.class);
        assertEquals(string(R.string.input_password_login), text(password, R.id.txTop));
        type(password, R.id.etPassword, "newsecret9");
        tap(password, R.id.lytNext);
        next(MainActivity.class);
    }

    /** A photo sent from another app is imported into the library; one sent to edit is imported to be edited. */
    @Test
    public void sharedPhotosReachTheLibrary() throws Exception {
        signedInUser("start", false);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File library = new File(app().getFilesDir(), AppPreferences.getInstance().getUserId(app()));

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        send.setClipData(ClipData.newRawUri("photo", galleryPhoto("sent.jpg", 50_000, 0xFF3366CC)));
        launch(send);
        next(SplashActivity.class);
        next(MainActivity.class);
        waitFor("the sent photo imported", LinksTest::runSaveImageService);
        assertEquals(1, library.list().length);

        launch(new Intent(Intent.ACTION_EDIT).setDataAndType(galleryPhoto("edited.jpg", 50_000, 0xFF3366CC), "image/jpeg"));
        next(SplashActivity.class);
        next(MainActivity.class);
        Intent[] save = new Intent[1];
        waitFor("the photo to edit imported", () -> (save[0] = shadowOf(app()).getNextStartedService()) != null
                && new Intent(app(), SaveImageService.class).filterEquals(save[0]));
        assertEquals(HomeFragment.PhotoImportType.EDIT, save[0].getSerializableExtra("photoImportType"));
        assertEquals(2, library.list().length);
    }
}
