/*
 * Sends the store's INSTALL_REFERRER broadcast and checks how the app reads its query-style
 * referrer string. The first test signs up through the promo code screen and reads the utm values
 * the backend recorded. The second reads the values stored in AppPreferences after a referrer with
 * an empty part between ampersands.
 */
package com.rennera.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.signupflow.PromoCodeActivity;
import com.rennera.utils.AppPreferences;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J26: the install referrer's utm values are kept and go out with sign-up. */
public class InstallReferrerTest extends AppTestBase {

    @Test
    public void referrerUtmValuesGoOutWithSignUp() {
        String email = freshEmail("referrer");
        // The campaign is percent-encoded, so the stored value shows whether it was decoded
        // ("spring%20sale" becomes "spring sale").
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter&utm_campaign=spring%20sale&utm_term=x"));
        // The receiver runs on the main looper; idling lets it store the values before sign-up
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();

        configured();
        // The promo code screen as the password screen opens it; Skip signs up.
        PromoCodeActivity promo = Robolectric.buildActivity(PromoCodeActivity.class, new Intent(app(), PromoCodeActivity.class)
                .putExtra("emailAddress", email).putExtra("password", "secret123")).setup().get();
        promo.findViewById(R.id.lytNext).performClick();
        // A link mailed to the address shows the sign-up reached the backend.
        waitFor("the sign-up", () -> backend.lastLinkMailedTo(email) != null);

        Map<String, String> utm = backend.getSignUpUtm(email);
        assertEquals("spring sale", utm.get("utmCampaign"));
        assertEquals("newsletter", utm.get("utmSource"));
        // The referrer had no utm_medium, so none is sent.
        assertNull(utm.get("utmMedium"));
    }

    @Test
    public void anEmptyPartBetweenAmpersandsKeepsTheValuesAroundIt() {
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=newsletter&&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("spring", AppPreferences.getInstance().getUtmCampaign(app()));
        assertEquals("newsletter", AppPreferences.getInstance().getUtmSource(app()));
    }
}
