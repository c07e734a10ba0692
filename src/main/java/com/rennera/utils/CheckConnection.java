/*
 * Checks whether the device has a connected active network and reacts to the answer. When
 * connected it broadcasts "connection_received". Otherwise it opens NoConnectionActivity, but only
 * if the splash has been shown, the app is not in the background and that screen is not already
 * up. newInstance always returns one shared instance.
 */
package com.rennera.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennera.activities.NoConnectionActivity;
import com.rennera.activities.RenneraApplication;
import com.rennera.activities.SplashActivity;

public class CheckConnection {

    private static CheckConnection checkConnection = new CheckConnection();

    public static CheckConnection newInstance() {
        return checkConnection;
    }

    public void checkConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Having no active network at all counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        showNoConnectionActivity(isConnected, context);
    }

    public void showNoConnectionActivity(boolean isConnected, Context context) {
        if (isConnected) {
            context.sendBroadcast(new Intent("connection_received"));
        } else if (SplashActivity.isSplashShown
                && !RenneraApplication.isInBackground
                && !NoConnectionActivity.isShown) {
            Intent intent = new Intent(context.getApplicationContext(), NoConnectionActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }
}
