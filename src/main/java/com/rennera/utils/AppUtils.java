/*
 * Holds app-wide helpers on one shared instance that is created on the first getInstance call:
 * confirmation and error dialogs, a sign-out that clears stored session data and opens the splash
 * screen, a running-service check, store and share intents, and a URL prefix check. The static
 * part exports the app's files directory as a zip. exportSession builds the archive on an I/O
 * thread through createSessionFile and zipFolder, then on the main thread passes the file or the
 * error to sendSessionEmail. zipFolder walks the tree through addFolderToZip and addToZip, which
 * call each other for nested directories and all write to one ZipOutputStream.
 */
package com.rennera.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.activities.SplashActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.network.responsemodels.Profile;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Sentry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppUtils {

    private static AppUtils instance;

    public static AppUtils getInstance() {
        if (instance == null) instance = new AppUtils();
        return instance;
    }

    /**
     * Chooses what the positive button of showConfirmDialog does.
     */
    public enum DialogAction {
        SESSION_KILL,
        SIGN_OUT
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * Builds a two-button dialog. Positive runs the chosen action: SESSION_KILL calls
     * finishAffinity on activity, and SIGN_OUT runs signOut with context. Negative only cancels
     * the dialog. activity is read only for SESSION_KILL.
     */
    public void showConfirmDialog(final String positive, String negative, String alertText,
                                  final Context context, final DialogAction action,
                                  final AppCompatActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action == DialogAction.SESSION_KILL) {
                    activity.finishAffinity();
                } else if (action == DialogAction.SIGN_OUT) {
                    signOut(context);
                }
            }
        });
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // alertText becomes the title; no message body is set.
        builder.setTitle(alertText);
        builder.create().show();
    }

    /**
     * context must be an Activity, because showing the dialog is posted through runOnUiThread, so
     * this can be called off the main thread. Closing by the OK button and cancelling (back press
     * or outside tap, allowed by setCancelable(true)) both clear SessionManager's pending error,
     * so every way of closing leaves none pending.
     */
    public void showErrorDialog(final Context context, String message, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
        builder.setMessage(message).setTitle(title).setCancelable(true).setPositiveButton(context.getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SessionManager.getInstance().setPendingError((Map) null);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                SessionManager.getInstance().setPendingError((Map) null);
            }
        });
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });
    }


    /**
     * Tracks the logout event first, while the user data is still stored. Then it resets each
     * session value: tokens and user fields become null, the login provider becomes an empty
     * string, purchases and collections are cleared, the cached profile becomes null and the
     * launch count becomes 0. Finally it starts the splash screen.
     */
    private void signOut(Context context) {
        AnalyticsManager.getInstance().trackLoggedOut(context);
        SessionManager.getInstance().setAccessToken(context, null);
        SessionManager.getInstance().setRefreshToken(context, null);
        SessionManager.getInstance().setUserId(context, null);
        SessionManager.getInstance().setUserEmail(context, null);
        SessionManager.getInstance().setUserName(context, null);
        SessionManager.getInstance().setUserPhoto(context, null);
        SessionManager.getInstance().setLoginProvider("", context);
        SessionManager.getInstance().clearPurchases(context);
        SessionManager.getInstance().clearCollections(context);
        SessionManager.getInstance().setProfile((Profile) null);
        SessionManager.getInstance().setLaunchCount(context, 0);
        context.startActivity(new Intent(context, SplashActivity.class));
    }

    /**
     * Matches serviceClass's fully qualified name against the class name of each running service
     * that ActivityManager reports; Integer.MAX_VALUE puts no cap on how many are returned.
     */
    public boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public void openPlayStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException ex) {
            Sentry.capture(ex);
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Only STORY is acted on; any other type just shows and dismisses the loading dialog. For
     * STORY, context must be an Activity, because the intent is started with
     * startActivityForResult and request code 0.
     */
    public void shareToInstagramStory(Context context, Uri uri, EditPhotoActivity.ShareType shareType) {
        ProgressDialogManager.getInstance().showLoadingDialog(context);

        switch (shareType) {
            case STORY:
                Intent intentInstagram = new Intent("com.instagram.share.ADD_TO_STORY");
                intentInstagram.setDataAndType(uri, "image/*");
                // Lets the receiving app read the content URI passed as data.
                intentInstagram.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Activity activity = (Activity) context;
                // Only launch when an app can handle the story intent
                if (activity.getPackageManager().resolveActivity(intentInstagram, 0) != null) {
                    activity.startActivityForResult(intentInstagram, 0);
                }
        }

        ProgressDialogManager.getInstance().dismissLoadingDialog();
    }

    /**
     * Sends text through ACTION_SEND as text/plain, starting it directly rather than through a
     * chooser.
     */
    public void shareText(Context context, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    public boolean isValidUrl(String url) {
        if (url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
            return true;

        }
        return false;
    }

    /**
     * The Disposable from subscribe is dropped, which the CheckResult suppression permits.
     * Single.just(1) only seeds the chain; createSessionFile ignores the value. Zipping runs on
     * Schedulers.io(), and the two-argument subscribe calls sendSessionEmail on the main thread
     * with either the file or the throwable, the other being null.
     */
    @SuppressLint("CheckResult")
    public static void exportSession(
            Context context
    ) {
        Single.just(1)
                .map(
                        integer -> createSessionFile(context, integer)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (file, throwable) -> sendSessionEmail(context, file, throwable)
                );
    }

    // Zips the app's files directory into session.zip in its cache directory
    private static File createSessionFile(Context context, Integer integer) throws Exception {
        // Writes to the app's private cache directory under a fixed name.
        File f = new File(
                context.getCacheDir(),
                "session.zip"
        );
        // Removes an archive left by an earlier export before a new one is written.
        if (f.exists()) f.delete();

        // On a zip error the partial file is removed and the error is passed on, so nothing is
        // sent.
        try {
            // Entry names start with the files directory's own name. For example,
            // files/notes/a.txt becomes the entry "files/notes/a.txt", and files/b.txt becomes
            // "files/b.txt".
            zipFolder(context.getFilesDir().toString(), f.toString());
        } catch (Exception e) {
            e.printStackTrace();
            f.delete();
            throw e;
        }

        f.exists();
        return f;
    }

    /**
     * Returns at once when the export failed. Otherwise it exposes the zip through the
     * FileProvider authority com.rennera.fileprovider, whose paths must include the cache
     * directory or getUriForFile throws. It then offers the zip as an attachment to a fixed
     * recipient list through a chooser; the grant flags let the chosen app open the URI.
     */
    private static void sendSessionEmail(
            Context context,
            File file,
            Throwable throwable
    ) throws Exception {
        if (throwable != null) return;
        Uri uri = FileProvider.getUriForFile(context, "com.rennera.fileprovider", file);

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"first@team.example", "second@team.example", "third@team.example"});
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    /**
     * Writes the tree under inputFolderPath to a new zip at outZipPath, replacing any file already
     * there. Entry names begin with the input folder's name, and empty directories produce no
     * entry, since only files are added.
     */
    public static void zipFolder(String inputFolderPath, String outZipPath) throws Exception {
        FileOutputStream fos = new FileOutputStream(outZipPath);
        ZipOutputStream zos = new ZipOutputStream(fos);
        addFolderToZip("", inputFolderPath, zos);
        zos.flush();
        zos.close();
    }

    /**
     * Handles one path. A directory recurses through addFolderToZip with the same prefix. A file
     * becomes the entry "path/name", with its bytes copied in 1024-byte chunks. The input stream
     * is closed in finally even when writing throws.
     */
    private static void addToZip(String path, String srcFile, ZipOutputStream zip)
            throws Exception {
        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addFolderToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = new FileInputStream(srcFile);
            try {
                zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Extends the prefix with this folder's name before descending: at the top, where path is
     * empty, the prefix is just the name, and below that it is path/name. list() gives bare names,
     * so each is joined back onto srcFolder to get a full path.
     */
    private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip)
            throws Exception {
        File folder = new File(srcFolder);
        for (String fileName : folder.list()) {
            if (path.equals("")) {
                addToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {
                addToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

}
