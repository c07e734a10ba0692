package com.rennera.utils;

import android.content.Context;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.network.responsemodels.RetrofitBaseResponse;
import com.rennera.network.responsemodels.ThumbnailsResponse;
import com.rennera.utils.models.JsonFileModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.sentry.Sentry;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetDataManager {

    /**
     * Lazily created shared instance; getThumbnailsStatusFor reads through it rather than through
     * the object it is called on.
     */
    private static PresetDataManager instance = null;
    /**
     * Name of the subfolder beside the image that both holds the generated thumbnails and forms
     * part of every thumbnail path built in setThumbnailUrls.
     */
    private String thumbnailDirName = "THUMBNAILS";

    public PresetDataManager() {
    }

    public static PresetDataManager getInstance() {

        if (instance == null) {
            instance = new PresetDataManager();
        }

        return instance;
    }

    /**
     * Write thumbnails to "filename_data.json" file.
     */
    public boolean writeThumbnailsToData(Context context, String filePath, String thumbnailsResponse) {
        JSONObject jsonObject = new JSONObject();
        File imageFile = new File(filePath);

        // mkdir creates only this last path segment, so the image's own folder must already exist
        // for the thumbnails folder to appear.
        if (!new File(imageFile.getParentFile() + File.separator + thumbnailDirName).exists()) {
            new File(imageFile.getParentFile() + File.separator + thumbnailDirName).mkdir();
        }

        List<PreviewsItem> previewsItemList = new ArrayList<>();

        JSONObject jsonThumbnailsObject = new JSONObject();

        // Primary and secondary previews are merged into one list; a preset present in both lists
        // appears twice in the written thumbnails.
        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getPreviews() != null) {
            previewsItemList.addAll(AppPreferences.getInstance().getPreviews());
        }

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getSecondaryPreviews() != null) {
            previewsItemList.addAll(AppPreferences.getInstance().getSecondaryPreviews());
        }

        // Example: photo.jpg becomes photo_, so preset code P1 later maps to
        // THUMBNAILS/photo_P1.jpg. replace acts on every ".jpg" occurrence and is case-sensitive,
        // so PHOTO.JPG keeps its full name as the prefix.
        String fileName = imageFile.getName();
        if (fileName.contains(".jpg"))
            fileName = fileName.replace(".jpg", "_");
        String finalFileName = fileName;

        // Each merged item gets its local thumbnail path before serialization, so the JSON built
        // below carries these paths.
        com.annimon.stream.Stream.of(previewsItemList).forEach(previewsItem -> {
            setThumbnailUrls(imageFile, finalFileName, previewsItem);
        });

        try {
            // The list is wrapped in a ThumbnailsResponse, serialized with Gson and reparsed as a
            // JSONObject so it can be nested under the thumbnails key. If parsing fails, the empty
            // object created above is written instead, which hasThumbnails treats as no
            // thumbnails.
            RetrofitBaseResponse<ThumbnailsResponse> tthThumbnailsResponse = new RetrofitBaseResponse<>();

            ThumbnailsResponse thumbnailsResponseUpdated = new ThumbnailsResponse();
            thumbnailsResponseUpdated.setPreviews(previewsItemList);

            tthThumbnailsResponse.setData(thumbnailsResponseUpdated);

            jsonThumbnailsObject = new JSONObject(new Gson().toJson(tthThumbnailsResponse.getData()));
        } catch (JSONException ex) {
            ex.printStackTrace();
            Sentry.capture(ex);
        }


        // For every image, need to look into its data and write the thumbnails.
        File[] files = imageFile.getParentFile().listFiles();

        if (files == null) {
            return false;
        }

        JSONObject jsonObjectFile = null;
        boolean status = false;

        // Every _data.json in the folder gets the same thumbnails, not only one tied to this
        // image. The folder is listed again on each pass, so its contents must not change while
        // the loop runs.
        for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {


            if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                // Reset for each file so that a read or parse failure skips this file instead of
                // rewriting it with the previous file's object.
                jsonObjectFile = null;

                File file = new File(imageFile.getParentFile().listFiles()[i].getAbsolutePath());
                FileReader fr = null;
                BufferedReader bufferedReader = null;

                try {
                    // BufferedReader object for data reading
                    fr = new FileReader(file.getAbsolutePath());
                    bufferedReader = new BufferedReader(fr);

                    // Only the first line is read, so the data file must hold its JSON on one
                    // line; JSONObject.toString, used for every write here, produces a single
                    // line.
                    String jsonString = bufferedReader.readLine();

                    try {
                        // 'data.json' content
                        jsonObjectFile = new JSONObject(jsonString);
                        jsonObjectFile.remove("thumbnails");

                        // Updating the 'data.json' file with new thumbnails
                        try {
                            jsonObjectFile.put("thumbnails", jsonThumbnailsObject);

                        } catch (JSONException ex) {
                            Sentry.capture(ex);
                            ex.printStackTrace();
                        }

                    } catch (JSONException ex) {
                        Sentry.capture(ex);
                        ex.printStackTrace();
                    }

                    bufferedReader.close();
                    fr.close();

                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }

                // Still null when the file could not be read or its JSON did not parse, so such
                // files are left untouched.
                if (jsonObjectFile == null) {
                    continue;
                }

                try {
                    // Updating the 'data.json' file with new thumbnails
                    FileWriter fileWriter = new FileWriter(file);
                    fileWriter.write(jsonObjectFile.toString());
                    fileWriter.flush();
                    fileWriter.close();

                    // status reflects only the last matching file: a write failure after an
                    // earlier success returns false, a later success after a failure returns true,
                    // and with no matching file it stays false.
                    status = true;
                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                    status = false;
                }

            }
        }

        return status;
    }

    /**
     * Called by writeThumbnailsToData()
     */
    private void setThumbnailUrls(File imageFile, String finalFileName, PreviewsItem previewsItem) {

        previewsItem.setThumbnailUrl(imageFile.getParentFile() + File.separator + thumbnailDirName + File.separator + finalFileName + previewsItem.getPresetCode() + ".jpg");

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getPreviews() != null &&
                AppPreferences.getInstance().getPreviews().size() != 0) {

            PreviewsItem item = com.annimon.stream.Stream.of(AppPreferences.getInstance().getPreviews()).filter(previewsItem1 -> PresetDataManager.isSamePreset(previewsItem, previewsItem1)).findFirst().orElse(null);

            if (item != null) {
                item.setThumbnailUrl("file://" + previewsItem.getThumbnailUrl());
            }
        }

        if (AppPreferences.getInstance() != null && AppPreferences.getInstance().getSecondaryPreviews() != null &&
                AppPreferences.getInstance().getSecondaryPreviews().size() != 0) {
            // Same lookup in the secondary list; the match also has its full URL set to an empty
            // string.
            PreviewsItem itemSecondary = com.annimon.stream.Stream.of(AppPreferences.getInstance().getSecondaryPreviews()).filter(previewsItem1 -> PresetDataManager.isSamePresetForFavorite(previewsItem, previewsItem1)).findFirst().orElse(null);

            if (itemSecondary != null) {
                itemSecondary.setThumbnailUrl("file://" + previewsItem.getThumbnailUrl());
                itemSecondary.setFullUrl("");
            }
        }

    }

    /**
     * isSamePreset and isSamePresetForFavorite compare identically: the preset codes must be
     * equal, and newItem's code must not be null.
     */
    private static boolean isSamePreset(PreviewsItem oldItem, PreviewsItem newItem) {
        return newItem.getPresetCode().equals(oldItem.getPresetCode());
    }

    private static boolean isSamePresetForFavorite(PreviewsItem oldItem, PreviewsItem newItem) {
        return newItem.getPresetCode().equals(oldItem.getPresetCode());
    }

    /**
     * Writes thumbnailStatus as an int under thumbnailsStatus in every _data.json in the given
     * path's folder, returning nothing; a null URL does nothing. The path must have a parent
     * folder, because getParentFile is dereferenced without a check.
     */
    public void saveThumbnailsStatus(Context context, String thumbnailUrl, int thumbnailStatus) {

        if (thumbnailUrl != null) {
            if (thumbnailUrl.contains("file://"))
                thumbnailUrl = thumbnailUrl.replace("file://", "");

            File imageFile = new File(thumbnailUrl);

            // For every image, need to look into its data and write the thumbnails status.
            File[] files = imageFile.getParentFile().listFiles();

            if (files == null) {
                // When the folder cannot be listed, the path is removed from AppPreferences
                // instead of being updated.
                AppPreferences.getInstance().removePath(context, thumbnailUrl);
            } else if (imageFile.getParentFile().listFiles() != null) {
                JSONObject jsonObjectFile = null;

                for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {
                    if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                        File file = new File(imageFile.getParentFile().listFiles()[i].getAbsolutePath());
                        // Same per-file reset and read, replace, write sequence as
                        // writeThumbnailsToData, but write failures are only reported and no
                        // result is returned.
                        jsonObjectFile = null;

                        FileReader fr = null;
                        BufferedReader bufferedReader = null;

                        try {
                            // BufferedReader object for data reading
                            fr = new FileReader(file.getAbsolutePath());
                            bufferedReader = new BufferedReader(fr);

                            String jsonString = bufferedReader.readLine();

                            try {
                                // 'data.json' content
                                jsonObjectFile = new JSONObject(jsonString);
                                jsonObjectFile.remove("thumbnailsStatus");

                                // Updating the 'data.json' file with new thumbnails status
                                try {
                                    jsonObjectFile.put("thumbnailsStatus", thumbnailStatus);

                                } catch (JSONException ex) {
                                    Sentry.capture(ex);
                                    ex.printStackTrace();
                                }

                            } catch (JSONException ex) {
                                Sentry.capture(ex);
                                ex.printStackTrace();
                            }

                            bufferedReader.close();
                            fr.close();

                        } catch (IOException e) {
                            Sentry.capture(e);
                            e.printStackTrace();
                        }

                        if (jsonObjectFile == null) {
                            continue;
                        }

                        try {
                            // Updating the 'data.json' file with new thumbnails status
                            FileWriter fileWriter = new FileWriter(file);
                            fileWriter.write(jsonObjectFile.toString());
                            fileWriter.flush();
                            fileWriter.close();

                        } catch (IOException e) {
                            Sentry.capture(e);
                            e.printStackTrace();
                        }

                    }
                }
            }
        }

    }

    /**
     * Returns the stored status, or 0 when the path has no parent, the folder cannot be listed, or
     * no data file yields a value. With several readable files the last one in listing order wins,
     * since each success overwrites thumbnailStatus.
     */
    public int getThumbnailsStatus(String filePath) {

        if (filePath.contains("file://"))
            filePath = filePath.replace("file://", "");

        File imageFile = new File(filePath);
        int thumbnailStatus = 0;

        // For every image, need to look into its data and read the thumbnails status.
        File[] files = null;
        // This reader checks getParentFile for null, so a bare file name returns 0 instead of
        // throwing.
        if (imageFile.getParentFile() != null) {
            files = imageFile.getParentFile().listFiles();
        }


        if (files == null) {
            return thumbnailStatus;
        }

        for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {

            if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {

                File file = new File(imageFile.getParentFile().listFiles()[i].getAbsolutePath());

                FileReader fr = null;
                BufferedReader bufferedReader = null;

                try {
                    // BufferedReader object for data reading
                    fr = new FileReader(file.getAbsolutePath());
                    bufferedReader = new BufferedReader(fr);

                    String jsonString = bufferedReader.readLine();

                    // The readers are closed before parsing, so a JSON error below cannot leave
                    // them open.
                    bufferedReader.close();
                    fr.close();

                    try {
                        // 'data.json' content
                        JSONObject jsonObjectFile = new JSONObject(jsonString);

                        // The cast needs the stored value to be an Integer. A missing key, another
                        // number type or bad JSON throws, and any Exception is caught here, sent
                        // to Sentry and to Crashlytics when FeatureFlags.isCrashReportingEnabled()
                        // is true, which includes while the app switch is off.
                        thumbnailStatus = (int) jsonObjectFile.get("thumbnailsStatus");

                    } catch (Exception e) {
                        Sentry.capture(e);
                        e.printStackTrace();
                        if (FeatureFlags.isCrashReportingEnabled()) {
                            Crashlytics.logException(e);
                        }
                    }


                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }
            }
        }
        return thumbnailStatus;
    }

    /**
     * Read data.json content of respective image to a JSONObject and return it
     * @param photoUri Image file url
     *
     * @return Returns data.json content to a JSONObject
     */
    public JSONObject readDataJson(Uri photoUri) {

        // Uses the Uri's decoded path. The Uri must carry a path whose parent folder can be
        // listed, because neither value is checked for null.
        File imageFile = new File(photoUri.getPath());
        JSONObject jsonObjectFile = null;

        // The last parsable _data.json in listing order wins; the result is null when no file
        // matches or none parses.
        for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {
            if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                File file = new File(imageFile.getParentFile().listFiles()[i].getAbsolutePath());
                FileReader fr = null;
                BufferedReader bufferedReader = null;

                try {
                    // BufferedReader object for data reading
                    fr = new FileReader(file.getAbsolutePath());
                    bufferedReader = new BufferedReader(fr);

                    String jsonString = bufferedReader.readLine();

                    bufferedReader.close();
                    fr.close();

                    try {
                        // 'data.json' content
                        jsonObjectFile = new JSONObject(jsonString);

                    } catch (JSONException ex) {
                        Sentry.capture(ex);
                        ex.printStackTrace();
                    }


                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }
            }
        }
        return jsonObjectFile;
    }

    /**
     * This method will return adjustments for brightness, contrast, saturation, rotate, crop occurrence,
     * intensity and cropRect
     *
     * from respective data.json files.
     */
    public Map<String, Object> readAdjustments(String filePath) {
        String dataJsonPath = null;
        Map<String, Object> adjustments = new HashMap<>();

        // A null filePath skips the scan and returns an empty map.
        if (filePath != null) {

            if (filePath.startsWith("file://")) {

                filePath = filePath.replace("file://", "");


            }
            File imageFile = new File(filePath);
            // Only the last matching name in the listing is kept, and listFiles gives no ordering
            // guarantee, so the folder should hold one such file.
            for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {
                if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                    dataJsonPath = imageFile.getParentFile().listFiles()[i].getAbsolutePath();
                }
            }
        }

        if (dataJsonPath != null) {

            FileReader fr = null;
            try {
                fr = new FileReader(dataJsonPath);
                BufferedReader bufferedReader = new BufferedReader(fr);

                String jsonString = bufferedReader.readLine();
                bufferedReader.close();
                fr.close();
                JSONObject jsonObjectFile;

                try {
                    jsonObjectFile = new JSONObject(jsonString);
                    // data.json content


                    JsonFileModel jsonFileModel = new GsonBuilder()
                            .create().fromJson(jsonObjectFile.toString(), JsonFileModel.class);

                    // The data file must contain adjustments, since getAdjustments is dereferenced
                    // unchecked and only JSONException and IOException are caught.
                    adjustments.put("brightness", jsonFileModel.getAdjustments().getBrightness());
                    adjustments.put("contrast", jsonFileModel.getAdjustments().getContrast());
                    adjustments.put("saturation", jsonFileModel.getAdjustments().getSaturation());
                    adjustments.put("rotate", jsonFileModel.getAdjustments().getRotate());
                    adjustments.put("cropOccurrence", jsonFileModel.getAdjustments().getCropOccurrence());

                    // intensity and cropRect are optional and left out of the map when absent, so
                    // callers must handle those keys being missing.
                    if(jsonFileModel.getAdjustments().getIntensity() != null)
                        adjustments.put("intensity", jsonFileModel.getAdjustments().getIntensity());

                    if(jsonFileModel.getAdjustments().getCropRect() != null)
                        adjustments.put("cropRect", jsonFileModel.getAdjustments().getCropRect());

                } catch (JSONException ex) {
                    Sentry.capture(ex);
                    ex.printStackTrace();
                }

            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
        }
        return adjustments;
    }

    /**
     * Reads preset detail such as preset code, emoji code, preset plan, collection name,
     * color code and collection detail from respective data.json files.
     */
    public Map<String, Object> readPresetInfo(String filePath) {
        String dataJsonPath = null;
        Map<String, Object> jsonObjectItems = new HashMap<>();

        // Here the prefix is stripped only when it starts the path; the folder scan then keeps the
        // last matching data file, as in readAdjustments.
        if (filePath != null && filePath.startsWith("file://")) {
            filePath = filePath.replace("file://", "");
        }

        if (filePath != null) {
            File imageFile = new File(filePath);
            for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {
                if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                    dataJsonPath = imageFile.getParentFile().listFiles()[i].getAbsolutePath();
                }
            }
        }

        if (dataJsonPath != null) {
            FileReader fr = null;
            try {
                fr = new FileReader(dataJsonPath);
                BufferedReader bufferedReader = new BufferedReader(fr);

                String jsonString = bufferedReader.readLine();
                bufferedReader.close();
                fr.close();
                JSONObject jsonObjectFile;

                try {
                    jsonObjectFile = new JSONObject(jsonString);
                    // data.json content

                    JsonFileModel jsonFileModel = new GsonBuilder()
                            .create().fromJson(jsonObjectFile.toString(), JsonFileModel.class);


                    jsonObjectItems.put("presetCode", jsonFileModel.getPreset().getPresetCode());
                    // emojiCode is read through getFavorite, so both the preset and its favorite
                    // object must exist; writeFavoritePreset always writes the favorite object.
                    jsonObjectItems.put("emojiCode", jsonFileModel.getPreset().getFavorite().getEmojiCode());
                    jsonObjectItems.put("presetPlan", jsonFileModel.getPreset().getPresetPlan());
                    jsonObjectItems.put("collectionName", jsonFileModel.getPreset().getCollectionName());

                    // colorCode and collectionDetail are optional and left out of the map when
                    // absent.
                    if(jsonFileModel.getPreset().getColorCode() != null) {
                        jsonObjectItems.put("colorCode", jsonFileModel.getPreset().getColorCode());
                    }
                    if(jsonFileModel.getPreset().getCollectionDetail() != null) {
                        jsonObjectItems.put("collectionDetail", jsonFileModel.getPreset().getCollectionDetail());
                    }

                } catch (JSONException ex) {
                    Sentry.capture(ex);
                    ex.printStackTrace();
                }

            } catch (IOException e) {
                Sentry.capture(e);
                e.printStackTrace();
            }
        }

        return jsonObjectItems;
    }

    /**
     * Replaces the whole preset object in the folder's last-listed _data.json with the given
     * values. Nothing happens when presetCode is null or no data file exists.
     */
    public void writeFavoritePreset(Uri photoUri, String presetCode, boolean isFavourite, int emojiCode, String collectionName, String presetPlan, String colorCode, String collectionDetail) {

        // The path comes from toString rather than getPath, so percent-encoded characters in the
        // Uri stay encoded in the file path.
        String filePath = photoUri.toString();

        if (presetCode != null) {
            if (filePath.contains("file://")) {
                filePath = filePath.replace("file://", "");
            }

            File imageFile = new File(filePath);
            String finalDataFileName = null;

            JSONObject jsonObject = null;

            // For every image, need to look into its data and write the fav presets.
            for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {

                if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                    finalDataFileName = imageFile.getParentFile().listFiles()[i].getAbsolutePath();

                }
            }


            if (finalDataFileName != null) {
                BufferedReader bufferedReader = null;
                FileReader fr = null;
                try {
                    fr = new FileReader(finalDataFileName);
                    bufferedReader = new BufferedReader(fr);

                } catch (FileNotFoundException ex) {
                    Sentry.capture(ex);
                    ex.printStackTrace();
                }

                String jsonString = null;
                try {
                    jsonString = bufferedReader.readLine();
                    bufferedReader.close();
                    fr.close();
                } catch (IOException ex) {
                    Sentry.capture(ex);
                    ex.printStackTrace();
                }

                try {
                    jsonObject = new JSONObject(jsonString);

                    // Removing existing preset detail
                    jsonObject.remove("preset");

                    // Creating new preset json object
                    JSONObject favJsonObject = new JSONObject();
                    JSONObject presetJsonObject = new JSONObject();

                    // The favorite object holds isFavorite and emojiCode; readPresetInfo reads
                    // emojiCode back from here.
                    favJsonObject.put("isFavorite", isFavourite);
                    favJsonObject.put("emojiCode", emojiCode);

                    presetJsonObject.put("presetCode", presetCode);
                    presetJsonObject.put("collectionName", collectionName);

                    presetJsonObject.put("favorite", favJsonObject);
                    presetJsonObject.put("presetPlan", presetPlan);

                    // JSONObject.put with a null value removes the key, so a null colorCode or
                    // collectionDetail, or a null collectionName or presetPlan, is absent from the
                    // written file.
                    presetJsonObject.put("colorCode", colorCode);
                    presetJsonObject.put("collectionDetail", collectionDetail);

                    jsonObject.put("preset", presetJsonObject);

                } catch (JSONException ex) {
                    Sentry.capture(ex);
                    ex.printStackTrace();
                }


                // jsonObject is null only when parsing failed, in which case the file is not
                // rewritten.
                if (jsonObject != null) {

                    try {
                        FileWriter fileWriter = new FileWriter(finalDataFileName);
                        fileWriter.write(jsonObject.toString());
                        fileWriter.flush();
                        fileWriter.close();

                        bufferedReader.close();
                        fr.close();

                    } catch (IOException e) {
                        Sentry.capture(e);
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Write adjustments such as brightness, contrast and saturation to data.json file.
     */
    public void writeAdjustments(Context context, Uri photoUri, HashMap<String, Object> adjustments,
                          boolean estimatesRequired, EditPhotoActivity.ShareType shareType) {

        String filePath = photoUri.toString();

        if (filePath.startsWith("file://")) {
            filePath = filePath.replace("file://", "");
        }

        File imageFile = new File(filePath);
        String finalDataFileName = null;

        JSONObject jsonObject = null;

        // For every image, need to look into its data and write the adjustments.
        for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {

            if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                finalDataFileName = imageFile.getParentFile().listFiles()[i].getAbsolutePath();

            }
        }

        if (finalDataFileName != null) {
            BufferedReader bufferedReader = null;
            FileReader fr = null;
            try {
                fr = new FileReader(finalDataFileName);
                bufferedReader = new BufferedReader(fr);

            } catch (FileNotFoundException ex) {
                Sentry.capture(ex);
                ex.printStackTrace();
            }

            String jsonString = null;
            try {
                jsonString = bufferedReader.readLine();
                bufferedReader.close();
                fr.close();
            } catch (IOException ex) {
                Sentry.capture(ex);
                ex.printStackTrace();
            }

            try {
                // Values are copied from the map by key. A missing saturation, brightness,
                // contrast, rotate or cropOccurrence becomes null, and put then drops it.
                // intensity and cropRect are added only when present.
                jsonObject = new JSONObject(jsonString);

                // Removing existing adjustments
                jsonObject.remove("adjustments");

                // Creating new adjustment json object
                JSONObject adjustmentsJsonObject = new JSONObject();

                // Writing new adjustments
                adjustmentsJsonObject.put("saturation", adjustments.get("saturation"));
                adjustmentsJsonObject.put("brightness", adjustments.get("brightness"));
                adjustmentsJsonObject.put("contrast", adjustments.get("contrast"));
                adjustmentsJsonObject.put("rotate", adjustments.get("rotate"));
                adjustmentsJsonObject.put("cropOccurrence", adjustments.get("cropOccurrence"));

                if(adjustments.get("intensity") != null) {
                    adjustmentsJsonObject.put("intensity", adjustments.get("intensity"));
                }

                if(adjustments.get("cropRect") != null) {
                    adjustmentsJsonObject.put("cropRect", adjustments.get("cropRect"));
                }

                jsonObject.put("adjustments", adjustmentsJsonObject);

            } catch (JSONException ex) {
                Sentry.capture(ex);
                ex.printStackTrace();
            }


            if (jsonObject != null) {

                try {
                    FileWriter fileWriter = new FileWriter(finalDataFileName);
                    fileWriter.write(jsonObject.toString());
                    fileWriter.flush();
                    fileWriter.close();

                    bufferedReader.close();
                    fr.close();

                    // After a successful write, the context is cast to EditPhotoActivity, so
                    // callers must pass that activity. The image is reloaded through
                    // ImageFileManager before updateAdjustmentDataCompleted receives the caller's
                    // flags.
                    EditPhotoActivity editPhotoActivity = (EditPhotoActivity) context;
                    ImageFileManager.getInstance().loadImage(context, ImageFileManager.getInstance().getFinalPath(photoUri.toString()));

                    editPhotoActivity.updateAdjustmentDataCompleted(estimatesRequired, shareType);

                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when a _data.json in the folder holds a thumbnails value other than the empty object
     * "{}". A later readable file never clears an earlier true, but a read or parse error on a
     * later file does.
     */
    public boolean hasThumbnails(String file) {
        boolean hasThumbnails = false;

        file = file.replace("file://", "");
        File imageFile = new File(file);

        // For every image, need to look into its data and read the thumbnails.
        for (int i = 0; i < imageFile.getParentFile().listFiles().length; i++) {
            if (imageFile.getParentFile().listFiles()[i].getName().contains("_data.json")) {
                File file_data = new File(imageFile.getParentFile().listFiles()[i].getAbsolutePath());
                JSONObject jsonObjectFile = null;
                FileReader fr = null;
                BufferedReader bufferedReader = null;

                try {
                    // BufferedReader object for data reading
                    fr = new FileReader(file_data.getAbsolutePath());
                    bufferedReader = new BufferedReader(fr);

                    String jsonString = bufferedReader.readLine();

                    try {
                        // 'data.json' content
                        jsonObjectFile = new JSONObject(jsonString);

                        bufferedReader.close();
                        fr.close();

                        // The check compares the serialized text with "{}", matching the empty
                        // object that writeThumbnailsToData writes when serialization fails.
                        if (jsonObjectFile.has("thumbnails") && !jsonObjectFile.get("thumbnails").toString().equals("{}")) {

                            hasThumbnails = true;
                        }
                    } catch (JSONException ex) {
                        Sentry.capture(ex);
                        ex.printStackTrace();
                        hasThumbnails = false;
                    }


                } catch (IOException e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                    hasThumbnails = false;
                }
            }
        }

        return hasThumbnails;
    }

    public int getThumbnailsStatusFor(String thumbnailUrl) {
        // Delegates through the shared instance, which reads the same files and gives the same
        // result as calling getThumbnailsStatus directly.
        return getInstance().getThumbnailsStatus(thumbnailUrl);
    }


}
