/*
 * TextView in the shared Proxima Nova typeface, which is loaded once per process and reused by
 * every instance.
 */
package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view set in Proxima Nova. Regular weight.
 */
public class CustomProximaRegularTextview extends TextView {

    public CustomProximaRegularTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // NORMAL keeps the regular font file's own weight, with no synthetic bold.
        setTypeface(ProximaNova.get(context), Typeface.NORMAL);
    }
}
