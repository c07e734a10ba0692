/*
 * A screen where the user changes a photo's brightness with a two-line seek bar, while the
 * contrast, saturation, rotation and blend intensity stored earlier are applied again. onAttach
 * keeps the host EditPhotoActivity. onCreateView binds the views, copies the extras into fields
 * and creates one or two CombinedView layers; loadArguments then takes cropped bitmaps from the
 * activity or loads inputUrl with Picasso. Seek changes are posted to the layers. Save writes the
 * seek value into the adjustments map, passes it to the activity, and then closes through
 * onCancel. The views are created with the activity as context, so onAttach must already have run.
 */
package com.rennera.imageprocessing.brightness;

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

public class BrightnessFragment extends Fragment  implements View.OnClickListener,  TwoLineSeekBar.OnSeekChangeListener {


    /**
     * Looked up in bindViews; rootLayout, cancelLayout and saveLayout report clicks to onClick.
     */
    FrameLayout brightnessContainer;
    TwoLineSeekBar seekBar;
    LinearLayout controller;
    RelativeLayout rootLayout;
    LottieAnimationView progressView;
    RelativeLayout cancelLayout;
    RelativeLayout saveLayout;


    /**
     * mainView receives every adjustment. originalView, when present, is added below it, either
     * first or at index 0, so mainView's alpha blends the two layers.
     */
    CombinedView mainView, originalView;





    private EditPhotoActivity activity;


    private String inputUrl;



    /**
     * Adjustment values on the seek-bar scale, replaced from extras by restoreState. The views get
     * them divided by 10 and then scaled again inside CombinedView: saturation 1000 becomes 100
     * and then 1.0, which leaves colours unchanged, and contrast 0 becomes factor 1.
     */
    float brightness = 0f;
    float saturation = 1000f;
    float contrast = 0f;
    int rotate = 0;

    int cropOccurrence = 0;
    /**
     * Null means there is no blend layer; otherwise it is mainView's image alpha (0–255) over
     * originalView.
     */
    Integer intensity = null;

    /**
     * extras is the caller's own map object from newInstance; onSave writes into it, and
     * adjustments refers to whichever map was written.
     */
    private Map<String, Object> extras;
    private Map<String, Object> adjustments;
    /**
     * Disposed in onDestroyView, so a load that finishes after the view is gone never reaches the
     * destroyed views.
     */
    private Disposable loadDisposable;


    /**
     * Instances come from newInstance, or from the system when it re-creates the fragment. Only
     * inputUrl goes in the arguments bundle; extras is kept in a field.
     */
    @SuppressLint("ValidFragment")
    public BrightnessFragment() {
    }

    /**
     * inputUrl goes in the arguments and is read back in loadArguments.
     */
    public static BrightnessFragment newInstance(String inputImagePath, Map<String, Object> extras) {
        BrightnessFragment adjusterDialog = new BrightnessFragment();
        Bundle args = new Bundle();
        args.putString("inputUrl", inputImagePath);
        adjusterDialog.extras = extras;
        adjusterDialog.setArguments(args);
        return adjusterDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brightness, container, false);
        // bindViews must come first: loadArguments uses seekBar and mainView, which exist only
        // after binding.
        bindViews(view);
        loadArguments();


        return view;
    }

    private void bindViews(View view) {
        brightnessContainer = view.findViewById(R.id.brightnessView);
        seekBar = view.findViewById(R.id.seekBar);
        controller = view.findViewById(R.id.controller);
        rootLayout = view.findViewById(R.id.rootBrightness);
        cancelLayout = view.findViewById(R.id.lytCancel);
        saveLayout = view.findViewById(R.id.lytSave);
        progressView = view.findViewById(R.id.progress);

        cancelLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);



        // Restored before the layers are created, because intensity decides whether originalView
        // is built.
        if (extras != null){
            restoreState(extras);
        }

        if (intensity != null){
            originalView = new CombinedView(activity);
            brightnessContainer.addView(originalView);
        }

        mainView = new CombinedView(activity);
        brightnessContainer.addView(mainView);
    }


    /**
     * Copies each key only when it is present and non-null. The casts unbox the values, so the
     * float keys must hold Float and the int keys Integer; any other boxed type throws
     * ClassCastException.
     */
    private void restoreState(Map<String, Object> map){

        if (map.containsKey("contrast") && map.get("contrast") !=null) {
            this.contrast = (float) map.get("contrast");
        }

        if (map.containsKey("brightness") && map.get("brightness") !=null) {
            brightness = (float) map.get("brightness");
        }

        if (map.containsKey("saturation") && map.get("saturation") !=null) {
            saturation= (float) map.get("saturation");
        }

        if (map.containsKey("rotate") && map.get("rotate") !=null) {
            this.rotate = (int) map.get("rotate");
        }

        if (map.containsKey("cropOccurrence") && map.get("cropOccurrence") !=null) {
            cropOccurrence = (int) map.get("cropOccurrence");

        }

        if (map.containsKey("intensity") && map.get("intensity") !=null) {
            intensity = (int) map.get("intensity");
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void loadArguments() {

        // applyAdjustments does not set brightness, so the views get brightness only through
        // onSeekChanged; the listener is attached before the restored value is set.
        seekBar.reset();
        seekBar.setRange(-1000,1000,0,1);
        seekBar.setOnSeekChangeListener(this);
        seekBar.setValue(brightness);

        // Without arguments nothing is loaded and the layers stay empty.
        if (getArguments() != null) {
            inputUrl = getArguments().getString("inputUrl");




            // Cropped bitmaps held by the activity take priority over inputUrl. The cropped
            // original becomes the blend layer, created here if bindViews made none because
            // intensity was absent.
            if (activity.croppedImage != null) {
                mainView.setImageBitmap(activity.croppedImage);
                if (activity.croppedOriginalImage != null) {
                    if (originalView == null){
                        originalView = new CombinedView(activity);
                        brightnessContainer.addView(originalView, 0);
                    }
                    originalView.setImageBitmap(activity.croppedOriginalImage);
                }
                applyAdjustments();
            } else {
                loadImage();
            }
        }
    }


    /**
     * Decodes inputUrl on an io thread, then showBitmap on the main thread has Picasso load
     * inputUrl into mainView. The progress animation runs from subscription until completion or
     * error. A null from decodeBitmap is not a legal RxJava 2 value, so the chain then ends in
     * onError: progress is hidden and nothing is loaded.
     */
    private void loadImage() {

        Observable.just(inputUrl)
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Exception {
                        return decodeBitmap(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {

                    @Override
                    public void onNext(Bitmap imageBitmap) {
                        showBitmap(imageBitmap);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                        showProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();

                    }

                    private void showBitmap(Bitmap imageBitmap) {

                        if (AppUtils.getInstance().isValidUrl(inputUrl)){
                            // The container stays hidden until showImage or a failed load, so the
                            // image is never shown before the adjustments are applied.
                            brightnessContainer.setVisibility(View.INVISIBLE);
                            Picasso.with(activity)
                                    .load(inputUrl)
                                    .into(mainView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            showImage();
                                        }

                                        @Override
                                        public void onError() {
                                            // Shown again so a failed load does not leave the
                                            // container invisible; no adjustments are applied in
                                            // this case.
                                            brightnessContainer.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }else {
                            brightnessContainer.setVisibility(View.INVISIBLE);
                            Picasso.with(activity)
                                    .load("file://" + inputUrl)
                                    .into(mainView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            showImage();
                                        }

                                        @Override
                                        public void onError() {
                                            brightnessContainer.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }

                    }


                });

    }

    private void showImage() {
        // With a blend layer, the container is shown and adjustments are applied only once the
        // original load has finished, so both layers appear together.
        if (originalView != null){
            // A local path that does not contain _original.jpg takes the display version of
            // imagePath as the blend layer; a web URL, or a path that already names the original,
            // takes the original version. NO_CACHE makes Picasso skip its memory cache, so the
            // file is read again.
            if (!inputUrl.contains("_original.jpg")&& !AppUtils.getInstance().isValidUrl(inputUrl)){
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getDisplayUri(EditPhotoActivity.imagePath).toString())
                        .fit()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0])
                        .into(originalView, new Callback() {
                            @Override
                            public void onSuccess() {
                                brightnessContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }

                            @Override
                            public void onError() {
                                // On failure the container is still shown and the adjustments
                                // applied, so the main image appears without the blend layer.
                                brightnessContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }
                        });
            }else {
                Picasso.with(activity)
                        .load(ImageFileManager.getInstance().getOriginalUri(EditPhotoActivity.imagePath).toString())
                        .fit()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[0])
                        .into(originalView, new Callback() {
                            @Override
                            public void onSuccess() {
                                brightnessContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }

                            @Override
                            public void onError() {
                                brightnessContainer.setVisibility(View.VISIBLE);
                                applyAdjustments();
                            }
                        });
            }

        }else {
            brightnessContainer.setVisibility(View.VISIBLE);
            applyAdjustments();
        }
    }

    /**
     * Using intensity as alpha makes mainView partly see-through over originalView. The setter
     * calls are posted to run on the main thread after the current work. Example: contrast 300
     * gives 30, then factor 30/180 + 1 ≈ 1.17; rotate 450 gives 90, and -90 stays -90 because
     * Java's % keeps the sign.
     */
    private void applyAdjustments() {
        if (intensity != null)
            mainView.setImageAlpha(intensity);
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.setContrast(contrast / 10);
                mainView.setSaturation(saturation / 10);
                mainView.setRotate(rotate % 360);
                if (originalView !=null){
                    originalView.setRotate(rotate % 360);
                    originalView.setContrast(contrast / 10);
                    originalView.setSaturation(saturation / 10);
                }

            }
        });
    }


    /**
     * If ImageLoader returns a bitmap, it goes through prepareBitmap and the EXIF rotation.
     * Otherwise s is opened as a URL and decoded without rotation. A malformed URL or a non-HTTP
     * connection throws and lands in the catch, where the error is sent to Sentry and null is
     * returned.
     */
    private Bitmap decodeBitmap( String s) {

        Bitmap bitmap = ImageLoader.loadBitmap(s);
        if (bitmap != null) {
            return applyExifRotation(s, ImageLoader.prepareBitmap(bitmap));
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(s).openConnection();
            Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());
            return bmp;

        } catch (Exception e) {
            Sentry.capture(e);
            e.printStackTrace();
            return null;
        } finally {
            // Runs on the success path and on the failure path, so the connection is always
            // released once opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The inputUrl parameter hides the field. Only the 90, 180 and 270 rotation tags rotate the
     * bitmap; flipped, undefined and other values return it unchanged, as does a file whose EXIF
     * data cannot be read.
     */
    private Bitmap applyExifRotation(String inputUrl, Bitmap bitmap) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(inputUrl);
        } catch (IOException e) {
            Sentry.capture(e);
            e.printStackTrace();
            return bitmap;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        Bitmap rotatedBitmap = null;
        switch (orientation) {

            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedBitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedBitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedBitmap = rotateBitmap(bitmap, 270);
                break;

            case ExifInterface.ORIENTATION_NORMAL:
            default:
                rotatedBitmap = bitmap;
        }

        return rotatedBitmap;
    }

    /**
     * createBitmap with a rotation matrix returns a new bitmap sized to the rotated bounds, so 90
     * and 270 swap width and height; the true flag turns on filtering while pixels are
     * transformed.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        Bitmap bmOut = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bmOut;
    }

    /**
     * The first argument divided by 10 becomes the channel offset: 500 adds 50 to each of R, G and
     * B. Both layers get the same brightness, so the blend never shows an unadjusted original.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onSeekChanged(float min, float max) {
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainView.setBright(min/10);
                if (originalView != null)
                    originalView.setBright(min/10);
            }
        });
    }

    @Override
    public void onSeekStopped(float min, float max) {
    }


    /**
     * Hides the progress animation and passes control to the activity's cancel handler; onSave
     * also ends here after handing over its result.
     */
    private void onCancel() {
        hideProgress();
        activity.onCancelTapped();
    }

    /**
     * Runs resolvePath on an io thread. On completion it writes the seek-bar value into the
     * adjustments map and reports it together with the unchanged inputUrl. The progress animation
     * starts at subscription.
     */
    private void onSave() {

        Observable.just(inputUrl)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return resolvePath(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String s) {
                        onResolved(s);

                    }

                    private void onResolved(String s) {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // adjustments is extras (after re-creation, adjustmentData), so the
                        // caller's map is changed in place.
                        adjustments = extras != null ? extras : activity.adjustmentData;
                        adjustments.remove("brightness");
                        // Stored on the seek-bar scale, not divided by 10, which matches what
                        // restoreState reads back and loadArguments passes to setValue.
                        adjustments.put("brightness", seekBar.getValue());
                        activity.onOkTappedOnAdjustments(EditPhotoActivity.AdjustmentResultType.ADJUSTMENT, inputUrl, adjustments);
                        onCancel();
                    }

                });

    }

    private String resolvePath(String s) {

        return "";
    }


    /**
     * cancelAnimation stops the Lottie animation as well as hiding it.
     */
    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        progressView.cancelAnimation();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.playAnimation();
    }



    @Override
    public void onClick(View view) {
        // rootLayout also reports here and falls to default, so a tap on it is consumed and does
        // nothing else. Cancel goes straight to the activity without hiding the progress
        // animation.
        switch (view.getId()) {

            case R.id.lytCancel:
                activity.onCancelTapped();
                break;

            case R.id.lytSave:
                onSave();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Disposed before super so no load result arrives after the views are torn down.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an EditPhotoActivity.
        this.activity = ((EditPhotoActivity) context);
    }


}
