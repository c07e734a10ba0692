/*
 * Receives install-referrer broadcasts and parses the referrer extra as a URL query string. The
 * UTM campaign, medium and source values are stored in AppPreferences. Whenever a referrer was
 * present, the intent is then handed to Google Analytics' CampaignTrackingReceiver so its own
 * campaign tracking still runs, whatever the outcome of the parse.
 */
package com.rennera.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import io.sentry.Sentry;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class CampaignReceiver extends BroadcastReceiver {

    /**
     * Keys are read in this order, but utm_term and utm_content are only logged, never stored.
     */
    private final String[] utmKeys = {"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"};

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.getInstance().log("CAMPAIGN", "Receiver Started");

        Bundle b = intent.getExtras();
        // With no extras or no referrer string, nothing is stored and the intent is not forwarded
        // to Google.
        if (b != null) {
            String referrerString = b.getString("referrer");

            if (referrerString != null) {
                Logger.getInstance().log("CAMPAIGN", "ReferrerString not null");
                Logger.getInstance().log("CAMPAIGN", referrerString);

                try {
                    Map<String, String> referralData = parseQueryString(referrerString);
                    for (String key : utmKeys) {
                        String value = referralData.get(key);
                        if (value != null) {
                            Logger.getInstance().log("ReferralReceiver", key + " - " + value);
                            Logger.getInstance().log("CAMPAIGN", key + " - " + value);
                            if (key.equals("utm_campaign")) {
                                AppPreferences.getInstance().setUtmCampaign(context, value);
                            } else if (key.equals("utm_medium")) {
                                AppPreferences.getInstance().setUtmMedium(context, value);
                            } else if (key.equals("utm_source")) {
                                AppPreferences.getInstance().setUtmSource(context, value);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    Logger.getInstance().log("CAMPAIGN", "UnsupportedEncodingException");
                    Logger.getInstance().log("Referrer Error", e.getMessage());
                    Sentry.capture(e + " ReferrerString: " + referrerString);
                }
                finally {
                    Logger.getInstance().log("CAMPAIGN", "Pass along to google");
                    new CampaignTrackingReceiver().onReceive(context, intent);
                }
            }
        }
    }

    /* Parse and URL Query string and return a Map<String, String> of it's key/value pairs
     * @param    queryString - The query string: a=1&b=2&c=3
     * @return   Map<String, String> of params { {"a", "1"}, {"b", "2"}, {"c", "3"} }
     * ######################################################### */
    public Map<String, String> parseQueryString(String queryString) throws UnsupportedEncodingException {
        // Splits on & and then on the first = of each pair, URL-decoding both sides as UTF-8,
        // which also turns + into a space. For example "a=1&flag&b=x%3Dy=z" gives {a=1, b=x=y=z}:
        // pairs without = are skipped, and everything after the first = is the value. A repeated
        // key keeps its last value, and the LinkedHashMap keeps first-insertion order.
        String[] params = queryString.split("&");
        Map<String, String> map = new LinkedHashMap<>();
        for (String param : params) {
            if (param.indexOf("=") < 0) {
                continue;
            }
            String name = param.substring(0, param.indexOf("="));
            String value = param.substring(param.indexOf("=") + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
