package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view set in Proxima Nova. Light weight; the one font is drawn in its regular style.
 */
public class CustomProximaLightTextview extends TextView {

    public CustomProximaLightTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ProximaNova.get(context), Typeface.NORMAL);
    }
}
