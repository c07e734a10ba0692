// Robolectric stand-in for the device's media scanner (android.media.MediaScannerConnection):
// Robolectric's own shadow records the paths but never calls back. Plain: scanFile answers each
// path at once with a content Uri in the external images collection, as the scanner does once it
// has indexed the file. Enabled for all tests in robolectric.properties.
package com.rennera.shadows;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    private static long lastId;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++lastId);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
