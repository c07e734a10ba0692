/*
 * A compound slider shows a 0..10000 AppCompatSeekBar with a value label, a center marker and a
 * fill bar drawn from the marker to a fake thumb. configure must run once, after construction has
 * bound the views, before the first progress change. It derives the center position and two
 * per-step scales, and these map progress to a value in both directions. Each later progress
 * change updates the label from a separate display range, reports the computed value to the
 * listener and moves the fake thumb and fill. The ConstraintSet edits all clone and re-apply the
 * same inner layout.
 */
package com.rennera.refactor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennera.R;
import com.rennera.refactor.adapter.ItemEventListener;
import com.rennera.utils.customviews.CustomProximaBlackTextview;

public class RenneraSeekbar extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.seekbar)
    AppCompatSeekBar seekbar;
    @BindView(R.id.viewFakeThumb)
    View viewFakeThumb;
    @BindView(R.id.txValue)
    CustomProximaBlackTextview txValue;
    @BindView(R.id.lytConstraint)
    ConstraintLayout lytConstraint;
    @BindView(R.id.viewMid)
    FrameLayout viewMid;
    @BindView(R.id.viewProgress)
    View viewProgress;

    public RenneraSeekbar(Context context) {
        super(context);
        initView();
    }

    public RenneraSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RenneraSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private double leftSpan;
    private double rightSpan;
    private double centerProgress;
    private double leftScale;
    private double rightScale;
    private ItemEventListener<Double> valueListener;
    private Double centerValue;
    private Double displayMin;
    private Double displayMax;

    public void configure(Double value, Double displayLeft, Double displayRight, Double leftLimit, Double rightLimit, String format, Double center, ItemEventListener<Double> listener) {
        // displayLeft is stored as displayMax and displayRight as displayMin; the label maps
        // progress 0 to displayRight.
        this.displayMax = displayLeft;
        this.displayMin = displayRight;
        this.leftLimit = leftLimit;
        this.rightLimit = rightLimit;
        this.valueFormat = format;
        this.valueListener = listener;
        this.initialValue = value;
        this.seekbar.setMax(10000);
        this.centerValue = center;

        // Center progress must be computed before the scales, because computeScales divides by it.
        computeCenterProgress();
        computeScales();

        // The listener is attached only after this call, so the initial setProgress neither
        // reports to valueListener nor runs onProgressChanged.
        this.seekbar.setProgress(progressFor(value));
        updateText();
        this.seekbar.setOnSeekBarChangeListener(this);
        // The label and the fill stay hidden until updateFakeThumb first runs and shows them.
        this.txValue.setVisibility(View.INVISIBLE);
        this.viewProgress.setVisibility(View.INVISIBLE);
        updateMidConstraints();

        // The first fake-thumb placement is posted to the current thread's looper, so it runs
        // after configure returns rather than inside it.
        new Handler().post(this::updateFakeThumb);
    }

    // constraint sides: 3 = top, 4 = bottom, 6 = start, 7 = end
    private void updateMidConstraints() {
        // When the center sits at either end, the marker is pinned to that edge with one side
        // cleared. Otherwise both sides are connected with the same margin, which centers it
        // between them.
        if (centerProgress == 0) {
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone(this.lytConstraint);
            constraintSet.connect(R.id.viewMid, 6, R.id.seekbar, 6, seekbar.getThumbOffset());
            constraintSet.connect(R.id.viewMid, 3, R.id.seekbar, 3);
            constraintSet.connect(R.id.viewMid, 4, R.id.seekbar, 4);
            constraintSet.clear(R.id.viewMid, 7);
            constraintSet.applyTo(lytConstraint);
        } else if (centerProgress == 10000) {
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone(this.lytConstraint);
            constraintSet.connect(R.id.viewMid, 7, R.id.seekbar, 7, seekbar.getThumbOffset());
            constraintSet.connect(R.id.viewMid, 3, R.id.seekbar, 3);
            constraintSet.connect(R.id.viewMid, 4, R.id.seekbar, 4);
            constraintSet.clear(R.id.viewMid, 6);
            constraintSet.applyTo(lytConstraint);
        } else {
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone(this.lytConstraint);
            constraintSet.connect(R.id.viewMid, 7, R.id.seekbar, 7, seekbar.getThumbOffset());
            constraintSet.connect(R.id.viewMid, 3, R.id.seekbar, 3);
            constraintSet.connect(R.id.viewMid, 4, R.id.seekbar, 4);
            constraintSet.connect(R.id.viewMid, 6, R.id.seekbar, 6, seekbar.getThumbOffset());
            constraintSet.applyTo(lytConstraint);
        }
    }

    /**
     * Each scale is value units per progress step. With rightLimit -100, leftLimit 100 and center
     * 0, centerProgress is 5000 and both scales are 100/5000 = 0.02.
     */
    private void computeScales() {
        this.leftSpan = Math.abs(this.leftLimit - this.centerValue);
        this.rightSpan = Math.abs(this.rightLimit - this.centerValue);

        if (centerProgress != 0) {
            leftScale = leftSpan / centerProgress;
            rightScale = rightSpan / centerProgress;
        } else {
            // With centerProgress 0 the divisor becomes the full 10000 steps. For example,
            // rightLimit 0 and leftLimit 100 give leftScale 0.01.
            leftScale = leftSpan / 10000l;
            rightScale = rightSpan / 10000l;
        }
    }

    private void computeCenterProgress() {
        // A center equal to leftLimit puts it at progress 10000 and one equal to rightLimit puts
        // it at 0; any other center is placed at 5000, whatever its actual value.
        if (this.centerValue.doubleValue() == leftLimit.doubleValue()) {
            this.centerProgress = 10000l;
        } else if (this.centerValue.doubleValue() == rightLimit.doubleValue()) {
            this.centerProgress = 0;
        } else {
            this.centerProgress = 5000;
        }
    }

    private void initView() {
        // With attachToRoot true the layout is added as a child of this view, and binding then
        // fills the @BindView fields; every constructor runs this.
        LayoutInflater.from(getContext()).inflate(R.layout.view_rennera_seekbar, this, true);
        ButterKnife.bind(this);
    }

    private String valueFormat;
    private Double leftLimit;
    private Double rightLimit;
    private Double initialValue;

    private void updateText() {
        // Only a "-0.0" substring is rewritten, so a negative zero such as -0.04 formatted as
        // "%.1f" shows as "0.0".
        String newStr = String.format(valueFormat, getSeekbarDisplayedValue()).replace("-0.0", "0.0");
        txValue.setText(newStr);
    }

    private double getSeekbarDisplayedValue() {
        // The label uses its own range. For displayLeft 100 and displayRight -100, progress 7500
        // gives 0.75 * 200 + (-100) = 50.
        return ((seekbar.getProgress() / 10000.0d) * Math.abs(displayMax - displayMin) + displayMin);
    }

    /**
     * This inverts getActualValue and truncates toward zero. With limits -100..100 and center 0: a
     * value of 50 gives |50 - 100 + 100| / 0.02 = 2500, plus 5000 is 7500; a value of -50 gives
     * |(-50 + 100) / 0.02| = 2500.
     */
    private int progressFor(double newValue) {
        double result;
        if (newValue > centerValue) {
            double scaled = rightScale * centerProgress;
            double resultToScale = (Math.abs(newValue - scaled - rightLimit) / leftScale);
            result = centerProgress + resultToScale;
        } else {
            double scaled = (newValue - rightLimit) / rightScale;
            result = Math.abs(scaled);
        }
        return (int) result;
    }

    private double getActualValue() {
        double progress = seekbar.getProgress();

        double result;
        // Progress 0 maps to rightLimit and 10000 to leftLimit. With limits -100..100, progress
        // 7500 gives 0.02 * 2500 + 0.02 * 5000 - 100 = 50, and 2500 gives 0.02 * 2500 - 100 = -50.
        if (progress / 10000d > centerProgress / 10000d) { //the thing is positive.. apply positive scale
            result = (leftScale * Math.abs(progress - centerProgress)) + (rightScale * centerProgress) + rightLimit;
        } else { //negative
            result = (rightScale * progress) + rightLimit;
        }

        return result;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        refreshActualValue();
        updateText();
        this.valueListener.onEvent(getActualValue());
        updateFakeThumb();
    }

    private void updateFakeThumb() {
        // The fake thumb's start margin tracks the real thumb's left bound plus half the thumb
        // offset.
        Rect thumbBounds = seekbar.getThumb().getBounds();
        LayoutParams params = (LayoutParams) this.viewFakeThumb.getLayoutParams();
        params.setMarginStart(thumbBounds.left + (seekbar.getThumbOffset() / 2));
        this.viewFakeThumb.setLayoutParams(params);
        // Above the center the fill runs from the marker's end to the fake thumb's start;
        // otherwise it runs from the fake thumb's end to the marker's end.
        if (seekbar.getProgress() > centerProgress) {
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone(this.lytConstraint);
            constraintSet.connect(R.id.viewProgress, 6, R.id.viewMid, 7);
            constraintSet.connect(R.id.viewProgress, 7, R.id.viewFakeThumb, 6);
            constraintSet.applyTo(lytConstraint);
        } else {
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone(this.lytConstraint);
            constraintSet.connect(R.id.viewProgress, 6, R.id.viewFakeThumb, 7);
            constraintSet.connect(R.id.viewProgress, 7, R.id.viewMid, 7);
            constraintSet.applyTo(lytConstraint);
        }

        this.txValue.setVisibility(View.VISIBLE);
        viewProgress.setVisibility(View.VISIBLE);

    }

    private void refreshActualValue() {
        getActualValue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
