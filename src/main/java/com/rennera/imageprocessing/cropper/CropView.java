/*
 * Maps a crop rectangle between bitmap fractions and screen pixels and edits it by touch. Both
 * onDraw and onTouchEvent first call updateImageRect, so every pixel position derives from the
 * current view size. ACTION_DOWN picks a mode: resizing one corner or moving the whole rectangle.
 * Each ACTION_MOVE turns the finger's pixel delta into a fractional delta and applies it within
 * that mode. ACTION_UP or ACTION_CANCEL ends the gesture.
 */
package com.rennera.imageprocessing.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view with a crop rectangle over it. Dragging inside the
 * rectangle moves it and dragging a corner resizes it. The rectangle is kept as fractions of the
 * bitmap, 0..1 on each side.
 */
public class CropView extends View {

    /**
     * Smallest width and height of the crop, as a fraction of the bitmap side; resizeCorner never
     * lets an edge come closer than this to its opposite edge.
     */
    private static final float MIN_SIZE = 0.1f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF crop = new RectF(0f, 0f, 1f, 1f);
    /**
     * Screen pixels the fitted bitmap occupies, recomputed before each draw and touch, and empty
     * while there is no bitmap or the view has no size.
     */
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    /**
     * Corner index from findCorner for the running gesture, or -1 when no corner is being dragged.
     */
    private int corner = -1;
    private boolean moving;
    /**
     * Position of the previous touch event, so each move applies only the distance since that
     * event.
     */
    private float lastX, lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Resets the crop to the whole bitmap so an earlier crop is not applied to the new image.
        crop.set(0f, 0f, 1f, 1f);
        invalidate();
    }

    /**
     * The rectangle as fractions of the bitmap's width and height.
     */
    public RectF getCropRect() {
        // Returns a copy, so a caller changing it leaves the view's rectangle untouched.
        return new RectF(crop);
    }

    private void updateImageRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        // Takes the smaller ratio so the whole bitmap fits, then centres it. For example, a
        // 1000x800 view and a 2000x1000 bitmap give ratios 0.5 and 0.8, so the scale is 0.5, the
        // size is 1000x500, left is 0 and top is 150.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        imageRect.set(left, top, left + width, top + height);
    }

    /**
     * For example, with imageRect left 0 and width 1000, crop.left 0.2 maps to 200 px.
     */
    private RectF cropOnScreen() {
        return new RectF(imageRect.left + crop.left * imageRect.width(),
                imageRect.top + crop.top * imageRect.height(),
                imageRect.left + crop.right * imageRect.width(),
                imageRect.top + crop.bottom * imageRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateImageRect();
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF frame = cropOnScreen();
        // The top and bottom bands span the full image width, while the left and right bands lie
        // only between the frame's top and bottom, so no area is shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
        // Half the side of each corner handle, 6 dp, so each handle is a 12 dp square centred on
        // its corner.
        float handle = 6 * getResources().getDisplayMetrics().density;
        for (float[] point : new float[][]{{frame.left, frame.top}, {frame.right, frame.top},
                {frame.left, frame.bottom}, {frame.right, frame.bottom}}) {
            canvas.drawRect(point[0] - handle, point[1] - handle, point[0] + handle, point[1] + handle, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateImageRect();
        if (imageRect.isEmpty()) {
            // Returning false here declines the gesture, so no further events of it arrive.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A corner is checked first, so a touch near a corner resizes even when it also
                // lies inside the frame.
                corner = findCorner(x, y);
                moving = corner == -1 && cropOnScreen().contains(x, y);
                lastX = x;
                lastY = y;
                // Claims the gesture only if it began on a corner or inside the frame.
                return corner != -1 || moving;
            case MotionEvent.ACTION_MOVE:
                // Converts pixels to fractions: for example, a 50 px move on a 1000 px wide image
                // gives dx 0.05.
                float dx = (x - lastX) / imageRect.width();
                float dy = (y - lastY) / imageRect.height();
                lastX = x;
                lastY = y;
                if (moving) {
                    // Clamps the shift so the rectangle keeps its size and stays within 0..1. For
                    // example, with right at 0.95, a dx of 0.1 is cut to 0.05.
                    dx = Math.max(-crop.left, Math.min(1f - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(1f - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else if (corner != -1) {
                    resizeCorner(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                corner = -1;
                moving = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 0 top left, 1 top right, 2 bottom left, 3 bottom right, -1 none within reach.
     */
    private int findCorner(float x, float y) {
        RectF frame = cropOnScreen();
        // Touch reach is a square of 24 dp around each corner. Corners are tested in order 0 to 3,
        // so when a small frame makes the squares overlap, the lower index wins.
        float reach = 24 * getResources().getDisplayMetrics().density;
        float[][] points = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < points.length; i++) {
            if (Math.abs(x - points[i][0]) <= reach && Math.abs(y - points[i][1]) <= reach) {
                return i;
            }
        }
        return -1;
    }

    private void resizeCorner(float dx, float dy) {
        // Corners 0 and 2 move the left edge and 1 and 3 the right. Below, corners 0 and 1 move
        // the top and 2 and 3 the bottom.
        if (corner == 0 || corner == 2) {
            // Clamps the left edge to the range 0 to right minus MIN_SIZE. For example, with right
            // 0.5 and left 0.3, a dx of 0.25 gives 0.55, which is held at 0.4.
            crop.left = Math.max(0f, Math.min(crop.right - MIN_SIZE, crop.left + dx));
        } else {
            crop.right = Math.min(1f, Math.max(crop.left + MIN_SIZE, crop.right + dx));
        }
        if (corner == 0 || corner == 1) {
            crop.top = Math.max(0f, Math.min(crop.bottom - MIN_SIZE, crop.top + dy));
        } else {
            crop.bottom = Math.min(1f, Math.max(crop.top + MIN_SIZE, crop.bottom + dy));
        }
    }
}
