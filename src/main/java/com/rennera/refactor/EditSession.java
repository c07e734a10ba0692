/*
 * Keeps one editing session for an image document: a process-wide instance, a FilterPipeline of
 * filter operations, and a BehaviorRelay that pushes preview bitmaps to subscribers. Files live in
 * two places. Persistent files sit in the document's thumb-path directory and are named by
 * resolveFile. Working copies sit in a WorkspaceFiles cache directory that maps each SessionFile
 * key to its current File. setDocument must run before anything that calls resolveFile, and
 * initFileStore must run before the loaders, getters and apply methods, because they dereference
 * fileStore. Saving writes the pipeline JSON (and the final bitmap) beside the document, then
 * copies the workspace and preset working files back there.
 */
package com.rennera.refactor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.crashlytics.android.Crashlytics;
import com.rennera.iap.DisposeBag;
import com.rennera.luts.LutThumbnailProcessor;
import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.refactor.processing.FilterParameter;
import com.rennera.refactor.processing.FilterPipeline;
import com.rennera.refactor.state.ImageState;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.AppUtils;
import com.rennera.utils.ImageFileManager;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EditSession {

    /**
     * Static and null until setInstance is called; TiledExporter reads the session through
     * getInstance.
     */
    private static EditSession instance;
    private final AppUtils settings;
    private boolean modified;
    private ImageState document;
    /**
     * A BehaviorRelay replays the latest preview bitmap to each new subscriber. resetProcessor and
     * loadOperations do not clear it.
     */
    private com.jakewharton.rxrelay2.BehaviorRelay<Bitmap> previewSubject = com.jakewharton.rxrelay2.BehaviorRelay.create();
    /**
     * resetProcessor and loadOperations replace this reference, so a caller that kept an earlier
     * getProcessor result keeps working on the old pipeline.
     */
    private FilterPipeline processor = new FilterPipeline();
    private WorkspaceFiles fileStore;

    private DisposeBag disposables = new DisposeBag();
    /**
     * Set to true only when enterEditMode receives an AdjustmentActivity.
     */
    private boolean inEditMode;
    private Target picassoTarget;


    /**
     * Writes the preset into the document, while getPreviewItem reads it from the pipeline; the
     * two are synced only when applyAndSave or saveOperations copies the document preset into the
     * processor.
     */
    public void setPreviewItem(PreviewsItem previewItem) {
        document.setSelectedPreset(previewItem);
    }

    public PreviewsItem getPreviewItem() {
        return getProcessor().getPreview();
    }


    /**
     * The source is the bare "_exported.json" name in the document directory, without the
     * document-name prefix that resolveFile adds to the FINAL target.
     */
    public void saveFinal() {
        File localFile = new File(getDocumentPath(), SessionFile.EXPORTED.getSuffix());
        File sessionFile = resolveFile(SessionFile.FINAL);
        ImageFileManager.getInstance().copyFile(localFile, sessionFile);
    }

    /**
     * Copies the bare-suffix "_exported.jpg" from the cache directory, the same name TiledExporter
     * writes into its outputDir, to the prefixed persistent path, and returns that persistent
     * file.
     */
    public File exportImage() {
        File imageFile = new File(getCachePath(), SessionFile.EXPORTED_IMAGE.getSuffix());
        File imageOut = resolveFile(SessionFile.EXPORTED_IMAGE);
        ImageFileManager.getInstance().copyFile(imageFile, imageOut);
        return imageOut;
    }

    /**
     * The order matters. Leaving edit mode needs the context to be an AdjustmentActivity. Clearing
     * the preset and resetting the pipeline drop edits. Re-importing the persistent original as
     * the WORKSPACE copy discards working changes before the decoded image is emitted.
     */
    public void loadImage(Context context) {
        exitEditMode(context);
        setPreviewItem(null);
        resetProcessor(context);
        fileStore.importFile(resolveFile(SessionFile.ORIGINAl), SessionFile.WORKSPACE);
        emitPreview(BitmapFactory.decodeFile(fileStore.getFile(SessionFile.WORKSPACE).getAbsolutePath()));
    }

    /**
     * Unlike loadImage, this builds a new file store in a new random cache directory, and
     * initFileStore reloads any saved operations JSON into the freshly reset pipeline.
     */
    public void reloadFromActivity(Activity context) {
        exitEditMode(context);
        resetProcessor(context);
        initFileStore(context);
        emitPreview(BitmapFactory.decodeFile(fileStore.getFile(SessionFile.WORKSPACE).getAbsolutePath()));
    }


    /**
     * fileIn joins a directory and the bare suffix, while resolveFile also prefixes the document's
     * last path segment, so cache and persistent copies of one key have different names.
     */
    public enum SessionFile {
        ORIGINAl("_original.jpg"),
        PRESET_APPLIED("_preset.jpg"),
        FINAL("_final.jpg"),
        WORKSPACE("_workspace.jpg"),
        INTENSITY("_intensity.jpg"),
        OPERATIONS("_operations.json"),
        EXPORTED("_exported.json"),
        EXPORTED_IMAGE("_exported.jpg"),
        ORIGINAL_SCALED("_original_scaled.jpg");

        private String suffix;

        SessionFile(String suffix) {
            this.suffix = suffix;
        }

        public File fileIn(String dir) {
            new File(dir);

            File theFile = new File(dir, suffix);
            return theFile;
        }

        public String getSuffix() {
            return suffix;
        }
    }

    /**
     * Inner, not static, so restoreFile can call the session's resolveFile. A key is present in
     * savedFiles only after a write, copy or import has recorded it, and getFile returns null for
     * any other key.
     */
    class WorkspaceFiles {
        HashMap<SessionFile, File> savedFiles = new HashMap<>();
        private File dir;

        WorkspaceFiles(Context context) {
            // A subdirectory of the app cache named by a random integer from 0 to 9999; the mkdir
            // result is not checked.
            dir = new File(context.getCacheDir() + "/" + new Random().nextInt(10000));
            dir.mkdir();
        }

        private File saveBitmapChained(SessionFile key, Bitmap image, Bitmap scaled) throws Exception {
            return saveBitmap(key, image);
        }

        /**
         * Lazy: nothing is written until a caller subscribes. The write runs on the io scheduler,
         * and recordFile runs after it, so getFile sees the key only once the bitmap is on disk.
         */
        Single<File> saveBitmapAsync(SessionFile key, Bitmap image) {
            return Single.just(image)
                    .map(scaled -> saveBitmapChained(key,image,scaled))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(file -> recordFile(key, file));
        }

        /**
         * Synchronized because it runs on an io thread while getFile, restoreFile and importFile
         * touch savedFiles from caller threads.
         */
        private synchronized File recordFile(SessionFile key, File file) throws Exception {
            savedFiles.put(key, file);
            return file;
        }

        /**
         * Deletes any earlier file first so the write starts from an empty path. Unlike the other
         * writers it is not synchronized.
         */
        private File saveBitmap(SessionFile key, Bitmap image) {
            File file = new File(dir, key.suffix);
            if (file.exists()) {
                file.delete();
            }
            writeBitmap(image, file);
            return file;
        }

        synchronized File getFile(SessionFile key) {
            if (savedFiles.containsKey(key)) return savedFiles.get(key);
            return null;
        }

        /**
         * Copies the cached working file to its persistent location only for recorded keys and
         * only if the cache file exists. It still returns the persistent path when nothing was
         * copied.
         */
        synchronized File restoreFile(SessionFile key) {
            if (savedFiles.containsKey(key)) {
                File cached = key.fileIn(dir.getAbsolutePath());
                File out = resolveFile(key);
                if (cached.exists()) {
                    ImageFileManager.getInstance().copyFile(cached, out);
                }
                return out;
            }
            return null;
        }

        /**
         * Records the key after the copy call without checking its outcome, so getFile can later
         * return a path with no file behind it; getPresetOrWorkspaceFile checks exists() for that
         * reason.
         */
        synchronized File importFile(File file, SessionFile key ) {
            File newFile = key.fileIn(dir.getAbsolutePath());
            if(newFile.exists()) newFile.delete();
            ImageFileManager.getInstance().copyFile(file, newFile);
            savedFiles.put(key, newFile);
            return newFile;
        }

        /**
         * Compresses as JPEG at quality 92. The stream is closed in finally even when compress
         * throws, and a failed close is only printed.
         */
        synchronized File saveCompressed(Bitmap image, SessionFile ofKey ) throws FileNotFoundException {
            File out = ofKey.fileIn(dir.getAbsolutePath());
            if(out.exists()) { out.delete(); }
            FileOutputStream stream = new FileOutputStream(out);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, 92, stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            savedFiles.put(ofKey, out);
            return out;
        }
    }


    public EditSession(boolean resetSettings) {
        disposables = new DisposeBag();
        settings = AppUtils.getInstance();

    }




    public static EditSession getInstance() {
        return instance;
    }

    /**
     * An instance method that overwrites the static field for every caller of getInstance.
     */
    public void setInstance(EditSession session) {
         instance = session;
    }


    void setDocument(ImageState document) {
        this.document = document;
    }

    public ImageState getDocument() {
        return document;
    }

    public FilterPipeline getProcessor() {
        return processor;
    }

    /**
     * A null read means no operations were saved beside the document; otherwise the JSON is loaded
     * into the current pipeline and every operation is re-applied before the working files are set
     * up.
     */
    public void initFileStore(Context context) {
        File out = resolveFile(SessionFile.OPERATIONS );
        String json = ImageFileManager.getInstance().readFile(out);
        if(json != null) {
            processor.loadState(json);
            processor.applyAll();
        }
        fileStore = new WorkspaceFiles(context);
        initWorkspaceFiles();
    }

    private void saveEditsEmit(Bitmap out) throws Exception {
            previewSubject.accept(out);
    }


    /**
     * The load subscription goes into the dispose bag so disposePending can cancel it. Errors are
     * sent to Crashlytics instead of the relay.
     */
    public void updatePreview(Context ctx, Size size) {
        disposables.add(loadFromUrl(ctx, size, findWorkspaceFile().getAbsolutePath())
                .subscribe(this::saveEditsEmit, Crashlytics::logException));
    }

    public Single<Bitmap> loadOriginal(Context context) {
        String originalPath = getOriginalFile().getAbsolutePath();
        return loadFromUrl(context,null , originalPath);
    }


    public Single<Bitmap> loadCached(Context context) {
        return loadFromFile(context, null, AppPreferences.getInstance().getPendingString());
    }

    public Single<Bitmap> loadPresetPreview(Context context) {
        return loadFromUrl(context,null, getPresetOrWorkspaceFile().getAbsolutePath());
    }





    private Single<Bitmap> loadFromUrl(Context ctx, Size size, String url) {
        return Single.create((SingleOnSubscribe<Bitmap>) (emitter) ->
                loadFileInto(ctx, url, emitter)).map(bitmap -> scaleBitmapAsync(size, bitmap));
    }

    private void loadUrlInto(Context ctx, String url, SingleEmitter<Bitmap> emitter) throws Exception {
        // Picasso holds targets weakly, so this field keeps the target alive until a callback
        // fires; each new load replaces it. A successful load also rewrites the WORKSPACE cache
        // copy with the loaded bitmap.
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap inBitmap, Picasso.LoadedFrom from) {
                fileStore.saveBitmapAsync(SessionFile.WORKSPACE, inBitmap).subscribe();
                emitter.onSuccess(inBitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                emitter.onError(new RuntimeException("Failed To load image from disk"));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Both memory policies make each load read the file again, since the same path is
        // rewritten during editing, and keep decoded bitmaps out of Picasso's memory cache.
        Picasso.with(ctx).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(picassoTarget);
    }

    private Bitmap scaleBitmapAsync(Size targetSize, Bitmap out) throws Exception {
        return withScale(out, targetSize);
    }

    private Single<Bitmap> loadFromFile(Context ctx, Size size, String url) {
        return Single.create((SingleOnSubscribe<Bitmap>) (emitter) ->
                loadUrlInto(ctx, url, emitter)).map(bitmap -> scaleBitmap(size, bitmap));
    }

    private void loadFileInto(Context ctx, String url, SingleEmitter<Bitmap> emitter) throws Exception {
        picassoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap inBitmap, Picasso.LoadedFrom from) {
                fileStore.saveBitmapAsync(SessionFile.WORKSPACE, inBitmap).subscribe();
                emitter.onSuccess(inBitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                emitter.onError(new RuntimeException("Failed To load image from disk"));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(ctx).load("file://" + url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(picassoTarget);
    }

    private Bitmap scaleBitmap(Size size, Bitmap out) throws Exception {
        return withScale(out, size);
    }

    public com.jakewharton.rxrelay2.BehaviorRelay<Bitmap> getPreviewSubject() {
        return previewSubject;
    }


    /**
     * Only the preset preview survives the reset; every filter operation is dropped.
     */
    public void resetProcessor(Context ctx) {
        FilterPipeline lastProcessor = processor.copy();
        processor = new FilterPipeline();
        processor.setPreview(lastProcessor.getPreview());
    }


    /**
     * Copies four persistent files into the cache under their keys, then decodes the persistent
     * original, scales it to the FULL thumbnail size and stores it as the JPEG that
     * getScaledOriginal reads. Only FileNotFoundException is caught.
     */
    public void initWorkspaceFiles() {
        fileStore.importFile(resolveFile(SessionFile.ORIGINAl), SessionFile.ORIGINAl);
        fileStore.importFile(resolveFile(SessionFile.PRESET_APPLIED ), SessionFile.PRESET_APPLIED);
        fileStore.importFile(resolveFile(SessionFile.FINAL), SessionFile.FINAL);
        fileStore.importFile(resolveFile(SessionFile.WORKSPACE), SessionFile.WORKSPACE);
        Bitmap scaledOriginal = null;
        try {
            scaledOriginal = LutThumbnailProcessor.scaleBitmap(LutThumbnailProcessor.ThumbnailSize.FULL, BitmapFactory.decodeFile(resolveFile(SessionFile.ORIGINAl).getAbsolutePath()));
            fileStore.saveCompressed(scaledOriginal, SessionFile.ORIGINAL_SCALED);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Passes a null size, and withScale returns the bitmap unchanged.
     */
    private void emitPreview(Bitmap out) {
            previewSubject.accept(withScale(out,null));
    }

    /**
     * Unlike resetProcessor it does not carry the preset preview over, and unlike initFileStore it
     * does not call applyAll.
     */
    public void loadOperations(String operations) {
        processor = new FilterPipeline();
        processor.loadState(operations);
    }

    /**
     * Single.just(1).map runs on the subscriber's thread, and the incoming step value is ignored;
     * the Single emits 0 on success.
     */
    public Single<Integer> saveEdits(Bitmap out) {
        return Single.just(1)
               .map((step) -> applyAndSave(out, step));
    }

    private Integer applyAndSave(Bitmap out, Integer step) throws Exception {
        // The preset is copied into the pipeline before toJson so the saved JSON holds the current
        // selection.
        processor.setPreview(document.getSelectedPreset());
        writeTextFile(processor.toJson(), SessionFile.OPERATIONS );
        writeBitmap(out, resolveFile( SessionFile.FINAL ) );
        fileStore.restoreFile(SessionFile.WORKSPACE);
        fileStore.restoreFile(SessionFile.PRESET_APPLIED);
        return 0;
    }

    public Single<Integer> saveOperationsAsync() {
        return Single.just(1)
               .map((step) -> saveOperations(step));
    }

    /**
     * Same sequence as applyAndSave without writing the FINAL bitmap.
     */
    private Integer saveOperations(Integer step)  throws Exception {
        processor.setPreview(document.getSelectedPreset());
        writeTextFile(processor.toJson(), SessionFile.OPERATIONS );
        fileStore.restoreFile(SessionFile.WORKSPACE);
        fileStore.restoreFile(SessionFile.PRESET_APPLIED);
        return 0;
    }


    private File writeTextFile(String content, SessionFile key) {
        File out = resolveFile(key);
        ImageFileManager.getInstance().writeText(content, out);
        return out;
    }


    public File getOriginalFile() {
        return fileStore.getFile(SessionFile.ORIGINAl);
    }

    public File getWorkspaceFile(Context context) {
        File out = fileStore.getFile(SessionFile.WORKSPACE);
            return out;
    }

    /**
     * Needs ORIGINAL_SCALED to be recorded by initWorkspaceFiles; otherwise out is null.
     */
    public Bitmap getScaledOriginal(Context context) {
        File out = fileStore.getFile(SessionFile.ORIGINAL_SCALED);
        final Bitmap bitmap = BitmapFactory.decodeFile(out.getAbsolutePath());
        return bitmap;
    }


    /**
     * PRESET_APPLIED is recorded at import even when no preset file existed, so existence decides
     * between it and the workspace copy.
     */
    public File getPresetOrWorkspaceFile() {
        File out = fileStore.getFile(SessionFile.PRESET_APPLIED);
        if(out.exists()) return out;

        return findWorkspaceFile();
    }

    private File findWorkspaceFile() {
        File out = fileStore.getFile(SessionFile.WORKSPACE);
        return out;
    }



    /**
     * Example: a thumb path of "/data/docs/abc" gives the file name "/abc_final.jpg", so FINAL
     * resolves to "/data/docs/abc/abc_final.jpg". The thumb path is used as a directory and must
     * contain a "/", or substring(-1) throws.
     */
    private File resolveFile(SessionFile key) {
        File out = new File(document.getThumbPath(), fileNameFor(key));
        return out;
    }

    private String fileNameFor(SessionFile key) {
        return document.getThumbPath().substring(document.getThumbPath().lastIndexOf("/")) + key.suffix;
    }


    private File writeBitmap(Bitmap applied, File sessionFile) {
        File file = ImageFileManager.getInstance().saveBitmapToFile(applied, sessionFile);
        return file;
    }

    /**
     * Both writes are queued on the io scheduler and not awaited, so the preview is emitted before
     * the files may be on disk.
     */
    public void applyBitmap(Context ctx, Bitmap applied) {
            fileStore.saveBitmapAsync(SessionFile.WORKSPACE, applied).subscribe();
            fileStore.saveBitmapAsync(SessionFile.PRESET_APPLIED, applied).subscribe();
        resetProcessor(ctx);
        emitPreview(applied);
    }

    /**
     * Unlike applyBitmap it leaves the PRESET_APPLIED copy untouched and switches the activity
     * into edit mode.
     */
    public void updateWorkspace(Context ctx, Bitmap applied) {
        fileStore.saveBitmapAsync(SessionFile.WORKSPACE, applied).subscribe();
        resetProcessor(ctx);
        emitPreview(applied);
        enterEditMode(ctx);
    }

    public boolean hasPresetFile() {
        return fileStore.getFile(SessionFile.PRESET_APPLIED).exists();
    }

    public String getCachePath() {
        return fileStore.dir.getAbsolutePath();
    }

    public boolean hasOperations() {
        File out = resolveFile(SessionFile.OPERATIONS);
        return out.exists();
    }

    /**
     * Does nothing for any context other than AdjustmentActivity.
     */
    public void enterEditMode(Context ctx) {
        if (ctx instanceof AdjustmentActivity) {
            ((AdjustmentActivity) ctx).prepareButtonsForEdit();
            inEditMode = true;
        }
    }

    /**
     * The cast requires an AdjustmentActivity. loadImage and reloadFromActivity both call this
     * first.
     */
    public void exitEditMode(Context ctx) {
        AdjustmentActivity activity = ((AdjustmentActivity) ctx);
        activity.deactivateSaveButton();
        clearModified();
        inEditMode = false;
    }

    public boolean hasPreset() {
        return getProcessor().getPreviewHolder().preview != null;
    }

    public boolean isInEditMode() {
        return inEditMode;
    }


    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }

    public void markModified(Context context) {
        modified = true;
    }


    public String getDocumentPath() {
        return document.getThumbPath();
    }

    /**
     * True when any parameter's value differs from its default by equals. A null filter list gives
     * false, and the loop keeps going after the first difference.
     */
    public boolean hasModifiedParams() {
        ArrayList<FilterOperation> operations = getProcessor().getFilters();
        boolean hasChanges = false;
        if (operations != null) {
            for (FilterOperation operation : operations) {
                for (FilterParameter param : operation.getParameters()) {
                    if (!param.getValue().equals(param.getDefaultValue())) {
                        hasChanges = true;
                    }
                }
            }
        }
        return hasChanges;
    }


    public void disposePending() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    // Scaling is currently a pass-through; the requested size is ignored.
    private Bitmap withScale(Bitmap out, Size size) {
        return out;
    }
}
