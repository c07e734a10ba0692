/*
 * Holds the signed-in user's session values through one process-wide instance built on first use.
 * Each setter either delegates to AppPreferences or writes one key to the private preferences file
 * with apply, which returns before the write reaches disk. The setters are independent: none reads
 * a value back or needs another to have run first.
 */
package com.rennera.utils;

import android.content.Context;

import com.rennera.network.responsemodels.Profile;

import java.util.Map;

/**
 * The signed-in session. Values the app already keeps in AppPreferences are written there; the
 * others go to the same "RENNERA_APP" preferences file. The pending error lives in memory only.
 */
public class SessionManager {

    private static SessionManager instance;

    /**
     * A later call replaces the earlier map, and passing null clears it.
     */
    private Map pendingError;

    public static SessionManager getInstance() {
        // Built on the first call and kept for the rest of the process.
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public void setPendingError(Map pendingError) {
        this.pendingError = pendingError;
    }

    public void setAccessToken(Context context, String accessToken) {
        AppPreferences.getInstance().setToken(context, accessToken);
    }

    public void setRefreshToken(Context context, String refreshToken) {
        // Mode 0 is Context.MODE_PRIVATE. apply updates the in-memory copy at once, so reads in
        // this process see the new value before it is on disk.
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("REFRESH_TOKEN", refreshToken).apply();
    }

    public void setUserId(Context context, String userId) {
        AppPreferences.getInstance().setUserId(context, userId);
    }

    public void setUserEmail(Context context, String email) {
        AppPreferences.getInstance().setEmailAddress(context, email);
    }

    public void setUserName(Context context, String userName) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("USER_NAME", userName).apply();
    }

    public void setUserPhoto(Context context, String userPhoto) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("USER_PHOTO", userPhoto).apply();
    }

    /**
     * Unlike the other setters, this one takes the Context second.
     */
    public void setLoginProvider(String loginProvider, Context context) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putString("LOGIN_PROVIDER", loginProvider).apply();
    }

    /**
     * Drops the owned store purchases AppPreferences holds.
     */
    public void clearPurchases(Context context) {
        // Sets the list to null, not to an empty list, so readers see null afterwards.
        AppPreferences.getInstance().setItems(null);
    }

    public void clearCollections(Context context) {
        AppPreferences.getInstance().setCollections(null);
    }

    public void setProfile(Profile profile) {
        AppPreferences.getInstance().setProfile(profile);
    }

    /**
     * Writes the count it is given under LAUNCH_COUNT; the caller works out the new value.
     */
    public void setLaunchCount(Context context, int launchCount) {
        context.getSharedPreferences("RENNERA_APP", 0).edit().putInt("LAUNCH_COUNT", launchCount).apply();
    }
}
