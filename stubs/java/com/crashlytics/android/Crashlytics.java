// Stand-in for the Crashlytics SDK (com.crashlytics.android:crashlytics, not served): a plain kit
// with the members the app calls; reports go to the Android log instead of Crashlytics' servers.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "setUserEmail " + email);
    }
}
