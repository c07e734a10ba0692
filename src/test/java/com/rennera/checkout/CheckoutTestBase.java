package com.rennera.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennera.AppTestBase;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.network.RequestManager;
import com.rennera.utils.AppPreferences;

import java.io.IOException;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A new user on the stand-in, signed in; the sign-in sync run by the splash where a test needs the main screen. */
abstract class CheckoutTestBase extends AppTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected String email;

    @After
    public void restoreF3() {
        backend.setFeature("f3", 0);
    }

    protected void newUser(boolean premium) throws IOException {
        email = "checkout" + System.nanoTime() + "@test.example";
        signedIn(email, "secret123");
        if (premium) {
            backend.setPremiumForTests(email, true);
        }
    }

    /** Lets the splash run the sign-in sync until it starts the main screen (not yet built). */
    protected void synced() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the sign-in sync", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** A feature flag on the stand-in, stored as the sync's fetchFeatures stores it. */
    protected void feature(String flag, int value) throws IOException {
        backend.setFeature(flag, value);
        AppPreferences.getInstance().setFeatures(new RequestManager().getFeatures(context).execute().body().getData());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    /** Waits for the app to start an activity of this type and returns its intent. */
    protected static Intent started(Class<? extends Activity> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the dialog shown last, joined by "|", or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
