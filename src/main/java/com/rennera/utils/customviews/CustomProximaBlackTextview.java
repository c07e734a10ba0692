package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view set in Proxima Nova. Heaviest weight; the one font is drawn bold.
 */
public class CustomProximaBlackTextview extends TextView {

    public CustomProximaBlackTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ProximaNova.get(context), Typeface.BOLD);
    }
}
