/*
 * Button that uses the shared Proxima Nova typeface. Bold is synthesized by Android, because only
 * the regular font file is loaded.
 */
package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button labelled in Proxima Nova, drawn bold.
 */
public class CustomProximaBoldButton extends Button {

    public CustomProximaBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation from XML needs this two-argument constructor.
        setTypeface(ProximaNova.get(context), Typeface.BOLD);
    }
}
