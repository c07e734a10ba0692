package com.rennera.network;

import android.content.Context;

/**
 * Keeps one shared instance. Every newInstance call replaces its context with the caller's.
 */
public class ServerManager {

    public static ServerManager ourInstance;
    public Context context;
    /**
     * Used as a Retrofit base URL, which must end in "/". The system property rennera.configs.url,
     * when set, takes the place of the default (for instance the backend stand-in's URL).
     */
    public static final String CONFIGS_URL=System.getProperty("rennera.configs.url", "https://app-configs.example/");

    public static ServerManager newInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new ServerManager(context);
        }
        ourInstance.context = context;

        return ourInstance;
    }

    public ServerManager(Context context) {
    }

    public ServerManager() {
    }
}
