/*
 * Sign-up body whose constructor stores the credentials and promo code, sets os to "android", and
 * takes language from the default Locale. It also copies the UTM campaign, medium and source from
 * AppPreferences.
 */
package com.rennera.network.requestmodels;

import android.content.Context;

import com.rennera.utils.AppPreferences;

import java.util.Locale;

public class SignUpRequestModel {

    public String email;
    public String password;
    public String utmCampaign;
    public String utmMedium;
    public String utmSource;
    public String os;
    public String language;
    public String promoCode;

    public SignUpRequestModel(String email, String password, String promoCode, Context context) {
        this.email = email;
        this.password = password;
        this.os = "android";
        // toLanguageTag gives a BCP 47 tag; for example, a default locale of English (United
        // States) becomes "en-US".
        this.language = Locale.getDefault().toLanguageTag();
        this.promoCode = promoCode;
        // If AppPreferences.getInstance() returns null, or a stored UTM value is null, the
        // matching field stays null.
        if (AppPreferences.getInstance() != null) {
            if (AppPreferences.getInstance().getUtmCampaign(context) != null) {
                this.utmCampaign = AppPreferences.getInstance().getUtmCampaign(context);
            }

            if (AppPreferences.getInstance().getUtmMedium(context) != null) {
                this.utmMedium = AppPreferences.getInstance().getUtmMedium(context);
            }

            if (AppPreferences.getInstance().getUtmSource(context) != null) {
                this.utmSource = AppPreferences.getInstance().getUtmSource(context);
            }
        }
    }
}
