// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no Maven repository serves. A
// plain overlay written from its callers: it dims the screen over the activity, marks the focused
// view with a circle, and closes on a touch or on hide(), telling the dismiss listener.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {

    private final Activity activity;
    private View focusView;
    private int delay;
    private boolean closeOnTouch = true;
    private int focusBorderSize;
    private DismissListener dismissListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        setWillNotDraw(false);
    }

    /** Adds the overlay to the activity's window, after the builder's delay in milliseconds. */
    public void show() {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getParent() == null && !activity.isFinishing()) {
                    root.addView(FancyShowCaseView.this, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, delay);
    }

    /** Removes the overlay and reports the dismissal. */
    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusView == null || !focusView.isShown()) {
            return;
        }
        int[] focus = new int[2];
        int[] self = new int[2];
        focusView.getLocationInWindow(focus);
        getLocationInWindow(self);
        float cx = focus[0] - self[0] + focusView.getWidth() / 2f;
        float cy = focus[1] - self[1] + focusView.getHeight() / 2f;
        float radius = Math.max(focusView.getWidth(), focusView.getHeight()) / 2f + focusBorderSize;
        // The library cuts a clear hole in the dimmed background around the focused view. This
        // stub instead paints a translucent white disc over the dimming.
        paint.setColor(Color.argb(90, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public static class Builder {

        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        /** CIRCLE is the only shape there is. */
        public Builder focusShape(FocusShape focusShape) {
            // The shape argument is ignored and the focus is always drawn as a circle, whereas the
            // library can also draw a rounded rectangle.
            return this;
        }

        public Builder delay(int delayMillis) {
            view.delay = delayMillis;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            view.closeOnTouch = closeOnTouch;
            return this;
        }

        public Builder fitSystemWindows(boolean fitSystemWindows) {
            view.setFitsSystemWindows(fitSystemWindows);
            return this;
        }

        public Builder focusBorderSize(int focusBorderSize) {
            view.focusBorderSize = focusBorderSize;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
