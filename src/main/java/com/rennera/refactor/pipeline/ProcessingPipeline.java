/*
 * Runs the edit settings held by a ProcessingTask over a batch of image paths with RxJava.
 * processAll starts the shared task once, then chains one processFile per path with flatMap. For
 * each path, processFile builds a fresh EditSession and applies the task's selected preset through
 * a LUT. It can then blend that result over the original at the task's opacity, load the task's
 * filter state and render it with GPUImage into the exported file. Last, it saves the final and
 * the operations and loads the result image. Every step reads the singleton's task field, so
 * setTask must come before start or processAll.
 */
package com.rennera.refactor.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.rennera.network.responsemodels.PreviewsItem;
import com.rennera.refactor.EditSession;
import com.rennera.refactor.PresetProcessor;
import com.rennera.refactor.processing.FilterOperation;
import com.rennera.luts.LutThumbnailProcessor;
import com.rennera.utils.AppPreferences;
import com.rennera.utils.ImageFileManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.util.List;

public class ProcessingPipeline {


    /**
     * Created at class load; the task held here is shared by every caller of getInstance.
     */
    private static ProcessingPipeline instance = new ProcessingPipeline();

    public static ProcessingPipeline getInstance() {
        return instance;
    }

    /**
     * Null until setTask is called, which hasNoTask reports.
     */
    private ProcessingTask task;

    public void setTask(ProcessingTask task) {
        this.task = task;
    }

    public boolean hasNoTask() {
        return task == null;
    }

    /**
     * Runs task.start when subscribed and emits false; that false is a placeholder passed through
     * unchanged, not a result.
     */
    public Single<Boolean> start(Context context) {
        return Single.just(false)
                .map(value -> this.runTask(context, value));
    }

    private Boolean runTask(Context context, Boolean value) throws Exception {
        task.start(context);
        return value;
    }


    /**
     * No work happens until subscription. Each flatMap wraps the previous observable, so a path is
     * processed only after the previous stage emits. With paths a and b the chain emits false from
     * start, then true for a, then true for b, and the subscriber sees the final true. With an
     * empty list only start runs.
     */
    public Observable<Boolean> processAll(Context context, List<String> images) {
        Observable<Boolean> mainFlow = Observable.just(true)
                .flatMap(next -> this.startTask(context, next));

        for (String imageUri : images) {
            // Each loop pass captures its own imageUri, because the enhanced-for variable is a
            // fresh effectively final variable per pass.
            mainFlow = mainFlow.flatMap(next -> this.processPath(context, imageUri, next));
        }

        return mainFlow;
    }

    private ObservableSource startTask(Context context, Boolean value) throws Exception {
        return start(context)
                .toObservable();
    }

    private ObservableSource processPath(Context context, String imageUri, Boolean value) throws Exception {
        return processFile(context, imageUri);
    }

    /**
     * The order matters. selectPreset writes the bitmap that blendLayers reads as the
     * preset-or-workspace file, and setupFilters must load filter state before renderFiltered
     * applies it. saveFinal runs before the operations are saved and the result image is loaded.
     */
    private Observable<Boolean> processFile(Context context, String path) {
        return Single.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())

                .map(value -> this.prepareFile(context, path, value))
                .flatMap(value -> this.prepareSelection(context, value))
                .flatMap(value -> this.blendWithOverlay(context, value))
                .map(value -> this.setupFiltersStep(context, value))
                .flatMap(value -> this.renderStep(context, value))
                .map(value -> this.finishTask(value))
                .flatMap(value -> this.loadStep(context, value))
                .map(value -> this.toTrue(value))
                .toObservable();

    }

    private EditSession prepareFile(Context context, String path, Integer value) throws Exception {
        return createTaskFor(context, path);
    }

    /**
     * The preset step subscribes on the Android main thread, and later stages go back to the io
     * scheduler.
     */
    private SingleSource<EditSession> prepareSelection(Context context, EditSession value) throws Exception {
        return selectPreset(context, value)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private SingleSource<EditSession> blendWithOverlay(Context context, EditSession value) throws Exception {
        return blendStep(context, value)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private EditSession setupFiltersStep(Context context, EditSession value) throws Exception {
        return setupFilters(context, value);
    }

    private SingleSource<EditSession> renderStep(Context context, EditSession value) throws Exception {
        return renderAsync(context, value)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private SingleSource<EditSession> loadStep(Context context, EditSession value) throws Exception {
        return loadAsync(context, value);
    }

    /**
     * Maps each finished session to true, the value processAll emits per image.
     */
    private static Boolean toTrue(EditSession value) throws Exception {
        return true;
    }

    private EditSession finishTask(EditSession value) {
        value.saveFinal();
        return value;
    }

    private Single<EditSession> loadAsync(Context context, EditSession session) {
        return session.saveOperationsAsync()
                .map(value -> saveBitmap(context, session, value))
                ;
    }

    private static EditSession saveBitmap(Context context, EditSession session, Integer value) throws Exception {
        ImageFileManager.getInstance().loadImage(context, session.getDocument().getResultUri().toString());
        return session;
    }

    /**
     * The user's premium status is passed as the showFix flag, so it decides how loadPresets marks
     * and filters presets.
     */
    private EditSession createTaskFor(Context context, String path) {
        EditSession request = PresetProcessor.create().createTask(AppPreferences.getInstance().isPremium(context), path, context);

        request.resetProcessor(context);
        request.initFileStore(context);
        request.initWorkspaceFiles();
        return request;
    }

    private EditSession setupFilters(Context context, EditSession value) {
        // task.getTitle() returns the task's filter pipeline as JSON, so each image gets the same
        // filter settings.
        value.getProcessor().loadState(task.getTitle());
        return value;
    }

    private Single<EditSession> selectPreset(Context context, EditSession request) {
        PreviewsItem preset = task.getSelectedPreset();
        // With no selected preset, the original file is decoded and applied unchanged.
        if(preset==null) {
            request.applyBitmap(context, BitmapFactory.decodeFile(request.getOriginalFile().getAbsolutePath()));
            return Single.just(request);
        }

        // Takes the first merged item with the same preset code; get(0) throws
        // IndexOutOfBoundsException when none match.
        PreviewsItem previewItem = com.annimon.stream.Stream.of(request.getDocument().getPreviewLists().getMergedItems())
                .filter(candidate -> matchesPreset(preset,candidate))
                .collect(com.annimon.stream.Collectors.toList())
                .get(0);

        request.getDocument().setSelectedPreset(previewItem);

        return Single.just( 1)
                .flatMap(value -> renderPreset(context, request, previewItem, value))
                .map(bitmap -> attachBitmap(request, context, bitmap));
    }

    private static boolean matchesPreset(PreviewsItem preset, PreviewsItem candidate) {
        return candidate.getPresetCode().equals(preset.getPresetCode());
    }

    private static SingleSource<Bitmap> renderPreset(Context context, EditSession request, PreviewsItem preview, Integer value) throws Exception {
        Bitmap source = android.graphics.BitmapFactory.decodeFile(request.getOriginalFile().getAbsolutePath());
        return new LutThumbnailProcessor(context, request.getDocument().getCachePath()).applyLutAsync(source, preview);
    }

    private static EditSession attachBitmap(EditSession request, Context context, Bitmap bitmap) throws Exception {
        request.applyBitmap(context, bitmap);
        return request;
    }

    private Single<EditSession> blendStep(Context context, EditSession value) {
        return Single.just(1)
                .map(step -> blendIfEnabled(context, value, step));
    }

    private EditSession blendIfEnabled(Context context, EditSession value, Integer step) throws Exception {
        return task.isEnabled() ? blendLayers(context, value) : value;
    }

    private EditSession blendLayers(Context context, EditSession request) {
        // The original image is the background, and the preset or workspace file is the overlay.
        final Bitmap backgroundImage = android.graphics.BitmapFactory.decodeFile(request.getOriginalFile().getAbsolutePath());
        final Bitmap overlayImage = android.graphics.BitmapFactory.decodeFile(request.getPresetOrWorkspaceFile().getAbsolutePath());

        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(context.getResources(), backgroundImage);
        layers[1] = new BitmapDrawable(context.getResources(), overlayImage);
        // setAlpha takes 0 to 255, so the task's strength is used directly as overlay opacity.
        layers[1].setAlpha(task.getOpacity());

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // The output takes the overlay's size, and both layers are stretched to those bounds.
        int width = layers[1].getIntrinsicWidth();
        int height = layers[1].getIntrinsicHeight();

        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);

        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        request.updateWorkspace(context, mutableBitmap);
        return request;
    }

    private Single<EditSession> renderAsync(Context context, EditSession request) {
        return Single.just(1)
                .map(step -> renderFiltered(request, context, step));
    }

    private static EditSession renderFiltered(EditSession request, Context context, Integer step) throws Exception {
        try {
            // Waits 500 ms before applying the operations; an interrupt only prints its stack
            // trace, and rendering continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        request.getProcessor().applyAll();

        Bitmap source = android.graphics.BitmapFactory.decodeFile(request.getWorkspaceFile(context).getAbsolutePath());

        jp.co.cyberagent.android.gpuimage.GPUImage renderer = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        renderer.setImage(source);

        jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filterGroup = new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup();
        com.annimon.stream.Stream.of(request.getProcessor().getFilters()).forEach(filterOperation -> addFilter(filterGroup, filterOperation));
        renderer.setFilter(filterGroup);
        renderer.getBitmapWithFilterApplied();
        Bitmap exportedBitmap = renderer.getBitmapWithFilterApplied();
        // Any existing exported file is deleted before the new bitmap is written.
        File file = new File(request.getDocumentPath(), EditSession.SessionFile.EXPORTED.getSuffix());
        if(file.exists())
            file.delete();

        ImageFileManager.getInstance().saveBitmapToFile(exportedBitmap, file);

        return request;
    }

    private static void addFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup filterGroup, FilterOperation filterOperation) {
        filterGroup.addFilter(filterOperation.getFilter());
    }

    public String getPath() {
        // Throws NullPointerException if no task has been set.
        return task.getPath();
    }
}
