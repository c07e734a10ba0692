/*
 * Robolectric tests of the path from the Collections "Get premium" header to the in-app checkout,
 * judged by the requests the test backend logs and the state left behind. In the first test, f4
 * and pd route the tap to popup B, whose continue button opens checkout; the purchase is then
 * cancelled and the account stays free. In the second, the account is made premium on the backend
 * and the billing client reports the yearly subscription as owned, so checkout stops after
 * android/parse. recordRequests is called just before the action under test, so requests() holds
 * only what that action caused.
 */
package com.rennera.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.rennera.R;
import com.rennera.activities.MainActivity;
import com.rennera.activities.PremiumInfoActivity;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.premium.PremiumDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaywallToCheckoutTest extends PaywallTestBase {

    /** Collections' "Get premium" header, popup B with the store's prices, continue, Play checkout: cancelled, still not premium. */
    @Test
    public void popupContinueOpensCheckoutWhosePurchaseIsCancelled() throws Exception {
        // f4 at 1 sends the header tap through the premium dialog router, and pd 1 picks popup B,
        // tagged PREMIUM_POPUP_B.
        feature("f4", 1);
        feature("pd", 1);
        String email = signedInUser("checkout", false);
        MainActivity main = mainScreenFromLauncher();
        tapGetPremium(main);

        waitFor("popup B", () -> main.getSupportFragmentManager().findFragmentByTag("PREMIUM_POPUP_B") != null);
        PremiumDialogFragment popup = (PremiumDialogFragment) main.getSupportFragmentManager().findFragmentByTag("PREMIUM_POPUP_B");
        View popupView = popup.getView();
        TextView yearly = popupView.findViewById(R.id.txPricePopular);
        // The price fields start empty and fill when the store's prices load, so wait for any text
        // before comparing.
        waitFor("the store's prices", () -> yearly.getText().length() > 0);
        // The popular price is a per-month figure for the yearly plan: 39.99 / 12 = 3.3325, shown
        // as 3.33. The normal price keeps its own "$" format.
        assertEquals("USD 3.33/mo", yearly.getText().toString());
        assertEquals("$4.99/mo", ((TextView) popupView.findViewById(R.id.txPriceNormal)).getText().toString());

        // Capture starts here so the request checks below see only what the continue tap caused.
        recordRequests();
        popupView.findViewById(R.id.lytContinue).performClick();
        IAPCheckoutActivity checkout = startedActivity(IAPCheckoutActivity.class);
        // A subscribe call answered with 200 shows the purchase was tried. The last assertion
        // shows it did not make the account premium.
        waitFor("the purchase to be tried", () -> requests().contains("POST /user/purchase/android/subscribe -> 200"));
        // The loading dialog closing marks the point where the cancelled purchase has returned to
        // the checkout screen.
        waitFor("the cancelled purchase to close the loading dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(requests().contains("POST /user/purchase/android/parse -> 200"));
        // The rb2 option is the one checked after the popup's continue, and txPrice2 shows its
        // yearly price.
        assertTrue(((RadioButton) checkout.findViewById(R.id.rb2)).isChecked());
        assertEquals("$39.99", ((TextView) checkout.findViewById(R.id.txPrice2)).getText().toString());
        // The cancelled purchase leaves checkout open for another try, and the backend still has
        // the account as free.
        assertFalse(checkout.isFinishing());
        assertFalse(backend.isPremium(email));
    }

    /**
     * The account got premium elsewhere (a test hook) and owns the Play subscription: header, PremiumInfoActivity,
     * upgrade, checkout sends the receipts to android/parse, is told one is active, says so and closes.
     */
    @Test
    public void accountThatHasPremiumLeavesCheckoutAtParse() throws Exception {
        String email = signedInUser("already", false);
        MainActivity main = mainScreenFromLauncher();
        // Premium is granted on the backend only after the main screen is up.
        backend.setPremiumForTests(email, true);
        // The billing client now lists the yearly subscription as owned, so checkout has a receipt
        // to send.
        PlayBillingStandIn.addOwnedPurchase("rennera.premium.yearly", "subs");

        tapGetPremium(main);
        PremiumInfoActivity info = startedActivity(PremiumInfoActivity.class);
        recordRequests();
        info.findViewById(R.id.lytUpgrade).performClick();
        IAPCheckoutActivity checkout = startedActivity(IAPCheckoutActivity.class);
        // Checkout closes itself once parse reports an active subscription.
        waitFor("checkout to close", checkout::isFinishing);
        assertEquals(checkout.getString(R.string.account_already_has_premium), ShadowToast.getTextOfLatestToast());
        assertTrue(requests().contains("POST /user/purchase/android/parse -> 200"));
        // No subscribe request was sent, so checkout ended at parse without starting a purchase.
        assertFalse(requests().contains("android/subscribe"));
        // The first receipt stored for the account names the owned product, so the billing
        // client's purchase reached the backend.
        assertTrue(backend.getReceipts(email).get(0).contains("rennera.premium.yearly"));
    }
}
