// Stand-in for easyLUT's bitmap LUT filter (hu.don.easylut.filter), which no Maven repository
// serves. It does the real work: each pixel's colour is looked up in a HALD LUT image, with
// trilinear interpolation between the cube's cells.
package hu.don.easylut.filter;

import android.graphics.Bitmap;

import hu.don.easylut.lutimage.CoordinateToColor;
import hu.don.easylut.lutimage.LutAlignment;

public class LutFilterFromBitmap {

    private final int[] lut;
    private final int lutWidth;
    private final int steps;

    private LutFilterFromBitmap(Bitmap lutBitmap) {
        lutWidth = lutBitmap.getWidth();
        int level = (int) Math.round(Math.cbrt(lutWidth));
        steps = level * level;
        if (level < 2 || level * level * level != lutWidth || lutBitmap.getHeight() < lutWidth) {
            throw new IllegalArgumentException("Not a HALD LUT image: "
                    + lutWidth + "x" + lutBitmap.getHeight());
        }
        lut = new int[lutWidth * lutBitmap.getHeight()];
        lutBitmap.getPixels(lut, 0, lutWidth, 0, 0, lutWidth, lutBitmap.getHeight());
    }

    /**
     * Returns a new bitmap of the same size; the source is left as it is and its alpha is kept.
     */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = lookUp(pixels[i]);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private int lookUp(int color) {
        float scale = (steps - 1) / 255f;
        float r = ((color >> 16) & 0xff) * scale;
        float g = ((color >> 8) & 0xff) * scale;
        float b = (color & 0xff) * scale;
        int r0 = (int) r, g0 = (int) g, b0 = (int) b;
        int r1 = Math.min(r0 + 1, steps - 1), g1 = Math.min(g0 + 1, steps - 1), b1 = Math.min(b0 + 1, steps - 1);
        float fr = r - r0, fg = g - g0, fb = b - b0;
        float[] out = new float[3];
        for (int channel = 0; channel < 3; channel++) {
            int shift = 16 - 8 * channel;
            float c00 = mix(cell(r0, g0, b0, shift), cell(r1, g0, b0, shift), fr);
            float c10 = mix(cell(r0, g1, b0, shift), cell(r1, g1, b0, shift), fr);
            float c01 = mix(cell(r0, g0, b1, shift), cell(r1, g0, b1, shift), fr);
            float c11 = mix(cell(r0, g1, b1, shift), cell(r1, g1, b1, shift), fr);
            out[channel] = mix(mix(c00, c10, fg), mix(c01, c11, fg), fb);
        }
        return (color & 0xff000000)
                | (Math.round(out[0]) << 16) | (Math.round(out[1]) << 8) | Math.round(out[2]);
    }

    /** One channel of the cube cell (r, g, b); red runs fastest, then green, then blue. */
    private int cell(int r, int g, int b, int shift) {
        return (lut[r + g * steps + b * steps * steps] >> shift) & 0xff;
    }

    private static float mix(float from, float to, float amount) {
        return from + (to - from) * amount;
    }

    public static class Builder {

        private Bitmap lutBitmap;

        public Builder withBitmap(Bitmap lutBitmap) {
            this.lutBitmap = lutBitmap;
            return this;
        }

        /** RGB_TO_XYZ is the only axes setting there is. */
        public Builder withColorAxes(CoordinateToColor.Type colorAxes) {
            return this;
        }

        /** HALD is the only layout there is. */
        public Builder withAlignmentMode(LutAlignment.Mode alignmentMode) {
            return this;
        }

        /** Reads the LUT image; throws IllegalArgumentException if it is not a HALD image. */
        public LutFilterFromBitmap createFilter() {
            return new LutFilterFromBitmap(lutBitmap);
        }
    }
}
