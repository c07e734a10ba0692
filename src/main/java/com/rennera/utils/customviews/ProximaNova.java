package com.rennera.utils.customviews;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's one font, fonts/ProximaNova-Regular.ttf, loaded once from the assets and shared by the
 * text views and buttons here.
 */
class ProximaNova {

    private static Typeface typeface;

    static Typeface get(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Regular.ttf");
        return typeface;
    }
}
