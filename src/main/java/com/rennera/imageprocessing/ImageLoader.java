package com.rennera.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Static decode and scale helpers for the editing screens. Bitmaps are kept to at most MAX_SIZE
 * pixels on their longer side.
 */
public class ImageLoader {

    private static final int MAX_SIZE = 2048;

    /**
     * Decodes a local image file. Returns null when the path is not a decodable file, for
     * example a web address.
     */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /**
     * Decodes a local image file at a power-of-two sample size, so a 6000x4000 file comes in at
     * 1500x1000. Returns null like decodeFile.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE / 2) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the bitmap down so its longer side is MAX_SIZE, keeping the aspect ratio. A smaller
     * bitmap is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIZE) {
            return bitmap;
        }
        float scale = (float) MAX_SIZE / longer;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return scaleBitmap(bitmap);
    }

    public static Bitmap fromBitmap(Bitmap bitmap) {
        return scaleBitmap(bitmap);
    }

    public static Bitmap process(Bitmap bitmap) {
        return scaleBitmap(bitmap);
    }
}
