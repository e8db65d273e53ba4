package com.bramerel.collage.musically.grid.tiltshift;

/**
 * What the tilt-shift effect keeps sharp, in photo-relative terms: the focus centre as fractions of
 * the photo's width and height, its size as a fraction of the photo's shorter side, and for LINEAR
 * the band's angle in degrees.
 */
public class TiltConfig {

    public enum TiltMode {
        NONE, RADIAL, LINEAR;

        /** Slot of the mode's button in TiltShiftFragment.modeButtons. */
        public int getIndex() {
            return ordinal();
        }
    }

    public TiltMode mode = TiltMode.RADIAL;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float size = 0.3f;
    public float angle = 0;
}
