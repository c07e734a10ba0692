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

import org.junit.Test;
import org.robolectric.Robolectric;

/** J19: the card checkout. */
public class CardCheckoutTest extends AppTestBase {

    @Test
    public void checkoutShowsTheProductItWasGivenAndPayingEndsUnpaidWithTheErrorDialog() throws Exception {
        backend.setCardCustomerForTests(signedInUser("checkout", false), true);
        Intent info = new Intent(app(), PremiumInfoActivity.class).putExtra("ScreenName", "CollectionsHeader");
        tap(Robolectric.buildActivity(PremiumInfoActivity.class, info).setup().get(), R.id.lytUpgrade);
        // A card customer (purchaseMethod STRIPE) gets the card checkout.
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, startedIntent(CheckoutActivity.class)).setup().get();
        assertEquals("$4.99/month", text(checkout, R.id.txPrice));
        assertEquals(checkout.getString(R.string.yearly_subscription), text(checkout, R.id.txIndicatorRb2));
        // Tapping the second card switches to the yearly product, so the price changes from
        // $4.99/month to $39.99/year.
        tap(checkout, R.id.cardView2);
        assertEquals("$39.99/year", text(checkout, R.id.txPrice));

        tap(checkout, R.id.lytPurchase);
        // The dialog is filled asynchronously; the test waits for its message to carry the "Error:
        // " prefix.
        waitFor("the error dialog", () -> dialogMessage() != null && dialogMessage().contains("Error: "));
        // The refusal's message includes the 402 status code.
        assertTrue(dialogMessage(), dialogMessage().contains("402"));
        assertNull(shadowOf(checkout).getNextStartedActivity()); // no PaymentSuccessActivity
    }
}
