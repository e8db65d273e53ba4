package com.bramerel.collage.musically.grid.hdrlight;

/**
 * One control point of a curve: input level x (0..255) and output level y.
 */
public class ControlPoint {
    public int x;
    public float y;

    public ControlPoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
