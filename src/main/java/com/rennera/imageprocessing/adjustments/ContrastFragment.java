/*
 * Lets the user set the contrast of a photo being edited and hands the value back to the host
 * EditPhotoActivity. onAttach captures the activity. onCreateView then binds the views, restores
 * the stored adjustments and either reuses the activity's cropped bitmaps or decodes and loads the
 * image off the main thread. applyFilters re-applies brightness, saturation, rotation and alpha to
 * two stacked CombinedView layers, while contrast reaches them only through seek bar changes.
 * Saving writes the seek bar value under "contrast" into the adjustments map and passes it to the
 * activity.
 */
package com.rennera.imageprocessing.adjustments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.hoanganhtuan95ptit.library.TwoLineSeekBar;
import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.imageprocessing.CombinedView;
import com.rennera.imageprocessing.ImageLoader;
import com.rennera.utils.AppUtils;
import com.rennera.utils.ImageFileManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Acts as its own click listener and seek bar listener, so the callbacks below run on the main
 * thread and share the fields directly.
 */
public class ContrastFragment extends Fragment implements View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {


    FrameLayout contrastLayout;

    TwoLineSeekBar seekBar;
    LinearLayout controllerLayout;
    RelativeLayout brightnessRootLayout;

    LottieAnimationView progressAnimation;
    RelativeLayout cancelLayout;

    RelativeLayout saveLayout;

    /**
     * Defaults used when the adjustments map lacks a key. Saturation 1000 becomes 100 after the
     * divide by ten in applyFilters, while brightness and contrast start at zero.
     */
    float brightness = 0;
    float saturation = 1000;
    float contrast = 0;
    int rotation = 0;
    int cropOccurrence = 0;

    private String inputUrl;
    private EditPhotoActivity activity;
    /**
     * Stays null unless the adjustments hold "intensity". bindViews uses this to decide whether to
     * build the original layer, and applyFilters uses it as the main layer's alpha.
     */
    Integer intensity = null;

    CombinedView mainImageView;
    CombinedView originalImageView;

    private Map<String, Object> adjustments;
    private Map<String, Object> updatedAdjustments;
    /**
     * Kept only so onDestroyView can cut off the load's callbacks once the views they touch are
     * gone.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    @SuppressLint("ValidFragment")
    public ContrastFragment() {
    }

    /**
     * Only the URL goes into the arguments Bundle. The map is held in a plain field, so it is not
     * part of the saved arguments.
     */
    public static ContrastFragment newInstance(String imageUrl, Map<String, Object> adjustments) {
        ContrastFragment fragment = new ContrastFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", imageUrl);
        fragment.setArguments(args);
        fragment.adjustments = adjustments;
        return fragment;
    }


    /**
     * bindViews must run before initSeekBarAndImage, since the latter uses the seek bar, the image
     * layers and the restored values that bindViews sets up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contrast, container, false);
        bindViews(v);
        initSeekBarAndImage();
        return v;
    }

    /**
     * The layers are built with the activity set in onAttach, which the fragment lifecycle runs
     * before onCreateView.
     */
    private void bindViews(View v) {

        contrastLayout = (FrameLayout) v.findViewById(R.id.contrastView);
        seekBar = v.findViewById(R.id.seekBar);
        controllerLayout = v.findViewById(R.id.controller);
        brightnessRootLayout = v.findViewById(R.id.rootBrightness);

        cancelLayout = v.findViewById(R.id.lytCancel);
        saveLayout = v.findViewById(R.id.lytSave);

        progressAnimation = v.findViewById(R.id.progress);

        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        // The root has a listener only so it is clickable. onClick matches neither of its ids, so
        // a tap on it does nothing but is not passed through to views below.
        brightnessRootLayout.setOnClickListener(this);

        if (adjustments != null) {
            readAdjustments(adjustments);
        }

        // Added first, so the main layer added next is drawn on top of it in the FrameLayout.
        if (intensity != null) {
            originalImageView = new CombinedView(activity);
            contrastLayout.addView(originalImageView);
        }

        mainImageView = new CombinedView(activity);
        contrastLayout.addView(mainImageView);
    }

    /**
     * Each cast unboxes the stored object, so a value boxed as another type (say a Double under
     * "contrast") throws ClassCastException. Absent or null keys keep the field defaults.
     */
    private void readAdjustments(Map<String, Object> adjustments) {

        if (adjustments.containsKey("contrast") && adjustments.get("contrast") != null) {
            contrast = (float) adjustments.get("contrast");
        }

        if (adjustments.containsKey("brightness") && adjustments.get("brightness") != null) {
            brightness = (float) adjustments.get("brightness");
        }

        if (adjustments.containsKey("saturation") && adjustments.get("saturation") != null) {
            saturation = (float) adjustments.get("saturation");
        }

        if (adjustments.containsKey("rotate") && adjustments.get("rotate") != null) {
            rotation = (int) adjustments.get("rotate");
        }

        if (adjustments.containsKey("cropOccurrence") && adjustments.get("cropOccurrence") != null) {
            cropOccurrence = (int) adjustments.get("cropOccurrence");
        }

        if (adjustments.containsKey("intensity") && adjustments.get("intensity") != null) {
            intensity = (int) adjustments.get("intensity");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The seek bar is restored to the saved contrast in its -1000 to 1000 range. applyFilters does
     * not set contrast on the layers.
     */
    private void initSeekBarAndImage() {

        seekBar.reset();
        seekBar.setRange(-1000, 1000, 0, 1);
        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(contrast);

        if (getArguments() != null) {

            inputUrl = getArguments().getString("inputUrl");

            // A cropped bitmap held by the activity takes precedence, and the URL is then not
            // decoded at all.
            if (activity.croppedImage != null) {

                mainImageView.setImageBitmap(activity.croppedImage);

                if (activity.croppedOriginalImage != null) {

                    // A crop can supply an original bitmap even when no intensity was stored. The
                    // layer is then created here at index 0 so it still sits beneath the main
                    // layer.
                    if (originalImageView == null) {
                        originalImageView = new CombinedView(activity);
                        contrastLayout.addView(originalImageView, 0);
                    }
                    originalImageView.setImageBitmap(activity.croppedOriginalImage);
                }

                applyFilters();

            } else {
                loadImageAsync();
            }
        }
    }

    /**
     * decodeBitmap runs on the io scheduler and the callbacks run on the main thread. Under RxJava
     * 2 a null from map becomes a NullPointerException, so a failed decode goes to onError and
     * nothing is shown.
     */
    private void loadImageAsync() {
        Observable.just(inputUrl)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull String  inputUrl) throws Exception {
                        return decodeBitmap(inputUrl);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onNext(@NonNull Bitmap bitmap) {
                        if (AppUtils.getInstance().isValidUrl(inputUrl)) {
                            // The layout stays invisible until showLoadedImage (or a failed load)
                            // reveals it, so the image is not shown before the filters are applied.
                            contrastLayout.setVisibility(View.INVISIBLE);

                            Picasso.with(activity)
                                    .load(inputUrl)
                                    .into(mainImageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            showLoadedImage();
                                        }

                                        @Override
                                        public void onError() {
                                            contrastLayout.setVisibility(View.VISIBLE);
                                        }
                                    });
                        } else {

                            contrastLayout.setVisibility(View.INVISIBLE);

                            Picasso.with(activity)
                                    .load("file://" + inputUrl)
                                    .into(mainImageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            showLoadedImage();
                                        }

                                        @Override
                                        public void onError() {
                                            contrastLayout.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                        loadDisposable = d;
                        showProgress();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("error", e.toString());
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext at once, so the spinner hides as soon as the
                        // Picasso request starts, not when it finishes.
                        hideProgress();
                    }
                });
    }

    /**
     * When there is an original layer, the layout is shown and the filters applied only once that
     * layer's load has finished. Without one, this happens straight away.
     */
    private void showLoadedImage() {
        if (originalImageView != null) {

            // Inputs that are already an original copy or a URL load the original, and other
            // inputs load the displayed base (the cropped original when there is one).
            if (inputUrl.contains("_original.jpg") || AppUtils.getInstance().isValidUrl(inputUrl)) {

                // NO_CACHE makes Picasso neither read nor store this image in its memory cache, so
                // the file is read again on each load. Both callbacks reveal the layout and apply
                // the filters, so a failed load of the original layer does not leave the view
                // hidden.
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath).toString())
                        .fit()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(originalImageView,new Callback() {
                            @Override
                            public void onSuccess() {
                                contrastLayout.setVisibility(View.VISIBLE);
                                applyFilters();
                            }

                            @Override
                            public void onError() {
                                contrastLayout.setVisibility(View.VISIBLE);
                                applyFilters();
                            }
                        });
            } else {
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath).toString())
                        .fit()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(originalImageView,new Callback() {
                            @Override
                            public void onSuccess() {
                                contrastLayout.setVisibility(View.VISIBLE);
                                applyFilters();
                            }

                            @Override
                            public void onError() {
                                contrastLayout.setVisibility(View.VISIBLE);
                                applyFilters();
                            }
                        });
            }
        } else {
            contrastLayout.setVisibility(View.VISIBLE);
            applyFilters();
        }
    }

    /**
     * Runs after the image is in place, either straight after the cropped bitmaps are set or from
     * the Picasso callbacks.
     */
    private void applyFilters() {

        if (intensity != null) {
            mainImageView.setImageAlpha(intensity);
        }

        // Posting queues the update on the view's message queue, behind the current layout work.
        // Values are scaled by ten, so a stored saturation of 1000 becomes 100.
        mainImageView.post(new Runnable() {
            @Override
            public void run() {
                mainImageView.setBright(brightness / 10f);
                mainImageView.setSaturation(saturation / 10f);
                // The modulo keeps the sign: 450 gives 90 and -90 stays -90.
                mainImageView.setRotate(rotation % 360);

                if (originalImageView != null) {
                    originalImageView.setRotate(rotation % 360);
                    originalImageView.setBright(brightness / 10);
                    originalImageView.setSaturation(saturation / 10f);
                }
            }
        });
    }

    /**
     * Tries ImageLoader first and, on success, prepares the bitmap and rotates it by its EXIF tag.
     * Otherwise it treats the input as a URL and decodes the HTTP response without any EXIF
     * rotation.
     */
    @Nullable
    private Bitmap decodeBitmap(String inputUrl) {

        Bitmap bitmap;
        bitmap = ImageLoader.loadBitmap(inputUrl);

        if (bitmap != null) {
            bitmap = rotateByExif(inputUrl, ImageLoader.prepareBitmap(bitmap));
            return bitmap;
        }

        // Any failure, including a malformed URL, is reported to Sentry and ends in a null return.
        // The connection is always disconnected in finally.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(inputUrl);
            connection = (HttpURLConnection) url.openConnection();
            bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            return bitmap;
        } catch (Exception e) {
            io.sentry.Sentry.capture(e);
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /**
     * ExifInterface(String) reads a file path. If the tag cannot be read, the IOException path
     * returns the bitmap unrotated.
     */
    private Bitmap rotateByExif(String inputUrl, Bitmap bitmap) {

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(inputUrl);
        } catch (IOException e) {
            io.sentry.Sentry.capture(e);
            e.printStackTrace();
            return bitmap;
        }

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        // Only the three rotation values change the bitmap. Mirrored, transposed and undefined
        // orientations fall through and return it as it is.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;
        }

        return bitmap;
    }

    /**
     * Returns a new bitmap drawn through the rotation matrix with filtering on. A 90 or 270 degree
     * turn swaps width and height, so a 4000x3000 source becomes 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }


    // Seek bar value changed: apply the new contrast to both image layers
    @SuppressLint("SetTextI18n")
    @Override
    public void onSeekChanged(float minValue, float maxValue) {
        mainImageView.post(new Runnable() {
            @Override
            public void run() {
                // The first seek value is divided by ten, so the full range -1000 to 1000 maps to
                // -100 to 100. For example, 500 gives 50 on both layers.
                mainImageView.setContrast(minValue / 10);
                if (originalImageView != null) {
                    originalImageView.setContrast(minValue / 10f);
                }
            }
        });
    }

    @Override
    public void onSeekStopped(float minValue, float maxValue) {

    }


    /**
     * Hides the spinner before leaving, since saveAdjustments shows it on subscribe and nothing
     * else hides it on that path.
     */
    private void cancelEditing() {
        hideProgress();
        activity.onCancelTapped();
    }

    /**
     * resolveSource runs on the io scheduler. Its result is ignored in onNext, and all the saving
     * happens in onComplete on the main thread.
     */
    private void saveAdjustments() {
        Observable.just(inputUrl)
                .map(new Function<String, String>() {

                    @Override
                    public String apply(@NonNull String inputUrl) throws Exception {
                        return resolveSource(inputUrl);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(@NonNull String url) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                        // This aliases newInstance's map (after re-creation, adjustmentData), so
                        // the caller's map is changed in place before it is handed back.
                        updatedAdjustments = adjustments != null ? adjustments : activity.adjustmentData;
                        updatedAdjustments.remove("contrast");
                        // The raw seek bar value, not divided by ten, is stored, which matches
                        // what readAdjustments reads back and what setValue takes.
                        updatedAdjustments.put("contrast", seekBar.getValue());

                        activity.onOkTappedOnAdjustments(EditPhotoActivity.AdjustmentResultType.ADJUSTMENT, inputUrl, updatedAdjustments);
                        cancelEditing();
                    }
                });
    }

    private String resolveSource(String source) {
        return "";
    }


    private void hideProgress() {
        progressAnimation.setVisibility(View.GONE);
        progressAnimation.cancelAnimation();
    }

    private void showProgress() {
        progressAnimation.setVisibility(View.VISIBLE);
        progressAnimation.playAnimation();
    }

    @Override
    public void onClick(View view) {
        // Cancel goes straight to the activity. The spinner is not touched here because no work is
        // running.
        if (view.getId() == R.id.lytCancel) {
            activity.onCancelTapped();
        } else if (view.getId() == R.id.lytSave) {
            saveAdjustments();
        }
    }

    /**
     * Disposing before super stops a pending decode from delivering onNext to layers whose view
     * has been destroyed.
     */
    @Override
    public void onDestroyView() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * The cast throws ClassCastException when the host is not an EditPhotoActivity. Every later
     * use of activity depends on this reference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditPhotoActivity) context;
    }

}
