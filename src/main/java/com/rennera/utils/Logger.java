package com.rennera.utils;

import android.util.Log;

/**
 * Process-wide debug log. A null message is written as "null" rather than rejected.
 */
public class Logger {

    private static Logger instance;

    public static Logger getInstance() {
        if (instance == null)
            instance = new Logger();
        return instance;
    }

    public void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
