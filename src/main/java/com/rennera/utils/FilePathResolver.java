/*
 * Turns a Uri into a filesystem path string, or null when none can be found. getPath first
 * rewrites document URIs from the external storage, downloads and media providers, recognised by
 * the three authority checks, into either a direct path or a content URI plus a selection. Content
 * URIs are then queried for the MediaStore DATA column, file URIs yield their own path, and any
 * other scheme gives null.
 */
package com.rennera.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

import io.sentry.Sentry;

public class FilePathResolver {
    @SuppressLint("NewApi")
    public static String getPath(final Context context, Uri uri) throws URISyntaxException {

        // DocumentsContract exists from API 19, so document handling is skipped below that level.
        // The runtime guard is why the NewApi lint warning is suppressed.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (API 19 and later) are mapped to their underlying storage or content URI
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The id must contain ':'. For "primary:DCIM/a.jpg" the part before the colon is
                // dropped, and the result is the external storage directory plus "/DCIM/a.jpg".
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The id must be numeric, since Long.valueOf throws outside the try block. It is
                // appended to the public downloads content URI.
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // For a type other than image, video or audio, the document URI is kept, but the
                // _id selection below still applies.
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // For "image:42" the query becomes the external images table with _id = 42.
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {

                // A null cursor, a missing DATA column or any other exception is reported to
                // Sentry, and the method falls through to return null. An empty cursor also
                // returns null, and the cursor is always closed.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                Sentry.capture(e);
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
