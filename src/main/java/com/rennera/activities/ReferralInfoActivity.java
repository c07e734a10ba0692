/*
 * Shows the user's referral code from the launching intent, with a description chosen from the
 * cached premium state. A share button sends a formatted promo message through AppUtils. The
 * screen, collection and preset names read from the extras go to both the page-seen event and the
 * share-tapped event.
 */
package com.rennera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

public class ReferralInfoActivity extends BaseActivity {

    private ImageView backButton;
    private CustomProximaRegularTextview referralCodeText,descriptionText;
    private RelativeLayout shareLayout;
    private String referralCode;
    private Bundle extras;
    /**
     * Each stays null unless its extra is present and non-null. Note the lowercase keys, such as
     * "screenName".
     */
    private String screenName, collectionName, presetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_info);
        bindViews();
        readExtrasAndTrack();
        setupViews();
    }

    private void readExtrasAndTrack() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null when the key is absent, so the code can be null even with
            // extras present. Only missing extras set it to an empty string.
            referralCode = extras.getString("referralCode");
            if (extras.containsKey("screenName") && extras.getString("screenName") != null) {
                screenName = extras.getString("screenName");
            }
            if (extras.containsKey("presetCode") && extras.getString("presetCode") != null) {
                presetCode = extras.getString("presetCode");
            }
            if (extras.containsKey("collectionName") && extras.getString("collectionName") != null) {
                collectionName = extras.getString("collectionName");
            }
        }else{
            referralCode = "";
        }
        AnalyticsManager.getInstance().trackReferralInfoPageSeen(this, screenName, collectionName, presetCode);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        referralCodeText = (CustomProximaRegularTextview) findViewById(R.id.txReferralCode);
        shareLayout = (RelativeLayout) findViewById(R.id.lytShare);
        descriptionText = (CustomProximaRegularTextview) findViewById(R.id.txReferralDesc);
    }

    private void setupViews() {
        referralCodeText.setText(referralCode);

        // The premium-specific text is used only when a cached premium has own equal to 1 and an
        // expiration date of 0. Every other case, including no cached premium, shows the standard
        // description.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().fetchPremium(this) != null) {
            if (AppPreferences.getInstance().fetchPremium(this).getOwn() == 1) {
                if (AppPreferences.getInstance().fetchPremium(this).getExpirationDate() != 0) {
                    descriptionText.setText(getResources().getString(R.string.referral_info_desc));
                } else {
                    descriptionText.setText(getResources().getString(R.string.referral_info_desc_premium));
                }
            }else{
                descriptionText.setText(getResources().getString(R.string.referral_info_desc));
            }
        }else{
            descriptionText.setText(getResources().getString(R.string.referral_info_desc));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share event is reported before the share sheet opens, so it is counted even
                // if the user cancels.
                AnalyticsManager.getInstance().trackShareButtonTapped(ReferralInfoActivity.this, screenName, collectionName, presetCode);
                AppUtils.getInstance().shareText(ReferralInfoActivity.this, getShareMessage());
            }
        });
    }

    public String getShareMessage() {
        // The code is put into share_promo_code wrapped in double quotes, and then appended once
        // more after the formatted text. For example, code AB12 yields the formatted text
        // containing "AB12" followed directly by AB12.
        String shareMessage = String.format(getResources().getString(R.string.share_promo_code), "\"" + referralCode + "\"");
        String finalMessage = shareMessage + referralCode;
        return finalMessage;
    }
}
