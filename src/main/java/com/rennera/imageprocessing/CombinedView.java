/*
 * An image view that shows a bitmap with brightness, contrast and saturation combined into one
 * colour filter, and with a view rotation. Each setter scales its input, stores it and pushes it
 * into that adjustment's PublishSubject. The subject's pipeline builds a ColorMatrix and hands it
 * to the main thread, where it is stored in the matching public field and applyFilters rebuilds
 * the whole filter from the three stored matrices. applyFilter puts the same combination into a
 * new bitmap instead of the view. Every constructor calls init first, because the setters call
 * onNext on subjects that init creates.
 */
package com.rennera.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CombinedView extends AppCompatImageView {

    /**
     * Last values passed to the setters: brightness as given, contrast and saturation after the
     * setter's scaling, so getContrast and getSaturation return the scaled values, not the inputs.
     */
    private float brightness;
    private float contrast;
    private int rotate;
    private float saturation;
    /**
     * Latest matrix for each adjustment, written on the main thread by its pipeline; each stays
     * null until its first value arrives, and a null matrix is left out when the filter is
     * combined.
     */
    public ColorMatrix brightnessMatrix;
    public ColorMatrix contrastMatrix;
    public ColorMatrix saturationMatrix;

    /**
     * Created by init; the setters feed values in here.
     */
    private PublishSubject<Float> contrastSubject;
    private PublishSubject<Float> brightSubject;

    private PublishSubject<Float> saturationSubject;


    public CombinedView(Context context) {
        super(context);
        init();
    }

    public CombinedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CombinedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init(){
        initContrast();
        initBrightness();
        initSaturation();
    }

    private void initSaturation() {
        saturationSubject = PublishSubject.create();
        // distinctUntilChanged drops a value equal to the previous one, so calling a setter again
        // with the same value does not rebuild the filter; switchMap keeps only the newest value's
        // matrix; observeOn moves delivery to the main thread, where the view's filter is changed.
        saturationSubject.debounce(0, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(new Function<Float, ObservableSource<ColorMatrix>>() {
                    @Override
                    public ObservableSource<ColorMatrix> apply(Float aFloat) throws Exception {
                        return saturationFlowable(aFloat);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColorMatrix>() {
                    @Override
                    public void accept(ColorMatrix colorAdjust) throws Exception {
                        saturationMatrix = colorAdjust;
                        applyFilters();
                    }
                });
    }

    /**
     * postConcat makes each added matrix act after those already in, so colours go through
     * brightness, then contrast, then saturation. Example: brightness 10 and contrast factor 1.5
     * give red' = 1.5 × (red + 10), so the brightness offset is scaled as well.
     */
    private void applyFilters() {
        ColorMatrix matrix = new ColorMatrix();

        if (brightnessMatrix != null) {
            matrix.postConcat(brightnessMatrix);
        }

        if (contrastMatrix != null) {
            matrix.postConcat(contrastMatrix);
        }

        if (saturationMatrix != null) {
            matrix.postConcat(saturationMatrix);
        }


        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        setColorFilter(filter);
    }



    /**
     * Same composition as applyFilters, written into pixels instead of set on the view: the result
     * has the input's size and ARGB_8888 format. The view's rotation is not part of the result.
     */
    public Bitmap applyFilter(Bitmap input){
        ColorMatrix matrix = new ColorMatrix();
        if (brightnessMatrix != null) {
            matrix.postConcat(brightnessMatrix);
        }

        if (contrastMatrix != null) {
            matrix.postConcat(contrastMatrix);
        }

        if (saturationMatrix != null) {
            matrix.postConcat(saturationMatrix);
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap mutable = input.copy(Bitmap.Config.ARGB_8888, true);
        // The copy starts with the input's pixels; clearing it first keeps partly transparent
        // pixels from mixing with unfiltered copies of themselves when the input is drawn on top.
        mutable.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mutable);
        // the input is drawn onto the cleared copy through the combined filter
        canvas.drawBitmap(input, 0, 0, paint);
        return mutable;
    }

    // ---------------------------------- BRIGHTNESS ----------------------//

    private void initBrightness() {
        brightSubject = PublishSubject.create();
        // Same pipeline as the saturation one; its results go to brightnessMatrix.
        brightSubject.debounce(0, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(new Function<Float, ObservableSource<ColorMatrix>>() {
                    @Override
                    public ObservableSource<ColorMatrix> apply(Float aFloat) throws Exception {
                        return brightnessFlowable(aFloat);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColorMatrix>() {
                    @Override
                    public void accept(ColorMatrix colorAdjust) throws Exception {
                        brightnessMatrix = colorAdjust;
                        applyFilters();
                    }
                });
    }

    // ---------------------------------- CONTRAST ----------------------//

    private void initContrast() {
        contrastSubject = PublishSubject.create();
        // Same pipeline as the saturation one; its results go to contrastMatrix.
        contrastSubject.debounce(0, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(new Function<Float, ObservableSource<ColorMatrix>>() {
                    @Override
                    public ObservableSource<ColorMatrix> apply(Float aFloat) throws Exception {
                        return contrastFlowable(aFloat);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ColorMatrix>() {
                    @Override
                    public void accept(ColorMatrix colorAdjust) throws Exception {
                        contrastMatrix = colorAdjust;
                        applyFilters();
                    }
                });
    }


    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        // Turns the input into a scale factor: 0 gives 1 (no change), 90 gives 1.5, and -180 gives
        // 0 (black); inputs below -180 give a negative factor.
        this.contrast = contrast/180 + 1;
        contrastSubject.onNext(this.contrast);
    }


    private Observable<ColorMatrix> contrastFlowable(float contrast) {
        return Observable.just(buildContrastMatrix(contrast));
    }

    /**
     * Multiplies R, G and B by the factor with no offset, so values move away from black, not from
     * mid-grey; alpha is kept. A factor of 1.5 turns a red of 100 into 150, and results above 255
     * are clamped by the colour filter.
     */
    private ColorMatrix buildContrastMatrix(float contrast) {
        float array[] = {contrast, 0, 0, 0, 0,
                0, contrast, 0, 0, 0,
                0, 0, contrast, 0, 0,
                0, 0, 0, 1f, 0};
        return new ColorMatrix(array);
    }



    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }

    public float getBright() {
        return brightness;
    }

    /**
     * Stored and sent without scaling; the caller passes the final channel offset.
     */
    public void setBright(float brightness) {
        this.brightness = brightness;
        brightSubject.onNext(this.brightness);
    }

    private Observable<ColorMatrix> brightnessFlowable(float brightness) {
        return Observable.just(buildBrightnessMatrix(brightness));
    }

    /**
     * Adds the value to each colour channel on the 0–255 scale and leaves alpha alone: 20 lifts a
     * red of 100 to 120, and negative values darken.
     */
    private ColorMatrix buildBrightnessMatrix(float brightness) {

        ColorMatrix matrix = new ColorMatrix();

        matrix.set(new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        return matrix;
    }

    // ---------------------------------- SATURATION ----------------------//

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        // Divides by 100, so 100 keeps colours as they are, 0 makes them grey and 200 doubles
        // saturation.
        this.saturation = saturation /100;
        saturationSubject.onNext(this.saturation);

    }


    private Observable<ColorMatrix> saturationFlowable(float saturation) {
        return Observable.just(buildSaturationMatrix(saturation));
    }

    /**
     * ColorMatrix.setSaturation gives grey at 0 and the identity at 1; a copy of that matrix is
     * returned.
     */
    private ColorMatrix buildSaturationMatrix(float saturation) {

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(saturation);
        return new ColorMatrix(cm);

    }

    // ---------------------------------- ROTATE ----------------------//

    public int getRotate() {
        return rotate;
    }

    /**
     * Rotates the whole view with View.setRotation around its pivot; the bitmap and the colour
     * filter are not changed, so applyFilter's output stays unrotated.
     */
    public void setRotate(int rotate) {
        this.rotate = rotate;
        setRotation(rotate);
    }



}
