/*
 * Wraps a native library that renders a plasma texture and applies curve, tone, vignette, grain
 * and sharpening adjustments to a Bitmap, driven by LightPreset objects read from raw resources.
 * An instance loads its preset list once in the constructor, and applyPresetAt looks a preset up
 * by its list position. The static applyPreset sends the preset's fields through the two native
 * calls in a fixed sequence. fillCurve and splineSecondDerivatives turn a short list of
 * ControlPoints into a 256-entry table by natural cubic spline interpolation.
 */
package com.bramerel.collage.musically.grid.hdrlight;

import android.content.Context;
import android.graphics.Bitmap;

import halloween.makeup.photo.editor.grid.R;

import java.util.ArrayList;

public class LightHelper {

    static {
        // Runs when the class is first initialized, so the library is loaded before any native
        // method below can be called; if it cannot be found, class initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("hdrlight");
    }

    /** Native routine to render a plasma effect on a bitmap **/
    static native void renderPlasma2(Bitmap bmp, int seedx, int seedy, float zoomx, float zoomy,
                                        int octaves,float rough, float atten, int tint);
    /** Native routine to apply all levels and filtering adjustments **/
    static native void applyAdjustment(Bitmap bmp,
                                    int blueCurve[], int greenCurve[], int redCurve[], int luminanceCurve[],
                                    int brightness, int contrast, int saturation, float exposure, float gamma,
                                    float clarity, float tint, float vibrance, int vignetteStyle, float vignetteAmount, float grain, float sharpening,
                                    int offsetx, int offsety, int sizex, int sizey, float strength);

    /**
     * Filled by the constructor; a preset's position in this list is the index that applyPresetAt
     * takes.
     */
    ArrayList<LightPreset> presets;

    public LightHelper(Context ctx) {
        presets = loadPresets(ctx);
    }

    /** Load all the builtin presets **/
    public static ArrayList<LightPreset> loadPresets(Context ctx) {
        // The order of the add calls below fixes each preset's index for applyPresetAt:
        // R.raw.autumn is index 0 and R.raw.basic is index 1, and inserting or removing a line
        // shifts every later index. Every fromRaw call runs here, once for each LightHelper
        // constructed.
        ArrayList<LightPreset> presets = new ArrayList<LightPreset>();

        presets.add(LightPreset.fromRaw(ctx, R.raw.autumn));
        presets.add(LightPreset.fromRaw(ctx, R.raw.basic));
        presets.add(LightPreset.fromRaw(ctx, R.raw.cp0));
        presets.add(LightPreset.fromRaw(ctx, R.raw.basicgreen));
        presets.add(LightPreset.fromRaw(ctx, R.raw.basicwarm));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bluehdr));
        presets.add(LightPreset.fromRaw(ctx, R.raw.cporiginal));
        presets.add(LightPreset.fromRaw(ctx, R.raw.pink));
        presets.add(LightPreset.fromRaw(ctx, R.raw.retrox));
        presets.add(LightPreset.fromRaw(ctx, R.raw.cfr));
        presets.add(LightPreset.fromRaw(ctx, R.raw.darkhdr));
        presets.add(LightPreset.fromRaw(ctx, R.raw.deneysel));
        presets.add(LightPreset.fromRaw(ctx, R.raw.depblue));
        presets.add(LightPreset.fromRaw(ctx, R.raw.dx));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bluehdr2));
        presets.add(LightPreset.fromRaw(ctx, R.raw.cmylmz));

        presets.add(LightPreset.fromRaw(ctx, R.raw.pink2));
        presets.add(LightPreset.fromRaw(ctx, R.raw.elegant));
        presets.add(LightPreset.fromRaw(ctx, R.raw.hdrsimple));
        presets.add(LightPreset.fromRaw(ctx, R.raw.retro1));
        presets.add(LightPreset.fromRaw(ctx, R.raw.greenx));
        presets.add(LightPreset.fromRaw(ctx, R.raw.weirdo));
        presets.add(LightPreset.fromRaw(ctx, R.raw.retrosepia));
        presets.add(LightPreset.fromRaw(ctx, R.raw.gangam));
        presets.add(LightPreset.fromRaw(ctx, R.raw.hhdrx));
        presets.add(LightPreset.fromRaw(ctx, R.raw.interest));
        presets.add(LightPreset.fromRaw(ctx, R.raw.nostalgic));
        presets.add(LightPreset.fromRaw(ctx, R.raw.retro4));
        presets.add(LightPreset.fromRaw(ctx, R.raw.vignette));
        presets.add(LightPreset.fromRaw(ctx, R.raw.old1));
        presets.add(LightPreset.fromRaw(ctx, R.raw.old2));

        presets.add(LightPreset.fromRaw(ctx, R.raw.old3));
        presets.add(LightPreset.fromRaw(ctx, R.raw.old4));
        presets.add(LightPreset.fromRaw(ctx, R.raw.old5));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw2));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw3));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw4));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw5));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw6));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw8));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw9));
        presets.add(LightPreset.fromRaw(ctx, R.raw.bw10));

        presets.add(LightPreset.fromRaw(ctx, R.raw.us1));
        presets.add(LightPreset.fromRaw(ctx, R.raw.us2));

        presets.add(LightPreset.fromRaw(ctx, R.raw.painty));
        presets.add(LightPreset.fromRaw(ctx, R.raw.paint));
        presets.add(LightPreset.fromRaw(ctx, R.raw.cartt));
        presets.add(LightPreset.fromRaw(ctx, R.raw.acaip));

        return presets;
    }

    /** Apply the specified preset to the bitmap **/
    public static void applyPreset(Bitmap bmp, LightPreset preset)
    {
        // The plasma call always runs before applyAdjustment on the same bitmap. The preset's
        // plasmaGain and plasmaBias fill the rough and atten parameters.
        renderPlasma2(bmp,
                    preset.plasmaSeedX, preset.plasmaSeedY,
                    preset.plasmaScaleX, preset.plasmaScaleY,
                    preset.plasmaOctaves,
                    preset.plasmaGain, preset.plasmaBias,
                    preset.plasmaColor);

        // Native arguments bind by position, not by name: the curves go in blue, green, red,
        // luminance order.
        // Likewise, highlights, shadows, temperature and tint land in the gamma, clarity, tint and
        // vibrance slots of applyAdjustment. Reorder these only together with the native side.
        // sizex and sizey are end coordinates, not sizes: offsetX 10 on a 640-wide bitmap gives
        // sizex 650.
        // Apply levels, curves and filtering adjustments
        applyAdjustment(bmp,
                        // Per-channel curves
                        preset.blueCurve, preset.greenCurve, preset.redCurve, preset.luminanceCurve,
                        preset.brightness, preset.contrast, preset.saturation, preset.exposure,
                        preset.highlights, preset.shadows, preset.temperature, preset.tint,
                        preset.vignetteStyle, preset.vignetteAmount, preset.grain, preset.sharpness,
                        preset.offsetX, preset.offsetY,
                        preset.offsetX+bmp.getWidth(), preset.offsetY+bmp.getHeight(),
                        preset.getOpacity() );
    }

    /** Apply preset at the given index **/
    public void applyPresetAt(Bitmap bmp, int which)
    {
        // An index outside 0 to presets.size() - 1 throws IndexOutOfBoundsException from
        // ArrayList.get.
        applyPreset(bmp, presets.get(which));
    }

    /** Take a set of curve points and dump out a set
     * of 256 points corresponding to the curve **/
    public static void fillCurve(ControlPoint[] points, int values[])
    {
        // One second derivative per control point, aligned by index with points. The points must
        // have strictly increasing x for the segments to tile the range. values needs at least 256
        // slots, and only indices 0 to 255 are ever written. With fewer than two points the loop
        // body never runs and values is left untouched.
        double[] d2 = splineSecondDerivatives(points);

        for (int i=0; i < points.length - 1; i++) {
            ControlPoint pa = points[i];
            ControlPoint pb = points[i+1];

            // Flat bottom segment
            if (i == 0 && pa.x > 0) {
                // Runs for the first segment only: every entry to the left of the first control
                // point copies its y. For example, a first point at (10, 20) sets values[0]
                // through values[9] to 20.
                for (int j=0; j < pa.x; j++) {
                    if (j < 256) {
                        values[j] = Math.round( pa.y );
                        // Every write in this method is clamped to 0..255 like this one, so a y
                        // outside that range saturates instead of passing through.
                        if (values[j] < 0)
                            values[j] = 0;
                        if (values[j] > 255)
                            values[j] = 255;
                    }
                }
            }

            // Interpolate the curved region
            for (int j=pa.x; j < pb.x; j++) {
                // t0 goes from 0 at pa.x toward 1 at pb.x. The loop stops before pb.x, leaving
                // that point to the next segment or to the flat top. A segment whose two x values
                // are equal runs zero times, so this division is never reached with a zero
                // divisor.
                double t0 = (double) (j - pa.x) / (pb.x - pa.x);
                double t1 = 1.0 - t0;
                double dx = pb.x - pa.x;

                // Cubic spline value: a linear blend of the two end y values plus a correction
                // from the second derivatives in d2. At j == pa.x, t0 is 0 and t1 is 1, so both
                // cubic terms vanish and v equals pa.y. With d2 all zero, as for the points (0,0)
                // and (255,255), v is the straight line and values[j] == j.
                double v = t1 * pa.y + t0 * pb.y +
                        ((t1 * t1 * t1 - t1) * d2[i] + (t0 * t0 * t0 - t0) * d2[i+1]) * (dx * dx / 6.0);
                if (j < 256) {
                    // Math.round on a double returns a long, hence the cast to int before
                    // clamping.
                    values[j] = (int) Math.round( v );
                    if (values[j] < 0)
                        values[j] = 0;
                    if (values[j] > 255)
                        values[j] = 255;
                }
            }

            // Flat top segment
            if (i == points.length - 2 && pb.x <= 255) {
                // Runs after the last segment only: fills from the last point's x through 255 with
                // its y. This also writes the last point itself, because the interpolation loop
                // stops short of it. A last x above 255 skips this block, since nothing past index
                // 255 is stored.
                for (int j=pb.x; j < 256; j++) {
                    if (j < 256) {
                        values[j] = Math.round( pb.y );
                        if (values[j] < 0)
                            values[j] = 0;
                        if (values[j] > 255)
                            values[j] = 255;
                    }
                }
            }
        }
    }

    /** Solve the tridiagonal system for the cubic spline's
     * second derivatives at each control point **/
    public static double[] splineSecondDerivatives(ControlPoint ... points)
    {
        // Each row holds one row of a tridiagonal matrix as [sub, diagonal, super]; vect is the
        // right-hand side.
        double[][] matr = new double[points.length][3];
        double[] vect = new double[points.length];
        double[] res = new double[points.length];

        // The first and last rows are identity rows with a zero right-hand side, which pins the
        // end second derivatives at 0 (a natural spline). An empty points array throws
        // ArrayIndexOutOfBoundsException here.
        matr[0][1] = 1;
        for (int i=1; i < points.length - 1; i++) {
            // Interior row i ties the second derivatives M at i-1, i and i+1 to the change of
            // slope at point i: h0/6*M[i-1] + (h0+h1)/3*M[i] + h1/6*M[i+1] = right slope - left
            // slope. Here h0 and h1 are the x gaps on either side. Neighbouring points must not
            // share an x, or these slopes divide by zero.
            matr[i][0] = (points[i].x - points[i-1].x) / 6.0;
            matr[i][1] = (points[i+1].x - points[i-1].x) / 3.0;
            matr[i][2] = (points[i+1].x - points[i].x) / 6.0;
            vect[i] = (points[i+1].y - points[i].y) / (points[i+1].x - points[i].x)
                    - (points[i].y - points[i-1].y) / (points[i].x - points[i-1].x);
        }
        matr[points.length - 1][1] = 1;
        // Forward sweep of the tridiagonal (Thomas) solve: each row subtracts a multiple of the
        // row above to clear its subdiagonal entry. The same multiple updates its diagonal and
        // right-hand side.
        for (int i=1; i < points.length; i++) {
            double k = matr[i][0] / matr[i-1][1];
            matr[i][1] -= k * matr[i-1][2];
            matr[i][0] = 0;
            vect[i] -= k * vect[i-1];
        }
        // Backward sweep: each row clears its superdiagonal entry using the row below, leaving
        // only the diagonal.
        for (int i=points.length - 2; i >= 0; i--) {
            double k = matr[i][2] / matr[i+1][1];
            matr[i][1] -= k * matr[i+1][0];
            matr[i][2] = 0;
            vect[i] -= k * vect[i+1];
        }
        // Each unknown is its right-hand side divided by its diagonal. With two points, both rows
        // are identity rows with zero right-hand sides, so both second derivatives are 0 and
        // fillCurve draws a straight line.
        for (int i=0; i < points.length; i++)
            res[i] = vect[i] / matr[i][1];

        return res;
    }
}
