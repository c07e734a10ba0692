package com.rennera.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rennera.AppTestBase;
import com.rennera.activities.ForceUpdateActivity;
import com.rennera.activities.NoConnectionActivity;
import com.rennera.activities.PreSplashActivity;
import com.rennera.activities.RenneraApplication;
import com.rennera.activities.SplashActivity;
import com.rennera.activities.signupflow.ActivationActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers for the start area: the app's own screens, driven as a user would. */
abstract class StartTestBase extends AppTestBase {

    /** Every activity the app started while a test waited for another one. */
    protected final List<Intent> passed = new ArrayList<>();

    /** The screens this test built that are still in the foreground, oldest first. */
    protected final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** The app's static flags, as a new process has them. */
    @Before
    @After
    public void newProcessFlags() {
        ActivationActivity.emailAddress = null;
        ActivationActivity.password = null;
        ActivationActivity.forgotEmailAddress = null;
        SplashActivity.isSplashShown = false;
        ForceUpdateActivity.isShowing = false;
        NoConnectionActivity.isShown = false;
        RenneraApplication.isInBackground = false;
    }

    /** The launcher intent, or another intent aimed at PreSplashActivity as Android delivers it. */
    protected static PreSplashActivity launch(Intent intent) {
        intent.setClassName(app(), PreSplashActivity.class.getName());
        return Robolectric.buildActivity(PreSplashActivity.class, intent).setup().get();
    }

    protected static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClassName(app(), type.getName())).setup().get();
    }

    /** Waits until the app starts an activity of this type, then creates and resumes it. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            for (Intent intent; found[0] == null
                    && (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                } else {
                    passed.add(intent);
                }
            }
            return found[0] != null;
        });
        ActivityController<T> screen = Robolectric.buildActivity(type, found[0]).setup();
        shown.add(screen);
        return screen.get();
    }

    /** The user goes to another app: the screens in the foreground pause and stop, the top one first. */
    protected void leaveApp() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).pause().stop();
        }
        shown.clear();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String string(int id, Object... args) {
        return app().getString(id, args);
    }

    /** Opens a link as a browser would; returns the app link the page redirects to, if any. */
    protected static String open(String url, String method, String form) throws IOException {
        HttpURLConnection connection = http(method, url, "application/x-www-form-urlencoded", form);
        assertEquals(url, 302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }
}
