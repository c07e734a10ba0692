package com.rennera.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.CheckoutActivity;
import com.rennera.activities.PremiumInfoActivity;
import com.rennera.iap.IAPCheckoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19: the card checkout. */
public class CardCheckoutTest extends AppTestBase {

    @Test
    public void checkoutShowsTheProductItWasGivenAndPayingEndsUnpaidWithTheErrorDialog() throws Exception {
        signedInUser("checkout", false);
        Intent info = new Intent(app(), PremiumInfoActivity.class).putExtra("ScreenName", "CollectionsHeader");
        tap(Robolectric.buildActivity(PremiumInfoActivity.class, info).setup().get(), R.id.lytUpgrade);
        // The stand-in's users pay through Play; a Stripe customer gets the card checkout with these extras.
        Intent intent = startedIntent(IAPCheckoutActivity.class).setClassName(app(), CheckoutActivity.class.getName());
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        assertEquals("$4.99/month", text(checkout, R.id.txPrice));
        tap(checkout, R.id.cardView2);
        assertEquals("$39.99/year", text(checkout, R.id.txPrice));

        tap(checkout, R.id.lytPurchase);
        waitFor("the error dialog", () -> dialogMessage() != null && dialogMessage().contains("Error: "));
        assertTrue(dialogMessage(), dialogMessage().contains("402"));
        assertNull(shadowOf(checkout).getNextStartedActivity()); // no PaymentSuccessActivity
    }
}
