/*
 * A fragment that previews a saturation edit on a photo: a seek bar from 0 to 2000 sets the
 * saturation of one or two stacked image views, and saving writes the chosen value into the
 * adjustment map handed back to the host activity. Earlier adjustments passed to newInstance are
 * read before any view is built, and they decide whether a second view holding the original image
 * is placed beneath the edited one. The image comes from bitmaps the activity already holds or,
 * failing that, from a background load, and the container stays hidden until that load finishes.
 * Contrast, brightness and rotation from the map are replayed on both views so the preview matches
 * earlier edits.
 */
package com.rennera.imageprocessing.adjustments2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.sentry.Sentry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class SaturationFragment extends Fragment implements View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {


    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so view setup can
     * build views with it and read its cropped bitmaps.
     */
    private EditPhotoActivity activity;
    private String imageUrl;

    FrameLayout saturationContainer;
    LottieAnimationView progressView;
    RelativeLayout saveLayout, cancelLayout;
    TwoLineSeekBar seekBar;
    /**
     * Set only by newInstance and never put in the arguments Bundle, so it is null after the
     * system re-creates the fragment, and the field defaults below then stay in force.
     */
    private Map<String, Object> adjustments;
    LinearLayout controller;
    RelativeLayout brightnessRoot;
    /**
     * Defaults used when the map lacks a key. A saturation of 1000 is the middle of the seek bar's
     * 0 to 2000 range, which onSeekChanged turns into 100.
     */
    float brightness = 0, saturation = 1000, contrast = 0;
    int rotation = 0, cropCount = 0;
    /**
     * Non-null only when the map carries an intensity. It then becomes the edited view's image
     * alpha and causes an original view to be stacked beneath it.
     */
    Integer intensity = null;

    CombinedView imageView;
    CombinedView originalImageView;
    private Map<String, Object> savedAdjustments;
    /**
     * Held so onDestroyView can cut off the background load before its callbacks touch destroyed
     * views.
     */
    private Disposable loadDisposable;

    /**
     * Instances come from newInstance, or from the system when it re-creates the fragment.
     */
    @SuppressLint("ValidFragment")
    public SaturationFragment() {

    }

    public static SaturationFragment newInstance(String imageURL, Map<String, Object> adjustments) {

        SaturationFragment fragment = new SaturationFragment();
        Bundle args = new Bundle();
        fragment.adjustments = adjustments;
        args.putString("inputUrl", imageURL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_saturation, container, false);
        bindViews(v);
        setupViews();
        return v;
    }

    private void bindViews(View v) {
        saturationContainer = (FrameLayout) v.findViewById(R.id.saturationView);
        seekBar = (TwoLineSeekBar) v.findViewById(R.id.seekBar);
        cancelLayout = (RelativeLayout) v.findViewById(R.id.lytCancel);
        saveLayout = (RelativeLayout) v.findViewById(R.id.lytSave);
        controller = (LinearLayout) v.findViewById(R.id.controller);
        brightnessRoot = (RelativeLayout) v.findViewById(R.id.rootBrightness);
        progressView = (LottieAnimationView) v.findViewById(R.id.progress);

        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        brightnessRoot.setOnClickListener(this);
        // Must run before the views are created, because the intensity read here decides whether
        // the original view exists.
        if (adjustments != null) {
            readAdjustments(adjustments);
        }

        if(intensity!=null) {
            // Added first so it sits beneath imageView, since a FrameLayout draws later children
            // on top.
            originalImageView = new CombinedView(activity);
            saturationContainer.addView(originalImageView);
        }

        imageView = new CombinedView(activity);
        saturationContainer.addView(imageView);



    }

    /**
     * Each key is copied only when it is present and non-null, and absent keys keep the field
     * defaults. The casts unbox, so a value stored as another box type, such as an Integer under
     * contrast, throws ClassCastException.
     */
    private void readAdjustments(Map<String, Object> adjustments) {
        if (adjustments.containsKey("contrast") && adjustments.get("contrast") != null)
            contrast = (float) adjustments.get("contrast");
        if (adjustments.containsKey("brightness") && adjustments.get("brightness") != null)
            brightness = (float) adjustments.get("brightness");
        if (adjustments.containsKey("saturation") && adjustments.get("saturation") != null)
            saturation = (float) adjustments.get("saturation");
        if (adjustments.containsKey("rotate") && adjustments.get("rotate") != null)
            rotation = (int) adjustments.get("rotate");
        if (adjustments.containsKey("cropOccurrence") && adjustments.get("cropOccurrence") != null)
            cropCount = (int) adjustments.get("cropOccurrence");
        if (adjustments.containsKey("intensity") && adjustments.get("intensity") != null)
            intensity = (int)adjustments.get("intensity");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    private void setupViews() {

        // The range is set before the stored saturation is applied, so a value such as 1000 is
        // placed within 0 to 2000.
        seekBar.reset();
        seekBar.setRange(0, 2000, 0, 1f);

        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(saturation);
        // Without arguments there is no image URL, so nothing is loaded or adjusted.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("inputUrl");
            // Bitmaps the activity already holds are shown directly and adjusted at once, skipping
            // the background load and the progress animation.
            if (activity.croppedImage != null) {
                imageView.setImageBitmap(activity.croppedImage);
                if(activity.croppedOriginalImage!=null) {
                    if (originalImageView == null) {
                        originalImageView = new CombinedView(activity);
                        // Index 0 keeps it beneath imageView even though it is added after it.
                        saturationContainer.addView(originalImageView, 0);
                    }
                    originalImageView.setImageBitmap(activity.croppedOriginalImage);
                }
                applyAdjustments();
            } else loadImage();
        }
    }

    private void loadImage() {

        // loadBitmap runs on an io thread and the observer runs on the main thread. If loadBitmap
        // returns null, RxJava 2 rejects the null value and the stream ends in onError, which
        // reports the error and hides the progress.
        Observable.just(imageUrl).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String s) throws Exception {
                return loadBitmap(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadDisposable = d;
                showProgress();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // The visible image comes from Picasso. A valid URL is loaded as it is, and
                // anything else is treated as a file path and given the file scheme. The container
                // stays invisible until showImage or an error callback makes it visible.
                if(AppUtils.getInstance().isValidUrl(imageUrl)) {
                    saturationContainer.setVisibility(View.INVISIBLE);
                    Picasso.with(activity).load(imageUrl)

                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    showImage();
                                }

                                @Override
                                public void onError() {
                                    saturationContainer.setVisibility(View.VISIBLE);
                                }
                            });
                }else{
                    saturationContainer.setVisibility(View.INVISIBLE);
                    Picasso.with(activity).load("file://"+imageUrl)

                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    showImage();
                                }

                                @Override
                                public void onError() {
                                    saturationContainer.setVisibility(View.VISIBLE);
                                }
                            });
                }

            }

            @Override
            public void onError(Throwable e) {
                Sentry.capture(e);
                hideProgress();
            }

            @Override
            public void onComplete() {

                // Runs once onNext has only started the Picasso load, so the progress can
                // disappear before the image appears.
                hideProgress();

            }
        });

    }

    /**
     * When an original view exists, its file is loaded first, and the container is shown and
     * adjusted only once that load has finished. Without one, both happen at once.
     */
    private void showImage() {
        if(originalImageView!=null) {
            // Remote URLs and paths already ending in "_original.jpg" use the original; other local
            // paths use the displayed base (the cropped original when there is one).
            if (AppUtils.getInstance().isValidUrl(imageUrl) || imageUrl.contains("_original.jpg")) {
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath).toString())
                        .fit().centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(originalImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Both outcomes show the container and apply the adjustments, so a
                                // failed original load still reveals the edited view.
                                saturationContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }

                            @Override
                            public void onError() {
                                saturationContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }
                        });

            } else {
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath).toString())
                        .fit().centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(originalImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                saturationContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }

                            @Override
                            public void onError() {
                                saturationContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }
                        });

            }
        }else{
            saturationContainer.setVisibility(View.VISIBLE);
            applyAdjustments();
        }
    }

    private void applyAdjustments() {
        // The edited view is made partly transparent only when there is an intensity, which lets
        // the original view beneath show through.
        if(intensity!=null)
            imageView.setImageAlpha(intensity);
        // Posted so the calls run on the main thread from the view's message queue, after the work
        // already queued there.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Stored values are divided by ten, so a contrast of 250 is passed as 25. Rotation
                // is reduced modulo 360, so 450 becomes 90 while -90 stays -90. Saturation is left
                // to onSeekChanged.
                imageView.setContrast(contrast / 10);
                imageView.setBright(brightness / 10);
                imageView.setRotate(rotation % 360);
                if(originalImageView!=null) {
                    originalImageView.setRotate(rotation % 360);
                    originalImageView.setContrast(contrast / 10);
                    originalImageView.setBright(brightness / 10);

                }

            }
        });

    }

    /**
     * First treats the input as a local file path: a decodable file is downsampled, scaled and
     * turned upright by its EXIF tag. Only when that decoding gives null is the same string opened
     * as a URL, and its stream is decoded at full size.
     */
    private Bitmap loadBitmap(String inputFilePath) {

        Bitmap downSampledBitmap = ImageLoader.decodeSampledBitmap(inputFilePath);
        if (downSampledBitmap != null) {
            Bitmap corrected = correctOrientation(inputFilePath, ImageLoader.scaleBitmap(downSampledBitmap));
            return corrected;
        }

        // not decodable as a local file: download it
        HttpURLConnection myConnection = null;
        try {
            myConnection = (HttpURLConnection) new URL(inputFilePath).openConnection();
            Bitmap bm = BitmapFactory.decodeStream(myConnection.getInputStream());


            return bm;
        } catch (Exception ex) {
            Sentry.capture(ex);
            ex.printStackTrace();
        } finally {
            if (myConnection != null) {
                myConnection.disconnect();
            }

        }
        return null;
    }

    /**
     * When the file's EXIF data cannot be read, the bitmap is returned as it is. Only the three
     * plain rotations turn it. Mirrored, transposed, normal and undefined orientations leave it
     * unchanged.
     */
    private Bitmap correctOrientation(String inputFilePath, Bitmap downSampledBitmap) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(inputFilePath);
        } catch (IOException e) {
            Sentry.capture(e);
            e.printStackTrace();
            return downSampledBitmap;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);


        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                downSampledBitmap = rotateBitmap(downSampledBitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                downSampledBitmap = rotateBitmap(downSampledBitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                downSampledBitmap = rotateBitmap(downSampledBitmap, 270);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            default:
                break;
        }
        return downSampledBitmap;
    }

    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // The rotation is about the origin, but createBitmap fits the output to the rotated
        // bounds, so a 400x300 bitmap turned 90 degrees comes back as 300x400. The final true
        // enables filtering.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSeekChanged(float value, float step) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Seek values from 0 to 2000 map to 0 to 200, so the default of 1000 gives 100.
                // Both views get the same value, so the stacked layers match.
                imageView.setSaturation(value / 10);
                if (originalImageView!=null) originalImageView.setSaturation(value / 10);


            }
        });
    }

    @Override
    public void onSeekStopped(float value, float step) {

    }

    private void onCancel() {

        hideProgress();
        activity.onCancelTapped();


    }

    private String resolveUrl(String param) {
        return "";
    }


    /**
     * resolveUrl runs on an io thread. The observer shows the progress on subscribe, and all the
     * saving happens in onComplete.
     */
    private void onSave() {
        Observable.just(imageUrl)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return resolveUrl(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // savedAdjustments refers to newInstance's map (after re-creation,
                        // adjustmentData), so the caller's map is changed in place.
                        savedAdjustments = adjustments != null ? adjustments : activity.adjustmentData;
                        savedAdjustments.remove("saturation");
                        // The value stored is the seek bar's current value, not the field read at
                        // start.
                        savedAdjustments.put("saturation", seekBar.getValue());

                        // The activity receives the map it supplied, now carrying the new
                        // saturation, along with the image URL. onCancel then hides the progress
                        // and calls the activity's cancel handler.
                        activity.onOkTappedOnAdjustments(EditPhotoActivity.AdjustmentResultType.ADJUSTMENT, imageUrl, savedAdjustments);
                        onCancel();
                    }
                });

    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        progressView.cancelAnimation();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();
    }


    /**
     * brightnessRoot also has this listener but matches neither id, so a tap on it is taken by the
     * clickable view and does nothing more.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lytCancel) {
            // Cancel goes straight to the activity and leaves the adjustment map untouched.
            activity.onCancelTapped();
        } else if (v.getId() == R.id.lytSave) {
            onSave();
        }

    }

    @Override
    public void onDestroyView() {
        // Disposing stops the load's main-thread callbacks from reaching views that no longer
        // exist.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        activity = (EditPhotoActivity) context;


    }
}
