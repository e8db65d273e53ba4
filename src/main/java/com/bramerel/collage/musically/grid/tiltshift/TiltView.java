package com.bramerel.collage.musically.grid.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the sharp photo over its blurred copy, sharp inside the focus and fading into the blur
 * across its edge. Dragging a finger moves the focus centre.
 */
public class TiltView extends View {

    /** Width of the fade beyond the focus edge, as a fraction of the focus size. */
    static final float FADE = 0.5f;

    public class Controller {
        public TiltConfig config;

        public void setMode(TiltConfig.TiltMode mode) {
            config.mode = mode;
            invalidate();
        }
    }

    public Controller controller = new Controller();
    Bitmap source;
    Bitmap blurred;
    int fitWidth;
    int fitHeight;

    public TiltView(Context context, Bitmap source, Bitmap blurred, int width, int height, TiltConfig config) {
        super(context);
        this.source = source;
        this.blurred = blurred;
        controller.config = config != null ? config : new TiltConfig();
        // Fit the photo into width x height, keeping its aspect ratio
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        fitWidth = Math.round(source.getWidth() * scale);
        fitHeight = Math.round(source.getHeight() * scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(fitWidth, widthMeasureSpec), resolveSize(fitHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTilt(canvas, source, blurred, controller.config, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        controller.config.centerX = event.getX() / getWidth();
        controller.config.centerY = event.getY() / getHeight();
        invalidate();
        return true;
    }

    /**
     * Draws the tilt-shift picture of source and blurred into (0, 0, width, height) of the canvas,
     * for the screen and for the finished photo alike.
     */
    public static void drawTilt(Canvas canvas, Bitmap source, Bitmap blurred, TiltConfig config, int width, int height) {
        Rect dst = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (config.mode == TiltConfig.TiltMode.NONE) {
            canvas.drawBitmap(source, null, dst, paint);
            return;
        }
        canvas.drawBitmap(blurred, null, dst, paint);

        // The sharp photo in a layer, kept where the mask is opaque
        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawBitmap(source, null, dst, paint);
        float cx = config.centerX * width;
        float cy = config.centerY * height;
        float focus = config.size * Math.min(width, height);
        int[] colors;
        float[] stops;
        Shader mask;
        if (config.mode == TiltConfig.TiltMode.RADIAL) {
            colors = new int[] { Color.BLACK, Color.BLACK, Color.TRANSPARENT };
            stops = new float[] { 0, 1 / (1 + FADE), 1 };
            mask = new RadialGradient(cx, cy, focus * (1 + FADE), colors, stops, Shader.TileMode.CLAMP);
        } else {
            // A band of half-width focus through the centre, along angle
            double rad = Math.toRadians(config.angle);
            float nx = (float) -Math.sin(rad) * focus * (1 + FADE);
            float ny = (float) Math.cos(rad) * focus * (1 + FADE);
            float edge = FADE / (1 + FADE) / 2;
            colors = new int[] { Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT };
            stops = new float[] { 0, edge, 1 - edge, 1 };
            mask = new LinearGradient(cx - nx, cy - ny, cx + nx, cy + ny, colors, stops, Shader.TileMode.CLAMP);
        }
        Paint maskPaint = new Paint();
        maskPaint.setShader(mask);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(dst, maskPaint);
        canvas.restoreToCount(layer);
    }
}
