package com.rennera.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.signupflow.ActivationActivity;
import com.rennera.activities.signupflow.EmailActivity;
import com.rennera.activities.signupflow.PasswordActivity;
import com.rennera.activities.signupflow.PromoCodeActivity;
import com.rennera.utils.AppPreferences;

import java.time.Duration;

import org.junit.Test;

/** J5 sign-up and J6 sign-in, from the Email screen that Splash opens on a new install. */
public class SignUpTest extends StartTestBase {

    /** J5: a new address gets a password and a promo step, then waits until the mailed link is opened. */
    @Test
    public void newAccountSignsUpAndActivates() throws Exception {
        // The test expects the registration path, so the address must be one the backend has no
        // account for.
        String email = freshEmail("start");
        configured();
        EmailActivity emailScreen = start(EmailActivity.class, new Intent());
        // An address without @ fails the app's own check, and the error shows without leaving the
        // Email screen.
        type(emailScreen, R.id.etEmail, "not-an-email");
        tap(emailScreen, R.id.lytNext);
        assertEquals(string(R.string.enter_valid_email), text(emailScreen, R.id.txError));

        type(emailScreen, R.id.etEmail, email);
        // The keyboard's Go key comes with no key event and does nothing.
        ((EditText) emailScreen.findViewById(R.id.etEmail)).onEditorAction(EditorInfo.IME_ACTION_GO);
        tap(emailScreen, R.id.lytNext);
        // Only a valid address moves on; next fails if PasswordActivity is never started.
        PasswordActivity password = next(PasswordActivity.class);
        // The registration wording shows because the address has no account yet.
        assertEquals(string(R.string.input_password_registration), text(password, R.id.txTop));
        ((EditText) password.findViewById(R.id.etPassword)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Five characters, one short of the six the backend also requires, so the screen rejects
        // it itself.
        type(password, R.id.etPassword, "short");
        tap(password, R.id.lytNext);
        assertEquals(string(R.string.short_password), text(password, R.id.txError));
        type(password, R.id.etPassword, "secret123");
        tap(password, R.id.lytNext);

        // The promo step is passed with the field left empty.
        tap(next(PromoCodeActivity.class), R.id.lytNext);
        ActivationActivity activation = next(ActivationActivity.class);
        // The instructions are formatted with the address that was typed.
        assertEquals(string(R.string.activation_description, email), text(activation, R.id.txEmailInstructions));
        // Five simulated seconds with the link unopened must start no activity, so the screen does
        // not move on while the account is not activated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // Only the HTTP request is made; the app link it redirects to is not launched, so the
        // activation screen has to notice on its own.
        open(backend.lastLinkMailedTo(email), "GET", null);
        next(MainActivity.class);
        assertEquals(email, AppPreferences.getInstance().getEmailAddress(app()));
        // A token is stored only once sign-in succeeds after activation.
        assertNotNull(AppPreferences.getInstance().getToken(app()));
    }

    /** Resend mails a new link, then waits 30 s, 60 s, then 120 s before it can be tapped again. */
    @Test
    public void resendWaitsLongerEachTime() throws Exception {
        String email = freshEmail("start");
        configured();
        PromoCodeActivity promo = start(PromoCodeActivity.class,
                new Intent().putExtra("emailAddress", email).putExtra("password", "secret123"));
        tap(promo, R.id.lytNext);
        ActivationActivity activation = next(ActivationActivity.class);
        // The view is kept so its clickable state can be read after each wait.
        View resend = activation.findViewById(R.id.lytResend);

        // Each round waits longer than the one before: 30, then 60, then 120 seconds.
        for (int seconds : new int[]{30, 60, 120}) {
            // Captured before the tap so the wait can tell when a newer mail arrives.
            String link = backend.lastLinkMailedTo(email);
            tap(activation, R.id.lytResend);
            waitFor("a new link", () -> !link.equals(backend.lastLinkMailedTo(email)));
            assertEquals(string(R.string.sent), text(activation, R.id.txResend));
            // For 30 this idles 29 seconds, and the button must still be disabled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds - 1));
            assertFalse(resend.isClickable());
            // One more second reaches the full wait exactly, so the button must come back with its
            // resend label.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(resend.isClickable());
            assertEquals(string(R.string.resend), text(activation, R.id.txResend));
        }
    }

    /** J6: a wrong password shows the server's error, forgot password mails a reset link, the right one signs in. */
    @Test
    public void existingAccountSignsIn() throws Exception {
        String email = freshEmail("start");
        // The account exists and is activated, so Email leads to the login wording and the right
        // password signs in.
        activatedAccount(email, "secret123");
        configured();
        EmailActivity emailScreen = start(EmailActivity.class, new Intent());
        type(emailScreen, R.id.etEmail, email);
        tap(emailScreen, R.id.lytNext);
        PasswordActivity password = next(PasswordActivity.class);
        assertEquals(string(R.string.input_password_login), text(password, R.id.txTop));

        type(password, R.id.etPassword, "wrong-password");
        tap(password, R.id.lytNext);
        // The text is the backend's error description shown verbatim, so it must match the
        // server's wording exactly.
        waitFor("the server's error", () -> text(password, R.id.txError).equals("Wrong email or password. Check them and try again"));

        // This is the last link mailed before forgot password, so a new reset mail must replace
        // it.
        String activationLink = backend.lastLinkMailedTo(email);
        tap(password, R.id.lytForgotPassword);
        ActivationActivity reset = next(ActivationActivity.class);
        assertEquals(string(R.string.activation_description_forgot_password, email), text(reset, R.id.txEmailInstructions));
        assertNotEquals(activationLink, backend.lastLinkMailedTo(email));
        // The reset link's path and token query identify it as a password reset, not an
        // activation.
        assertTrue(backend.lastLinkMailedTo(email).contains("/account/reset?token="));
        tap(reset, R.id.lytClose);
        // Closing the reset screen finishes it, leaving the password screen below it in use.
        assertTrue(reset.isFinishing());

        // The original password still works, because the reset link was never opened.
        type(password, R.id.etPassword, "secret123");
        tap(password, R.id.lytNext);
        next(MainActivity.class);
        assertNotNull(AppPreferences.getInstance().getToken(app()));
    }
}
