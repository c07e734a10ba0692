/*
 * Renders per-preset filtered thumbnails of one source image by applying HALD lookup-table images
 * to a downscaled copy. generateThumbnails decodes the source and keeps a copy bounded to 300x375
 * in thumbnailBitmap. When the premium record's own value is not 1, it also loads a fixed
 * placeholder into premiumBitmap. It then runs applyPreviewsToThumbnails, which processes the
 * stored preview lists in parallel and writes a JPEG for each preview whose file is missing. LUT
 * images are found by walking up from the source path, and output paths come from the data JSON of
 * the original image, matched by preset code.
 */
package com.rennera.luts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.annimon.stream.function.Predicate;
import com.annimon.stream.Stream;
import com.google.gson.GsonBuilder;
import com.rennera.R;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;
import com.rennera.utils.Logger;
import com.rennera.utils.PresetDataManager;
import com.rennera.utils.models.JsonFileModel;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class LutThumbnailProcessor {

    /**
     * Resolves to filesDir/luts/luts. Only loadLutFile reads it; findLutBitmap searches relative
     * to the source path instead.
     */
    private final File lutDirectory;
    private String sourceUrl;
    private Context context;
    private Bitmap baseBitmap;
    private Bitmap fixedBitmap;
    private Bitmap thumbnailBitmap;
    private Bitmap premiumBitmap;

    public File getLutDirectory() {
        return lutDirectory;
    }

    public LutThumbnailProcessor(Context context, String sourceUrl)
    {
        if(sourceUrl.contains("file://"))
            sourceUrl = sourceUrl.replace("file://","");

        this.sourceUrl = sourceUrl;
        this.context = context;
        lutDirectory = new File(context.getFilesDir() + File.separator
                + "luts" + File.separator + "luts" );
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void generateThumbnails() {

        // Observable.just evaluates its argument at once, so loadLocalThumbnail decodes and scales
        // on the calling thread. Only the delivery to onBitmapLoaded, and the work it starts,
        // moves to the io scheduler. Errors reaching onError are dropped.
        Observable.just(loadLocalThumbnail())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Bitmap value) {
                        onBitmapLoaded(value);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Parses the data JSON belonging to the original of the source image and reports whether any
     * preview URL contains "http". A missing JSON, thumbnails object or preview list gives false.
     */
    public boolean checkRemoteThumbnail()
    {
        boolean result = false;


        JSONObject originalContent =
                PresetDataManager.getInstance().readDataJson(ImageFileManager.getInstance().getOriginalUri(
                        Uri.parse(getSourceUrl())));


        JsonFileModel jsonFileModel = null;

        if(originalContent != null)
            jsonFileModel = new GsonBuilder().create()
                    .fromJson(originalContent.toString(), JsonFileModel.class);

        if(jsonFileModel != null)
            if(jsonFileModel.getThumbnails() != null)
                if(jsonFileModel.getThumbnails().getPreviews() != null)
                    result = Stream.of(jsonFileModel.getThumbnails().getPreviews())
                            .anyMatch((Predicate<PreviewsItem>) previewsItem -> isRemoteThumbnail(previewsItem));

        return result;
    }

    private static boolean isRemoteThumbnail(PreviewsItem s) {
        // This is a substring test, so https URLs match too; a null thumbnail URL throws.
        return s.getThumbnailUrl().contains("http");
    }

    public Bitmap loadFixedThumbnail()
    {
        Bitmap bitmap = null;

        // When the own value is 1, nothing is decoded, null is returned and premiumBitmap keeps
        // its earlier value.
        if(AppPreferences.getInstance()
                .fetchPremium(context).
                        getOwn() != 1){

            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.thumbnail_fixed);
                // applyLutToPreview filters this placeholder instead of the real thumbnail for
                // PREMIUM presets.
                premiumBitmap = bitmap;
            }catch (Exception e)
            {
                e.printStackTrace();
                Sentry.capture(e);
            }
        }

        return bitmap;
    }

    public Bitmap loadLocalThumbnail()
    {
        Bitmap bitmap;
        // Decodes the full original, stores only the scaled THUMBNAIL copy, and returns the
        // full-size bitmap. If decoding fails, scaleBitmap receives null and throws.
        bitmap = BitmapFactory.decodeFile(ImageFileManager.getInstance().getOriginalPath(sourceUrl));

        thumbnailBitmap = scaleBitmap(ThumbnailSize.THUMBNAIL, bitmap);

        return bitmap;
    }

    @SuppressLint("CheckResult")
    public void applyPreviewsToThumbnails() {




        Logger.getInstance().log("THUMBNAILS","START");


        List<PreviewsItem> previewsItems = null;


        // Copies into a new ArrayList so that appending the primary previews leaves the list held
        // by AppPreferences unchanged.
        if(AppPreferences.getInstance().getSecondaryPreviews() != null)
            previewsItems = new java.util.ArrayList<>(AppPreferences.getInstance().getSecondaryPreviews());

        // Primary previews are appended to the secondary list, or make up the list when there is
        // no secondary list.
        if(AppPreferences.getInstance().getPreviews() != null)
            if(previewsItems != null)
                previewsItems.addAll(AppPreferences.getInstance().getPreviews());
            else
                previewsItems = new java.util.ArrayList<>(AppPreferences.getInstance().getPreviews());


        if(previewsItems != null){

            LutThumbnailProcessor lutThumbnailProcessor = this;

            // Both map steps run on parallel rails on the computation scheduler, and sequential()
            // joins the rails into one stream for the subscriber. An exception from
            // pairWithExistence ends the stream in onError, while failures inside
            // applyLutToPreview are caught per item.
            io.reactivex.Flowable.fromIterable(previewsItems)
                    .parallel()
                    .runOn(io.reactivex.schedulers.Schedulers.computation())
                    .map(previewsItem -> pairWithExistence(previewsItem))
                    .map(pair -> lutThumbnailProcessor.applyLutToPreview(pair))
                    .sequential()
                    .subscribe(new FlowableSubscriber<PreviewsItem>() {
                        @Override
                        public void onError(Throwable t) {
                            Sentry.capture(t);
                        }

                        @Override
                        public void onComplete() {
                            Logger.getInstance().log("THUMBNAILS","STOP");
                        }

                        @Override
                        public void onSubscribe(org.reactivestreams.Subscription s) {

                        }

                        @Override
                        public void onNext(PreviewsItem previewsItem) {

                            Logger.getInstance().log("THUMBNAILS","STOP");
                        }
                    });



        }

    }

    /**
     * Pairs the preview with whether its thumbnail file already exists, after the scheme is
     * stripped, so that rendered previews can be skipped.
     */
    private static Pair pairWithExistence(PreviewsItem previewsItem) throws Exception {
        return new Pair<>(previewsItem,new File(previewsItem.getThumbnailUrl().replace("file://",""))
                .exists());
    }

    private PreviewsItem applyLutToPreview(Pair pair) throws Exception {
        // Existing thumbnails are returned unchanged; only missing ones are filtered and written.
        if(!(boolean)pair.second){

            Log.d("APPLY_THREAD",Thread.currentThread().getName());
            try {
            // premiumBitmap is used only when all of these hold: a pending string is set, the own
            // value is not 1, and the plan is PREMIUM. A null plan throws and is caught below.
            if(AppPreferences.getInstance() != null
                    && AppPreferences.getInstance().getPendingString() != null
                    && AppPreferences.getInstance().fetchPremium(context).getOwn() != 1
                    && ((PreviewsItem) pair.first).getPresetPlan().equals("PREMIUM"))
                saveFilteredThumbnail(applyLut(premiumBitmap,
                        findLutBitmap(((PreviewsItem) pair.first).getPresetCode()))
                ,sourceUrl,((PreviewsItem) pair.first).getPresetCode());
            else
                saveFilteredThumbnail(applyLut(thumbnailBitmap,
                        findLutBitmap(((PreviewsItem) pair.first).getPresetCode()))
                ,sourceUrl,((PreviewsItem) pair.first).getPresetCode());
            } catch (Exception e) {
                // A failure is reported and swallowed, so this item still passes downstream and
                // the stream continues.
                e.printStackTrace();
                Sentry.capture(e);
            }
        }

        return (PreviewsItem)pair.first;
    }

    /**
     * Runs on the io thread. The fixed image must be loaded before the previews are processed,
     * because applyLutToPreview reads premiumBitmap.
     */
    private void onBitmapLoaded(Bitmap value) {
        baseBitmap = value;
        fixedBitmap = loadFixedThumbnail();

        applyPreviewsToThumbnails();

    }


    public String saveThumbnail(PreviewsItem previewsItem, Bitmap baseBitmap) {

        File thumbFile = new File(previewsItem.getThumbnailUrl().replace("file://",""));

        if(!thumbFile.exists()){
            Bitmap bitmap = applyLut(baseBitmap,findLutBitmap(previewsItem.getPresetCode()));

            FileOutputStream fileOutputStream = null;

            try{
                fileOutputStream = new FileOutputStream(thumbFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG,92,fileOutputStream);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The prefixed path is returned whether or not the file was just written.
        return "file://"+thumbFile.getAbsolutePath();
    }



    public Bitmap findLutBitmap(String presetCode) {

        // Walks three levels up from the source file, so /a/b/c/d/img.jpg gives /a/b. A shallower
        // path yields a null parent and throws.
        File lutFolder = new File(getSourceUrl()).getParentFile().getParentFile().getParentFile();

        // A one-element holder lets the lambdas store the result. If several matching folders hold
        // the file, the last one scanned wins, and listFiles gives no order.
        Bitmap[] resultBitmap = {null};

        Stream.of(lutFolder.listFiles())
                .forEach(file -> scanLutFolder(presetCode, resultBitmap, file));

        return resultBitmap[0];

    }

    private static void scanLutFolder(String presetCode, Bitmap[] resultBitmap, File file) {
        // Only entries whose names contain LutFileManager.lutFolder are entered, at both the first
        // and the second level.
        if(file.getName().contains(LutFileManager.lutFolder))
        {

            Stream.of(file.listFiles())
                    .forEach(file1 -> scanLutSubfolder(presetCode, resultBitmap, file1));

        }
    }

    private static void scanLutSubfolder(String presetCode, Bitmap[] resultBitmap, File file) {
        if(file.getName().contains(LutFileManager.lutFolder))
        {

            File resultFile = Stream.of(file.listFiles())
                    .filter((Predicate<File>) file1 -> matchesLutFile(presetCode, file1))
                    .findFirst()
                    .orElse(null);

            if(resultFile != null)
            {
                Bitmap bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());

                resultBitmap[0] = bitmap;
            }

        }
    }

    /**
     * Requires an exact, case-sensitive match on the preset code followed by ".jpg".
     */
    private static boolean matchesLutFile(String presetCode, File file1) {
        return file1.getName().equals(presetCode + ".jpg");
    }

    /**
     * Searches directly in lutDirectory and returns null when no matching file is found.
     */
    public Bitmap loadLutFile(String presetCode)
    {
        Bitmap resultBitmap = null;

        File resultFile = Stream.of(lutDirectory.listFiles())
                .filter((Predicate<File>) file -> matchesLutName(presetCode, file))
                .findFirst()
                .orElse(null);

        if(resultFile != null)
        {
            Bitmap bitmap = BitmapFactory.decodeFile(resultFile.getAbsolutePath());

            resultBitmap = bitmap;
        }

        return resultBitmap;
    }

    private static boolean matchesLutName(String presetCode, File file) {
        return file.getName().equals(presetCode + ".jpg");
    }

    public Bitmap applyLut(Bitmap baseBitmap, Bitmap lutBitmap) {

        Log.d("APPLY_LUT","start");

        // The LUT image is read in HALD layout with colors mapped from RGB to XYZ coordinates.
        Bitmap resultBitmap =
                hu.don.easylut.EasyLUT.fromBitmap()
                .withBitmap(lutBitmap)
                .withColorAxes(hu.don.easylut.lutimage.CoordinateToColor.Type.RGB_TO_XYZ)
                .withAlignmentMode(hu.don.easylut.lutimage.LutAlignment.Mode.HALD)
                .createFilter()
                .apply(baseBitmap);

        Log.d("APPLY_LUT","finish");




        return resultBitmap;
    }

    /**
     * FULL bounds scaling to 1000x1000 and THUMBNAIL to 300x375 in scaleBitmap.
     */
    public enum ThumbnailSize
    {
        FULL,
        THUMBNAIL
    }

    /**
     * Fits the bitmap inside the bounds while keeping its aspect ratio, scaling up as well as
     * down. For a 4000x3000 image with THUMBNAIL, ratioX is 0.075 and ratioY is 0.125, so the
     * ratio is 0.075 and the result is 300x225.
     */
    public static Bitmap scaleBitmap(ThumbnailSize size, Bitmap baseBitmap) {
        int maxWidth = 1000;
        int maxHeight = 1000;

        if(size == ThumbnailSize.THUMBNAIL)
        {
            maxWidth = 300;
            maxHeight = 375;
        }


        float ratioX = maxWidth / (float) baseBitmap.getWidth();
        float ratioY = maxHeight / (float) baseBitmap.getHeight();
        float ratio = Math.min(ratioX, ratioY);

        int width = Math.round((float) ratio * baseBitmap.getWidth());
        int height = Math.round((float) ratio * baseBitmap.getHeight());
        Bitmap resultBitmap = Bitmap.createScaledBitmap(baseBitmap, width,
                height, true);

        return resultBitmap;
    }

    @SuppressLint("CheckResult")
    public String saveFilteredThumbnail(Bitmap filteredBitmap, String sourceUrl, String presetCode) {

        // Stays null when the JSON, its thumbnails, its previews or a matching preview is missing,
        // or when the write fails.
        String[] resultPath = new String[1];

        JSONObject originalContent =
                PresetDataManager.getInstance().readDataJson(ImageFileManager.getInstance().getOriginalUri(
                        Uri.parse(sourceUrl)));


        JsonFileModel jsonFileModel = null;

        if(originalContent != null)
            jsonFileModel = new GsonBuilder().create()
                    .fromJson(originalContent.toString(), JsonFileModel.class);

        if(jsonFileModel != null)
            if(jsonFileModel.getThumbnails() != null)
                if(jsonFileModel.getThumbnails().getPreviews() != null)
                {
                    // Takes the first preview whose code equals presetCode; a preview with a null
                    // code throws here, outside the try.
                    PreviewsItem thumbnailsItem =
                            Stream.of(jsonFileModel.getThumbnails().getPreviews())
                                    .filter((Predicate<PreviewsItem>) previewsItem -> matchesPresetCode(presetCode, previewsItem))
                                    .findFirst()
                                    .orElse(null);

                    if(thumbnailsItem != null)
                    {
                        resultPath[0] = thumbnailsItem.getThumbnailUrl();

                        try {

                            if(resultPath[0].contains("file://"))
                                resultPath[0] =  resultPath[0].replace("file://","");

                            FileOutputStream outputStream = new FileOutputStream(resultPath[0]);
                            // The inner finally closes the stream even if compress throws. Any
                            // exception, including one from close, resets the result to null.
                            try {
                                filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 92, outputStream);
                            } finally {
                                outputStream.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            resultPath[0] = null;
                        }

                    }else
                    {
                        Logger.getInstance().log("FILTERED_ITEM"," NULL");

                        // Reached when the data JSON has no preview for this preset, so nothing is
                        // written.
                        Sentry.capture("FILTERED_ITEM_NULL");
                    }


                }


        return resultPath[0];
    }

    private static boolean matchesPresetCode(String presetCode, PreviewsItem previewsItem) {
        return previewsItem.getPresetCode().equals(presetCode);
    }

    public io.reactivex.Single<Bitmap> applyLutAsync(Bitmap baseBitmap, PreviewsItem presetItem) {
        // The single item only gives map something to run on the io scheduler once subscribed, so
        // findLutBitmap and applyLut stay off the subscriber's thread.
        return Single.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(attempt ->
                        applyLutForPreset(baseBitmap, presetItem, attempt));
    }

    private Bitmap applyLutForPreset(Bitmap baseBitmap, PreviewsItem presetItem, Integer attempt) throws Exception {

        return applyLut(baseBitmap, findLutBitmap(presetItem.getPresetCode()));
    }

    public void cleanUpThumbnails()
    {
        // Targets a THUMBNAILS folder beside the source image. Each file is deleted on its own io
        // task, so this method returns before the deletions finish.
        File thumbnailsFile = new File(new File(getSourceUrl()).getParentFile()
                + File.separator + "THUMBNAILS");

        if(thumbnailsFile.exists())
            if(thumbnailsFile.listFiles().length > 0)
                Stream.of(thumbnailsFile.listFiles())
                        .forEach(v -> deleteFileAsync(v));
    }

    private static void deleteFileAsync(File file) {
        // The file or the error is passed to deleteFile, which deletes the file and does nothing
        // with the error.
        Single.just(file)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe((x, y) -> deleteFile(x, y));
    }

    private static void deleteFile(File x, Throwable y) throws Exception {
        x.delete();
    }
}
