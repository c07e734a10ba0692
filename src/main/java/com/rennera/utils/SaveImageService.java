/*
 * Works through a queue of image paths stored in AppPreferences, writing thumbnail data for each
 * one through PresetDataManager on a background thread. Each start copies its extras into fields
 * and schedules one pass. A pass handles the first stored path, records its status, broadcasts
 * success or failure, removes the path and calls itself again until the stored set is empty. It
 * then stops the service and clears the stored paths, and posts a ready notification unless the
 * splash flag is set. Removing the task schedules an alarm that restarts the service about a
 * second later.
 */
package com.rennera.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.rennera.R;
import com.rennera.activities.SplashActivity;
import com.rennera.fragments.HomeFragment;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Sentry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SaveImageService extends Service {

    /**
     * These hold the last extras received, and a start that lacks one of them keeps the earlier
     * value.
     */
    private String where = null;
    private HomeFragment.PhotoImportType sentType = null;
    private String pathOfWorkspace = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("where")) {
            where = intent.getStringExtra("where");
        }

        if (intent != null && intent.hasExtra("photoImportType")) {
            sentType = (HomeFragment.PhotoImportType) intent.getSerializableExtra("photoImportType");
        }

        // The background pass reads these fields when it runs, not when it is scheduled, so it
        // uses whatever values the latest start left.
        if (intent != null && intent.hasExtra("workSpacePath")) {
            pathOfWorkspace = intent.getStringExtra("workSpacePath");
        }

        // Runs on RxJava's single background thread, so starts are handled one after another and
        // onStartCommand returns at once.
        Completable.fromAction(() -> getThumbnails(where, sentType, pathOfWorkspace))
                .subscribeOn(Schedulers.single())
                .subscribe();

        // START_NOT_STICKY means the system does not restart the service by itself after the
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // The explicit class and package point the restart intent at this service.
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        restartService.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent restartServicePI = PendingIntent.getService(
                getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so a sleeping device starts the service when
        // it next wakes, at least 1000 ms later.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void getThumbnails(String where,
                               HomeFragment.PhotoImportType photoImportType,
                               String workspacePath) {
        // The stored set is read again on every pass, so paths added while work is running are
        // handled by a later pass.
        Set<String> paths = AppPreferences.getInstance().getPaths(this);
        if (paths != null && paths.size() != 0) {
            List<String> pathsList = new ArrayList<>();
            pathsList.addAll(paths);
            if (pathsList.size() != 0) {
                // Each pass handles only the first path of this copy, and which path comes first
                // depends on the set's iteration order.
                File file = new File(pathsList.get(0));

                try {
                    PresetDataManager.getInstance().writeThumbnailsToData(
                            this,
                            file.getAbsolutePath(),
                            where);

                    // Written after the thumbnails, so RECEIVED is the last value saved on
                    // success.
                    PresetDataManager.getInstance().saveThumbnailsStatus(
                            this,
                            file.getAbsolutePath(),
                            ThumbnailStatus.RECEIVED.getValue());

                    Logger.getInstance().log("GET_THUMBNAILS", "SAVE SUCCESS");

                    Intent intent = new Intent("save_files_task_completed");
                    if (workspacePath != null) {
                        intent.putExtra("workSpacePath", workspacePath);
                    }

                    if (photoImportType != null) {
                        intent.putExtra("photoImportType", photoImportType);
                    }

                    sendBroadcast(intent);

                } catch (Exception e) {
                    Sentry.capture(e);
                    Logger.getInstance().log("GET_THUMBNAILS", "FAILED");

                    PresetDataManager.getInstance().saveThumbnailsStatus(
                            this,
                            file.getAbsolutePath(),
                            ThumbnailStatus.ERROR.getValue());

                    Intent intent = new Intent("previews_unsuccessful");
                    sendBroadcast(intent);
                }

                // The path is removed from storage whether or not it succeeded, so a failing path
                // is not retried and the recursion ends once the set is empty.
                AppPreferences.getInstance().removePath(this, pathsList.get(0));
                pathsList.remove(pathsList.remove(0));

                // The recursion adds one stack frame per stored path.
                getThumbnails(where, photoImportType, workspacePath);
            }
        } else {
            // This branch runs only when no paths remain, which ends the chain of passes.
            stopSelf();
            if (!SplashActivity.isSplashShown)
                triggerPushNotification();

            AppPreferences.getInstance().clearPaths(this);
        }
    }

    private void triggerPushNotification() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "MY_CH_ID_01")
                        .setSmallIcon(R.drawable.rennera_app_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.ready));

        // Tapping the notification opens SplashActivity, and auto-cancel removes the notification
        // at that point.
        Intent intent = new Intent(this, SplashActivity.class);
        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0);

        mBuilder.setContentIntent(pintent);

        Uri alarmSound = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setSound(alarmSound);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mBuilder.setAutoCancel(true);

        // Notification id 1 means each new ready notification replaces the previous one.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
