// Stand-in for easyLUT's colour-axes setting (hu.don.easylut.lutimage), written from its one caller.
package hu.don.easylut.lutimage;

public class CoordinateToColor {

    private CoordinateToColor() {
    }

    /**
     * Which colour channel runs along which axis of the LUT cube. RGB_TO_XYZ: red varies fastest
     * (x), then green (y), then blue (z).
     */
    public enum Type {
        RGB_TO_XYZ
    }
}
