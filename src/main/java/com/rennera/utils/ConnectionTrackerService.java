package com.rennera.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs a connection check every 5 seconds for as long as the process lives.
 */
public class ConnectionTrackerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPeriodicCheck();
        // The service is not recreated after the process is killed.
        return START_NOT_STICKY;
    }

    private void startPeriodicCheck() {
        // Created on the thread running onStartCommand, so the checks run there too. Each start
        // begins its own 5 s chain.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckConnection.newInstance().checkConnection(ConnectionTrackerService.this);
                startPeriodicCheck();
            }
        }, 5000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app from recents stops the service.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
