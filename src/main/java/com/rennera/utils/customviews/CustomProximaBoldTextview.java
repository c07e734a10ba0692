package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view set in Proxima Nova. Bold weight; the one font is drawn bold.
 */
public class CustomProximaBoldTextview extends TextView {

    public CustomProximaBoldTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ProximaNova.get(context), Typeface.BOLD);
    }
}
