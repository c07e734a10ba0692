/*
 * Checks how the app turns backend error answers into UI. An error body of the form "Title. Body"
 * becomes a dialog's title and message. Codes 403 and 471 show that dialog, while 500 shows none.
 * A 401 drops the stored token and restarts at the splash. passwordScreen builds a set-up
 * PasswordActivity that serves as the trigger and context for requests and dialogs.
 */
package com.rennera.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.SplashActivity;
import com.rennera.activities.signupflow.PasswordActivity;
import com.rennera.network.RequestManager;
import com.rennera.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** RequestManager.onErrorCaptured and ErrorUtils: what an error answer of the backend does. */
public class RequestErrorTest extends AppTestBase {

    /**
     * Builds a fully set-up PasswordActivity for the given address.
     */
    private static PasswordActivity passwordScreen(String email) {
        configured();
        return Robolectric.buildActivity(PasswordActivity.class, new Intent(app(), PasswordActivity.class)
                .putExtra("isEmailExist", true).putExtra("emailAddress", email)).setup().get();
    }

    @Test
    public void errorBodyShowsItsTitleAndBodyInADialog() {
        PasswordActivity screen = passwordScreen(freshEmail("unknown"));
        // forgot-password for an address with no account: 404, {error: 211, desc: "Title. Body"}
        screen.findViewById(R.id.lytForgotPassword).performClick();
        waitFor("the error dialog", () -> dialogTitle() != null);
        // The desc text is split at its period into the title and the message.
        assertEquals("Unknown email", dialogTitle());
        assertEquals("No account uses this address", dialogMessage());
    }

    @Test
    public void codesShowADialogOrSignOut() {
        PasswordActivity screen = passwordScreen(freshEmail("codes"));
        for (int code : new int[] {403, 471}) {
            // Reset before each code so a dialog left from the previous round cannot satisfy this
            // round's checks.
            ShadowDialog.reset();
            // Calling onErrorCaptured directly skips the network and tests only how each code maps
            // to UI.
            new RequestManager().onErrorCaptured(screen, code, "Not allowed. Code " + code);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Not allowed", dialogTitle());
            assertEquals("Code " + code, dialogMessage());
        }
        ShadowDialog.reset();
        new RequestManager().onErrorCaptured(screen, 500, "Server error. Try later");
        shadowOf(Looper.getMainLooper()).idle();
        // Code 500 shows no dialog, even with a well-formed body.
        assertNull(ShadowDialog.getLatestDialog());

        // A token the backend does not know: 401 clears it and goes back to the splash.
        AppPreferences.getInstance().setToken(app(), "stale");
        // fetchPremium sends the stale token, and the backend answers 401.
        AppPreferences.getInstance().fetchPremium(screen);
        waitFor("the splash", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // After the restart the token is gone, so the splash starts signed out.
        assertNull(AppPreferences.getInstance().getToken(app()));
    }
}
