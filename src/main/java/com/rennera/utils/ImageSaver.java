/*
 * Copies an image file into an app-named folder under the public Pictures directory as a
 * timestamped JPEG at quality 92, then asks the media scanner to index it. When shouldNotify is
 * set, the scanned content URI is pushed into the application's URI subject once the scan
 * finishes. If writing fails, the partial file is deleted and an IOException is thrown.
 */
package com.rennera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.rennera.R;
import com.rennera.activities.RenneraApplication;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageSaver {
    private static ImageSaver instance = new ImageSaver();

    public static ImageSaver getInstance() {
        return instance;
    }

    public void saveImageToGallery(Context context, String filePath, boolean shouldNotify) throws IOException {

        // The upper-cased app name serves as both the folder name and the file name prefix.
        String appName = context.getResources().getString(R.string.app_name).toUpperCase();

        Boolean success = false;
        // Names follow APPNAME_yyyy-MM-dd_HH.mm.ss.SSS.jpg, so saves at least a millisecond apart
        // get different files.
        String internalImageName = appName + "_" + createTimestamp();

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        File root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES + File.separator + appName);
        success = root.exists() || root.mkdirs();
        // If the folder can neither be found nor created, the method returns without saving
        // anything and without throwing.
        if(success){

            File file = new File(root, internalImageName + ".jpg");
            FileOutputStream out = new FileOutputStream(file);

            try {
                // When the source cannot be decoded the bitmap is null, so that failure also ends
                // up in the catch block.
                bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        92,
                        out
                );
                out.flush();
                out.close();

                // The scan callback runs later, after this method has returned.
                MediaScannerConnection.scanFile(
                        context,
                        new String[] { file.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Logger.getInstance().log("ExternalStorage", "Scanned " + path + ":");
                                Logger.getInstance().log("ExternalStorage", "-> uri=" + uri);

                                if (shouldNotify) {
                                    ((RenneraApplication)(context.getApplicationContext())).getUriSubject().onNext(uri);
                                }
                            }
                        });
            }
            catch (Exception ex){
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                file.delete();
                Sentry.capture(ex);
                throw new IOException();
            }
        }
    }

    private String createTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS", Locale.US).format(new Date());
    }
}
