package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view set in Proxima Nova. Semi-bold weight; the one font is drawn bold.
 */
public class CustomProximaSemiBoldTextview extends TextView {

    public CustomProximaSemiBoldTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ProximaNova.get(context), Typeface.BOLD);
    }
}
