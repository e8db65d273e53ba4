/* Native side of LightHelper: the plasma pass and the levels/curves/filter pass.
 * Pixels are read and written through Bitmap.getPixels/setPixels (no libjnigraphics on a host JVM). */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static float clampf(float v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }
static int round255(float v) { return (int)(clampf(v) + 0.5f); }
static float luma(const float *c) { return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2]; }

/* Deterministic hash of a lattice point, in 0..1. */
static float hash2(int x, int y)
{
    unsigned int h = (unsigned int)x * 374761393u + (unsigned int)y * 668265263u;
    h = (h ^ (h >> 13)) * 1274126177u;
    h ^= h >> 16;
    return (float)(h & 0xffffff) / 16777215.0f;
}

/* Smooth value noise: smoothstep-bilinear interpolation of lattice hashes. */
static float vnoise(float x, float y)
{
    float fx = floorf(x), fy = floorf(y);
    int ix = (int)fx, iy = (int)fy;
    float tx = x - fx, ty = y - fy;
    tx = tx * tx * (3 - 2 * tx);
    ty = ty * ty * (3 - 2 * ty);
    float a = hash2(ix, iy) + (hash2(ix + 1, iy) - hash2(ix, iy)) * tx;
    float b = hash2(ix, iy + 1) + (hash2(ix + 1, iy + 1) - hash2(ix, iy + 1)) * tx;
    return a + (b - a) * ty;
}

/* The bitmap's pixels as a Java int[] (ARGB), with its size. */
static jintArray get_pixels(JNIEnv *env, jobject bmp, jint *w, jint *h)
{
    jclass cls = (*env)->GetObjectClass(env, bmp);
    *w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    return arr;
}

static void set_pixels(JNIEnv *env, jobject bmp, jintArray arr, jint w, jint h)
{
    jclass cls = (*env)->GetObjectClass(env, bmp);
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
}

/* Box blur of radius r of the RGB channels through a summed-area table: w*h*3 floats to free. */
static float *box_blur(const jint *px, int w, int h, int r)
{
    int W = w + 1;
    long long *s = calloc((size_t)W * (h + 1), sizeof(long long));
    float *out = malloc(sizeof(float) * 3 * (size_t)w * h);
    for (int c = 0; c < 3; c++) {
        int sh = 16 - 8 * c;
        for (int y = 0; y < h; y++) {
            long long row = 0;
            for (int x = 0; x < w; x++) {
                row += (px[y * w + x] >> sh) & 255;
                s[(y + 1) * W + x + 1] = s[y * W + x + 1] + row;
            }
        }
        for (int y = 0; y < h; y++) {
            int y0 = y - r < 0 ? 0 : y - r, y1 = y + r + 1 > h ? h : y + r + 1;
            for (int x = 0; x < w; x++) {
                int x0 = x - r < 0 ? 0 : x - r, x1 = x + r + 1 > w ? w : x + r + 1;
                long long sum = s[y1 * W + x1] - s[y0 * W + x1] - s[y1 * W + x0] + s[y0 * W + x0];
                out[(y * w + x) * 3 + c] = (float)sum / ((x1 - x0) * (y1 - y0));
            }
        }
    }
    free(s);
    return out;
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_hdrlight_LightHelper_renderPlasma2(
    JNIEnv *env, jclass clazz, jobject bmp, jint seedx, jint seedy, jfloat zoomx, jfloat zoomy,
    jint octaves, jfloat rough, jfloat atten, jint tint)
{
    if (atten == 0) return;
    jint w, h;
    jintArray arr = get_pixels(env, bmp, &w, &h);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    float tc[3] = { (tint >> 16) & 255, (tint >> 8) & 255, tint & 255 };
    float wsum = 0, wt = 1;
    for (int o = 0; o < octaves; o++, wt *= rough) wsum += wt;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            /* fractal noise: octave o at 2^o times the frequency, its weight rough^o */
            float n = 0, sc = 1;
            wt = 1;
            for (int o = 0; o < octaves; o++, wt *= rough, sc *= 2)
                n += wt * vnoise((x + seedx) / zoomx * sc, (y + seedy) / zoomy * sc);
            float a = atten * n / wsum;
            jint p = px[y * w + x], out = p & 0xff000000;
            for (int c = 0; c < 3; c++) {
                int sh = 16 - 8 * c;
                out |= round255(((p >> sh) & 255) * (1 - a) + tc[c] * a) << sh;
            }
            px[y * w + x] = out;
        }
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    set_pixels(env, bmp, arr, w, h);
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_hdrlight_LightHelper_applyAdjustment(
    JNIEnv *env, jclass clazz, jobject bmp,
    jintArray blueCurve, jintArray greenCurve, jintArray redCurve, jintArray luminanceCurve,
    jint brightness, jint contrast, jint saturation, jfloat exposure, jfloat gamma, jfloat clarity,
    jfloat tint, jfloat vibrance, jint vignetteStyle, jfloat vignetteAmount, jfloat grain, jfloat sharpening,
    jint offsetx, jint offsety, jint sizex, jint sizey, jfloat strength)
{
    jint w, h;
    jintArray arr = get_pixels(env, bmp, &w, &h);
    jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
    jint *tables[4] = { (*env)->GetIntArrayElements(env, redCurve, NULL),
                        (*env)->GetIntArrayElements(env, greenCurve, NULL),
                        (*env)->GetIntArrayElements(env, blueCurve, NULL),
                        (*env)->GetIntArrayElements(env, luminanceCurve, NULL) };
    int big = (w > h ? w : h) / 32;
    float *blurLarge = clarity != 0 ? box_blur(px, w, h, big < 1 ? 1 : big) : NULL;
    float *blurSmall = sharpening != 0 ? box_blur(px, w, h, 1) : NULL;
    /* the vignette's frame is the whole picture; pixel (x, y) sits at (x + offsetx, y + offsety) */
    float cx = (offsetx + sizex) / 2.0f, cy = (offsety + sizey) / 2.0f;
    float hw = (sizex - offsetx) / 2.0f, hh = (sizey - offsety) / 2.0f;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int i = y * w + x, k;
            jint p = px[i];
            float o[3] = { (p >> 16) & 255, (p >> 8) & 255, p & 255 }, c[3], L;
            for (k = 0; k < 3; k++) {
                c[k] = tables[3][tables[k][(int)o[k]]];
                c[k] = (c[k] + brightness - 128) * (100 + contrast) / 100.0f + 128;
            }
            L = luma(c);
            for (k = 0; k < 3; k++) {
                c[k] = (L + (c[k] - L) * (100 + saturation) / 100.0f) * powf(2, exposure);
                if (gamma != 1)
                    c[k] = 255 * powf(clampf(c[k]) / 255, 1 / gamma);
                if (blurLarge)
                    c[k] += clarity * (o[k] - blurLarge[i * 3 + k]);
            }
            c[0] += tint * 40;
            c[2] -= tint * 40;
            /* vibrance: stronger on the less saturated pixels */
            float mx = fmaxf(c[0], fmaxf(c[1], c[2])), mn = fminf(c[0], fminf(c[1], c[2]));
            float vib = 1 + vibrance * (1 - (mx - mn) / 255);
            float g = grain * (hash2(~x, ~y) - 0.5f) * 64;
            float dx = (x + offsetx - cx) / hw, dy = (y + offsety - cy) / hh;
            float d = (dx * dx + dy * dy) / 2, f = vignetteAmount * (d < 1 ? d : 1);
            L = luma(c);
            jint out = p & 0xff000000;
            for (k = 0; k < 3; k++) {
                c[k] = L + (c[k] - L) * vib + g;
                if (blurSmall)
                    c[k] += sharpening * (o[k] - blurSmall[i * 3 + k]);
                if (vignetteStyle == 1)
                    c[k] *= 1 - f;
                else if (vignetteStyle == 2)
                    c[k] += (255 - c[k]) * f;
                /* strength blends the result over the original */
                out |= round255(o[k] + (clampf(c[k]) - o[k]) * strength) << (16 - 8 * k);
            }
            px[i] = out;
        }
    }
    free(blurLarge);
    free(blurSmall);
    (*env)->ReleaseIntArrayElements(env, redCurve, tables[0], JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, greenCurve, tables[1], JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, blueCurve, tables[2], JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, luminanceCurve, tables[3], JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, arr, px, 0);
    set_pixels(env, bmp, arr, w, h);
}
