/*
 * Shows a photo in one or two stacked CombinedViews and lets the user rotate it with 90-degree
 * taps or a seek bar, then hands the final angle back to EditPhotoActivity. onAttach stores the
 * host activity, and onCreateView binds the views, reads the earlier adjustments and sets up the
 * image. The image comes from the activity's cropped bitmaps when present. Otherwise it is loaded
 * from inputUrl by a background decode and then Picasso, and applyFilters restores contrast,
 * brightness and saturation. Every rotation change is sent to both views, and save writes
 * mainView's angle into the adjustments map before closing.
 */
package com.rennera.imageprocessing.rotate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class RotateFragment extends Fragment implements View.OnClickListener, TwoLineSeekBar.OnSeekChangeListener {
    private EditPhotoActivity activity;
    private String inputUrl;
    /**
     * Defaults used when the adjustments map lacks a key; applyFilters divides them by 10, so
     * saturation 1000 reaches the views as 100 and brightness and contrast as 0.
     */
    float brightness = 0f;
    float saturation = 1000;
    float contrast = 0f;
    int rotate = 0;
    int cropOccurrence = 0;
    /**
     * Stays null unless the adjustments carry "intensity"; a value here makes bindViews create a
     * second, underlying view and sets mainView's image alpha.
     */
    Integer intensity = null;

    /**
     * Only inputUrl travels in the argument bundle; the adjustments map is assigned straight to
     * the field, so a fragment rebuilt from its bundle has a null map and saving falls back to
     * activity.adjustmentData.
     */
    public static RotateFragment newInstance(String inputUrl, Map<String, Object> adjustments) {
        RotateFragment fragment = new RotateFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", inputUrl);
        fragment.adjustments = adjustments;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The caller's map itself, not a copy; readAdjustments reads from it and saveAdjustments
     * writes the new rotate value back into it.
     */
    private Map<String, Object> adjustments;

    private Map<String, Object> updatedAdjustments;
    /**
     * Kept so onDestroyView can dispose the image load and stop its main-thread callbacks from
     * touching views after they are gone.
     */
    private Disposable loadDisposable;

    FrameLayout rotateContainer;
    LottieAnimationView progressView;
    TwoLineSeekBar seekBar;
    RelativeLayout cancelLayout, saveLayout;
    LinearLayout controller;
    RelativeLayout rootLayout;
    ImageView rotateLeftButton, rotateRightButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rotate, container, false);

        bindViews(view);

        setupImage();

        return view;
    }

    /**
     * When both exist, originalView is the earlier child of the FrameLayout and so lies beneath
     * mainView, which is drawn on top.
     */
    CombinedView mainView, originalView;

    private void bindViews(View view) {
        rotateContainer = (FrameLayout) view.findViewById(R.id.rotateView);
        progressView = (LottieAnimationView) view.findViewById(R.id.progress);
        seekBar = (TwoLineSeekBar) view.findViewById(R.id.seekBar);
        cancelLayout = (RelativeLayout) view.findViewById(R.id.lytCancel);
        saveLayout = (RelativeLayout) view.findViewById(R.id.lytSave);
        controller = (LinearLayout) view.findViewById(R.id.controller);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootRotate);
        rotateLeftButton = (ImageView) view.findViewById(R.id.rotateLeft);
        rotateRightButton = (ImageView) view.findViewById(R.id.rotateRight);

        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);

        // This must come before the intensity check below, because intensity is only set here.
        if (adjustments != null)
            readAdjustments(adjustments);

        // The original view is added before mainView so it sits underneath; mainView's reduced
        // alpha then lets it show through.
        if (intensity != null) {
            originalView = new CombinedView(activity);
            rotateContainer.addView(originalView);
        }

        mainView = new CombinedView(activity);
        rotateContainer.addView(mainView);
    }

    /**
     * Each value is cast by unboxing, so the map must hold Float for the three filter keys and
     * Integer for the rest; a Double or Long under a key throws ClassCastException. Missing or
     * null keys keep the field defaults.
     */
    private void readAdjustments(Map<String, Object> adjustments) {
        if (adjustments.containsKey("contrast") && adjustments.get("contrast") != null)
            contrast = (float) adjustments.get("contrast");
        if (adjustments.containsKey("brightness") && adjustments.get("brightness") != null)
            brightness = (float) adjustments.get("brightness");
        if (adjustments.containsKey("saturation") && adjustments.get("saturation") != null)
             saturation = (float) adjustments.get("saturation");
        if (adjustments.containsKey("rotate") && adjustments.get("rotate") != null)
            rotate = (int) adjustments.get("rotate");
        if (adjustments.containsKey("cropOccurrence") && adjustments.get("cropOccurrence") != null)
            cropOccurrence = (int) adjustments.get("cropOccurrence");
        if (adjustments.containsKey("intensity") && adjustments.get("intensity") != null)
            intensity = (int) adjustments.get("intensity");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Two image sources are possible: the activity's in-memory cropped bitmaps, which are shown at
     * once, or inputUrl, which is loaded asynchronously. In both cases the filters are reapplied
     * once the image is in place.
     */
    private void setupImage() {
        seekBar.reset();
        seekBar.setRange(0, 360, 0, 1);
        seekBar.setOnSeekChangeListener(this);
        // Posting defers the angle until mainView has been attached and laid out.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                // Java's remainder keeps the sign of the dividend, so a stored 450 becomes 90,
                // while -270 stays -270 rather than wrapping to 90.
                mainView.setRotate(rotate % 360);

                if (originalView != null)
                    originalView.setRotate(rotate % 360);
            }
        });

        if (getArguments() != null) {
            inputUrl = getArguments().getString("inputUrl");
            if (activity.croppedImage != null) {
                mainView.setImageBitmap(activity.croppedImage);
                if (activity.croppedOriginalImage != null) {
                    // If no intensity was stored, the original view has not been made yet; adding
                    // it at index 0 keeps it beneath mainView.
                    if(originalView == null) {
                        originalView = new CombinedView(activity);
                        rotateContainer.addView(originalView, 0);
                    }
                    originalView.setImageBitmap(activity.croppedOriginalImage);
                }

                applyFilters();
            } else {
                loadImageFromUrl();
            }

        }
    }

    /**
     * loadBitmap runs on the io scheduler and the observer runs on the main thread. If loadBitmap
     * returns null, RxJava 2's map signals onError instead of onNext, so only hideProgress runs
     * and nothing is loaded into mainView.
     */
    private void loadImageFromUrl() {
        Observable.just(inputUrl)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String url) throws Exception {
                        return loadBitmap(url);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        loadDisposable = disposable;
                        // The spinner starts at subscription and is hidden by onComplete or
                        // onError.
                        showProgress();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // The container is hidden until showLoadedImage reveals it, so a partly
                        // set-up view is never shown; on a Picasso error it is revealed without
                        // filters.
                        if (AppUtils.getInstance().isValidUrl(inputUrl)) {
                            rotateContainer.setVisibility(View.INVISIBLE);
                            Picasso.with(activity).load(inputUrl).into(mainView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    showLoadedImage();
                                }

                                @Override
                                public void onError() {
                                    rotateContainer.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            rotateContainer.setVisibility(View.INVISIBLE);
                            Picasso.with(activity).load("file://" + inputUrl).into(mainView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    showLoadedImage();
                                }

                                @Override
                                public void onError() {
                                    rotateContainer.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("eror", e.toString());
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        // This runs right after onNext returns, which is usually before Picasso's
                        // callback, so the spinner can disappear while the container is still
                        // invisible.
                        hideProgress();
                    }
                });
    }

    /**
     * When there are two views, the container becomes visible and filters apply only once the
     * original image load into originalView has finished.
     */
    private void showLoadedImage() {
        if(originalView != null) {
            // Remote inputs and "_original.jpg" inputs take the original; other inputs take the
            // displayed base (the cropped original when there is one).
            if (inputUrl.contains("_original.jpg") || AppUtils.getInstance().isValidUrl(inputUrl)) {
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath).toString()).fit()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(originalView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Success and failure both reveal the container and apply the
                                // filters, so a missing original never leaves the view hidden.
                                rotateContainer.setVisibility(View.VISIBLE);
                                applyFilters();
                            }

                            @Override
                            public void onError() {
                                rotateContainer.setVisibility(View.VISIBLE);
                                applyFilters();
                            }
                        });
            } else {
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath).toString()).fit()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(originalView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                rotateContainer.setVisibility(View.VISIBLE);
                                applyFilters();
                            }

                            @Override
                            public void onError() {
                                rotateContainer.setVisibility(View.VISIBLE);
                                applyFilters();
                            }
                        });
            }
        } else {
            rotateContainer.setVisibility(View.VISIBLE);
            applyFilters();
        }
    }

    /**
     * Alpha is applied at once, while the colour values are posted so they reach the views after
     * any pending layout. Both views get the same values so the stacked images stay matched.
     */
    private void applyFilters() {
        if(this.intensity != null) {
            mainView.setImageAlpha(intensity);
        }
        mainView.post(new Runnable() {
            @Override
            public void run() {
                // Stored values are ten times what the views receive; for example, a stored
                // contrast of 25 becomes 2.5.
                mainView.setContrast(contrast/10);
                mainView.setBright(brightness/10);
                mainView.setSaturation(saturation/10);
                if(originalView != null) {
                    originalView.setContrast(contrast/10);
                    originalView.setBright(brightness/10);
                    originalView.setSaturation(saturation/10);
                }
            }
        });
    }

    // Reads the image locally when possible, otherwise downloads it over HTTP.
    private Bitmap loadBitmap(String inputUrl) {
        // A successful local decode is resized by prepareBitmap and then turned upright from its
        // EXIF tag. A remote download is returned without EXIF handling.
        Bitmap bitmap = ImageLoader.decodeFile(inputUrl);
        if (bitmap != null) {
            bitmap = ImageLoader.prepareBitmap(bitmap);
            return applyExifOrientation(inputUrl, bitmap);
        } else {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(inputUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
                return bitmap;
            } catch (Exception e) {
                // Any failure here, such as a malformed URL or an IO error, is reported to Sentry
                // and turned into a null result.
                Sentry.capture(e);
                e.printStackTrace();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return null;
        }
    }

    /**
     * The path is read a second time for its EXIF header. If it can't be read, the bitmap is
     * returned as it came.
     */
    private Bitmap applyExifOrientation(String inputUrl, Bitmap bitmap) {

        Bitmap rotatedBitmap = bitmap;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(inputUrl);
        } catch (IOException e) {
            Sentry.capture(e);
            e.printStackTrace();
            return bitmap;
        }
        // A missing tag reads as ORIENTATION_UNDEFINED, which falls to the default case.
        int orientation = exif
                .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotatedBitmap = bitmap;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateBitmap(bitmap, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateBitmap(bitmap, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateBitmap(bitmap, 270);
                break;
            // Undefined values and the mirrored or transposed orientations leave the bitmap
            // unchanged.
            default:
                break;
        }
        return rotatedBitmap;
    }

    /**
     * Creates a new bitmap with filtering on; at 90 or 270 degrees the width and height swap, so
     * 400x300 becomes 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, float degree){
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bmp , 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Used both for the close after saving and for hiding the spinner before the activity is told
     * to cancel.
     */
    private void cancelEdit() {
        hideProgress();
        activity.onCancelTapped();
    }

    /**
     * The io-thread step only maps inputUrl through transformUrl, and its result is ignored in
     * onNext. All the saving is done in onComplete on the main thread.
     */
    private void saveAdjustments() {
        Observable.just(inputUrl)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return transformUrl(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showProgress();
                    }

                    @Override
                    public void onNext(String url) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // This is the caller's own map (after re-creation, the activity's
                        // adjustmentData), so the new "rotate" value is written into it in place.
                        // The value is not wrapped to 0..359; three left taps from 0 store -270.
                        updatedAdjustments = RotateFragment.this.adjustments != null
                                ? RotateFragment.this.adjustments : activity.adjustmentData;
                        updatedAdjustments.remove("rotate");
                        updatedAdjustments.put("rotate", mainView.getRotate());
                        // The activity receives the same map object it may already hold.
                        // cancelEdit then hides the spinner and calls onCancelTapped to close the
                        // screen.
                        activity.onOkTappedOnAdjustments(EditPhotoActivity.AdjustmentResultType.ADJUSTMENT, inputUrl, updatedAdjustments);
                        cancelEdit();
                    }
                });
    }

    private String transformUrl(String url) {
        return "";
    }

    /**
     * The seek value sets an absolute angle, replacing any sum built up by the 90-degree taps; the
     * int cast truncates, so 89.7 becomes 89.
     */
    @Override
    public void onSeekChanged(float start, float end) {
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.setRotate((int) start);
                if (originalView != null)
                    originalView.setRotate((int) start);
            }
        });
    }

    @Override
    public void onSeekStopped(float start, float end) {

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
     * rootLayout is registered as well but has no branch, so taps on it are consumed with no
     * action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lytCancel) {
            activity.onCancelTapped();
        } else if (v.getId() == R.id.lytSave) {
            saveAdjustments();
        } else if (v.getId() == R.id.rotateLeft) {
            mainView.getRotate();
            rotateLeft();
        } else if (v.getId() == R.id.rotateRight) {
            mainView.getRotate();
            rotateRight();
        }
    }

    /**
     * Each view is shifted from its own current angle with no wrapping, so repeated taps from 0
     * give -90, -180 and -270. The two views stay in step only because both are always updated
     * together.
     */
    private void rotateLeft() {
        mainView.setRotate(mainView.getRotate() - 90);
        if(originalView != null) {
            originalView.setRotate(originalView.getRotate() - 90);
        }
    }

    private void rotateRight() {
        mainView.setRotate(mainView.getRotate() + 90);
        if(originalView != null) {
            originalView.setRotate(originalView.getRotate() + 90);
        }
    }

    /**
     * Disposing the pending load keeps its onNext and onComplete from reaching the destroyed
     * views.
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
     * The host must be an EditPhotoActivity or the cast throws ClassCastException. This runs
     * before onCreateView, which needs the activity to build the CombinedViews.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditPhotoActivity) context;
    }
}
