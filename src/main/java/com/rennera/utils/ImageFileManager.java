/*
 * Keeps one folder per imported image under the app's private files directory, inside a subfolder
 * named by the user id from AppPreferences. Import decodes each picked content Uri on its own
 * background task, rotates it by its EXIF tag, and writes three identical JPEG copies (_original,
 * _workspace, _final) plus a _data.json of default metadata. It then stores the original path,
 * reports analytics and starts SaveImageService. The lookup methods find a file's siblings by name
 * suffix in the same folder, so they depend on that one-folder-per-image layout. ImageLoadTask
 * gets a bitmap, rewrites the workspace and final copies, and passes the edit data to
 * PresetDataManager; each rewrite clears Picasso's cache entry for the file.
 */
package com.rennera.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;

import com.rennera.activities.EditPhotoActivity;
import com.rennera.analytics.AnalyticsManager;
import com.rennera.fragments.HomeFragment;
import com.rennera.imageprocessing.CombinedView;
import com.rennera.imageprocessing.adjustments.ContrastFragment;
import com.squareup.picasso.Picasso;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to manage the image files
 **/
public class ImageFileManager {

    /**
     * Shared singleton, created by the first getInstance call. The class keeps no other state, so
     * every method works only from its arguments and the file system.
     */
    private static ImageFileManager instance;

    public static ImageFileManager getInstance() {
        if (instance == null) {
            instance = new ImageFileManager();
        }
        return instance;
    }

    /**
     * Method used to load the image
     */
    public void loadImage(Context context, String currentImagePaths) {
        // Despite its name, this only drops Picasso's cached entry for the file, so the next load
        // reads the rewritten bytes. A null path does nothing.
        String path;
        if (currentImagePaths != null) {
            if (!currentImagePaths.startsWith("file://")) {
                path = "file://" + currentImagePaths;
            } else
                path = currentImagePaths;
            Picasso.with(context).invalidate(Uri.parse(path));
        }
    }

    /**
     * Method used to copy a file to a destination
     *
     * @param src  The source file
     * @param dest The destination
     */
    public File copyFile(File src, File dest) {

        // Any existing destination is removed before the copy. An IOException is only printed, and
        // the same dest object is returned whether the copy worked or not.
        if (dest.exists())
            dest.delete(); // delete file
        try {
            FileUtils.copyFile(src, dest);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dest;
    }


    /**
     * Method used to read content of a file
     */
    public String readFile(File file) {
        // Decodes the bytes read as UTF-8 text. Returns null when opening or reading the file
        // throws.
        try {
            InputStream is = new FileInputStream(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method used to import images in the app
     */
    public void importImages(Context context, List<Uri> pathList, OnReadyListener listener, String where, HomeFragment.PhotoImportType photoImportType) {
        // Each user has a separate image folder: filesDir/<userId>. Every image folder made by
        // ImportImagesTask is created directly inside it.
        String workspacePath = AppPreferences.getInstance().getUserId(context);
        String destinationPath = context.getFilesDir() + "/" + workspacePath;
        File destinationFolder = new File(destinationPath);

        try {
            // If the folder is missing and mkdirs fails, no task starts and the listener is never
            // called for any Uri.
            if (!destinationFolder.exists()) {
                if (destinationFolder.mkdirs()) {
                    // One independent AsyncTask per Uri. Each task names its own folder, so the
                    // Uris never share one.
                    for (int i = 0; i < pathList.size(); i++) {
                        new ImportImagesTask(context, pathList.get(i), listener, destinationPath, where, photoImportType).execute();
                    }
                }
            } else {
                for (int i = 0; i < pathList.size(); i++) {
                    new ImportImagesTask(context, pathList.get(i), listener, destinationPath, where, photoImportType).execute();
                }
            }
        } catch (Exception e) {
            // Failures while starting tasks go to Sentry and are swallowed. The caller gets no
            // signal.
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    /**
     * Method used to import images in the app
     */
    private static class ImportImagesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds at most one entry, the _original.jpg path of this task's single image. It stays
         * empty when the import fails.
         */
        private List<String> paths;
        private Context context;
        /**
         * Despite the name, this is one content Uri, the single image this task imports.
         */
        private Uri groupPathList;
        private OnReadyListener listener;
        private String destinationPath;
        private String where;
        private HomeFragment.PhotoImportType type;
        /**
         * Absolute path of the _workspace.jpg, set only after that copy is written. onPostExecute
         * passes it to the service.
         */
        private String path;


        public ImportImagesTask(Context context, Uri groupPathList, OnReadyListener listener, String destinationPath, String where, HomeFragment.PhotoImportType photoImportType) {
            paths = new ArrayList<>();
            this.context = context;
            this.groupPathList = groupPathList;
            this.listener = listener;
            this.destinationPath = destinationPath;
            this.where = where;
            this.type = photoImportType;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int min = 1;
            int max = 1000000;
            Random r = new Random();
            JSONObject parentJson = new JSONObject();
            JSONObject adjustmentJson = new JSONObject();
            JSONObject presetJson = new JSONObject();
            JSONObject favoriteJson = new JSONObject();
            JSONObject thumbnailsJson = new JSONObject();
            FileOutputStream fos2 = null;
            InputStream is = null, isexif = null;

            try {
                // The counter from preferences and a random number together make the folder name
                // unique, even when two tasks run at the same time.
                int filecount = AppPreferences.getInstance().incrementFileCounter(context);
                int imageNumber = r.nextInt(max) + min;
                // Folder and file prefix, e.g. counter 12 and random 345678 give
                // "rennera12_345678". nextInt(1000000) yields 0 to 999999, so the random part is 1
                // to 1000000.
                String filename = "rennera" + filecount + "_" + imageNumber;
                String outfilename = destinationPath + "/" + filename;
                (new File(outfilename)).mkdirs();
                File file1 = new File(outfilename + "/" + filename + "_original.jpg");
                File file2 = new File(outfilename + "/" + filename + "_workspace.jpg");
                File file3 = new File(outfilename + "/" + filename + "_final.jpg");
                File file4 = new File(outfilename + "/" + filename + "_data.json");
                is = context.getContentResolver().openInputStream(groupPathList);
                isexif = context.getContentResolver().openInputStream(groupPathList);
                ExifInterface exif = new ExifInterface(isexif);
                // When the tag is missing, the default 1 means normal orientation, and
                // applyExifRotation returns the bitmap unchanged.
                int orientation = exif.getAttributeInt("Orientation", 1);
                // Get original bitmap
                Bitmap bitmap = applyExifRotation(BitmapFactory.decodeStream(is), orientation);

                // Creating Json with metadata
                try {
                    // The empty file is created first. The FileWriter below then replaces its
                    // contents with the JSON.
                    file4.createNewFile();
                    try {
                        // Adding preset data
                        favoriteJson.put("isFavorite", false);
                        favoriteJson.put("emojiCode", 0);
                        presetJson.put("presetCode", "");
                        presetJson.put("favorite", favoriteJson);
                        presetJson.put("collectionName", "");
                        presetJson.put("presetPlan", "");
                        presetJson.put("colorCode", "");
                        presetJson.put("collectionDetail", "");
                        // Adding adjustements data
                        adjustmentJson.put("saturation", 1000);
                        adjustmentJson.put("brightness", 0);
                        adjustmentJson.put("contrast", 0);
                        adjustmentJson.put("rotate", 0);
                        adjustmentJson.put("cropOccurrence", 0);
                        adjustmentJson.put("intensity", 255);
                        // Adding thumbnails data
                        parentJson.put("thumbnails", thumbnailsJson);
                        // Add no thumbnails status
                        parentJson.put("thumbnailsStatus", ThumbnailStatus.NO_THUMBNAIL.getValue());
                        parentJson.put("adjustments", adjustmentJson);
                        parentJson.put("preset", presetJson);
                        // A failed metadata write is only logged. The three image copies are still
                        // written below.
                        try {
                            FileWriter fw = new FileWriter(file4.getAbsolutePath());
                            fw.write(parentJson.toString());
                            fw.flush();
                            fw.close();
                        } catch (IOException e3) {
                            Sentry.capture(e3);
                            e3.printStackTrace();
                        }
                    } catch (JSONException e2) {
                        Sentry.capture(e2);
                        e2.printStackTrace();
                    }
                    // Saving files
                    fos2 = new FileOutputStream(file1.getAbsolutePath());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos2);
                    fos2.close();
                    fos2 = new FileOutputStream(file2.getAbsolutePath());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos2);
                    fos2.close();
                    path = file2.getAbsolutePath();
                    fos2 = new FileOutputStream(file3.getAbsolutePath());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos2);
                    fos2.close();
                    // The bitmap is recycled only after the last copy is written. Any later use of
                    // it would fail.
                    bitmap.recycle();
                    // The stored list keeps the original path, while the listener gets the
                    // workspace path.
                    paths.add(file1.getAbsolutePath());
                    // onReady runs here, on the background thread, once for each image that
                    // imported successfully.
                    listener.onReady(file2.getAbsolutePath());
                } catch (Exception e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
            // Cleaning resources
            if (is != null) try {
                is.close();
            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
            if (isexif != null) try {
                isexif.close();
            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
            if (fos2 != null) try {
                fos2.close();
            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, once for each imported Uri.
         */
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Saving image path
            AppPreferences.getInstance().addPaths(context, paths);
            // Only file names go to analytics, e.g. "rennera12_345678_original.jpg". After a failed
            // import paths is empty and a count of 0 is reported.
            String[] uris = new String[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                uris[i] = (new File(paths.get(i))).getName();
            }
            AnalyticsManager.getInstance().trackPhotosPickedFromGallery(context, paths.size(), uris, where);
            // Start the service
            if (!AppUtils.getInstance().isServiceRunning(context, SaveImageService.class)) {
                Intent intent = new Intent(context, SaveImageService.class);
                intent.putExtra("where", where);
                // The workspace path is nested inside the type check, so it is sent only when a
                // PhotoImportType was given.
                if (type != null) {
                    intent.putExtra("photoImportType", type);
                if (path != null) {
                    intent.putExtra("workSpacePath", path);
                }
                }

                context.startService(intent);
            }

        }
    }

    /**
     * Method used to apply the bitmap rotation
     **/
    public static Bitmap applyExifRotation(Bitmap bitmap, int orientation) {
        // Only the three pure rotation tags are handled. Flipped, transposed, undefined and normal
        // orientations return the input bitmap as it is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = ContrastFragment.rotateBitmap(bitmap, 90.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = ContrastFragment.rotateBitmap(bitmap, 180.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = ContrastFragment.rotateBitmap(bitmap, 270.0F);
                break;
        }
        return bitmap;
    }

    /**
     * Method onReady, used to manage the ready state
     */
    public interface OnReadyListener {
        /**
         * Receives the absolute path of a new _workspace.jpg. It is called from
         * ImportImagesTask.doInBackground, so implementations run off the main thread.
         */
        public void onReady(String paths);
    }

    /**
     * Works in two phases. doInBackground downloads imageUrl into bitmap, unless a ready
     * workBitmap was supplied. onPostExecute, on the main thread, saves the workspace copy,
     * rotates, saves the final copy, then writes preset and adjustment data. The bitmap, url, conn
     * and is fields carry state from the first phase to the second.
     */
    public static class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        Uri uri;
        String originalPath;
        boolean isCropped;
        int intensity;
        CombinedView view;
        HashMap<String, Object> adjustments;
        String imageUrl;
        /**
         * Set only by a successful download. It stays null if any download step fails or a
         * workBitmap was given.
         */
        Bitmap bitmap = null;
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        Context context;
        String presetCode;
        Bitmap workBitmap;
        boolean isFinal;
        String colorCode;
        String collectionDetail;
        String presetPlan;
        EditPhotoActivity.ShareType callback;

        public ImageLoadTask(Context context, String url, Uri uri, String originalPath,
                             boolean isCropped, int intensity, CombinedView view,
                             HashMap<String, Object> adjustments, Bitmap workBitmap, String presetCode, boolean isFinal, String colorCode,
                             EditPhotoActivity.ShareType callback, String collectionDetail, String presetPlan) {
            this.imageUrl = url;
            this.uri = uri;
            this.originalPath = originalPath;
            this.isCropped = isCropped;
            this.intensity = intensity;
            this.view = view;
            this.adjustments = adjustments;
            this.context = context;
            this.workBitmap = workBitmap;
            this.presetCode = presetCode;
            this.isFinal = isFinal;
            this.colorCode = colorCode;
            this.callback = callback;
            this.presetPlan = presetPlan;
            this.collectionDetail = collectionDetail;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return downloadBitmap(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyEdits(aVoid);
        }

        protected Void downloadBitmap(Void... voids) {

            // With a supplied workBitmap, no network access happens at all.
            if (workBitmap == null) {
                if (imageUrl != null) {
                    try {
                        url = new URL(imageUrl);
                    } catch (MalformedURLException e) {
                        Sentry.capture(e);
                        e.printStackTrace();
                    }
                }
                // Each stage runs only if the previous one produced a value. A bad URL or a failed
                // connection leaves bitmap null without throwing.
                if (url != null) {
                    try {
                        conn = (HttpURLConnection) url.openConnection();
                    } catch (IOException e) {
                        Sentry.capture(e);
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    try {
                        is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (IOException e) {
                        Sentry.capture(e);
                        e.printStackTrace();
                    } finally {
                        // The connection is closed in finally, whether decoding worked or not.
                        conn.disconnect();
                    }
                }
            }

            return null;
        }

        protected void applyEdits(Void aVoid) {
            super.onPostExecute(aVoid);

            // The workspace copy gets the unrotated bitmap. Rotation is applied only to what goes
            // into the final image.
            if (workBitmap == null)
                ImageFileManager.getInstance().saveWorkspaceImage(context, bitmap, uri);
            else
                ImageFileManager.getInstance().saveWorkspaceImage(context, workBitmap, uri);
            // Precondition: adjustments must hold "rotate" as an Integer. A missing key makes the
            // unboxing cast throw NullPointerException.
            int rotation = (int) adjustments.get("rotate");
            if (workBitmap == null)
                bitmap = ImageFileManager.getInstance().rotateBitmap(
                        bitmap, rotation);
            else
                workBitmap =
                        ImageFileManager.getInstance().rotateBitmap(
                                workBitmap, rotation);
            // Both bitmaps are passed. saveFinalImage uses workBitmap whenever it is non-null, and
            // then skips intensity blending.
            ImageFileManager.getInstance().saveFinalImage(context, bitmap, uri, view, workBitmap, adjustments);
            // uri names a file inside the image folder. PresetDataManager receives it together
            // with the preset fields.
            PresetDataManager.getInstance().writeFavoritePreset(uri,
                    originalPath, isCropped,
                    intensity, presetCode, colorCode, collectionDetail, presetPlan);
            PresetDataManager.getInstance().writeAdjustments(context, uri,
                    adjustments, isFinal, callback);
        }
    }

    /**
     * Method used to return image paths list
     */
    public List<String> getImagePaths(Context context) {
        // Returns null only when the user folder is missing and cannot be created. A new empty
        // folder gives an empty list.
        String dirPath = context.getFilesDir().toString() + "/" + AppPreferences.getInstance().getUserId(context);
        File f = new File(dirPath);
        if (!f.exists()) {
            if (f.mkdirs()) {
                return findOriginalFiles(dirPath);
            } else
                return null;
        } else
            return findOriginalFiles(dirPath);
    }

    /**
     * Searches one level deep. Each entry of the user folder is expected to be an image folder, as
     * import creates them, and any file in it whose name contains "_original.jpg" is collected.
     */
    private List<String> findOriginalFiles(String dirPath) {
        File[] mainFolder = new File(dirPath).listFiles();
        ArrayList<File> filesList = new ArrayList<>();
        for (int i = 0; i < mainFolder.length; i++) {
            for (int j = 0; j < mainFolder[i].listFiles().length; j++) {
                if (mainFolder[i].listFiles()[j].getName().contains("_original.jpg"))
                    filesList.add(mainFolder[i].listFiles()[j]);
            }
        }

        return collectFinalPaths(filesList);
    }

    public List<String> collectFinalPaths(ArrayList<File> files) {
        List<String> finalPaths = new ArrayList<>();
        ArrayList<File> filteredFiles = new ArrayList<>(com.annimon.stream.Stream.of(files).filter(x -> x != null).sorted(org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE).toList());
        for (int i = 0; i < filteredFiles.size(); i++) {
            for (int j = 0; j < filteredFiles.get(i).getParentFile().listFiles().length; j++) {
                if (filteredFiles.get(i).getParentFile().listFiles()[j].getName().contains("_final.jpg"))
                    finalPaths.add("file://" + filteredFiles.get(i).getParentFile().listFiles()[j].getAbsolutePath());
            }
        }
        return finalPaths;
    }

    /**
     * Method used to delete the folder image
     */
    public boolean deleteImageFolder(String path) {
        // Deletes the parent of the given file, that is, the whole image folder with all its
        // copies and JSON. Returns false only if something throws. File.delete failures do not
        // throw, so they still return true.
        try {
            String p = path.replace("file://", "");
            deleteRecursively(new File(p).getParentFile());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Method used to delete images
     */

    void deleteRecursively(File fileOrDirectory) {
        // Deletes depth-first, because File.delete cannot remove a directory that still has
        // children.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        fileOrDirectory.delete();
    }

    /**
     * Method used to get original URI path
     **/

    public Uri getOriginalUri(Uri straightUri) {
        // Finds the _original.jpg sibling of the given file. If several match, the last one listed
        // wins.
        String uri = null;

        if (straightUri != null) {
            File file = new File(straightUri.toString().replace("file://", ""));
            if (file.getParentFile() != null && file.getParentFile().listFiles() != null) {

                for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
                    if (file.getParentFile().listFiles()[i].getName()
                            .contains("_original.jpg"))
                        uri = file.getParentFile().listFiles()[i].getAbsolutePath();
                }
                return Uri.parse("file://" + uri);

            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Method used to get the workspace URI path
     **/

    public Uri getWorkspaceUri(Uri straightUri) {
        String uri = null;

        if (straightUri != null) {
            File file = new File(straightUri.toString().replace("file://", ""));
            if (file.getParentFile() != null && file.getParentFile().listFiles() != null) {
                for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
                    if (file.getParentFile().listFiles()[i].getName()
                            .contains("_workspace.jpg"))
                        uri = file.getParentFile().listFiles()[i].getAbsolutePath();
                }

                return Uri.parse("file://" + uri);
            } else
                return null;
        }

        return null;
    }

    /**
     * Method used to return the display URI path
     **/

    public Uri getDisplayUri(Uri imageUri) {
        // Adjustments are read using the full URI string as the key.
        Map<String, Object> data = PresetDataManager.getInstance().readAdjustments(
                imageUri.toString());
        // Cropped copy sits next to the original, e.g. rennera12_345678_original.jpg becomes
        // rennera12_345678_croppedorg.jpg.
        String croppedPath = ImageFileManager.getInstance().getOriginalPath(
                imageUri.toString()).replace("_original.jpg", "_croppedorg.jpg");
        Uri displayUri;
        File file = new File(croppedPath);
        // The cropped copy is shown only when the file exists and the adjustments hold a non-empty
        // cropRect. Otherwise the original is shown.
        if (!file.exists())
            displayUri = ImageFileManager.getInstance().getOriginalUri(imageUri);
        else {
            if (data.containsKey("cropRect") && (data.get("cropRect") != null) && !(data.get("cropRect").equals("")))
                displayUri = Uri.parse("file://" + croppedPath);
            else
                displayUri = ImageFileManager.getInstance().getOriginalUri(imageUri);
        }
        return displayUri;
    }


    /**
     * Method used to return final URI
     */
    public Uri getFinalUri(Uri straightUri) {
        // Requires straightUri to point inside an existing folder. There is no null check on the
        // parent folder or its listing here.
        String uri = null;
        if (straightUri != null) {
            File file = new File(straightUri.toString().replace("file://", ""));
            for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
                if (file.getParentFile().listFiles()[i].getName().contains("_final.jpg"))
                    uri = file.getParentFile().listFiles()[i].getAbsolutePath();
            }

            return Uri.parse("file://" + uri);
        }

        return null;
    }

    /**
     * Method used to return the workspace path
     **/

    public String getWorkspacePath(String straightPath) {
        if (straightPath.contains("file://")) {
            straightPath = straightPath.replace("file://", "");
        }
        File file = new File(straightPath);
        String workspacePath = null;

        for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
            if (file.getParentFile().listFiles()[i].getName().contains("_workspace.jpg"))
                workspacePath = "file://" + file.getParentFile().listFiles()[i].getAbsolutePath();
        }
        return workspacePath;
    }

    /**
     * Method used to return the original image path
     **/

    public String getOriginalPath(String straightPath) {
        if (straightPath.contains("file://")) {
            straightPath = straightPath.replace("file://", "");
        }
        File file = new File(straightPath);
        String originalPath = null;

        for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
            if (file.getParentFile().listFiles()[i].getName().contains("_original.jpg"))
                originalPath = file.getParentFile().listFiles()[i].getAbsolutePath();
        }
        return originalPath;
    }

    /**
     * Same choice as getDisplayUri, but it returns a plain path. The adjustments are read using
     * the path without its scheme.
     */
    public String getDisplayPath(String imagePath) {
        if (imagePath.contains("file://")) {
            imagePath = imagePath.replace("file://", "");
        }
        Map<String, Object> data = PresetDataManager.getInstance().readAdjustments(imagePath);
        String croppedPath = ImageFileManager.getInstance().getOriginalPath(imagePath).replace("_original.jpg", "_croppedorg.jpg");

        File file = new File(croppedPath);
        if (!file.exists())
            croppedPath = ImageFileManager.getInstance().getOriginalPath(imagePath);
        else {
            if (!data.containsKey("cropRect") || (data.get("cropRect") == null) || (data.get("cropRect").equals("")))
                croppedPath = ImageFileManager.getInstance().getOriginalPath(imagePath);
        }
        return croppedPath;
    }

    /**
     * Method used to return the final image path
     **/

    public String getFinalPath(String straightPath) {
        if (straightPath.contains("file://")) {
            straightPath = straightPath.replace("file://", "");
        }
        File file = new File(straightPath);
        String finalPath = null;
        for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
            if (file.getParentFile().listFiles()[i].getName().contains("_final.jpg"))
                finalPath = "file://" + file.getParentFile().listFiles()[i].getAbsolutePath();
        }
        return finalPath;
    }

    public Uri getShareUri(Context context, String finalPath) {

        // The folder must contain a _final.jpg. Otherwise finalPath is null and the contains call
        // throws.
        finalPath = ImageFileManager.getInstance().getFinalPath(finalPath);
        if (finalPath.contains("file://")) {
            finalPath = finalPath.replace("file://", "");
        }
        // FileProvider turns the private file into a content URI under this authority, so other
        // apps can be granted read access to it.
        return FileProvider.getUriForFile(context, "com.rennera.fileprovider", new File(finalPath));
    }

    /**
     * Method used to add rotation to bitmap
     **/
    public Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Bitmap newBitmap = null;

        // Java's remainder keeps the sign, so 450 becomes 90 and -90 stays -90. postRotate accepts
        // either.
        degree %= 360;
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        if (bitmap != null) {
            // createBitmap with a matrix already shifts the rotated image into a bounding box
            // starting at 0,0. A 100x50 bitmap rotated 90 becomes 50x100.
            newBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), mtx, true);
        }
        if (newBitmap != null) {
            // The result is a new blank bitmap of the rotated size. The input bitmap is left as it
            // is, and a null input is returned unchanged.
            bitmap =
                    Bitmap.createBitmap(newBitmap.getWidth(),
                            newBitmap.getHeight(), newBitmap.getConfig());
        }

        if (bitmap != null && newBitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // Filling with white first means any transparent area, such as corners left by
            // non-right-angle rotation, ends up white instead of clear.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(newBitmap, 0, 0, null);
        }

        return bitmap;
    }

    /**
     * Method used to save the workspace image path
     **/

    public void saveWorkspaceImage(Context context, Bitmap bitmap, Uri uri) {
        // Writes only when a _workspace.jpg already exists next to uri. It is deleted and
        // rewritten at the same path. With no match, nothing is written and the loadImage call
        // does nothing.
        String imagePath = uri.toString();
        if (imagePath.contains("file://")) {
            imagePath = imagePath.replace("file://", "");
        }

        File file = new File(imagePath);
        FileOutputStream fileOutputStream = null;
        String workspacePath = null;

        if (bitmap != null) {
            // removing workspace file if exists
            for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
                if (file.getParentFile().listFiles()[i].getName().contains("_workspace.jpg")) {
                    workspacePath = file.getParentFile().listFiles()[i].getAbsolutePath();
                    file.getParentFile().listFiles()[i].delete();
                }
            }
            try {
                if (workspacePath != null) {
                    fileOutputStream = new FileOutputStream(workspacePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream);
                }

            } catch (Exception e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }
            }

            loadImage(context, workspacePath);

        }
    }

    /**
     * Method used to save the cropped image to original
     **/

    public void saveCroppedOriginal(Context context, Bitmap bitmap, Uri uri) {
        // Writes the crop beside the folder's original, with the name given by the comment below,
        // replacing any earlier crop.
        String imagePath = uri.toString();

        if (imagePath.contains("file://")) {
            imagePath = imagePath.replace("file://", "");
        }

        File file = new File(imagePath);
        FileOutputStream fileOutputStream = null;
        String originalPath = null;
        for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
            if (file.getParentFile().listFiles()[i].getName().contains("_original.jpg"))
                originalPath = file.getParentFile().listFiles()[i].getAbsolutePath();
        }
        // The folder must contain an _original.jpg, e.g. rennera12_345678_original.jpg maps to
        // rennera12_345678_croppedorg.jpg.
        String croppedPath = originalPath.replace("_original.jpg", "_croppedorg.jpg");

        File croppedFile = new File(croppedPath);
        // Any previous crop is removed first, so a failed write leaves no stale crop behind.
        if (croppedFile.exists())
            croppedFile.delete();

        if (bitmap != null && croppedPath != null) {
            try {
                fileOutputStream = new FileOutputStream(croppedPath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream);
                bitmap.isRecycled();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Overwrites the file with the text. The same file is returned even if writing failed.
     */
    public File writeText(String text, File file) {
        try {
            FileWriter fw = new FileWriter(file);
            fw.write(text);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Replaces the file with a JPEG at quality 92. The stream is closed in finally, so it is
     * released on every path.
     */
    public File saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream = null;
        try {
            if (file.exists())
                file.delete();
            file.createNewFile();

            fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Method used to save the final image path
     **/

    public void saveFinalImage(Context context, Bitmap bitmap, Uri uri,
                               CombinedView view, Bitmap wBitmap, HashMap<String, Object> adjustments) {
        // Needs an existing _final.jpg next to uri. It is deleted and rewritten at the same path.
        // With none, filepath stays null, nothing is written, and loadImage does nothing.
        String imagePath = uri.toString();

        if (imagePath.contains("file://")) {
            imagePath = imagePath.replace("file://", "");
        }

        File file = new File(imagePath);
        FileOutputStream fileOutputStream = null;
        Bitmap filteredBitmap = null;
        Bitmap newBitmap = null;
        String filepath = null;
        for (int i = 0; i < file.getParentFile().listFiles().length; i++) {
            if (file.getParentFile().listFiles()[i].getName().contains("_final.jpg")) {
                filepath = file.getParentFile().listFiles()[i].getAbsolutePath();
                file.getParentFile().listFiles()[i].delete();
            }
        }
        try {
            if (filepath != null) {
                // Without a workBitmap, the filtered image is blended with the unedited image by
                // intensity. With a workBitmap, only the filter is applied.
                if (wBitmap == null) {
                    if (bitmap != null) {
                        // applyIntensity reads the unedited image from disk through filepath's
                        // siblings, so the folder's _original.jpg must still exist at this point.
                        filteredBitmap = applyCombinedView(bitmap, view);
                        newBitmap = applyIntensity(context, filteredBitmap, adjustments, filepath);
                    } else
                        newBitmap = null;
                } else {
                    filteredBitmap = applyCombinedView(wBitmap, view);
                    newBitmap = null;
                }

                if (filteredBitmap != null) {
                    fileOutputStream = new FileOutputStream(filepath);
                    // The blended bitmap wins when present. applyIntensity returns null for
                    // intensity 255 or a missing value, and then the filtered bitmap is written as
                    // it is.
                    if (newBitmap != null) {
                        newBitmap.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream);
                    } else {
                        filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream);
                    }
                    filteredBitmap.isRecycled();
                    if (newBitmap != null)
                        newBitmap.isRecycled();
                }
            }
        } catch (FileNotFoundException e) {
            Sentry.capture(e);
            e.printStackTrace();
        }

        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
        }

        if (bitmap != null)
            bitmap.isRecycled();
        if (wBitmap != null)
            wBitmap.isRecycled();

        // Clears Picasso's cached final image so views show the new file.
        loadImage(context, filepath);

    }

    /**
     * Method used to apply combined view
     **/

    public static Bitmap applyCombinedView(Bitmap bitmap, CombinedView view) {
        // Delegates entirely to the view's applyFilter. The view decides which filter to use and
        // whether a new bitmap is returned.
        return view.applyFilter(bitmap);
    }

    /**
     * Method used to apply intensity to bitmap
     **/

    public Bitmap applyIntensity(Context context, Bitmap bitmap, HashMap<String, Object> adjustments, String filepath) {

        // Returns null unless adjustments hold a non-null intensity other than 255. Callers read
        // null as "use the filtered bitmap unchanged".
        Bitmap newBitmap = null;

        if (adjustments.containsKey("intensity") && (adjustments.get("intensity") != null)) {
            if ((int) adjustments.get("intensity") != 255) {
                Drawable[] layers = new Drawable[2];
                // The bottom layer is the unedited display image, either the crop or the original,
                // found from filepath's folder.
                layers[0] = BitmapDrawable.createFromPath(getInstance().getDisplayPath(filepath));
                layers[1] = new BitmapDrawable(context.getResources(), bitmap);
                // Alpha runs from 0 to 255. At 128, the filtered layer is drawn about half opaque
                // over the unedited image, so the edit shows at roughly half strength.
                layers[1].setAlpha((Integer) adjustments.get("intensity"));

                LayerDrawable finalLayer = new LayerDrawable(layers);

                // The output takes the filtered bitmap's size. Both layers get the same bounds, so
                // the bottom image is stretched to fit if its size differs.
                newBitmap = Bitmap.createBitmap(layers[1].getIntrinsicWidth(), layers[1].getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);

                finalLayer.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                finalLayer.draw(canvas);
            }
        }

        return newBitmap;
    }


    /**
     * Method used to evaluate the file size
     **/
    public boolean isFileSizeAllowed(Context context, Uri uri) {
        // Returns true only when the provider reports a size strictly below 20971520 bytes. A file
        // of exactly 20971520 bytes is rejected.
        long fileSize = 20971520; //20mb size each image
        boolean allowed = false;
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                // The display name is only logged and plays no part in the decision.
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Logger.getInstance().log("FILE_SIZE", "Display Name: " + displayName);

                // If the size is unknown, the size column holds null.
                String size = null;
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString will do the
                    // conversion automatically.
                    size = cursor.getString(sizeIndex);
                } else {
                    // "Unknown" fails parseLong below. That NumberFormatException is caught, so an
                    // unknown size leaves allowed false.
                    size = "Unknown";
                }
                try {
                    if (Long.parseLong(size) < fileSize)
                        allowed = true;

                    String sizeStr = FileUtils.byteCountToDisplaySize(Long.parseLong(size));
                    Logger.getInstance().log("FILE_SIZE", "Size: " + sizeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Sentry.capture(e);
                }
            }
        } finally {
            // The cursor is closed in finally, even when reading a column throws. A query with no
            // row leaves allowed false.
            if (cursor != null) {
                cursor.close();
            }
        }
        return allowed;
    }
}
