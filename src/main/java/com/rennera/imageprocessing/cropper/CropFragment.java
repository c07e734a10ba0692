/*
 * Crops the image being edited and the original shown under it with one rectangle. On creation it
 * either reuses the crop the activity still holds in memory, or it loads both bitmaps on the io
 * scheduler: the original from ImageFileManager's display uri, and the edited image from inputUrl,
 * read from a file or downloaded over HTTP. CropView reports the chosen rectangle as fractions of
 * each side, and saveCrop turns those fractions into pixels for each bitmap separately. The host
 * must be an EditPhotoActivity, which is captured in onAttach before onCreateView uses it.
 */
package com.rennera.imageprocessing.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.rennera.R;
import com.rennera.activities.EditPhotoActivity;
import com.rennera.imageprocessing.ImageLoader;
import com.rennera.utils.ImageFileManager;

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

/**
 * Crops the image being edited, and the original under it with the same rectangle. On OK the
 * activity gets both bitmaps through onCropCompleted and the adjustments with "cropOccurrence"
 * raised by one and "cropRect" set.
 */
public class CropFragment extends Fragment implements View.OnClickListener {

    private EditPhotoActivity activity;
    private String inputUrl;
    private Map<String, Object> adjustments;
    /**
     * Set by saveCrop to the very map it updates, either adjustments or activity.adjustmentData,
     * not a copy.
     */
    private Map<String, Object> updatedAdjustments;

    FrameLayout cropContainer;
    LottieAnimationView progressView;
    RelativeLayout cancelLayout, saveLayout;
    RelativeLayout rootLayout;
    CropView cropView;

    /**
     * The bitmap CropView shows. The stored cropRect is measured in its pixels, and while it is
     * null, saving does nothing.
     */
    private Bitmap image;
    /**
     * Stays null when there is no display uri; the activity then receives a null cropped original.
     */
    private Bitmap originalImage;
    private Disposable loadDisposable;

    public static CropFragment newInstance(String inputUrl, Map<String, Object> adjustments) {
        CropFragment fragment = new CropFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", inputUrl);
        // Kept in a field, not in the arguments Bundle, so a fragment the system recreates has it
        // null and saveCrop falls back to activity.adjustmentData.
        fragment.adjustments = adjustments;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crop, container, false);

        // Must run before setupImage, which hands the bitmap to the cropView created here.
        bindViews(view);

        setupImage();

        return view;
    }

    private void bindViews(View view) {
        cropContainer = (FrameLayout) view.findViewById(R.id.cropView);
        progressView = (LottieAnimationView) view.findViewById(R.id.progress);
        cancelLayout = (RelativeLayout) view.findViewById(R.id.lytCancel);
        saveLayout = (RelativeLayout) view.findViewById(R.id.lytSave);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rootCrop);

        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        // activity is already set because onAttach runs before onCreateView.
        cropView = new CropView(activity);
        cropContainer.addView(cropView);
    }

    private void setupImage() {
        // Without arguments nothing is loaded, image stays null and OK does nothing.
        if (getArguments() != null) {
            inputUrl = getArguments().getString("inputUrl");
            // An earlier crop is still in memory in the activity, so it is cropped again.
            if (activity.croppedImage != null) {
                image = activity.croppedImage;
                originalImage = activity.croppedOriginalImage;
                cropView.setBitmap(image);
            } else {
                loadImages();
            }
        }
    }

    private void loadImages() {
        Observable.just(inputUrl)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String url) throws Exception {
                        // Both decodes run in this single io-thread step, so the progress
                        // animation covers both of them.
                        originalImage = loadOriginal();
                        return loadBitmap(url);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so that onDestroyView can stop delivery to views that are gone.
                        loadDisposable = disposable;
                        showProgress();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        image = bitmap;
                        cropView.setBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load leaves image null, so a later OK tap returns without
                        // cropping.
                        Sentry.capture(e);
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                    }
                });
    }

    // Reads the image locally when possible, otherwise downloads it over HTTP.
    private Bitmap loadBitmap(String inputUrl) throws IOException {
        // decodeFile returns null for a web address, which then falls through to the HTTP
        // download.
        Bitmap bitmap = ImageLoader.decodeFile(inputUrl);
        if (bitmap != null) {
            return bitmap;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(inputUrl).openConnection();
            // If the stream is not an image, decodeStream gives null, the map step fails, and the
            // failure reaches onError.
            return BitmapFactory.decodeStream(urlConnection.getInputStream());
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    // The image shown under the edit: the cropped original when there is one, else the original.
    private Bitmap loadOriginal() {
        Uri displayUri = ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath);
        return displayUri != null ? ImageLoader.decodeFile(displayUri.getPath()) : null;
    }

    /**
     * The rectangle is a fraction of each side, so it crops the original the same way even when
     * its size differs from the edited image.
     */
    private static Bitmap crop(Bitmap bitmap, RectF fraction) {
        Rect rect = toPixels(bitmap, fraction);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    private static Rect toPixels(Bitmap bitmap, RectF fraction) {
        // Example: a 1000x800 bitmap with fractions (0.1, 0.25, 0.6, 0.75) gives Rect(100, 200,
        // 600, 600), a 500x400 crop. The max keeps each side at least one pixel when the fractions
        // coincide, and the min clips the rectangle to the bitmap.
        int left = Math.round(fraction.left * bitmap.getWidth());
        int top = Math.round(fraction.top * bitmap.getHeight());
        int right = Math.max(left + 1, Math.round(fraction.right * bitmap.getWidth()));
        int bottom = Math.max(top + 1, Math.round(fraction.bottom * bitmap.getHeight()));
        return new Rect(left, top, Math.min(right, bitmap.getWidth()), Math.min(bottom, bitmap.getHeight()));
    }

    private void saveCrop() {
        if (image == null) {
            return;
        }
        RectF fraction = cropView.getCropRect();
        Bitmap croppedImage = crop(image, fraction);
        Bitmap croppedOriginal = originalImage != null ? crop(originalImage, fraction) : null;

        // This is the caller's own map, so the crop values are written into it in place.
        updatedAdjustments = adjustments != null ? adjustments : activity.adjustmentData;
        // A missing or null count starts at 0; a stored 2 becomes 3.
        int cropOccurrence = 0;
        if (updatedAdjustments.containsKey("cropOccurrence") && updatedAdjustments.get("cropOccurrence") != null) {
            cropOccurrence = (int) updatedAdjustments.get("cropOccurrence");
        }
        updatedAdjustments.put("cropOccurrence", cropOccurrence + 1);
        // Stored in pixels of image, as flattenToString gives it, for example "100 200 600 600".
        updatedAdjustments.put("cropRect", toPixels(image, fraction).flattenToString());

        // The bitmaps go to the activity before the adjustments, and cancelEdit then closes the
        // screen.
        activity.onCropCompleted(croppedImage, croppedOriginal);
        activity.onOkTappedOnAdjustments(EditPhotoActivity.AdjustmentResultType.ADJUSTMENT, inputUrl, updatedAdjustments);
        cancelEdit();
    }

    private void cancelEdit() {
        hideProgress();
        activity.onCancelTapped();
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        progressView.cancelAnimation();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();
    }

    @Override
    public void onClick(View v) {
        // rootLayout is registered as well; its clicks match neither id, so taps on the background
        // are taken here and ignored.
        if (v.getId() == R.id.lytCancel) {
            // Closes the screen without touching the adjustments or the activity's cropped
            // bitmaps.
            activity.onCancelTapped();
        } else if (v.getId() == R.id.lytSave) {
            saveCrop();
        }
    }

    @Override
    public void onDestroyView() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an EditPhotoActivity can host this fragment; any other host throws
        // ClassCastException here.
        activity = (EditPhotoActivity) context;
    }
}
