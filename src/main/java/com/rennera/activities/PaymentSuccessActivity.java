/*
 * Confirms a completed payment and leads the user into the main screen. onCreate binds the footer
 * text and the get-started button, fills the footer and records a screen-seen event; the button
 * records a tap, opens MainActivity and clears the activities beneath it.
 */
package com.rennera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class PaymentSuccessActivity extends BaseActivity {

    private CustomProximaRegularTextview footerText;
    private RelativeLayout getStartedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        bindViews();
        setupViews();

        AnalyticsManager.getInstance().trackPaymentSuccessScreenSeen(this);
    }

    private void bindViews() {
        footerText = (CustomProximaRegularTextview) findViewById(R.id.txPaymentSuccessFooter);
        getStartedLayout = (RelativeLayout) findViewById(R.id.lytGetStarted);
    }

    private void setupViews() {
        // The footer string's format placeholder is filled with the email address stored in
        // preferences.
        footerText.setText(String.format(getResources().getString(R.string.payment_success_footer), AppPreferences.getInstance().getEmailAddress(this)));

        getStartedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackGetStartedOnPaymentSuccessTapped(PaymentSuccessActivity.this);

                Intent intent = new Intent(PaymentSuccessActivity.this, MainActivity.class);
                startActivity(intent);
                // finishAffinity finishes this screen and the activities below it in the task, so
                // back from the main screen cannot return to the payment flow.
                finishAffinity();
            }
        });
    }

    /**
     * Back is ignored, so leaving always goes through the button, which also records
     * trackGetStartedOnPaymentSuccessTapped.
     */
    @Override
    public void onBackPressed() {

    }
}
