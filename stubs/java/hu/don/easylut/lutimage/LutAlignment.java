// Stand-in for easyLUT's LUT image layout setting (hu.don.easylut.lutimage), written from its one
// caller.
package hu.don.easylut.lutimage;

public class LutAlignment {

    private LutAlignment() {
    }

    /**
     * HALD: the cube's cells are laid out row by row over a square image of level L, L^3 pixels on
     * a side, holding L^2 steps per channel (a 512x512 image is level 8 with 64 steps).
     */
    public enum Mode {
        HALD
    }
}
