/*
 * A RelativeLayout measured with its width constraint in both directions, so its height follows
 * its width.
 */
package com.rennera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact 300 px width, both specs become EXACTLY 300, which gives a 300 by 300
        // layout whose children are measured inside that square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
