/*
 * Checks the special offer shown on the library banner: its name, price, discount and countdown;
 * the detail screen it opens; the checkout that detail opens with product "101"; and the
 * checkout's price when the same extras reach the card checkout. After fetchedFeature("f3", 1) the
 * banner tap goes to the checkout with shouldBuyQuick set instead. A second test moves the offer's
 * end date five seconds ahead and checks that passing it finishes the detail and hides the banner.
 */
package com.rennera.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennera.AppTestBase;
import com.rennera.R;
import com.rennera.activities.CheckoutActivity;
import com.rennera.activities.MainActivity;
import com.rennera.activities.OfferDetailActivity;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.utils.AppPreferences;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J20: the special offer on the library's banner, its detail and the checkout it opens. */
public class SpecialOfferTest extends AppTestBase {

    @Test
    public void bannerShowsTheOfferAndItsDetailOpensTheCheckoutWithItsProductAndPrice() throws Exception {
        signedInUser("checkout", false);
        View home = banner(mainScreenAfterSplash());
        // The first row of the offer area is the special offer.
        View offer = ((RecyclerView) home.findViewById(R.id.lytOfferArea)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Spring special", text(offer, R.id.txOfferSingleName));
        assertEquals("$23.99", text(offer, R.id.txOfferSinglePrice));
        assertEquals("40%", text(offer, R.id.txDiscountAmount));
        assertTrue(text(home, R.id.txRemainingTime).startsWith("Remaining time: "));

        tap(offer, R.id.lytOfferSingle); // f3 0: the offer's detail
        OfferDetailActivity detail = startedActivity(OfferDetailActivity.class);
        // One second on the main looper lets the detail fill its texts and start its countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Spring special", text(detail, R.id.txOfferType));
        // The detail combines the price and the discount into one line.
        assertEquals("$23.99 - 40% OFF", text(detail, R.id.txPrice));
        assertTrue(text(detail, R.id.txRemainingTime).startsWith("Remaining time: "));
        tap(detail, R.id.fabCardview);
        Intent intent = startedIntent(IAPCheckoutActivity.class);
        assertEquals("101", intent.getStringExtra("ProductId"));
        // a Stripe customer's checkout, with the same extras
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class,
                intent.setClassName(app(), CheckoutActivity.class.getName())).setup().get();
        assertEquals("Spring special", text(checkout, R.id.txOfferType));
        assertEquals("$23.99/year", text(checkout, R.id.txPrice));

        fetchedFeature("f3", 1); // quick buy: straight to the checkout
        // The same banner row, tapped again after the feature change.
        tap(offer, R.id.lytOfferSingle);
        Intent quick = startedIntent(IAPCheckoutActivity.class);
        assertEquals("101", quick.getStringExtra("ProductId"));
        assertTrue(quick.getBooleanExtra("shouldBuyQuick", false));
    }

    @Test
    public void anOfferRunningOutClosesItsDetailAndTheBanner() throws Exception {
        signedInUser("checkout", false);
        // The sign-in sync loads the offers into AppPreferences, so the end date can be changed
        // before MainActivity is built and reads it.
        signInSyncAtSplash();
        // the stand-in's offer, as if it ended in five seconds
        AppPreferences.getInstance().getOffers().getOffers().getSpecial().setEndDate(System.currentTimeMillis() + 5000);
        View home = banner(startedActivity(MainActivity.class));
        tap(((RecyclerView) home.findViewById(R.id.lytOfferArea)).findViewHolderForAdapterPosition(0).itemView, R.id.lytOfferSingle);
        OfferDetailActivity detail = startedActivity(OfferDetailActivity.class);
        assertTrue(!detail.isFinishing());
        // Six seconds on the main looper passes the five-second end, so the detail finishes and
        // the banner's offer area turns GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(detail.isFinishing());
        assertEquals(View.GONE, home.findViewById(R.id.lytOffers).getVisibility());
    }

    /**
     * Waits until the banner is visible with its countdown text, then returns the library's root
     * view for further lookups.
     */
    private static View banner(MainActivity main) {
        View home = library(main).getView();
        waitFor("the offer banner", () -> home.findViewById(R.id.lytOffers).getVisibility() == View.VISIBLE
                && text(home, R.id.txRemainingTime).startsWith("Remaining time: "));
        return home;
    }
}
