// Stand-in for the easyLUT library (hu.don.easylut), which no Maven repository serves. Only the
// builder chain LutThumbnailProcessor calls is here; the filter applies a HALD LUT image for real.
package hu.don.easylut;

import hu.don.easylut.filter.LutFilterFromBitmap;

public class EasyLUT {

    private EasyLUT() {
    }

    /**
     * Starts a filter whose lookup table is read from a bitmap.
     */
    public static LutFilterFromBitmap.Builder fromBitmap() {
        return new LutFilterFromBitmap.Builder();
    }
}
