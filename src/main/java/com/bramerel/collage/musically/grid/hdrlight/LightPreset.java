/*
 * Turns one preset's key=value text into typed fields, where each absent key takes a neutral
 * default. Each colour curve is expanded by LightHelper.fillCurve into a 256-entry lookup table.
 * fromRaw loads the text from a raw resource and passes it to the constructor.
 */
package com.bramerel.collage.musically.grid.hdrlight;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * One built-in light preset, read from a raw resource of key=value lines that name only the values
 * that differ from neutral. A curve is written as its control points, e.g. red=0,0 128,150 255,255.
 */
public class LightPreset {

    int plasmaSeedX, plasmaSeedY;
    float plasmaScaleX, plasmaScaleY;
    int plasmaOctaves;
    float plasmaGain;
    /** Strength of the plasma pass; 0 leaves the bitmap as it is. */
    float plasmaBias;
    int plasmaColor;
    int[] redCurve, greenCurve, blueCurve, luminanceCurve;
    int brightness, contrast, saturation;
    float exposure;
    /** Reaches applyAdjustment's gamma slot, so it is neutral at 1. */
    float highlights;
    float shadows, temperature, tint;
    int vignetteStyle;
    float vignetteAmount, grain, sharpness;
    int offsetX, offsetY;
    private float opacity;

    LightPreset(Properties p) {
        // A value that does not parse throws NumberFormatException out of the constructor.
        plasmaSeedX = Integer.parseInt(p.getProperty("plasmaSeedX", "0"));
        plasmaSeedY = Integer.parseInt(p.getProperty("plasmaSeedY", "0"));
        plasmaScaleX = Float.parseFloat(p.getProperty("plasmaScaleX", "1"));
        plasmaScaleY = Float.parseFloat(p.getProperty("plasmaScaleY", "1"));
        plasmaOctaves = Integer.parseInt(p.getProperty("plasmaOctaves", "1"));
        plasmaGain = Float.parseFloat(p.getProperty("plasmaGain", "0.5"));
        plasmaBias = Float.parseFloat(p.getProperty("plasmaBias", "0"));
        // Parsed as hex through a long and then narrowed, so ARGB values with the top bit set fit:
        // ff000000 parses to 4278190080 and becomes -16777216, a value Integer.parseInt would
        // reject as out of range.
        plasmaColor = (int) Long.parseLong(p.getProperty("plasmaColor", "0"), 16);
        // An absent curve key yields the identity table.
        redCurve = curve(p.getProperty("red"));
        greenCurve = curve(p.getProperty("green"));
        blueCurve = curve(p.getProperty("blue"));
        luminanceCurve = curve(p.getProperty("luminance"));
        brightness = Integer.parseInt(p.getProperty("brightness", "0"));
        contrast = Integer.parseInt(p.getProperty("contrast", "0"));
        saturation = Integer.parseInt(p.getProperty("saturation", "0"));
        exposure = Float.parseFloat(p.getProperty("exposure", "0"));
        highlights = Float.parseFloat(p.getProperty("highlights", "1"));
        shadows = Float.parseFloat(p.getProperty("shadows", "0"));
        temperature = Float.parseFloat(p.getProperty("temperature", "0"));
        tint = Float.parseFloat(p.getProperty("tint", "0"));
        vignetteStyle = Integer.parseInt(p.getProperty("vignetteStyle", "0"));
        vignetteAmount = Float.parseFloat(p.getProperty("vignetteAmount", "0"));
        grain = Float.parseFloat(p.getProperty("grain", "0"));
        sharpness = Float.parseFloat(p.getProperty("sharpness", "0"));
        offsetX = Integer.parseInt(p.getProperty("offsetX", "0"));
        offsetY = Integer.parseInt(p.getProperty("offsetY", "0"));
        // Private and read through getOpacity; 1 by default.
        opacity = Float.parseFloat(p.getProperty("opacity", "1"));
    }

    /** A 256-entry table from control points "x,y x,y ..."; none gives the identity. */
    static int[] curve(String points) {
        // trim drops outer spaces and runs of whitespace separate the pairs, so "0,0  128,150
        // 255,255" gives three points; a pair without a comma fails with
        // ArrayIndexOutOfBoundsException.
        String[] pairs = (points == null ? "0,0 255,255" : points).trim().split("\\s+");
        ControlPoint[] cps = new ControlPoint[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            String[] xy = pairs[i].split(",");
            cps[i] = new ControlPoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1]));
        }
        // One output value for each input level 0..255; fillCurve passes through each control
        // point, e.g. 100,160 gives values[100] = 160.
        int[] values = new int[256];
        LightHelper.fillCurve(cps, values);
        return values;
    }

    public static LightPreset fromRaw(Context ctx, int resId) {
        Properties p = new Properties();
        try (InputStream in = ctx.getResources().openRawResource(resId)) {
            // Properties.load reads ISO-8859-1 and keeps everything after '=' as the value, spaces
            // included, which the curve lists need.
            p.load(in);
        } catch (IOException e) {
            // Only the IOException's text is kept, inside the message of the NotFoundException.
            throw new Resources.NotFoundException("Cannot read preset " + resId + ": " + e);
        }
        return new LightPreset(p);
    }

    public float getOpacity() {
        return opacity;
    }
}
