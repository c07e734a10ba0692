/*
 * Shows a screen for users who already have premium. It has a header string filled with two emoji,
 * a footer picked at random from fifteen string resources, and a close button that finishes the
 * activity. onCreate binds the views before filling them, then reports the page view with the
 * screen name from the launching intent.
 */
package com.rennera.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rennera.R;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.utils.customviews.CustomProximaRegularTextview;

import java.util.Random;

public class PremiumUserActivity extends BaseActivity {

    private ImageView closeButton;
    private CustomProximaRegularTextview headerText,footerText;
    private Bundle extras;
    private String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_user);
        // Views are bound first because setRandomFooter and setupViews write into them and would
        // hit null fields otherwise.
        bindViews();
        setRandomFooter();
        setupViews();
        trackScreen();
    }

    private void trackScreen() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives null here, while missing extras give an empty string.
            screenName = extras.getString("ScreenName");
        }else{
            screenName = "";
        }
        AnalyticsManager.getInstance().trackPremiumUserPageSeen(this,screenName);
    }

    private void setRandomFooter() {
        // nextInt(15) yields 0 to 14, so adding 1 gives 1 to 15 and every value matches one of the
        // fifteen cases. For example, nextInt returning 14 selects premium_footer15.
        int randomInt = new Random().nextInt(15) + 1;
        switch (randomInt) {
            case 1:
                footerText.setText(getResources().getString(R.string.premium_footer1));
                break;
            case 2:
                footerText.setText(getResources().getString(R.string.premium_footer2));
                break;
            case 3:
                footerText.setText(getResources().getString(R.string.premium_footer3));
                break;
            case 4:
                footerText.setText(getResources().getString(R.string.premium_footer4));
                break;
            case 5:
                footerText.setText(getResources().getString(R.string.premium_footer5));
                break;
            case 6:
                footerText.setText(getResources().getString(R.string.premium_footer6));
                break;
            case 7:
                footerText.setText(getResources().getString(R.string.premium_footer7));
                break;
            case 8:
                footerText.setText(getResources().getString(R.string.premium_footer8));
                break;
            case 9:
                footerText.setText(getResources().getString(R.string.premium_footer9));
                break;
            case 10:
                footerText.setText(getResources().getString(R.string.premium_footer10));
                break;
            case 11:
                footerText.setText(getResources().getString(R.string.premium_footer11));
                break;
            case 12:
                footerText.setText(getResources().getString(R.string.premium_footer12));
                break;
            case 13:
                footerText.setText(getResources().getString(R.string.premium_footer13));
                break;
            case 14:
                footerText.setText(getResources().getString(R.string.premium_footer14));
                break;
            case 15:
                footerText.setText(getResources().getString(R.string.premium_footer15));
                break;
        }
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.imgClose);
        headerText = (CustomProximaRegularTextview) findViewById(R.id.txHeader);
        footerText = (CustomProximaRegularTextview) findViewById(R.id.txFooter);
    }

    private void setupViews() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both format arguments receive the same emoji string built from one code point.
        headerText.setText(String.format(getResources().getString(R.string.premium_user),emojiFromCodePoint(0x1F525),emojiFromCodePoint(0x1F525)));
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, which finishes the activity as the close
        // button does.
        super.onBackPressed();
    }

    /**
     * Zero returns an empty string. Any other value goes through Character.toChars, so a code
     * point above 0xFFFF such as 0x1F525 becomes a two-char surrogate pair, and an invalid code
     * point throws IllegalArgumentException.
     */
    public String emojiFromCodePoint(int unicode) {
        if (unicode == 0) {
            return "";
        }else {
            return new String(Character.toChars(unicode));
        }
    }
}
