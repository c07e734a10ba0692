package com.rennera.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs a connection check every 5 seconds while the service is running.
 */
public class ConnectionTrackerService extends Service {

    private final Handler handler = new Handler();

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            CheckConnection.newInstance().checkConnection(ConnectionTrackerService.this);
            startPeriodicCheck();
        }
    };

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
        // The handler is created on the main thread, which runs onStartCommand, so the checks run
        // there too. Each start restarts the single 5 s chain.
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, 5000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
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
