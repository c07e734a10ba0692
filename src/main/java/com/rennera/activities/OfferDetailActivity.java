/*
 * Shows one special offer and sends the user to checkout for it. onCreate inflates the layout and
 * binds views, then setupClickListeners reads the launching intent's extras into fields, fills the
 * texts and starts a countdown, and only then wires the two purchase buttons, which read those
 * same fields. The countdown runs to the offer's end time and closes the screen when it finishes,
 * and back and destroy also call its onFinish. Both purchase buttons build the same checkout
 * intent, choosing the in-app purchase checkout or the card checkout from a stored user setting.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.iap.IAPCheckoutActivity;
import com.rennera.network.responsemodels.Special;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppPreferences.SpecialOffer;
import com.rennera.utils.customviews.CustomProximaBlackTextview;
import com.rennera.utils.customviews.CustomProximaBoldTextview;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class OfferDetailActivity extends BaseActivity {


    private ImageView backImage;
    private CustomProximaBlackTextview remainingTimeText;
    private CustomProximaRegularTextview offerTypeText, offerDescriptionText;
    private CustomProximaBoldTextview priceText, priceBottomText;
    private CardView callToActionCard;
    private RelativeLayout callToActionHeader,infoLayout;
    private NestedScrollView nestedScrollView;
    private Special specialOffer;

    /**
     * Both stay 0 when their extras are absent; the explicit initializer applies only to testType.
     */
    private int productId, testType = 0;
    private double price;
    /**
     * remainingTime is the gap in milliseconds between endDate and the moment the extras were
     * read; it is only reported to analytics and forwarded to checkout, while the on-screen
     * countdown computes its own duration.
     */
    private long startDate, endDate,remainingTime;
    private String titleName, description, discount, consumptionType, currency;
    /**
     * Created in startCountDown during onCreate; onBackPressed and onDestroy check it for null
     * before using it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_detail);

        bindViews();
        setupClickListeners();
    }

    private void bindViews() {
        backImage = findViewById(R.id.imgBack);
        nestedScrollView = findViewById(R.id.lytNested);
        remainingTimeText = findViewById(R.id.txRemainingTime);
        offerTypeText = findViewById(R.id.txOfferType);
        offerDescriptionText = findViewById(R.id.txOfferDescription);
        priceText = findViewById(R.id.txPrice);
        callToActionCard = findViewById(R.id.fabCardview);
        priceBottomText = findViewById(R.id.txPriceBottom);
        callToActionHeader = findViewById(R.id.lytCallToActionHeader);
        infoLayout = findViewById(R.id.lytInfo3);
        /*hide/show info view according to feature flag*/
        if (AppPreferences.getInstance()!=null && AppPreferences.getInstance().getFeatures()!=null
                && AppPreferences.getInstance().getFeatures().getFeatures() != null){
            if (AppPreferences.getInstance().getFeatures().getFeatures().getIp() == 1){
                infoLayout.setVisibility(View.VISIBLE);
            }else {
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    private void setupClickListeners() {
        // readArguments must run before bindPrices and before either listener fires, because both
        // read the fields it fills from the extras.
        readArguments();
        bindPrices();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        callToActionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is sent as a string by concatenating with "", so a missing title or
                // discount arrives as "null" and a price of 9.99 as "9.99". The incoming extras
                // were read under id and title but are sent on as ProductId and TitleName.
                Intent intent = new Intent(OfferDetailActivity.this, AppPreferences.getInstance().isNotStripeUser(OfferDetailActivity.this)?IAPCheckoutActivity.class:CheckoutActivity.class);
                intent.putExtra("TitleName", "" + titleName);
                intent.putExtra("price", "" + price);
                intent.putExtra("ProductId", "" + productId);
                intent.putExtra("consumptionType", "" + consumptionType);
                intent.putExtra("discount", "" + discount);
                intent.putExtra("startDate", "" + startDate);
                intent.putExtra("endDate", "" + endDate);
                intent.putExtra("desc", "" + description);
                intent.putExtra("currency", "" + currency);
                intent.putExtra("remainingTime", "" + remainingTime);
                intent.putExtra("testtype","" + testType);
                // The offer model is forwarded only when the launching intent carried one under
                // SpecialOffer.key.
                if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(SpecialOffer.key)) {
                    Special newSpecialModel = getIntent().getExtras().getParcelable(SpecialOffer.key);
                    intent.putExtra(SpecialOffer.key, newSpecialModel);
                }
                startActivity(intent);
            }
        });

        callToActionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same intent as the card's listener, so the header and the bottom card
                // start an identical checkout.
                Intent intent = new Intent(OfferDetailActivity.this, AppPreferences.getInstance().isNotStripeUser(OfferDetailActivity.this)?IAPCheckoutActivity.class:CheckoutActivity.class);
                intent.putExtra("TitleName", "" + titleName);
                intent.putExtra("price", "" + price);
                intent.putExtra("ProductId", "" + productId);
                intent.putExtra("consumptionType", "" + consumptionType);
                intent.putExtra("discount", "" + discount);
                intent.putExtra("startDate", "" + startDate);
                intent.putExtra("endDate", "" + endDate);
                intent.putExtra("desc", "" + description);
                intent.putExtra("currency", "" + currency);
                intent.putExtra("remainingTime", "" + remainingTime);
                intent.putExtra("testtype","" + testType);
                if (getIntent().getExtras()!=null && getIntent().getExtras().containsKey(SpecialOffer.key)) {
                    Special newSpecialModel = getIntent().getExtras().getParcelable(SpecialOffer.key);
                    intent.putExtra(SpecialOffer.key, newSpecialModel);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (null != countDownTimer) {
            // Calling onFinish directly runs the timer's finish() without waiting for the
            // countdown; the timer itself keeps ticking until onDestroy cancels it.
            countDownTimer.onFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // cancel stops further ticks so onTick no longer writes to the text view; onFinish is
            // then called by hand, which calls finish() again.
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    public void startCountDown(CustomProximaBlackTextview remainingTime, long endDate) {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate);
        // getTimeInMillis is epoch time whatever the zone, so the UTC calendar only supplies the
        // current instant. The duration is the absolute gap to endDate, ticking once a second; for
        // an end one hour away the timer runs 3,600,000 ms.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        countDownTimer = new CountDownTimer(Math.abs(endCalendar.getTimeInMillis() - calendar.getTimeInMillis()), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick replaces the text with the localized prefix and the formatted value,
                // so 3,600,000 ms left shows the prefix followed by "1H 0M 0SEC".
                String remainingTimeValue = formatRemainingTime(millisUntilFinished);
                remainingTime.setText(getString(R.string.remaining_time) + " " + remainingTimeValue);
            }

            @Override
            public void onFinish() {
                // When the countdown reaches zero the screen closes itself.
                finish();
            }
        }.start();
    }


    public String formatRemainingTime(long millis) {
        // Negative input throws; zero formats as "0M 0SEC".
        if (millis < 0) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        // Each unit is taken from the total and reduced modulo the next larger unit, so 90,061,000
        // ms gives 1 day, 1 hour, 1 minute and 1 second and formats as "1D 1H 1M 1SEC".
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long remainingHours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;

        StringBuilder remainingTimeValue = new StringBuilder(64);

        // Days and hours are left out when zero, while minutes and seconds are always written, so
        // 5,000 ms gives "0M 5SEC" and exactly one day gives "1D 0M 0SEC".
        if (days != 0) {
            remainingTimeValue.append(days);
            remainingTimeValue.append("D ");
        }
        if (remainingHours != 0) {
            remainingTimeValue.append(remainingHours);
            remainingTimeValue.append("H ");
        }
        remainingTimeValue.append(remainingMinutes);
        if (remainingMinutes > 1) {
            remainingTimeValue.append("M ");
        } else {
            remainingTimeValue.append("M ");
        }
        remainingTimeValue.append(remainingSeconds);
        remainingTimeValue.append("SEC");
        return remainingTimeValue.toString();
    }

    private void bindPrices() {
        // The timer uses the endDate read from the extras; if none was given, endDate is 0 and the
        // timer length is the whole current epoch time.
        startCountDown(remainingTimeText, endDate);
        offerTypeText.setText(titleName);
        offerDescriptionText.setText(description);
        // Both price labels show the special offer's localized price, then the discount from the
        // extras, a percent sign and the localized off string; a discount of "20" gives the price
        // followed by " - 20% " and that string.
        priceText.setText(specialOffer.getLocalizedPrice() + " - " + discount + "% " + getResources().getString(R.string.off));
        priceBottomText.setText(specialOffer.getLocalizedPrice() + " - " + discount + "% " + getResources().getString(R.string.off));

        // The scroll is posted rather than done at once so it runs after the views are laid out
        // with their new text, leaving the page at the top.
        nestedScrollView.post(new Runnable() {
            public void run() {
                nestedScrollView.scrollTo(0, 0);
            }
        });
    }

    private void readArguments() {
        // Each field is set only when its key is present; otherwise it keeps its default of 0 or
        // null.
        if (getIntent() != null) {
            if (getIntent().hasExtra("id"))
                productId = getIntent().getExtras().getInt("id");
            if (getIntent().hasExtra("title"))
                titleName = getIntent().getExtras().getString("title");
            if (getIntent().hasExtra("desc"))
                description = getIntent().getExtras().getString("desc");
            if (getIntent().hasExtra("discount"))
                discount = getIntent().getExtras().getString("discount");
            if (getIntent().hasExtra("startDate"))
                startDate = getIntent().getExtras().getLong("startDate");
            if (getIntent().hasExtra("endDate"))
                endDate = getIntent().getExtras().getLong("endDate");
            if (getIntent().hasExtra("consumptionType"))
                consumptionType = getIntent().getExtras().getString("consumptionType");
            if (getIntent().hasExtra("price"))
                price = getIntent().getExtras().getDouble("price");
            if (getIntent().hasExtra("special_offer"))
                specialOffer = getIntent().getExtras().getParcelable("special_offer");
            if (getIntent().hasExtra("currency"))
                currency = getIntent().getExtras().getString("currency");
            if (getIntent().hasExtra("testtype"))
                testType = getIntent().getExtras().getInt("testtype");
        }

        long currentTime = System.currentTimeMillis();
        // The absolute value keeps remainingTime positive whether the end date lies ahead or
        // behind; an end one hour ahead gives 3,600,000.
        remainingTime = Math.abs(endDate - currentTime);
        // The page-seen event is sent once per creation with the values just read, before any view
        // shows them.
        AnalyticsManager.getInstance().trackOfferDetailPageSeen(this, titleName, description, startDate, endDate, remainingTime, price, consumptionType,productId , currency,testType);
    }

}
