package com.rennera.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.stubs.backend.BackendServer;
import com.rennera.utils.AppPreferences;

import org.robolectric.RuntimeEnvironment;

/** A new account's first start: signed in, the sync run from Splash, and the library opening the tour. */
abstract class TourTestBase extends AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected String email;
    protected MainActivity main;

    /** Sets the stand-in's feature flags (ob on), restored after the test. */
    protected void flags(int paymentAfterOB, int styleB, int styleC) {
        feature("ob", 1);
        feature("paymentAfterOB", paymentAfterOB);
        feature("styleB", styleB);
        feature("styleC", styleC);
    }

    /** The tour the library opens for a new account. */
    protected OnboardingActivity tourOfNewUser(boolean premium) throws Exception {
        email = signedInUser("tour", premium);
        // SignUpFlow.signUp2 sets this for an account just made on this device
        AppPreferences.getInstance().setPrimaryFlag(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = mainScreenAfterSplash();
        waitForStart(OnboardingActivity.class);
        OnboardingActivity tour = startedActivity(OnboardingActivity.class);
        waitFor("the carousel", () -> tour.findViewById(R.id.rclCarusel) != null
                && ((RecyclerView) tour.findViewById(R.id.rclCarusel)).getAdapter() != null);
        return tour;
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
}
