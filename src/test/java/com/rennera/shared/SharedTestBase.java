package com.rennera.shared;

import android.app.Dialog;
import android.app.Application;
import android.widget.TextView;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.utils.AppPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tests of the shared layers have in common. */
abstract class SharedTestBase extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String newEmail(String what) {
        return what + System.nanoTime() + "@b.c";
    }

    /** Stores the stand-in's base URLs as the splash does from the served config, for screens after it. */
    static void configured() {
        AppPreferences.getInstance().setProdBaseUrl(app(), backend.getApiBaseUrl());
        AppPreferences.getInstance().setChallengeBaseUrl(app(), backend.getChallengeBaseUrl());
        AppPreferences.getInstance().setAnalyticsBaseUrl(app(), backend.getAnalyticsBaseUrl());
    }

    /** Title and message of the alert dialog on screen, or null when none shows. */
    static String[] shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.alertTitle) == null) {
            return null;
        }
        return new String[] {
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString()};
    }
}
