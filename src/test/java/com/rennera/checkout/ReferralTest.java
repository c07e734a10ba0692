/*
 * Shows the referral dialog the way the home screen does, then checks both outcomes of the code
 * request it makes. On success the info screen opens with the code, the dialog is gone, and
 * sharing carries the code in quotes. With a token the server no longer accepts, the error handler
 * clears the token and starts the splash screen while the dialog stays shown.
 */
package com.rennera.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.ReferralInfoActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.fragments.ReferralDialog;
import com.rennera.network.RequestManager;
import com.rennera.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J22: the referral dialog gets the code; the info screen shares it. */
public class ReferralTest extends AppTestBase {

    @Test
    public void dialogFetchesTheCodeAndTheShareCarriesIt() throws Exception {
        signedInUser("checkout", false);
        MainActivity main = mainScreenAfterSplash();
        tap(showReferral(main).getView(), R.id.lytReferYourFriend);
        Intent opened = startedIntent(ReferralInfoActivity.class);
        String code = new RequestManager().getReferralCode(app()).execute().body().getData().getReferralCode();
        assertEquals(code, opened.getStringExtra("referralCode"));
        // The dialog is dismissed once the info screen opens.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("REFERRAL_FRAGMENT"));

        ReferralInfoActivity info = Robolectric.buildActivity(ReferralInfoActivity.class, opened).setup().get();
        assertEquals(code, text(info, R.id.txReferralCode));
        tap(info, R.id.lytShare);
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must hold the code wrapped in double quotes.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"" + code + "\""));
    }

    @Test
    public void aRefusedCodeRequestGoesToTheErrorHandlerAndTheDialogStays() throws Exception {
        signedInUser("checkout", false);
        MainActivity main = mainScreenAfterSplash();
        AppPreferences.getInstance().setToken(app(), "expired"); // the session ended on the server
        ReferralDialog dialog = showReferral(main);
        tap(dialog.getView(), R.id.lytReferYourFriend);
        // The refusal must start the splash screen so the user signs in again.
        startedIntent(SplashActivity.class); // the 401 handler: sign in again
        assertNull(AppPreferences.getInstance().getToken(app()));
        // The very same dialog instance is still registered under its tag.
        assertSame(dialog, main.getSupportFragmentManager().findFragmentByTag("REFERRAL_FRAGMENT"));
    }

    /** As HomeFragment shows it when the free photo imports are used up. */
    private static ReferralDialog showReferral(MainActivity main) {
        ReferralDialog dialog = new ReferralDialog();
        Bundle bundle = new Bundle();
        bundle.putString("screenName", "10IMPORT");
        dialog.setArguments(bundle);
        dialog.show(main.getSupportFragmentManager(), "REFERRAL_FRAGMENT");
        // Running the main looper commits the show transaction, so the dialog's view exists when
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
