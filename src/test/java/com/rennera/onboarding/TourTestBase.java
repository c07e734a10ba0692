package com.rennera.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.stubs.backend.BackendServer;
import com.rennera.utils.AppPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A new account's first start: signed in, the sync run from Splash, and the library opening the tour. */
abstract class TourTestBase extends AppTestBase {

    private static final String[] FLAGS = {"ob", "paymentAfterOB", "styleB", "styleC"};
    private final Map<String, Integer> saved = new LinkedHashMap<>();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected String email;
    protected MainActivity main;

    /** Sets the stand-in's feature flags (ob on), restored after the test. */
    protected void flags(int paymentAfterOB, int styleB, int styleC) {
        for (String flag : FLAGS) {
            saved.putIfAbsent(flag, backend.getFeature(flag));
        }
        backend.setFeature("ob", 1);
        backend.setFeature("paymentAfterOB", paymentAfterOB);
        backend.setFeature("styleB", styleB);
        backend.setFeature("styleC", styleC);
    }

    @After
    public void restoreFlags() {
        saved.forEach(backend::setFeature);
    }

    /** The tour the library opens for a new account. */
    protected OnboardingActivity tourOfNewUser(boolean premium) throws Exception {
        email = "tour" + System.nanoTime() + "@example.com";
        signedIn(email, "secret123");
        backend.setPremiumForTests(email, premium);
        // SignUpFlow.signUp2 sets this for an account just made on this device
        AppPreferences.getInstance().setPrimaryFlag(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitStart(MainActivity.class);
        main = startedActivity(MainActivity.class);
        awaitStart(OnboardingActivity.class);
        OnboardingActivity tour = startedActivity(OnboardingActivity.class);
        waitFor("the carousel", () -> tour.findViewById(R.id.rclCarusel) != null
                && ((RecyclerView) tour.findViewById(R.id.rclCarusel)).getAdapter() != null);
        return tour;
    }

    private static void awaitStart(Class<?> type) {
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The dialog fragment the main screen shows after the tour, or null. */
    protected Fragment paywall() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getPackage().getName().equals("com.rennera.premium")) {
                return fragment;
            }
        }
        return null;
    }

    /** Whether the stand-in received the tour_closed event with this page number from this user. */
    protected boolean tourClosedAt(int page) {
        for (BackendServer.AnalyticsEvent event : backend.getAnalyticsEvents()) {
            if (event.email.equals(email) && event.name.equals("tour_closed")
                    && event.data.contains("\"page_number\":\"" + page + "\"")) {
                return true;
            }
        }
        return false;
    }

    protected static void tap(View view) {
        if (!view.isShown()) {
            throw new AssertionError("not shown: " + view);
        }
        view.performClick();
    }
}
