/*
 * Keeps a per-install visitor identifier in the default SharedPreferences, plus an in-memory map
 * of visitor properties. loadOrCreate reads the stored identifier. On first run it instead
 * generates a new id, saves it with a synchronous commit and returns it. Properties live only in
 * the map and are never written to preferences.
 */
package com.rennera.analytics.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VisitorCookie {

    private static final String PREFERENCES_VISITOR_COOKIE =
            "Woopra_android_cookie";


    private String cookieValue;
    /**
     * ConcurrentHashMap rejects null keys and values, which is why TrackerSession.setProperty
     * drops nulls before calling putProperty.
     */
    private final Map<String, String> properties = new ConcurrentHashMap<>();

    private VisitorCookie(){

    }

    public static VisitorCookie loadOrCreate(Context ctx){
        VisitorCookie cookie;
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(ctx);
        String cookieString = preferences.getString(PREFERENCES_VISITOR_COOKIE,
                "NOT_SET");
        // "NOT_SET" is the default returned for an absent key. A stored value equal to that text
        // would also start a new id.
        if("NOT_SET".equals(cookieString)){
            cookie = createNew();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFERENCES_VISITOR_COOKIE, cookie.getCookieValue());
            // commit writes synchronously, so the id is persisted before the cookie is returned.
            editor.commit();
        }else{
            cookie = restore(cookieString);
        }
        return cookie;
    }

    public static VisitorCookie createNew(){
        VisitorCookie cookie = new VisitorCookie();
        cookie.setCookieValue(generateId());
        return cookie;
    }

    public static VisitorCookie restore(String cookieString){
        VisitorCookie cookie = new VisitorCookie();
        cookie.setCookieValue(cookieString);
        return cookie;
    }

    public void putProperty(String name, String value){
        properties.put(name, value);
    }

    public String getCookieValue(){
        return cookieValue;
    }

    public void setCookieValue(String cookie){
        this.cookieValue = cookie;
    }

    public Map<String, String> getProperties(){
        return this.properties;
    }

    private static String generateId(){
        // A UUID string has 36 characters including four hyphens; removing the hyphens leaves 32
        // hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
